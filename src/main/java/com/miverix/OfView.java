package com.miverix;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.miverix.util.PrefceHelper;
import com.socogame.andhttp.AsyncHttpPost;
import com.socogame.andhttp.DefaultThreadPool;
import com.socogame.andhttp.RequestResultCallback;
import com.socogame.andhttp.exception.RequestException;
import com.socogame.andhttp.utils.RequestParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offers page shown in a WebView. A tapped .apk link downloads into one of two slots. After
 * install, the slot's record in the "appInfoOne" or "appInfoTwo" preferences lets a later resume
 * check the one-minute trial and ask the server for points.
 */
public class OfView extends Activity {

	private WebView webView = null;
	private String clickURL = null;

	final Handler ofViewHandler = new Handler();

	private ProgressDialog mProgress = null;
	private int downPersent = 0;
	/**
	 * Index 0 is stored under "appInfoOne" and index 1 under "appInfoTwo". The ints are the
	 * notification ids.
	 */
	private AppInfo[] appInfo = {new AppInfo("", 1710), new AppInfo("", 1711)};
	
	private PrefceHelper preHelper = null;

	private String URL = "http://mysdk.offers-sdk.example/index.php?";
	private String urlParams = "";
	private String deviceAppId = "";
	private String deviceUdid = "";
	private String deviceMacId = "";
	private String devicePkgName = "";
	
	final String OFFERS = "OffersView";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before clickURL is built, because it fills urlParams and the device fields
		// that the server requests send.
		Bundle extras = getIntent().getExtras();
		initMetaData(extras);
		
		AppLog.i(OFFERS, "========================");
		
		clickURL = URL + urlParams;
		// Only spaces are percent-encoded. Every other character in the parameters passes through
		// unchanged.
		clickURL = clickURL.replaceAll(" ", "%20");
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		webView = new WebView(this);
		setContentView(webView);

		mProgress = ProgressDialog.show(this, "正在加载", "请等待...");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new AppWebViewClient());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		
		preHelper = new PrefceHelper(this);
		AppLog.i(OFFERS, "load web url" + ": " + System.currentTimeMillis());
		
		// This listener only logs. Downloads start from shouldOverrideUrlLoading when a URL
		// contains ".apk".
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				AppLog.i(OFFERS, url);
				AppLog.i(OFFERS, userAgent);
			    AppLog.i(OFFERS, contentDisposition);
			    AppLog.i(OFFERS, mimetype);   
			    AppLog.i(OFFERS, "========================");
			}
		});

		webView.loadUrl(clickURL);
	}

    @Override  
    protected void onResume() {  
    	String showstr = "新下载应用需试用 1 分钟，才能获得积分！";
		super.onResume();
		// This is false only when a saved app is installed but has run for less than a minute,
		// which is when the toast is shown. The page then reloads from the last URL that was
		// followed.
		if(!checkNeedAwardPoint()){
			Toast.makeText(getApplicationContext(), showstr, Toast.LENGTH_LONG).show(); 
		}
		if(clickURL != null && webView != null)
			webView.loadUrl(clickURL);
		
    }  

	//需要在ofView activity显示的时候调用此函数
	public boolean checkNeedAwardPoint()
	{
		// Slot two is looked at only when slot one is not in use, so each call handles at most one
		// slot. True means there is nothing to wait for. Any award request runs asynchronously and
		// clears its slot itself.
		if(preHelper == null){
			return true;
		}
		//1. 检查下是否有需要回调的数据
		//2. 如果有，则进行计时

		if(preHelper.getBooleanPreferences("appInfoOne", "inUsing"))
		{
			String filename = preHelper.getStrPreferences("appInfoOne", "appPkgName");
			if(checkApkExist(this, filename)){
				long backInstallTime = System.currentTimeMillis();
				long gotoInstallTime = preHelper.getLongPreferences("appInfoOne", "gotoInstallTime");
				// A recorded time is required (-1 means none), and at least 60,000 ms must have
				// passed. For example, saved at 100,000 and back at 160,000 qualifies; back at
				// 159,999 does not.
				if (gotoInstallTime >0 && (backInstallTime - gotoInstallTime) >= (1000*60)){
					//在此处进行服务器请求通知服务器安装成功。
					connectServerInstallSucess(1);

					AppLog.i(OFFERS, "in checkNeedAwardPoint xml is one =============");
				}
				else{
					//试用时间不足
					return false;
				}
			}
			else{

				AppLog.i(OFFERS, "in checkNeedAwardPoint xml is one =======---but no appfind======");
				// The app is not installed, so the record is dropped and no points are requested
				// for it.
				SetXmlFlagforAppinfo(0, false);
			}
		}
		else if(preHelper.getBooleanPreferences("appInfoTwo", "inUsing"))
		{
			String filename = preHelper.getStrPreferences("appInfoTwo", "appPkgName");
			if(checkApkExist(this, filename)){
				long backInstallTime = System.currentTimeMillis();
				long gotoInstallTime = preHelper.getLongPreferences("appInfoTwo", "gotoInstallTime");
				if (gotoInstallTime >0 && (backInstallTime - gotoInstallTime) >= (1000*60)){
					//在此处进行服务器请求通知服务器安装成功。
					connectServerInstallSucess(2);

					AppLog.i(OFFERS, "in checkNeedAwardPoint xml is two =============");
				}
				else{
					//试用时间不足
					return false;
				}
			}
			else
			{
				AppLog.i(OFFERS, "in checkNeedAwardPoint xml is two =====---but no appfind========");
				// Same as slot one: the app is not installed, so the saved record is dropped.
				SetXmlFlagforAppinfo(1, false);	
			}
		}
		return true;
	}

	//查询那这一次的积分是否已有，如果有就请求，木有就返回。
	private void connectServerInstallSucess(int appSlot){
		
		// appSlot is 1 or 2 here, so appSlot - 1 gives back the 0/1 index that
		// SetXmlFlagforAppinfo expects. A server flag of "false" leads on to the award request.
		// Any other flag, a JSON error or a failed request clears the slot.
		String XmlName = "";
		
		if(appSlot == 1)
			XmlName = "appInfoOne";
		else
			XmlName = "appInfoTwo";
			
		List<RequestParameter> ParameterList = new ArrayList<RequestParameter>(); 
    	ParameterList.add(new RequestParameter("app_id", deviceAppId));
    	ParameterList.add(new RequestParameter("udid", deviceUdid));
    	ParameterList.add(new RequestParameter("mac_id", deviceMacId));
    	ParameterList.add(new RequestParameter("package_name", devicePkgName));
    	ParameterList.add(new RequestParameter("app_displayid", preHelper.getStrPreferences(XmlName, "appAdId")));

		AsyncHttpPost httpost = new AsyncHttpPost(null, "http://dev.offers-sdk.example/index.php/api/checkGGinfoByUserAndroid",
				ParameterList, new RequestResultCallback() {
					@Override 
					public void onSuccess(Object o) {
						

						String str = (String) o;  //可获取内容
						AppLog.i(OFFERS, "connectServerInstallSucess onSuccess result :" + str);
						
						String flag = "";
						
						try {
							JSONObject json = null;
							Log.i("connectServerInstallSucess--", "flag is ---"+ flag);
							
                            // Strip a leading byte order mark first, because JSONObject cannot
                            // parse text that starts with one.
                            if (str != null && str.startsWith("\ufeff")) {
                            	// 在UTF-8中的 字节顺序通常是EF BB BF
                            	// 判断依据当为EF,BB,BF 就跳出
                                str = str.substring(1);
                               AppLog.i("connectServerInstallSucess---", "flag is++++"+ flag);
                            }
							json = new JSONObject(str);
							flag = json.getString("flag");
							
							AppLog.i(OFFERS, "flag is+aaaaa--"+ flag);
							
							if(flag.equals("false"))
							{
								connectServerInstallSucessAwardPoint(appSlot);
							}
							else{
								SetXmlFlagforAppinfo(appSlot - 1, false);
								AppLog.i(OFFERS, "connectServerInstallSucess is+bbbbbb--"+ flag);
							}
						} catch (JSONException e) {
							AppLog.i(OFFERS, "connectServerInstallSucess is+ccccccccccccc--");
							SetXmlFlagforAppinfo(appSlot - 1, false);
							e.printStackTrace();
						}
					}
					@Override
					public void onFail(Exception e) {
						Log.e(OFFERS, "connectServerInstallSucess onFail result :" + ((RequestException) e).getMessage());
						SetXmlFlagforAppinfo(appSlot - 1, false);
					}
				});
		DefaultThreadPool.getInstance().execute(httpost);
	}

	//通知服务器发放这一次的积分
	private void connectServerInstallSucessAwardPoint(int appSlot){
		// Sends the saved package, version and point value. The slot record is cleared on both
		// success and failure, so each install is reported at most once from this side.
		String XmlName = "";
		
		if(appSlot == 1){
			XmlName = "appInfoOne";
		}
		else
			XmlName = "appInfoTwo";

		List<RequestParameter> ParameterList = new ArrayList<RequestParameter>(); 
    	ParameterList.add(new RequestParameter("app_id", deviceAppId));
    	ParameterList.add(new RequestParameter("udid", deviceUdid));
    	ParameterList.add(new RequestParameter("mac_id", deviceMacId));
    	ParameterList.add(new RequestParameter("package_name", devicePkgName));
    	ParameterList.add(new RequestParameter("app_displayid", preHelper.getStrPreferences(XmlName, "appAdId")));
    	ParameterList.add(new RequestParameter("app_pkgname", preHelper.getStrPreferences(XmlName, "appPkgName")));
    	ParameterList.add(new RequestParameter("app_version", preHelper.getStrPreferences(XmlName, "appVersion")));
    	ParameterList.add(new RequestParameter("spend_point", preHelper.getStrPreferences(XmlName, "appAdPoint")));

    	AppLog.i(OFFERS, "connectServerInstallSucessAwardPoint app_pkgname is "+preHelper.getStrPreferences(XmlName, "appPkgName") +
    			"app_version is "+preHelper.getStrPreferences(XmlName, "appVersion") +
    			"spend_point --" +preHelper.getStrPreferences(XmlName, "appAdPoint") + "app_displayid" + preHelper.getStrPreferences(XmlName, "appAdId") + "------------");
		AsyncHttpPost httpost = new AsyncHttpPost(null, "http://dev.offers-sdk.example/index.php/api/finishAppAndroid",
				ParameterList, new RequestResultCallback() {
					@Override 
					public void onSuccess(Object o) {
						

						String str = (String) o;  //可获取内容

						AppLog.i(OFFERS, "connectServerInstallSucessAwardPoint is+cccc--"+ str);
						SetXmlFlagforAppinfo(appSlot - 1, false);
					}
					@Override
					public void onFail(Exception e) {
						Log.e(OFFERS, "connectServerInstallSucessAwardPoint onFail result :" + ((RequestException) e).getMessage());
						SetXmlFlagforAppinfo(appSlot - 1, false);
					}
				});
		DefaultThreadPool.getInstance().execute(httpost);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first, and only leaves the activity when there is
		// no history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}


	private void initMetaData(Bundle extras) {
		// Without extras the fields stay as empty strings, and the page loads from the base URL
		// alone.
		if (extras != null) {
			urlParams = extras.getString("URL_PARAMS");
			
			deviceAppId =  extras.getString("EXT_APPID");
			deviceUdid = extras.getString("EXT_UDID");
			deviceMacId = extras.getString("EXT_MACID");
			devicePkgName = extras.getString("EXT_PKGNAME");
			
			AppLog.i(OFFERS, "urlParams: [" + urlParams + "]");
		} else {
			AppLog.e(OFFERS, " offers meta data initialization fail.");
		}
	}
	
	private class AppWebViewClient extends WebViewClient {
		
////////////////////////////////////////////////////////////////////////////////
		@Override
		public void onPageStarted(WebView view, String url, Bitmap bitmap) {
			
			if (mProgress != null && !mProgress.isShowing()) {
				mProgress.show();
			}
			AppLog.i(OFFERS, "+++++++++++++++++start----------=======");
			super.onPageStarted(view, url, bitmap);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			//页面加载后
			AppLog.i(OFFERS, "onPageFinished" + ": " + System.currentTimeMillis());
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
		}

		/**
		 * Every URL is handled here and true is returned, so the WebView never navigates on its
		 * own. .apk links download, "homepagereturn" closes the activity, and all others load in
		 * place and become clickURL, which onResume reloads.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// load url
			
			AppLog.i(OFFERS, "URL ================================ ["
					+ url + "]");
			
			if (mProgress != null && !mProgress.isShowing()) {
				mProgress.show();
			}

			if (url.contains(".apk")) {
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.cancel();
				}
				DownloadInstallApp(url);
				
			} else if (url.contains("homepagereturn")) {
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.cancel();
				}
				finish();
				
			} else {
				// An installedflag=true link whose package has a launch intent opens that app
				// instead of loading the page.
				if(url.contains("installedflag") && getAdStr(url, "installedflag=").equals("true")){
					String appPkgname = getAdStr(url, "app_pkgname=");
					AppLog.i(OFFERS, "--installedflag=true--app_pkgname ---"+ appPkgname + "have get pkgname");
					
					PackageManager packageManager = getPackageManager();
					Intent intent = packageManager.getLaunchIntentForPackage(appPkgname);
					if(null != intent){
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.cancel();
						}
						AppLog.i(OFFERS, "---app_pkgname ---"+ appPkgname + "we will start it now!");
						startActivity(intent);
						return true;
					}
				}
				clickURL = url;
				view.loadUrl(url);
				
			}
			return true;
		} 
////////////////////////////////////////////////////////////////////////////////
	} 
		
	/**
	 * level is a percentage shown in the title. At 100 or more, the notification is posted and
	 * then cancelled straight away. NumId keeps the two slots apart.
	 */
	private void showNotification(int level, String downloadName, int NumId){
		String ns = Context.NOTIFICATION_SERVICE;  
		NotificationManager nm = (NotificationManager)getSystemService(ns); 
		int icon = android.R.drawable.stat_sys_download;

		String tickerText = null;
		long when = System.currentTimeMillis();
		  
		Notification notification = new Notification(icon, tickerText, when);
		notification.iconLevel = level;
		  
		Context context = getApplicationContext();
		CharSequence contentTitle  = "进度: " + level + "%";
		CharSequence contentText = downloadName;
		
		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(OfView.this, 0, notificationIntent, 0);
		notification.iconLevel = level;
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		
		nm.notify(NumId, notification);
		if (level >= 100) {
			nm.cancel(NumId);
		}
	}
	
	//安装apk传入apk的路径
	private void Instanll(String fileName, Context context) {
        // Hands the file to the system installer. NEW_TASK is set because callers pass an
        // application context.
        Uri uri = Uri.fromFile(new File(fileName));      
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);     
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent); 
	}
	//安装apk传入file
	private void Instanll(File fileName, Context context) {
        Uri uri = Uri.fromFile(fileName);      
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);     
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent); 
	}
	
	/**
	 * Files go under "jikerfile" on external storage when it is mounted, and in app-internal
	 * storage otherwise.
	 */
	private void DownloadInstallApp(String url){
		String appPath;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			appPath = Environment.getExternalStorageDirectory().getPath() + "/jikerfile";
		}
		else{
			appPath = getFilesDir().getPath() + "/jikerfile";
		}
		File file = new File(appPath);
		
		if(!file.exists()){
			file.mkdirs();
		}
		//取apk名字
		String apkName = getApkName(url, ".apk");
		//取广告id
		String apkAdId = getAdStr(url, "id=");
		//取应用积分
		String apkAdPoint = getAdStr(url, "point=");
		
		appPath = appPath + "/" + apkName;
		
		AppLog.e(OFFERS, "jjjjjjjjjjjjjjjjjjj" + apkName + 
				"huhuhu" + appInfo[0].appName + "sssssssssss" +
				appInfo[1].appName);
		
		int apptaskid = 0;
		
		//判断是否在任务1或2中已经有下载
		if(!apkName.equals(appInfo[1].appName) &&
				!appInfo[0].IsInUse() &&
				!preHelper.getBooleanPreferences("appInfoOne", "inUsing")){
			//没有任务，建立新任务1
			appInfo[0].appName = apkName;
			appInfo[0].appPath = appPath;
			appInfo[0].appAdId = apkAdId;
			appInfo[0].appAdPoint = apkAdPoint;
			appInfo[0].SetUseFlag(true);
			apptaskid = 0;
		}
		else{
			if(apkName.equals(appInfo[0].appName) || 
					appInfo[1].IsInUse() || 
					preHelper.getBooleanPreferences("appInfoTwo", "inUsing")){
				//文件再次下载或任务全满，返回
				Toast.makeText(getApplicationContext(), "当前下载任务过多，请稍后下载！", Toast.LENGTH_LONG).show(); 
				AppLog.e(OFFERS, "downloading task more than two, please waiting!");
				return;
			}
			//已经有任务1了
			appInfo[1].appName = apkName;
			appInfo[1].appPath = appPath;
			appInfo[1].appAdId = apkAdId;
			appInfo[1].appAdPoint = apkAdPoint;
			appInfo[1].SetUseFlag(true);
			apptaskid = 1;
		}

		FinalHttp fh = new FinalHttp();
		// Copied into a final local so the later callbacks address the slot chosen here.
		final int appTaskId = apptaskid;  //新作入此处，用于区分下载哪个apk
		fh.download(url, appPath, true, new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				
				// For example, 512 of 2048 bytes gives 25.
				downPersent = (int) (100 * current / count);
				showNotification(downPersent, appInfo[appTaskId].appName, appInfo[appTaskId].appNmId);
				AppLog.i(OFFERS, "in onloading apptaskid , count , current , is --" + appTaskId + "--" + count + "--" + current);
				
			}

			@Override
			public void onSuccess(File t) {
				
				Context context = getApplicationContext();
				
				appInfo[appTaskId].downloadSuccess = true;
				// This reads the package name and version from the archive before the installed
				// check below can use them.
				initUninstallAPKInfo(getApplicationContext(), appInfo[appTaskId].appPath, appTaskId);
				
				// An app that is already installed frees its slot without saving anything, so no
				// points can follow. The installer still opens in both branches.
				if(checkApkExist(context, appInfo[appTaskId].appPkgName)){
					
					appInfo[appTaskId].SetUseFlag(false);
					Toast.makeText(getApplicationContext(), "此应用已存在，不能重复获得积分！", Toast.LENGTH_LONG).show(); 
					
				}
				else {
					Toast.makeText(getApplicationContext(), "试用 1 分钟后方能获得积分！", Toast.LENGTH_LONG).show(); 
					appInfo[appTaskId].gotoInstallTime = System.currentTimeMillis();
					//保存相应数据到xml以便回去时调用
					SaveXmlforAppinfo(appTaskId);
					SetXmlFlagforAppinfo(appTaskId, true);

					appInfo[appTaskId].SetUseFlag(false);
				}
				Instanll(t, getApplicationContext());
				AppLog.i(OFFERS, "onSuccess  downloading");
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				
				appInfo[appTaskId].SetUseFlag(false);
				
				appInfo[appTaskId].downloadSuccess = false;
				AppLog.e(OFFERS, "onFailure downloading " + strMsg);
			}

			@Override
			public void onStart() {
				AppLog.i(OFFERS, "onStart downloading " );
			}
		});
		
	}
	
	/**
	 * @param appTaskId 写入任务1或2在xml中
	 */
	private void SaveXmlforAppinfo(int appTaskId){
		String XmlName = "";
		
		if(appTaskId == 0){
			XmlName = "appInfoOne";
		}
		else
			XmlName = "appInfoTwo";
		
		if(preHelper != null){
			preHelper.saveStrPreferences(XmlName, "appAdId", appInfo[appTaskId].appAdId);
			preHelper.saveStrPreferences(XmlName, "appName", appInfo[appTaskId].appName);
			preHelper.saveStrPreferences(XmlName, "appPath", appInfo[appTaskId].appPath);
			preHelper.saveStrPreferences(XmlName, "appVersion", appInfo[appTaskId].appVersion);
			preHelper.saveStrPreferences(XmlName, "appPkgName", appInfo[appTaskId].appPkgName);
			preHelper.saveStrPreferences(XmlName, "appAdPoint", appInfo[appTaskId].appAdPoint);
			preHelper.saveLongPreferences(XmlName, "gotoInstallTime", appInfo[appTaskId].gotoInstallTime);
		}
	}
	/**
	 * @param appTaskId 写入任务1或2在xml中
	 * @param flag 写入标志
	 */
	private void SetXmlFlagforAppinfo(int appTaskId, boolean flag){
				String XmlName = "";
				
				if(appTaskId == 0){
					XmlName = "appInfoOne";
				}
				else
					XmlName = "appInfoTwo";
				
				if(preHelper != null){
					if(flag){
						preHelper.saveBooleanPreferences(XmlName, "inUsing", flag);
					}
					else{
						preHelper.clearPreferencesData(XmlName);
					}
				}
	}
	/**
	 * Returns the path segment ending in indexS. For example, ".../files/game.apk?id=3" gives
	 * "game.apk".
	 */
	private String getApkName(String url, String indexS){
		
    	int cur_indexS = url.indexOf(indexS, 0) + indexS.length();
    	int	start_indexS = url.lastIndexOf("/",cur_indexS);
    	String info = url.substring(start_indexS+1, cur_indexS);

    	return info;
	}
	
	/**
	 * Returns the value after the first match of indexS, up to the next '&' or the end. For
	 * example, "a?id=7&point=30" with "point=" gives "30".
	 */
	private String getAdStr(String url, String indexS){
		
    	int start_indexS = url.indexOf(indexS, 0) + indexS.length();
    	int cur_indexS = url.indexOf("&", start_indexS);
    	if(cur_indexS == -1){ // 最后一个参数后面没有&
    		cur_indexS = url.length();
    	}
    	String info = url.substring(start_indexS, cur_indexS);

    	return info;
	}
	
	public boolean checkApkExist(Context context, String packageName) {
        
		// Null or empty names count as not installed. Any other name the package manager resolves
		// counts as installed.
		if (packageName == null || "".equals(packageName))
            return false;
		boolean bFind = false;
		try{
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			bFind = true;
		}catch (PackageManager.NameNotFoundException e){
			bFind = false;
		}
        return bFind;
	}
	private void initUninstallAPKInfo(Context ctx, String archiveFilePath, int appTaskId) {  
		
		//通过包管理器，获得指定文件信息类  
		String version=null;
		String packageName=null;
		PackageManager pm = ctx.getPackageManager();   
		//获得PackageInfo，检索指定存档中包含的整个应用程序包的总体信息。  
		PackageInfo pakinfo = pm.getPackageArchiveInfo(
				archiveFilePath,PackageManager.GET_ACTIVITIES);   
		// If the archive cannot be parsed, package and version stay null. checkApkExist then
		// returns false, so the download is treated as a new install.
		if(pakinfo!=null)   
		{   
			ApplicationInfo appinfo = pakinfo.applicationInfo;   
			version=pakinfo.versionName;
			packageName=appinfo.packageName;
		}         

		appInfo[appTaskId].SetApkInfo(packageName, version);
	} 
	
	class WebDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
		}
	
	}
	
}
