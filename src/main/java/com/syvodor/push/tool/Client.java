/*
 * Declares native TCP connection, send, receive and initialisation calls. loadNativeLib loads
 * liblptcpjin through the system library path and returns false instead of throwing when linking
 * fails.
 */
package com.syvodor.push.tool;

/**
 * 用于链接C++的指定的类
 * 
 * 
 */
public class Client {

	public native String LPTcpConnect(String connectInfo);

	public native void LPTcpCloseConnect();

	public native int LPTcpSelect();

	public native int LPTcpSend(String data, int nLen);

	public native String LPTcpRecv();

	public static native boolean init(int port, String publicKey,
			String appKey_Secret);

	public static native String init0(String token);

	static public boolean loadNativeLib() {
		try {
			System.loadLibrary("lptcpjin");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
