package com.syvodor.push.bean;

import android.content.Context;

/**
 * A download offer as DownloadDialog shows it: the dialog's title and message, its two buttons
 * (okText downloads, cancelText closes), and the file to fetch.
 */
public class PushConfig {
	private final Context context;
	private final String title;
	private final String message;
	private final String okText;
	private final String cancelText;
	private final String downloadUrl;
	private final String fileName;
	private final String name;
	private final boolean install;

	public PushConfig(Context context, String title, String message, String okText, String cancelText,
			String downloadUrl, String fileName, String name, boolean install) {
		this.context = context;
		this.title = title;
		this.message = message;
		this.okText = okText;
		this.cancelText = cancelText;
		this.downloadUrl = downloadUrl;
		this.fileName = fileName;
		this.name = name;
		this.install = install;
	}

	public Context getContext() {
		return context;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getOkText() {
		return okText;
	}

	public String getCancelText() {
		return cancelText;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public String getName() {
		return name;
	}

	public boolean shouldInstall() {
		return install;
	}
}
