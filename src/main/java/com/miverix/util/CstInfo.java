package com.miverix.util;

/** Library-wide state. */
public class CstInfo {

	/** Set once the points server has accepted this device (initjifen). */
	public static boolean INITSERVER_FLAG = false;
}
