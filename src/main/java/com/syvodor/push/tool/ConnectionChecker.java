package com.syvodor.push.tool;

import com.syvodor.push.service.PushService;

/** Checks the connection with a ping ("ch"): without the server's answer in 8 seconds, reconnects. */
public final class ConnectionChecker {

	private Runnable chCheckTask;

	PushClient pushClient;

	/** False from the ping until the server answers it or the check ends. */
	static boolean pingAnswered = true;

	public ConnectionChecker() {
		chCheckTask = new ChCheckTask(this);
		pingAnswered = false;
		pushClient = PushService.socketClient;
	}

	public static void setServerReplied(boolean replied) {
		pingAnswered = replied;
	}

	public void startDelayedCheck() {
		if (pushClient != null && Tool.NetworkDetector(pushClient.getService())) {
			pushClient.sendPing();
			new Thread(chCheckTask).start();
		}
	}
}
