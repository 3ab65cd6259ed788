/*
 * Waits 8 seconds, reconnects through the timer's bhController unless heartbeatAnswered was set
 * meanwhile, and then marks the check done.
 */
package com.syvodor.push.tool;

final class BhCheckTask implements Runnable {
	private NetworkCheckTimer timer;

	BhCheckTask(NetworkCheckTimer timer) {
		this.timer = timer;
	}

	public final void run() {
		Logger.warn("Log", "8秒后执行的线程开始 执行");
		try {
			Thread.sleep(8000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// An interrupt marks the check done early, but the flag test below still runs.
			NetworkCheckTimer.setCheckDone(true);
		}

		if (!NetworkCheckTimer.heartbeatAnswered) { // 8秒后没有收到ping的反馈则重连
			Logger.warn("Log", "ConnectOtherCheck-------------41------没有收到BH---->");
			this.timer.bhController.reconnect(false);
		} else {
			Logger.warn("Log", "ConnectOtherCheck-------------41------收到BH---->");
		}
		NetworkCheckTimer.setCheckDone(true);
	}
}
