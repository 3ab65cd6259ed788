package com.syvodor.push.tool;

/**
 * Started once the login is sent: without the server's login answer after 8 seconds, reconnects,
 * unless the connection was closed meanwhile.
 */
final class LoginCheckTask implements Runnable {
	private PushClient pushClient;

	LoginCheckTask(PushClient pushClient) {
		this.pushClient = pushClient;
	}

	public final void run() {
		try {
			Thread.sleep(8000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (!Consts.IS_LOGIN_SUCCESS && pushClient.client != null) {
			Logger.warn("Log", "LoginCheckTask------没有收到登录应答---->");
			pushClient.reconnect(false);
		}
	}
}
