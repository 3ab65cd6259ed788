package com.syvodor.push.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.syvodor.push.bean.PackageNanmeBean;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.GprsController;
import com.syvodor.push.tool.Logger;
import com.syvodor.push.tool.PushClient;
import com.syvodor.push.tool.PushStore;
import com.syvodor.push.tool.Tool;

import java.io.File;
import java.util.HashMap;

/**
 * The push service: owns the connection (PushClient) and the mobile data control, connects when
 * started plainly, and carries out the actions PushManager and the install notification start it
 * with.
 */
public class PushService extends Service {
	public static PushClient socketClient;
	private GprsController gprsController;

	@Override
	public void onCreate() {
		super.onCreate();
		Consts.PNBean = new PackageNanmeBean(true, new HashMap<String, String>());
		socketClient = new PushClient(this);
		socketClient.registerReconnectReceiver();
		socketClient.startMonitoring();
		gprsController = new GprsController(this);
		gprsController.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getStringExtra("action");
		if (action == null) {
			if (!socketClient.isConnected())
				socketClient.connect();
		} else if (action.equals("ACTION_BINDALAIS")) {
			socketClient.sendAlias(intent.getStringExtra("alias"));
		} else if (action.equals("STOPMESSAGE") || action.equals("STARTMESSAGE")) {
			PushStore.setAppBoolean(this, "STOPMESSAGE", action.equals("STOPMESSAGE"));
		} else if (action.equals("ACTION_ONSTALL")) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.setDataAndType(Uri.fromFile(new File(intent.getStringExtra("path"))),
					"application/vnd.android.package-archive");
			startActivity(install);
		}
		return START_STICKY;
	}

	/** Called when a connect attempt ends; tells the app when it left the service connected. */
	public void onConnectFinished(int progress) {
		Logger.info("Log", "PushService----onConnectFinished---->" + progress);
		if (socketClient != null && socketClient.isConnected())
			socketClient.notifyConnected(Tool.getMetaDataByKey(this, "appkey"));
	}

	@Override
	public void onDestroy() {
		gprsController.stop();
		socketClient.disconnect();
		socketClient.unregisterReconnectReceiver();
		if (PushClient.networkMonitor != null) {
			PushClient.networkMonitor.stopCheck(this, true);
			PushClient.networkMonitor = null;
		}
		socketClient = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
