package com.miverix;

/**
 * One download slot. OfView keeps two of these and passes notification ids 1710 and 1711 through
 * appNmId, so each slot gets its own progress entry.
 */
public class AppInfo {

	public static final String TAG = "AppInfo";
	
	public String appName = null;
	public String appPath = null;
	public boolean downloadSuccess = false;
	public String appVersion =null;
	public String appPkgName = null;
	public String appAdId = null;		//广告的随机串
	public String appAdPoint = null;
	public long gotoInstallTime = -1;
	public int appNmId = -1;	//在通知中的编号
	private boolean inUseFlag = false;
	
	public AppInfo(){
		
	}
	
	public AppInfo(String Name, int appId){
		if(Name != null)
			appName = Name;
		
		appNmId = appId;
	}
	
	public boolean IsInUse(){
		
		return inUseFlag;
	}
	
	/**
	 * Clearing the flag blanks the name, path, version, package and ad id, and resets
	 * gotoInstallTime to -1. appAdPoint and appNmId are kept.
	 */
	public void SetUseFlag(boolean flag){
		
		inUseFlag = flag;
		
		if(!inUseFlag){
			appName = "";		
			downloadSuccess = false;
			appName = "";
			appPath = "";
			appVersion = "";
			appPkgName = "";
			appAdId = "";	
			gotoInstallTime = -1;
		}
	}
	public void SetApkInfo(String pkgName, String version){
		appVersion =version;
		appPkgName = pkgName ;
		AppLog.i(TAG, "appName --"+appName+"--appPath---"+appPath+"--downloadSuccess--"+downloadSuccess+"--appVersion--"+appVersion+"--appPkgName--"+appPkgName+"--appAdId--"+appAdId);
	}
}
