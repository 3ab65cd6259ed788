/*
 * Device and app helpers for the push client: a network check, a hashed device identifier,
 * manifest meta-data lookup, and registering or sending broadcasts. Most read only from the
 * Context passed in; getIMEI also overwrites shared static fields on every call.
 */
package com.syvodor.push.tool;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.syvodor.push.bean.ReceiverPayload;
import com.syvodor.push.bean.RegistBroastBean;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 工具类
 * 
 * 
 */
public class Tool {

	/**
	 * These three are reassigned by each getIMEI call and hold the parts of the last identifier
	 * built.
	 */
	private static String imei;
	private static String buildInfo;
	private static String androidId;
	private static String cachedId = null;

	/**
	 * 检测网络的可用性
	 * 
	 * <p>
	 * Description: 检测网络的可用性
	 * 
	 * @param context
	 *            上下文
	 * @return 网络是否可用
	 */
	public static boolean NetworkDetector(Context context) {
		boolean netWorkState = true;
		// 得到网络连接信息
		ConnectivityManager manager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		// 去进行判断网络是否连接
		if (null == manager) {
			netWorkState = false;
		} else {
			NetworkInfo info = manager.getActiveNetworkInfo();
			// Without an active network, or without the connectivity service, the result is false.
			netWorkState = (null != info) ? (info.isAvailable()) : (false);
		}

		return netWorkState;
	}

	/**
	 * 获取IMEI
	 * 
	 * <p>
	 * Description: 获取IMEI
	 * 
	 * @param context
	 *            上下文
	 * @return 返回IMEI
	 */
	public static String getIMEI(Context context) {
		String result = null;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 获取IMEI
		imei = telephonyManager.getDeviceId();

		// Because the expression starts with "", every + appends text. Each of the 13 Build fields
		// adds one digit, its length mod 10, so a 7-char BOARD adds "7" and a 12-char MODEL adds
		// "2".
		buildInfo = "" + Build.BOARD.length() % 10
				+ Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
				+ Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10
				+ Build.HOST.length() % 10 + Build.ID.length() % 10
				+ Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
				+ Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
				+ Build.TYPE.length() % 10 + Build.USER.length() % 10;
		String CombineId = "";
		androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// 对组合ID做MD5
		CombineId = imei + buildInfo + androidId;
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		md5.update(CombineId.getBytes(), 0, CombineId.length());
		byte[] m = md5.digest();
		result = new String();
		for (int i = 0; i < m.length; i++) {
			int j = m[i] & 0xFF;
			// Bytes are masked to 0..255, and values up to 15 get a leading zero, so 0x0A becomes
			// "0a" and 0xFF stays "ff". The 16 bytes give 32 hex characters, upper-cased at the
			// end.
			if (j <= 0xF)
				result += "0";
			result += Integer.toHexString(j);
		}
		return result.toUpperCase();
	}

	/**
	 * 获取应用中的xml中appkey的值
	 * 
	 * <p>
	 * Description: 获取应用中的xml中appkey的值
	 * 
	 * @param c
	 *            上下文
	 * @return 所需要的值
	 */
	public static String getMetaDataByKey(Context c, String key) {
		String result = null;
		ApplicationInfo appInfo = null;
		PackageManager packageManager = c.getPackageManager();
		String packageName = c.getPackageName();
		try {
			appInfo = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);

			if (appInfo.metaData != null) {
				result = appInfo.metaData.getString(key);
				// Missing meta-data, an empty value and an unknown package all return null, so
				// callers need only a null check.
				if (result != null && result.length() <= 0) {
					result = null;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 注册广播接收器接收Notification/Message信息
	 * 
	 * <p>
	 * Description: 注册广播接收器接收Notification/Message信息
	 * 
	 * @param registBroastBean
	 *            包含上下文、广播接收者与关键字
	 */
	public static void registReceiver(RegistBroastBean registBroastBean) {
		// The filter matches only the single action from the bean.
		IntentFilter filter = new IntentFilter(registBroastBean.getAction());
		registBroastBean.getContext().registerReceiver(registBroastBean.getReceiver(), filter);
	}

	/**
	 * 发送广播信息,只发给本应用
	 * 
	 * @param receiverPayload
	 *            包含上下文、action与消息内容
	 */
	public static void sendBroast(ReceiverPayload receiverPayload) {
		Intent send = new Intent(receiverPayload.getTarget());
		send.putExtras(receiverPayload.getExtras());
		// setPackage limits delivery to receivers in the sending app's own package.
		send.setPackage(receiverPayload.getContext().getPackageName());
		receiverPayload.getContext().sendBroadcast(send);
	}
}
