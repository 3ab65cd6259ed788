package com.syvodor.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvodor.push.tool.NetworkCheckTimer;

/** The heartbeat alarm ("repeating"): sends a heartbeat and checks that it is answered. */
public class CheckConnectRecevier extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("repeating".equals(intent.getAction())) {
			new NetworkCheckTimer().startDelayedCheck();
		}
	}
}
