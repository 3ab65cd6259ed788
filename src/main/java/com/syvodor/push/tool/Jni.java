/*
 * Declares a native create call that works only after loadFromPath has loaded the library from an
 * absolute file path. A load failure is logged and reported as false.
 */
package com.syvodor.push.tool;

import android.content.Context;

/**
 *   处理加载的Jni类
 */
public class Jni {
	
	public native boolean create(Context context,String publicKey,String appKey_Secret,int versionCode);

	/**
	 * 动态映射jni
	 * @param path
	 * @return
	 */
	public static boolean loadFromPath(String path) {
		try {
			Logger.warn("Log", "path的值------->"+path);
			System.load(path);
		} catch (UnsatisfiedLinkError e) {
			Logger.warn("Log", "加载path的时候报错");
			return false;
		}
		return true;

	}

}
