package com.syvodor.push.tool;

/** Connects and logs in, on the thread that runs it. */
final class ReconnectTask implements Runnable {
	private PushClient pushClient;

	ReconnectTask(PushClient pushClient) {
		this.pushClient = pushClient;
	}

	public final void run() {
		PushClient.doConnect(pushClient);
	}
}
