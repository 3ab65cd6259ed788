/* Stand-in for the andhttp library (not on Maven Central): posts its parameters form-encoded with
 * HttpURLConnection when run, and calls back onSuccess with the answer's body, or onFail with a
 * RequestException. */
package com.socogame.andhttp;

import com.socogame.andhttp.exception.RequestException;
import com.socogame.andhttp.utils.RequestParameter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class AsyncHttpPost implements Runnable {
	private final String url;
	private final List<RequestParameter> params;
	private final RequestResultCallback callback;

	public AsyncHttpPost(Object owner, String url, List<RequestParameter> params, RequestResultCallback callback) {
		this.url = url;
		this.params = params;
		this.callback = callback;
	}

	public void run() {
		String body;
		try {
			StringBuilder form = new StringBuilder();
			for (RequestParameter p : params) {
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; )
				data.write(buf, 0, n);
			in.close();
			body = data.toString("UTF-8");
		} catch (Exception e) {
			callback.onFail(new RequestException(url + ": " + e, e));
			return;
		}
		callback.onSuccess(body);
	}
}
