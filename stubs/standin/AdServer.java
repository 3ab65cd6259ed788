/* Stand-in for the points and offers servers (an ad service): one HTTP server that the clients
 * reach as their HTTP proxy (http.proxyHost / http.proxyPort), whatever host their URLs name. It
 * keeps points per device and app, serves the offer page and the offered APK, and credits an
 * installed offer's points once.
 * Run: java -cp target/classes standin.AdServer [port] [apk], by default 8080 and target/offer.apk. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdServer implements HttpHandler {
	/** The offers: ad id, points, APK name. */
	static final String[][] OFFERS = {{"7", "30", "offer1.apk"}, {"8", "40", "offer2.apk"}, {"9", "50", "offer3.apk"}};

	final HttpServer server;
	final File apk;
	final Map<String, Integer> points = new HashMap<String, Integer>();
	final Set<String> credited = new HashSet<String>();

	public AdServer(int port, File apk) throws IOException {
		this.apk = apk;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized int getPoints(String appId, String udid) {
		Integer p = points.get(appId + "/" + udid);
		return p == null ? 0 : p;
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = form(ex);
		String account = q.get("app_id") + "/" + q.get("udid");
		System.out.println("ad server: " + ex.getRequestURI() + " " + q);
		String body;
		String type = "application/json";
		synchronized (this) {
			int balance = getPoints(q.get("app_id"), q.get("udid"));
			if (path.endsWith("/api/initjifenAndroid")) {
				points.put(account, balance);
				body = "{\"flag\":\"true\"}";
			} else if (path.endsWith("/api/getjifenByAppkeyAndroid")) {
				body = "{\"userjifen\":\"" + balance + "\"}";
			} else if (path.endsWith("/api/chanagejifenAndroid")) {
				int change = Integer.parseInt(q.get("spend_point"));
				boolean spend = "1".equals(q.get("spend_point_type"));
				boolean ok = change >= 0 && !(spend && change > balance);
				if (ok)
					points.put(account, balance + (spend ? -change : change));
				body = "{\"flag\":\"" + ok + "\",\"userjifen\":\"" + getPoints(q.get("app_id"), q.get("udid")) + "\"}";
			} else if (path.endsWith("/api/checkGGinfoByUserAndroid")) {
				body = "{\"flag\":\"" + credited.contains(account + "/" + q.get("app_displayid")) + "\"}";
			} else if (path.endsWith("/api/finishAppAndroid")) {
				String[] offer = offer(q.get("app_displayid"));
				boolean ok = offer != null && credited.add(account + "/" + offer[0]);
				if (ok)
					points.put(account, balance + Integer.parseInt(offer[1]));
				body = "{\"flag\":\"" + ok + "\",\"userjifen\":\"" + getPoints(q.get("app_id"), q.get("udid")) + "\"}";
			} else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
				byte[] data = Files.readAllBytes(apk.toPath());
				ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				ex.sendResponseHeaders(200, data.length);
				ex.getResponseBody().write(data);
				ex.close();
				return;
			} else if (path.equals("/index.php")) {
				type = "text/html; charset=utf-8";
				StringBuilder page = new StringBuilder("<html><body><h3>Offers</h3>\n");
				for (String[] o : OFFERS)
					page.append("<p><a href=\"http://mysdk.offers-sdk.example/apk/").append(o[2]).append("?id=")
							.append(o[0]).append("&amp;point=").append(o[1]).append("&amp;\">").append(o[2])
							.append(" (").append(o[1]).append(" points)</a></p>\n");
				page.append("<p><a href=\"http://mysdk.offers-sdk.example/index.php?installedflag=true&amp;app_pkgname=com.example.offer&amp;\">open</a></p>\n");
				page.append("<p><a href=\"http://mysdk.offers-sdk.example/index.php?homepagereturn\">back</a></p>\n</body></html>\n");
				body = page.toString();
			} else {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
		}
		byte[] data = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	static String[] offer(String id) {
		for (String[] o : OFFERS)
			if (o[0].equals(id)) return o;
		return null;
	}

	/** The query's and the posted form's parameters. */
	static Map<String, String> form(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; )
			data.write(buf, 0, n);
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : ((query == null ? "" : query) + "&" + data.toString("UTF-8")).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	public static void main(String[] args) throws Exception {
		AdServer s = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File(args.length > 1 ? args[1] : "target/offer.apk"));
		System.out.println("ad server on 127.0.0.1:" + s.getPort());
	}
}
