/*
 * Writes text to a file in the app's private storage through a BufferedWriter. The constructor
 * either appends to the file or replaces it.
 */
package com.syvodor.push.tool;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class FileLogWriter {

	private BufferedWriter writer;
	
	public FileLogWriter(Context context, String file, boolean append){
		try {
			//将文件转换成BufferWriter包装
			writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(file, append ? Context.MODE_APPEND : Context.MODE_PRIVATE)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void write(String content){
		if(writer != null){
			try {
				writer.write(content);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Closing flushes the buffered text to the file, and nothing reopens the writer,
				// so each instance carries one write.
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
