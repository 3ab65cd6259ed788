package com.syvodor.push.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The reconnect alarm: frees the alarm for the next back-off and connects again. */
final class ReconnectReceiver extends BroadcastReceiver {
	private PushClient pushClient;

	ReconnectReceiver(PushClient pushClient) {
		this.pushClient = pushClient;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		pushClient.alarmManager = null;
		pushClient.reconnect(false);
	}
}
