package com.miverix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miverix.util.CstInfo;
import com.miverix.util.DeviceInfo;
import com.miverix.util.PrefceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class MiverixTest {
	AdServer server;
	Application app;
	BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
	JikerUpdatePointsNotifier notifier = new JikerUpdatePointsNotifier() {
		public void JKUpdatePointsSuccess(int points) { answers.add("points " + points); }
		public void JKUpdatePointsFailed(String error) { answers.add("failed " + error); }
	};

	@Before
	public void start() throws Exception {
		// Port 0 lets the server pick a free port. It serves target/offer.apk as the offer's file.
		server = new AdServer(0, new File("target/offer.apk"));
		// Plain HTTP requests from the SDK go through this server as their proxy, so the example
		// hosts they name never need resolving.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		UserAction.getManager(app).finalize();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/**
	 * Polls up to 500 times, 20 ms apart (about 10 s), then fails. Each pass idles the main looper
	 * so callbacks posted to it run.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue(i < 500);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Returns null after 10 s without an answer, which the callers' assertEquals then reports.
	 */
	String answer() throws InterruptedException {
		return answers.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void pointsAreReadSpentAndAddedOnTheServer() throws Exception {
		UserAction user = UserAction.getManager(app);
		// Point calls are made only after the SDK's server init has set this flag.
		await(() -> CstInfo.INITSERVER_FLAG);
		user.rewardPoints(50, notifier);
		assertEquals("points 50", answer());
		user.spendPoints(20, notifier);
		assertEquals("points 30", answer());
		// A refused spend still answers through the success callback, with the balance unchanged.
		user.spendPoints(100, notifier);   // more than the balance: refused
		assertEquals("points 30", answer());
		user.getPoints(notifier);
		assertEquals("points 30", answer());
		user.getPoints(notifier);   // two at once: each answer goes to its own notifier
		user.getPoints(new JikerUpdatePointsNotifier() {
			public void JKUpdatePointsSuccess(int points) { answers.add("other " + points); }
			public void JKUpdatePointsFailed(String error) { answers.add("other failed " + error); }
		});
		// The two answers may arrive in either order, so they are compared as a set.
		assertEquals(new HashSet<String>(Arrays.asList("points 30", "other 30")),
				new HashSet<String>(Arrays.asList(answer(), answer())));
		// Index 1 of coreParameterList is the value used as udid below; the server keys balances
		// by app id and that value.
		assertEquals(30, server.getPoints("happybox-1", DeviceInfo.coreParameterList.get(1).getValue()));
	}

	@Test
	public void unreachableServerReportsFailure() throws Exception {
		UserAction user = UserAction.getManager(app);
		// Stopped before any request, so the first one fails. Its error text begins with the API
		// URL.
		server.stop();
		user.getPoints(notifier);
		assertTrue(answer().startsWith("failed http://points-api.example/"));
	}

	@Test
	public void connectToUrlGetsThePage() {
		String url = "http://127.0.0.1:" + server.getPort() + "/index.php";
		assertTrue(new URLConnection().connectToURL(url, "?a=1").contains("offer1.apk"));
		assertTrue(new URLConnection().postConnectToURL(url, null).contains("homepagereturn"));
		// Nothing listens on port 1; the call gives null rather than throwing.
		assertNull(new URLConnection().connectToURL("http://127.0.0.1:1/", ""));
	}

	/** OfView as showOfView opens it, with its WebViewClient and the links of the served page. */
	ActivityController<OfView> offers;
	WebView web;
	List<String> links = new ArrayList<String>();

	/**
	 * Opens the offers view as showOfView does, then fetches the loaded page through the proxy to
	 * collect its links in page order.
	 */
	void openOffers() throws Exception {
		ActivityController<android.app.Activity> host = Robolectric.buildActivity(android.app.Activity.class).setup();
		UserAction.getManager(app).showOfView(host.get());
		// showOfView only starts an intent. The test builds OfView from that intent itself.
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(OfView.class.getName(), intent.getComponent().getClassName());
		offers = Robolectric.buildActivity(OfView.class, intent).setup();
		web = (WebView) ((ViewGroup) offers.get().findViewById(android.R.id.content)).getChildAt(0);
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://mysdk.offers-sdk.example/index.php?" + DeviceInfo.coreParams, page);
		HttpURLConnection conn = (HttpURLConnection) new URL(page).openConnection();
		InputStream in = conn.getInputStream();
		// The "\A" delimiter makes the whole stream one token.
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(new Scanner(in).useDelimiter("\\A").next());
		while (m.find())
			links.add(m.group(1).replace("&amp;", "&"));
		in.close();
	}

	boolean tap(String link) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		// True means the client handled the link itself instead of loading it.
		return client.shouldOverrideUrlLoading(web, link);
	}

	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void offerDownloadsInstallsAndIsCreditedAfterItsMinute() throws Exception {
		openOffers();
		tap(links.get(0));
		Intent[] install = new Intent[1];
		// A one-element array lets the lambda hand out the intent it found, since lambdas capture
		// only effectively final locals.
		await(() -> (install[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// Equal length shows the whole served file was saved.
		assertEquals(new File("target/offer.apk").length(), new File(install[0].getData().getPath()).length());
		PrefceHelper prefs = new PrefceHelper(app);
		assertTrue(prefs.getBooleanPreferences("appInfoOne", "inUsing"));
		assertEquals("com.example.offer", prefs.getStrPreferences("appInfoOne", "appPkgName"));
		assertEquals("30", prefs.getStrPreferences("appInfoOne", "appAdPoint"));

		tap(links.get(1).replaceAll("&$", ""));   // its last value without the "&" after it
		await(() -> nextStarted() != null);
		assertTrue(prefs.getBooleanPreferences("appInfoTwo", "inUsing"));
		assertEquals("40", prefs.getStrPreferences("appInfoTwo", "appAdPoint"));
		tap(links.get(2));   // two offers pending: the third is refused
		// With two offers already pending, the SDK shows a "too many downloads, try later" toast.
		assertEquals("当前下载任务过多，请稍后下载！", ShadowToast.getTextOfLatestToast());

		// Registering the offer's package with the package manager makes it count as installed.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.offer";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = "com.example.offer";
		shadowOf(app.getPackageManager()).installPackage(installed);
		String udid = DeviceInfo.coreParameterList.get(1).getValue();

		offers.pause().resume();   // back within the minute: nothing
		assertEquals("新下载应用需试用 1 分钟，才能获得积分！", ShadowToast.getTextOfLatestToast());
		// The pause gives any crediting request time to reach the server, so the 0 shows none was
		// sent.
		Thread.sleep(2000);
		assertEquals(0, server.getPoints("happybox-1", udid));

		// Waits out the one-minute trial; this test therefore runs for more than a minute.
		Thread.sleep(60000);
		offers.pause().resume();
		await(() -> server.getPoints("happybox-1", udid) == 30);
		await(() -> !prefs.getBooleanPreferences("appInfoOne", "inUsing"));
		offers.pause().resume();   // then the second offer
		// 70 = the first offer's 30 + the second's 40.
		await(() -> server.getPoints("happybox-1", udid) == 70);
		await(() -> !prefs.getBooleanPreferences("appInfoTwo", "inUsing"));
		offers.pause().resume();   // each offer is credited once
		Thread.sleep(1000);
		assertEquals(70, server.getPoints("happybox-1", udid));
	}

	@Test
	public void homepageReturnClosesOffers() throws Exception {
		openOffers();
		// The page's last link is the home-page return link, which the client must report as
		// handled.
		assertTrue(tap(links.get(links.size() - 1)));
		assertTrue(offers.get().isFinishing());
	}
}
