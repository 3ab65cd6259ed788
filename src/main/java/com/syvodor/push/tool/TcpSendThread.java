package com.syvodor.push.tool;

/** Writes one frame to the server off the caller's thread. */
final class TcpSendThread extends Thread {
	private PushClient pushClient;
	private String data;

	TcpSendThread(PushClient pushClient, String data) {
		this.pushClient = pushClient;
		this.data = data;
	}

	public final void run() {
		// The client is read when the thread runs, so if it is gone by then the frame is dropped
		// and nothing is sent.
		Client client = pushClient.client;
		if (client != null) {
			client.LPTcpSend(data, data.length());
		}
	}
}
