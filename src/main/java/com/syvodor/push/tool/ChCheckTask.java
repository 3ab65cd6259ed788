/*
 * Waits 8 seconds, calls reconnect(false) on the checker's pushClient unless pingAnswered has
 * become true, and then sets serverReplied.
 */
package com.syvodor.push.tool;

final class ChCheckTask implements Runnable {
	private ConnectionChecker checker;

	ChCheckTask(ConnectionChecker checker) {
		this.checker = checker;
	}

	public final void run() {
		Logger.warn("Log", "CH----8秒后执行的线程开始 执行");
		try {
			Thread.sleep(8000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Set early on interrupt; the ping check below still runs.
			ConnectionChecker.setServerReplied(true);
		}

		if (!ConnectionChecker.pingAnswered) { // 8秒后没有收到ping的反馈则重连
			Logger.warn("Log", "ConnectOtherCheck-------------41------没有收到CH---->");
			this.checker.pushClient.reconnect(false);
		} else {
			Logger.warn("Log", "ConnectOtherCheck-------------41------收到CH---->");
		}
		ConnectionChecker.setServerReplied(true);
	}
}
