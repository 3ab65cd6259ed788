/*
 * Runs PushMessageHandler.dispatchJsonData for one action and payload on a new thread. A
 * JSONException is printed and dropped.
 */
package com.syvodor.push.tool;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonDispatchThread extends Thread {
	private final String action;
	private final JSONObject data;
	private PushMessageHandler handler;

	JsonDispatchThread(PushMessageHandler pmh, String action, JSONObject data) {
		this.handler = pmh;
		this.action = action;
		this.data = data;
	}

	public final void run() {
		try {
			Logger.warn("Log", "1");
			handler.dispatchJsonData(action, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
