package com.miverix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.miverix.AppLog;
import com.socogame.andhttp.utils.RequestParameter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * This device and app as the servers know them: the app id from the manifest's meta-data
 * MIVERIX_APPID, the device id, the MAC address and the package name.
 */
public class DeviceInfo {
	public String appID = "";
	public String deviceID = "";
	public String macID = "";
	public String pkgName = "";

	/** The same values as URL parameters, for the offer page. */
	public static String coreParams = "";
	public static List<RequestParameter> coreParameterList = new ArrayList<RequestParameter>();
	public static List<RequestParameter> initParameterList = new ArrayList<RequestParameter>();

	/** Reads the values; false when the manifest gives no app id. */
	public boolean initInfo(Context context) {
		pkgName = context.getPackageName();
		deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			macID = wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			AppLog.e("DeviceInfo", "no mac address: " + e);
		}
		if (deviceID == null) deviceID = "";
		if (macID == null) macID = "";
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			Object id = info.metaData == null ? null : info.metaData.get("MIVERIX_APPID");
			appID = id == null ? "" : id.toString();
		} catch (PackageManager.NameNotFoundException e) {
			appID = "";
		}
		return appID.length() > 0;
	}

	public void initParams() {
		coreParameterList = new ArrayList<RequestParameter>();
		coreParameterList.add(new RequestParameter("app_id", appID));
		coreParameterList.add(new RequestParameter("udid", deviceID));
		coreParameterList.add(new RequestParameter("mac_id", macID));
		coreParameterList.add(new RequestParameter("package_name", pkgName));
		StringBuilder params = new StringBuilder();
		try {
			for (RequestParameter p : coreParameterList)
				params.append(p.getName()).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8")).append('&');
		} catch (Exception e) {
		}
		coreParams = params.toString();
		initParameterList = new ArrayList<RequestParameter>(coreParameterList);
	}
}
