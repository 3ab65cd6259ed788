package com.miverix;

import android.util.Log;

/** The library's log. */
public class AppLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
