package com.syvodor.push.tool;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Reads a file of the app's private storage, as FileLogWriter writes it. */
public final class InternalFileReader {
	private Context context;
	private String file;

	public InternalFileReader(Context context, String file) {
		this.context = context;
		this.file = file;
	}

	/** The file's text, or null when it can't be read. */
	public String readFile() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(file)));
			StringBuilder content = new StringBuilder();
			for (int c; (c = reader.read()) != -1; )
				content.append((char) c);
			reader.close();
			return content.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
