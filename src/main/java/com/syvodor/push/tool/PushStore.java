/*
 * Persists small pieces of client state in two places: a JSON object in the internal file
 * serviceData.temp, read through InternalFileReader and written back whole through FileLogWriter,
 * and booleans in the private SharedPreferences file App_Info. isMainService combines the
 * in-memory Consts.PNBean with the stored "ismain" value.
 */
package com.syvodor.push.tool;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Push处理类
 * 
 * 
 */
public final class PushStore {

	/**
	 * 通过反射读取指定类的静态int字段值,失败时返回0
	 */
	public static int getStaticIntField(String strName, String strClassFieldName) {
		int result = 0;
		try {
			Class cls = Class.forName(strName);
			Field myField = cls.getDeclaredField(strClassFieldName);
			// For a static field, the object argument is ignored. A missing class, field or access
			// right ends in the catch, and the method returns 0, which looks the same as a real 0.
			result = myField.getInt("");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 从临时数据中获取值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getServiceData(Context context, String key) {
		String result = null;
		InternalFileReader reader = new InternalFileReader(context, "serviceData.temp");
		String data = reader.readFile();
		Logger.warn("Log",
				"Tool--------143--------->" + data);
		// Content equal to the text "null" is treated like an empty file. A missing key, a JSON
		// null or unparsable content all give null.
		if (data != null && !data.equals("null") && data.length() > 0) {
			JSONObject json;
			try {
				json = new JSONObject(data);
				if (!json.isNull(key)) {
					result = json.getString(key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * 将key--》value的值放入临时数据中
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putServiceData(Context context, String key, String value) {
		InternalFileReader reader = new InternalFileReader(context, "serviceData.temp");
		String data = reader.readFile();
		JSONObject json;
		// Read, change, write back: unparsable old content is replaced by a new empty object,
		// dropping whatever was stored.
		if (data == null) {
			json = new JSONObject();
		} else {
			try {
				json = new JSONObject(data);
			} catch (JSONException e) {
				json = new JSONObject();
			}
		}
		try {
			// Passing null for both key and value empties the file; a null value alone removes
			// just that key. For example, stored {"ismain":"1"} plus put("token","abc") writes
			// both pairs.
			if (value == null && key == null) {
				FileLogWriter writer = new FileLogWriter(context,
						"serviceData.temp", false);
				writer.write("");
			} else {
				if (value == null) {
					json.remove(key);
				} else {
					json.put(key, value);
				}
				data = json.toString();
				FileLogWriter writer = new FileLogWriter(context,
						"serviceData.temp", false);
				writer.write(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录应用信息
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setAppBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences("App_Info",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously; its success result is not checked.
		editor.commit();
	}

	/**
	 * 是否为主服务的判断
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isMainService(Context context) {
		boolean result = false;
		// An in-memory PNBean wins. The file is consulted only when it is null, and only the exact
		// string "1" counts as main.
		if (Consts.PNBean != null) {
			if (Consts.PNBean.isMain()) {
				return true;
			}
		} else {
			InternalFileReader reader = new InternalFileReader(context,
					"serviceData.temp");
			String data = reader.readFile();
			String ismain = PushStore.getServiceData(context, "ismain");
			if (data != null && !data.equals("null") && data.length() > 0) {
				if (ismain != null && ismain.equals("1")) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * 获取应用信息
	 * 
	 * @param context
	 * @param key
	 * @return boolean
	 */
	public static boolean getAppBoolean(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("App_Info",
				Context.MODE_PRIVATE);
		// Keys that were never set read as false.
		return sp.getBoolean(key, false);
	}
}
