/*
 * Sends a heartbeat over PushService's socket client and starts a thread running BhCheckTask when
 * a network is present. Static flags for whether the check finished and whether the server
 * answered are shared with other code through the static setters.
 */
package com.syvodor.push.tool;

import com.syvodor.push.service.PushService;

public final class NetworkCheckTimer {
	
	private Runnable bhCheckTask;
	
	PushClient bhController;
	
	static boolean checkDone = true;
	
	static boolean heartbeatAnswered = false;
	
	public NetworkCheckTimer(){
		bhCheckTask = new BhCheckTask(this);
		Logger.warn("Log", "是否收到服务端返回被初始化成 false");
		// Both flags are reset here, so each new timer starts a fresh round with no answer and an
		// unfinished check.
		heartbeatAnswered = false;
		checkDone = false;
		bhController = PushService.socketClient;
	}

	public static void setCheckDone(boolean done){
		// The argument is not read; every call leaves checkDone true.
		checkDone = true;
	}
	
	public static void setHeartbeatAnswered(){
		heartbeatAnswered = true;
	}
	
	// 与 setCheckDone 相同，参数不参与判断
	static void markCheckDone(boolean done){
		checkDone = true;
	}
	
	public static boolean getCheckDone() {
		return checkDone;
	}
	
	/**
	 * Does nothing when no client is set or no network is detected, so no heartbeat is sent and no
	 * check thread starts.
	 */
	public void startDelayedCheck(){
		//判断当前是否有网络链接
		if(bhController != null && Tool.NetworkDetector(bhController.getService())){
			//发送心跳包
			bhController.sendHeartbeat();
			Logger.warn("Log", "开始一个8秒后执行的线程");
			Thread bhCheckThread = new Thread(bhCheckTask);
			bhCheckThread.start();
		}
	}
}
