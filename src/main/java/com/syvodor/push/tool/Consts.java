/*
 * Holds constants and mutable static flags shared across the push client, plus two helpers. One
 * builds and caches the broadcast action from the host app's appkey meta-data; the other picks a
 * server URL at random. The mutable statics (log switch, login, reconnect and auto-connect flags,
 * PNBean) are plain shared fields that other classes read and write without locking.
 */
package com.syvodor.push.tool;

import android.content.Context;

import com.syvodor.push.bean.PackageNanmeBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 关于PUSH的常量类
 * 
 * 
 */
public class Consts {

	public static String MAIN_RECEIVER_SERVICE_INFO = "com.syvodor.push.MAINCLIENT";
	public static String ASSISTANT_RECEIVER_SERVICE_INFO = "com.syvodor.push.ASSISTANTCLIENT";

	/**
	 * Null until set elsewhere. PushStore.isMainService checks it first and falls back to the
	 * stored "ismain" value only while it is null.
	 */
	public static PackageNanmeBean PNBean = null;

	/** *************心跳包相关******************** */
	// 是否已经发送心跳包
	public static boolean IS_SEND_PUSH = false;
	// 是否需要重新连接
	public static boolean IS_RECONNECTING = true;

	/** *************LOG日志相关******************** */
	public static boolean IS_SHOW_LOG = true;

	/** *************消息类型相关******************** */
	// 普通notification消息
	public final static int MESSAGE_TYPE_NOTIFICATION = 1;
	// 私有notification消息
	public final static int MESSAGE_TYPE_PRIVATE = 2;
	// 自定义消息(段消息)
	public final static int MESSAGE_TYPE_CUSTOM = 3;

	/** *************触发类型结果值******************* */
	public final static int RESULT_N = 0;
	public final static int RESULT_Y = 1;

	/** *************信息消息展现类型******************** */
	public final static int NOTIFICATION_TYPE_JUSTSHOW = 1;// 只展示
	public final static int NOTIFICATION_TYPE_CONNECTNET = 2;// 连网打开
	public final static int NOTIFICATION_TYPE_CONNECTACTIVITY = 3;// 直接打开制定activity
	public final static int NOTIFICATION_TYPE_DOWNLOAD = 4;// 下载并直接打开

	public final static int REMOVE_FLAG = 1;
	public final static int EXIT_FLAG = 2;
	public final static int SETALIAS_FLAG = 3;

	/** *************消息广播KEY******************** */
	public static final String MESSAGE_KEY_CONNECT = "MESSAGE_KEY_CONNECT";
	public static final String MESSAGE_KEY_LOGIN = "MESSAGE_KEY_LOGIN";
	public static final String MESSAGE_KEY_CUSTOM = "MESSAGE_KEY_CUSTOM";
	public static final String MESSAGE_KEY_SETALIAS = "MESSAGE_KEY_SETALIAS";
	public static final String MESSAGE_KEY_LGOUT = "MESSAGE_KEY_LGOUT";
	public static final String MESSAGE_KEY_PUSHSTATECHANGED = "MESSAGE_KEY_PUSHSTATECHANGED";

	// PUSH连接状态
	public final static int PUSH_CONNECTSTATE_CONNECTING = 1;
	public final static int PUSH_CONNECTSTATE_DISCONNECT = 2;

	/** *************广播接收器版本回调******************** */
	public static final String ACTION_RECEIVER_VERSION = "ACTION_RECEIVER_VERSION";
	public static String MESSAGE_BACK_FLAG = "MESSAGE_BACK_FLAG";
	// ************ 定义广播响应回调值 *************//
	public static final int VERSION_LATEST = 10000;
	public static final int VERSION_OLD_PERMIT = 10001;
	public static final int VERSION_OLD_REFUSE = 10002;
	public static final int VERSION_CODE = 10;
	public static final String VERSION_NAME = "2.1.2";

	/**
	 * Filled lazily by getACTION_RECEIVER_KEY and then reused for the rest of the process.
	 */
	private static String actionReceiverKey;

	// 闹铃类型
	public final static int RINGING_TYPE_SHAKEANDRING = 1;
	public final static int RINGING_TYPE_RING = 2;
	public final static int RINGING_TYPE_SHAKE = 3;
	// 闹铃方式
	public final static int RINGING_NO = 4;

	// 自动连接标志
	public static boolean isReAutoConnect = true;

	/**
	 * Filled once by the static block when the class loads. getConnectServer reads it, and nothing
	 * here adds or removes entries afterwards.
	 */
	private static List serverList = new ArrayList();
	static {
		serverList.add("http://dev1.server-host.example/push/");
		serverList.add("http://dev2.server-host.example/push/");
		serverList.add("http://dev3.server-host.example/push/");
		serverList.add("http://dev4.server-host.example/push/");
		serverList.add("http://dev5.server-host.example/push/");
		serverList.add("http://dev6.server-host.example/push/");
		serverList.add("http://dev7.server-host.example/push/");
		serverList.add("http://dev8.server-host.example/push/");
		serverList.add("http://dev9.server-host.example/push/");
	}

	public static boolean IS_LOGIN_SUCCESS = false;

	/**
	 * 获取registReceiver的监听Key
	 */
	public static String getACTION_RECEIVER_KEY(Context c) {
		// The check runs on each call, but only an unset or empty key is rebuilt. If the appkey
		// meta-data is missing, getMetaDataByKey yields null, the result ends in the text "null",
		// and that non-empty value is cached too.
		if (actionReceiverKey == null || actionReceiverKey.length() <= 0) {
			actionReceiverKey = "com.syvodor.push.message."
					+ Tool.getMetaDataByKey(c.getApplicationContext(), "appkey");
		}
		return actionReceiverKey;
	}

	public static String getConnectServer() {
		// nextInt(size) returns 0 to size-1, so each of the nine URLs is equally likely; for
		// example, 4 picks the fifth entry. A new Random is created on each call.
		Random r = new Random();
		int i = r.nextInt(serverList.size());
		return (String) serverList.get(i);
	}

}
