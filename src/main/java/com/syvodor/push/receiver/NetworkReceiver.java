package com.syvodor.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvodor.push.tool.NetworkListener;
import com.syvodor.push.tool.Tool;

/** Tells the listener of each network change after it registers. */
public class NetworkReceiver extends BroadcastReceiver {
	private NetworkListener listener;

	public NetworkReceiver(NetworkListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!isInitialStickyBroadcast()) {
			listener.onNetworkChanged(Tool.NetworkDetector(context));
		}
	}
}
