package com.miverix.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads and writes values in the SharedPreferences file named by each call. */
public class PrefceHelper {
	private Context context;

	public PrefceHelper(Context context) {
		this.context = context;
	}

	private SharedPreferences prefs(String xmlName) {
		return context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
	}

	public String getStrPreferences(String xmlName, String key) {
		return prefs(xmlName).getString(key, "");
	}

	public long getLongPreferences(String xmlName, String key) {
		return prefs(xmlName).getLong(key, 0);
	}

	public boolean getBooleanPreferences(String xmlName, String key) {
		return prefs(xmlName).getBoolean(key, false);
	}

	public void saveStrPreferences(String xmlName, String key, String value) {
		prefs(xmlName).edit().putString(key, value).commit();
	}

	public void saveLongPreferences(String xmlName, String key, long value) {
		prefs(xmlName).edit().putLong(key, value).commit();
	}

	public void saveBooleanPreferences(String xmlName, String key, boolean value) {
		prefs(xmlName).edit().putBoolean(key, value).commit();
	}

	public void clearPreferencesData(String xmlName) {
		prefs(xmlName).edit().clear().commit();
	}
}
