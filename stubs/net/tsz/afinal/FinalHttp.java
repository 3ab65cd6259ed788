/* Stand-in for the afinal library (not on Maven Central): downloads a URL to a file with
 * HttpURLConnection on a background thread, reporting start, progress (total, done), the file or
 * the failure to the callback on the main thread. */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
	private final Handler main = new Handler(Looper.getMainLooper());

	/** isResume is taken and not used: every download starts from the first byte. */
	public void download(final String url, final String target, boolean isResume, final AjaxCallBack<File> callback) {
		main.post(new Runnable() {
			public void run() {
				callback.onStart();
			}
		});
		new Thread() {
			public void run() {
				final File file = new File(target);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new java.io.IOException("HTTP " + conn.getResponseCode());
					final long total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					long done = 0;
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
						done += n;
						final long current = done;
						main.post(new Runnable() {
							public void run() {
								callback.onLoading(total > 0 ? total : current, current);
							}
						});
					}
					out.close();
					in.close();
					main.post(new Runnable() {
						public void run() {
							callback.onSuccess(file);
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							callback.onFailure(e, e.toString());
						}
					});
				}
			}
		}.start();
	}
}
