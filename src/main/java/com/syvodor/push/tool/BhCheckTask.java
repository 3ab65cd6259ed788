package com.syvodor.push.tool;

final class BhCheckTask implements Runnable {
	private NetworkCheckTimer connection;

	BhCheckTask(NetworkCheckTimer connection) {
		this.connection = connection;
	}

	public final void run() {
		Logger.warn("Log", "8秒后执行的线程开始 执行");
		try {
			Thread.sleep(8000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			NetworkCheckTimer.setInitDone(true);
		}

		if (!NetworkCheckTimer.serverInitReceived) { // 8秒后没有收到ping的反馈则重连
			Logger.warn("Log", "ConnectOtherCheck-------------41------没有收到BH---->");
			this.connection.bhController.reconnect(false);
		} else {
			Logger.warn("Log", "ConnectOtherCheck-------------41------收到BH---->");
		}
		NetworkCheckTimer.setInitDone(true);
	}
}
