package com.syvodor.push.bean;

import java.util.HashMap;

/**
 * The apps this push service serves: whether it is the main service (which runs the heartbeat),
 * and the other apps' package names with their appkeys.
 */
public class PackageNanmeBean {
	private final boolean main;
	private final HashMap<String, String> apps;

	public PackageNanmeBean(boolean main, HashMap<String, String> apps) {
		this.main = main;
		this.apps = apps;
	}

	/** Package name to appkey of the apps to tell about the connection. */
	public HashMap<String, String> getApps() {
		return apps;
	}

	/** Whether this service runs the heartbeat. */
	public boolean isMain() {
		return main;
	}
}
