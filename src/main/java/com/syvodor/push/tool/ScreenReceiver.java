package com.syvodor.push.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Passes the screen on and off broadcasts to the monitor's listener. */
final class ScreenReceiver extends BroadcastReceiver {
	private ScreenMonitor monitor;

	ScreenReceiver(ScreenMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (monitor.listener == null)
			return;
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
			monitor.listener.onScreenOn();
		else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			monitor.listener.onScreenOff();
	}
}
