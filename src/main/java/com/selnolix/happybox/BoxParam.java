package com.selnolix.happybox;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's settings and progress, kept in SharedPreferences: the Weibo token with its expiry
 * time, and which levels are finished.
 */
class BoxParam {
	SharedPreferences prefs;
	public String sina_accesstoken;
	public long sina_expires_in;

	public BoxParam(Context context) {
		prefs = context.getSharedPreferences("happybox", Context.MODE_PRIVATE);
		sina_accesstoken = prefs.getString("sina_accesstoken", null);
		sina_expires_in = prefs.getLong("sina_expires_in", 0);
	}

	public void saveTaskFinished(int task) {
		prefs.edit().putBoolean("task_" + task, true).commit();
	}

	public boolean isTaskFinished(int task) {
		return prefs.getBoolean("task_" + task, false);
	}
}
