package com.syvodor.push.bean;

import android.content.Context;

/**
 * A download offer as DownloadDialog shows it: the dialog's title (appId), text (appKey) and its
 * two buttons (appSecret downloads, serverUrl closes), and the file to fetch.
 */
public class PushConfig {
	private final Context context;
	private final String appId;
	private final String appKey;
	private final String appSecret;
	private final String serverUrl;
	private final String downloadUrl;
	private final String fileName;
	private final String name;
	private final boolean install;

	public PushConfig(Context context, String appId, String appKey, String appSecret, String serverUrl,
			String downloadUrl, String fileName, String name, boolean install) {
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.serverUrl = serverUrl;
		this.downloadUrl = downloadUrl;
		this.fileName = fileName;
		this.name = name;
		this.install = install;
	}

	public Context getContext() {
		return context;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public String getServerUrl() {
		return serverUrl;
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
