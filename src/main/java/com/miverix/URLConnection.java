/*
 * Sends a blocking HTTP GET through Apache HttpClient and returns the response body as a string,
 * or null if anything fails. Each call builds its own client with fixed timeouts, logs the request
 * and response, and shuts the client down in a finally block, so no state is shared between calls.
 * The two methods run the same steps; the second requests baseURL as given and never reads its
 * list argument.
 */
package com.miverix;

import com.socogame.andhttp.utils.RequestParameter;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class URLConnection {
	/**
	 * Tag for every log line written by this class.
	 */
	private static final String URL_CONNECTION = "AppURLConnection";
	
	  /** **
     * use common http get to send request
     * @param baseURL base url of the request
     * @param postParams send cmd parameter
     * @return response result string
     */
   public String connectToURL(String baseURL, String postParams) {
        // Stays null unless the body is read, so callers must handle a null result.
        String responseResult = null;
        // Declared outside the try so the finally block can shut it down even when execute fails.
        HttpClient httpClient = null;
        try {
            String requestURL = baseURL + postParams;
            // Only spaces are encoded, e.g. "a=1 b" becomes "a=1%20b"; any other character is
            // passed on as is.
            requestURL = requestURL.replaceAll(" ", "%20");
           
            // 日志
            AppLog.i(URL_CONNECTION, "baseURL: " + baseURL);
            AppLog.i(URL_CONNECTION, "requestURL: " + requestURL);
            HttpGet requestGet = new HttpGet(requestURL);
            
            // 生成一个请求对象
            HttpParams httpParameters = new BasicHttpParams();
            // At most 15000 ms to establish the connection.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);//连接超时（timeOut）
            // At most 30000 ms of waiting for data on the socket once connected.
            HttpConnectionParams.setSoTimeout(httpParameters, 30000); //请求超时（timeOut）
            httpClient = new DefaultHttpClient(httpParameters);
            
            // 发出请求
            HttpResponse httpResponse = httpClient.execute(requestGet);
            
            // 取得应答的字符串
            HttpEntity entity = httpResponse.getEntity(); 
            // The whole body is read into memory whatever the status code, so an error page is
            // returned like a normal reply.
            responseResult = EntityUtils.toString(entity); 
            
            // 日志
            AppLog.i(URL_CONNECTION, "--------------------");
            // The status code is only logged, never checked.
            AppLog.i(URL_CONNECTION, "response status: " + httpResponse.getStatusLine().getStatusCode());
            AppLog.i(URL_CONNECTION, "response size: " + responseResult.length());
            AppLog.i(URL_CONNECTION, "response: ");
            AppLog.i(URL_CONNECTION, "" + responseResult);
            AppLog.i(URL_CONNECTION, "--------------------");
        } catch (Exception e) {
            // Every exception ends here; the method then returns whatever responseResult holds,
            // usually null.
            AppLog.e(URL_CONNECTION, "Exception: " + e.toString());
        } finally {
            // Runs on success and failure alike, releasing the connection of this one-off client.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }

        return responseResult;
    }
   
   
   
   
   // sends a plain http get to baseURL; listP is not used
   public String postConnectToURL(String baseURL, List<RequestParameter> listP) {
       String responseResult = null;
       // No parameters are appended, so the URL is exactly baseURL with spaces encoded.
       String requestURL = baseURL;
       HttpClient httpClient = null;
       try {
           requestURL = requestURL.replaceAll(" ", "%20");
          
           // 日志
           AppLog.i(URL_CONNECTION, "baseURL: " + baseURL);
           AppLog.i(URL_CONNECTION, "requestURL: " + requestURL);
           HttpGet requestGet = new HttpGet(requestURL);
           
           // 生成一个请求对象
           HttpParams httpParameters = new BasicHttpParams();
           HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);//连接超时（timeOut）
           HttpConnectionParams.setSoTimeout(httpParameters, 30000); //请求超时（timeOut）
           httpClient = new DefaultHttpClient(httpParameters);
           
           // 发出请求
           HttpResponse httpResponse = httpClient.execute(requestGet);
           
           // 取得应答的字符串
           HttpEntity entity = httpResponse.getEntity(); 
           responseResult = EntityUtils.toString(entity); 
           
           // 日志
           AppLog.i(URL_CONNECTION, "--------------------");
           AppLog.i(URL_CONNECTION, "response status: " + httpResponse.getStatusLine().getStatusCode());
           AppLog.i(URL_CONNECTION, "response size: " + responseResult.length());
           AppLog.i(URL_CONNECTION, "response: ");
           AppLog.i(URL_CONNECTION, "" + responseResult);
           AppLog.i(URL_CONNECTION, "--------------------");
       } catch (Exception e) {
           // Exceptions are logged and swallowed, leaving a null result when the body was never
           // read.
           AppLog.e(URL_CONNECTION, "Exception: " + e.toString());
       } finally {
           if (httpClient != null)
               httpClient.getConnectionManager().shutdown();
       }

       return responseResult;
   }
	   

}
