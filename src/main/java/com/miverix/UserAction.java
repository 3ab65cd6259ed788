/*
 * Keeps one shared instance that talks to a points server and opens the offer screen. getManager
 * lazily creates the static DeviceInfo and then the instance, whose constructor fills in the
 * device parameters and fires an asynchronous init request that can set CstInfo.INITSERVER_FLAG.
 * Points queries and changes post the device's core parameters on DefaultThreadPool; their
 * callbacks strip a byte order mark, read "userjifen" from the JSON reply and report an integer or
 * an error message to the notifier. Instance methods dereference deviceInfo, so getManager must
 * run before them.
 */
package com.miverix;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miverix.util.CstInfo;
import com.miverix.util.DeviceInfo;
import com.socogame.andhttp.AsyncHttpPost;
import com.socogame.andhttp.DefaultThreadPool;
import com.socogame.andhttp.RequestResultCallback;
import com.socogame.andhttp.exception.RequestException;
import com.socogame.andhttp.utils.RequestParameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserAction {

    /**
     * Shared by every caller; the constructors and request methods dereference it, so it must be
     * created first.
     */
    private static DeviceInfo deviceInfo = null;
    /**
     * Built once; later getManager calls return this same object whatever arguments they pass.
     */
    private static UserAction userActionInstance = null;
    /**
     * Holds the result of DeviceInfo.initInfo and is cleared when an empty appID is given.
     */
    private static boolean  initCoreparmFlag = false;
    private final String TAG = "UserAction";
    private Context context = null;

    /**
     * initialize the managers。
     * 
     * @param ctx Context
     */
    private UserAction(Context ctx) {
        context = ctx;
        // initParams runs before connectToServer, which sends deviceInfo.initParameterList.
        deviceInfo.initParams();      
        connectToServer();
    }
    
    /**
     * initialize the managers。
     * 
     * @param ctx Context 
     * @param appID appID
     */
    private UserAction(Context ctx, String appID) {
        context = ctx;
        // A null or empty appID keeps the appID DeviceInfo already has; any other value replaces
        // it.
        if(appID == null || appID.isEmpty()){
                initCoreparmFlag = false;
                AppLog.e(TAG, "appid is erroe, in useraction .");
        }
        else
            deviceInfo.appID = appID;
                
        deviceInfo.initParams();      
        connectToServer();
    }

    /**
     * made instance。
     * 
     * @param context
     * @return the shared UserAction instance
     */
    public static UserAction getManager(Context context) {
        // Only the first call's context is used to gather device information.
        if (null == deviceInfo) {
            deviceInfo = new DeviceInfo();
            initCoreparmFlag = deviceInfo.initInfo(context);
        }
        
        if (null == userActionInstance) {
            userActionInstance = new UserAction(context);
        }
        return userActionInstance;
    }
    
    /**
     * made instance。
     * 
     * @param context
     * @param appKey appKey
     * @return the shared UserAction instance
     */
    public static UserAction getManager(Context context, String appKey) {
        if (null == deviceInfo) {
            deviceInfo = new DeviceInfo();
            initCoreparmFlag = deviceInfo.initInfo(context);
        }
        
        // If an instance already exists, appKey is ignored, e.g. getManager(ctx) then
        // getManager(ctx, "X") leaves appID unchanged.
        if (null == userActionInstance) {
            userActionInstance = new UserAction(context, appKey);
        }
        return userActionInstance;
    }

    /**
     * query the user's points; the result is reported to the notifier
     * 
     * @param PointsNotifier
     */
    public void getPoints(JikerUpdatePointsNotifier PointsNotifier)
    {
        // The request goes to DefaultThreadPool, so this method returns at once and the result
        // arrives through the callback.
        AsyncHttpPost httpost = new AsyncHttpPost(null,"http://points-api.example/index.php/api/getjifenByAppkeyAndroid",deviceInfo.coreParameterList, new RequestResultCallback() {

            public void onSuccess(Object result) {
                String str = (String) result;
                String userJifen = "";

                AppLog.i(TAG," getPoints request  onSuccess result :" + str);
                try {
                    Log.i("userjifen---", "userJifen is ---" + userJifen);
                    // A leading U+FEFF byte order mark would make JSONObject reject the text, so
                    // it is dropped first.
                    if(str != null && str.startsWith("\uFEFF")){
                        str = str.substring(1);
                         AppLog.i(TAG, "getPoints userJifen is++++" + userJifen);
                     }
                    JSONObject json = new JSONObject(str);
                     // Throws JSONException when the key is missing, which is reported as a
                     // failure below.
                     userJifen = json.getString("userjifen");
                     
                     AppLog.i(TAG, "getPoints userJifen is----" + userJifen);
                     if(PointsNotifier != null){
                     // parseInt rejects non-integer text such as "12.5" with
                     // NumberFormatException, also reported as a failure.
                     PointsNotifier.JKUpdatePointsSuccess(Integer.parseInt(userJifen)); }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    if(PointsNotifier != null){
                    PointsNotifier.JKUpdatePointsFailed(e.getMessage()); }
                }

            }

            public void onFail(Exception error) {
                // The cast relies on AsyncHttpPost passing a RequestException to onFail.
                AppLog.e(TAG,"getPoints onFail ----" + ((RequestException) error).getMessage());
                if(PointsNotifier != null){
                PointsNotifier.JKUpdatePointsFailed(((RequestException) error).getMessage()); }

            }
        });

        DefaultThreadPool.getInstance().execute(httpost);

    }
    
    /**
     * spend or reward points; the result is reported to the notifier
     * 
     * @param point
     * @param PointsNotifier
     */
   // update userpoint 
   // spend_point_type = 1 consume jifen;spend_point_type = 2 add jifen.
    public void spendPoints(int point,JikerUpdatePointsNotifier PointsNotifier)
    {
        // Type "1" tells the server to subtract the points.
        changePoints(point, PointsNotifier, "1");
    }   
    
    
     public void rewardPoints(int point,JikerUpdatePointsNotifier PointsNotifier)
    {
        // Type "2" tells the server to add the points.
        changePoints(point, PointsNotifier, "2");
    }   
    
    /**
     * change the user's points on the server
     * 
     * @param point
     * @param PointsNotifier
     * @param point_type
     */
   // update userpoint 
    private void changePoints(int point, JikerUpdatePointsNotifier PointsNotifier,String point_type)
    {
        // A fresh list per call keeps the extra parameters out of the shared coreParameterList.
        List<RequestParameter> ParameterList = new ArrayList<RequestParameter>();
        ParameterList.addAll(deviceInfo.coreParameterList);   // copy coreparameterList from deviceInfo		
        // Sent as a decimal string, e.g. 50 becomes "50".
        ParameterList.add(new RequestParameter("spend_point",Integer.toString(point)));
        ParameterList.add(new RequestParameter("spend_point_type",point_type));
        AppLog.i(TAG, " changePoints--point_type is --"+ point_type  + "-request ");
        AsyncHttpPost httpost = new AsyncHttpPost(null,"http://points-api.example/index.php/api/chanagejifenAndroid",ParameterList, new RequestResultCallback() {

            public void onSuccess(Object result) {
                String str = (String) result;
                String userJifen = "";
                AppLog.i(TAG," changePoints-----request  onSuccess result :" + str);
                try {
                    Log.i("userjifen---", "userJifen is ---" + userJifen);
                    // The same byte order mark handling as getPoints, needed before parsing.
                    if(str != null && str.startsWith("\uFEFF")){
                       str = str.substring(1);
                        AppLog.i(TAG, " changePoints-- userJifen is++++" + userJifen);
                    }
                   JSONObject json = new JSONObject(str);
                    userJifen = json.getString("userjifen");
                    
                    AppLog.i(TAG, "changePoints userJifen is----" + userJifen);
                    if(PointsNotifier != null){
                             // On success the notifier receives the total returned by the server,
                             // not the amount changed.
                             PointsNotifier.JKUpdatePointsSuccess(Integer.parseInt( userJifen));
                    }
               } catch (JSONException | NumberFormatException e) {
                   e.printStackTrace();
                   if(PointsNotifier != null){
                       PointsNotifier.JKUpdatePointsFailed(e.getMessage());
                   }
                 }
                
            }
                
    

            public void onFail(Exception error) {
                AppLog.e(TAG,"changePoints onFail ----" + ((RequestException) error).getMessage());
                if(PointsNotifier != null){
                    PointsNotifier.JKUpdatePointsFailed(((RequestException) error).getMessage());
                }
            }
        });

        DefaultThreadPool.getInstance().execute(httpost);

    }

    // open the offer view with the device's core parameters
    public void showOfView(Context ctx)
    {
        // Reads the static DeviceInfo.coreParams string rather than the parameter list used by the
        // requests.
        String coreParams = DeviceInfo.coreParams;
        
        Intent offersIntent = new Intent(ctx, OfView.class);
        
        offersIntent.putExtra("URL_PARAMS", coreParams);
        // The activity receives the core parameters plus the device's appID, device id, MAC id and
        // package name as extras.
        offersIntent.putExtra("EXT_APPID", deviceInfo.appID);
        offersIntent.putExtra("EXT_UDID", deviceInfo.deviceID);
        offersIntent.putExtra("EXT_MACID", deviceInfo.macID);
        offersIntent.putExtra("EXT_PKGNAME", deviceInfo.pkgName);
       
        ctx.startActivity(offersIntent);
        return ;
    }
    
    // open the offer view with the given parameters
    public static void showOfView(Context ctx, String coreParams)
    {
        // Can run before any getManager call: it creates deviceInfo if needed but neither builds
        // the instance nor sends the init request.
        if (null == deviceInfo) {
            deviceInfo = new DeviceInfo();
            initCoreparmFlag = deviceInfo.initInfo(ctx);
        }
        Intent offersIntent = new Intent(ctx, OfView.class);
       	
        offersIntent.putExtra("URL_PARAMS", coreParams);
        offersIntent.putExtra("EXT_APPID", deviceInfo.appID);
        offersIntent.putExtra("EXT_UDID", deviceInfo.deviceID);
        offersIntent.putExtra("EXT_MACID", deviceInfo.macID);
        offersIntent.putExtra("EXT_PKGNAME", deviceInfo.pkgName);
       
        ctx.startActivity(offersIntent);
        return;
    }
    
    
	  private boolean connectToServer() {
	    
	        // Posts deviceInfo.initParameterList asynchronously; its reply is handled only through
	        // the callback.
	        AsyncHttpPost httpost = new AsyncHttpPost(null,"http://points-api.example/index.php/api/initjifenAndroid", deviceInfo.initParameterList, new RequestResultCallback() {
	
	            public void onSuccess(Object result) {
	                String str = (String) result;
	                String connerctStr = "";
	                AppLog.i(TAG, "in connectToServer,  the string is ---." + str);
	                try {
	                    if(str != null && str.startsWith("\uFEFF")){
	                        str = str.substring(1);
	                        AppLog.i(TAG, " connectToServer-- connerctStr is++++" + connerctStr);
	                     }
	                    JSONObject json = new JSONObject(str);
	                     connerctStr = json.getString("flag");
	                     
	                     AppLog.i(TAG, "connectToServer flag is----" + connerctStr); 
	                     
	                     // Only the exact string "true" sets the flag; any other value leaves
	                     // CstInfo.INITSERVER_FLAG unchanged.
	                     if(connerctStr.equals("true")){
	                         AppLog.i(TAG, "connectToServer aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa ----" ); 
	                         CstInfo.INITSERVER_FLAG = true;
	                     }
	                    
	                } catch ( JSONException e) {
	                    // A malformed reply is only logged; the flag keeps its previous value.
	                    AppLog.e(TAG, "in connectToServer JSONException is----" ); 
	                    e.printStackTrace();
	                }
	               
	               
	            }
	
	            public void onFail(Exception error) {
	                // A failed request is only logged and leaves the flag unchanged.
	                Log.i("HttpPostExample","HttpPostExample  connectToServer request   onFail :" + ((RequestException) error).getMessage());
	            }
	        });
	
	
	        DefaultThreadPool.getInstance().execute(httpost);

	    // Returns true at once; the server's answer is known only after the callback runs.
	    return true;
	  }
	   
 
    @Override
    public void finalize() {
        // Clearing both statics makes the next getManager call create a new DeviceInfo and a new
        // instance.
        userActionInstance = null;
        deviceInfo = null;
    }
}
