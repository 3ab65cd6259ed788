package com.syvodor.push.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.syvodor.push.bean.PushConfig;
import com.syvodor.push.bean.PushMessage;
import com.syvodor.push.exception.PushException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles one frame from the server: the answers to login (l), heartbeat (bh), ping (ch) and
 * alias, and messages. A message's type (t) makes it a notification (title f, text k, its JSON
 * payload o naming notificationType, ring, url, activity, or a download offer) or a custom message
 * broadcast to the app. While messages are stopped none is shown.
 */
final class PushMessageHandler {
	private static final AtomicInteger notificationIds = new AtomicInteger(100);

	private PushMessage message;
	private PushClient client;
	private Service service;

	PushMessageHandler(PushMessage message, PushClient client, Service service) throws PushException {
		this.message = message;
		this.client = client;
		this.service = service;
		String command = message.getCommand();
		String payload = message.getPayload();
		if ("l".equals(command)) {
			Consts.IS_LOGIN_SUCCESS = "1".equals(payload);
			broadcast(Consts.MESSAGE_KEY_LOGIN, Consts.IS_LOGIN_SUCCESS ? 1 : 0);
		} else if ("bh".equals(command)) {
			NetworkCheckTimer.setHeartbeatAnswered();
		} else if ("ch".equals(command)) {
			ConnectionChecker.setServerReplied(true);
		} else if ("alias".equals(command)) {
			broadcast(Consts.MESSAGE_KEY_SETALIAS, "1".equals(payload) ? 1 : 0);
		} else if (!PushStore.getAppBoolean(service, "STOPMESSAGE")) {
			try {
				new JsonDispatchThread(this, Consts.getACTION_RECEIVER_KEY(service), new JSONObject(payload)).start();
			} catch (JSONException e) {
				throw new PushException("message payload is not JSON: " + payload);
			}
		}
	}

	private void broadcast(String key, int value) {
		Bundle data = new Bundle();
		data.putString("key", key);
		data.putInt("value", value);
		client.sendBundle(data, Consts.getACTION_RECEIVER_KEY(service));
	}

	void dispatchJsonData(String action, final JSONObject data) throws JSONException {
		switch (message.getType()) {
		case Consts.MESSAGE_TYPE_CUSTOM:
			Bundle custom = new Bundle();
			custom.putString("key", Consts.MESSAGE_KEY_CUSTOM);
			custom.putString("value", data.getString("content"));
			client.sendBundle(custom, action);
			break;
		case Consts.MESSAGE_TYPE_NOTIFICATION:
		case Consts.MESSAGE_TYPE_PRIVATE:
			if (data.getInt("notificationType") == Consts.NOTIFICATION_TYPE_DOWNLOAD) {
				final PushConfig config = new PushConfig(service, message.getTitle(), message.getSummary(),
						data.getString("okText"), data.getString("cancelText"), data.getString("downloadUrl"),
						data.getString("fileName"), data.getString("name"), data.optBoolean("install", true));
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						new DownloadDialog().show(config);
					}
				});
			} else {
				showNotification(data);
			}
			break;
		}
	}

	private void showNotification(JSONObject data) throws JSONException {
		int notificationId = notificationIds.getAndIncrement();
		Intent open = new Intent();
		switch (data.getInt("notificationType")) {
		case Consts.NOTIFICATION_TYPE_CONNECTNET:
			open = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("url")));
			break;
		case Consts.NOTIFICATION_TYPE_CONNECTACTIVITY:
			open.setClassName(service, data.getString("activity"));
			break;
		}
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification(service.getApplicationInfo().icon, message.getTitle(),
				System.currentTimeMillis());
		notification.setLatestEventInfo(service, message.getTitle(), message.getSummary(),
				PendingIntent.getActivity(service, notificationId, open, 0));
		switch (data.optInt("ring", Consts.RINGING_NO)) {
		case Consts.RINGING_TYPE_SHAKEANDRING:
			notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			break;
		case Consts.RINGING_TYPE_RING:
			notification.defaults |= Notification.DEFAULT_SOUND;
			break;
		case Consts.RINGING_TYPE_SHAKE:
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			break;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId,
				notification);
	}
}
