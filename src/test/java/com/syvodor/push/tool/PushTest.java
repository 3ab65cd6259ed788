package com.syvodor.push.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnolix.happybox.R;
import com.syvodor.push.bean.PushConfig;
import com.syvodor.push.exception.PushException;
import com.syvodor.push.receiver.CheckConnectRecevier;
import com.syvodor.push.service.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import standin.AdServer;
import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	static final String ACTION = "com.syvodor.push.message.happybox-push";
	Application app;
	PushServer server;
	ServiceController<PushService> service;
	BlockingQueue<String> broadcasts = new LinkedBlockingQueue<String>();

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		server = new PushServer(0);
		// The push client reads its server port from this property.
		System.setProperty("push.server.port", "" + server.getPort());
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Each broadcast is recorded as one "key=value" string so a test can wait for it
				// by exact text.
				broadcasts.add(intent.getStringExtra("key") + "=" + intent.getExtras().get("value"));
			}
		}, new IntentFilter(ACTION));
	}

	@After
	public void stop() throws Exception {
		if (service != null)
			service.destroy();
		server.stop();
		System.clearProperty("push.server.port");
		// Reset so a test that stops messages does not carry that into the next one.
		PushStore.setAppBoolean(app, "STOPMESSAGE", false);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			// Up to 600 polls, 20 ms apart: about 12 s before failing.
			assertTrue(i < 600);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the broadcast and takes it from those received. */
	void awaitBroadcast(String expected) throws InterruptedException {
		// remove takes one occurrence and is true only if one was there. A broadcast expected
		// twice must be received twice.
		await(() -> broadcasts.remove(expected));
	}

	String awaitFrame(String command) throws InterruptedException {
		String[] frame = new String[1];
		await(() -> {
			// Frames before the match are polled and dropped, so a later awaitFrame cannot see
			// them.
			for (String f; (f = server.received.poll()) != null; )
				if (f.startsWith(command)) { frame[0] = f; return true; }
			return false;
		});
		return frame[0];
	}

	/** PushManager.connect, and the service it starts run as the system runs it. */
	void connect() throws Exception {
		assertTrue(PushManager.getInstance().connect(app));
		// connect only starts the service. It is built from that started intent and given start id
		// 1, as the system would.
		service = Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
	}

	void connected() throws Exception {
		connect();
		awaitBroadcast("MESSAGE_KEY_CONNECT=1");
		awaitBroadcast("MESSAGE_KEY_LOGIN=1");
	}

	@Test
	public void connectLogsInAndTellsTheApp() throws Exception {
		connect();
		assertTrue(awaitFrame("connect ").startsWith("connect happybox-push-"));
		// The app hears the receiver version, 10000, before the connect result.
		awaitBroadcast("ACTION_RECEIVER_VERSION=10000");
		awaitBroadcast("MESSAGE_KEY_CONNECT=1");
		assertTrue(awaitFrame("<r><c>l</c>").contains("com.selnolix.happybox"));
		awaitBroadcast("MESSAGE_KEY_LOGIN=1");
		assertTrue(Consts.IS_LOGIN_SUCCESS);
		assertTrue(PushService.socketClient.isConnected());
	}

	@Test
	public void environmentWithoutNetworkOrAppkeyIsRefused() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, connect throws and starts no service.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			PushManager.getInstance().connect(app);
			fail();
		} catch (PushException e) {
			assertNull(shadowOf(app).getNextStartedService());
		}
		shadowOf(cm).setActiveNetworkInfo(network);
		// A missing appkey in the manifest meta-data is refused in the same way.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove("appkey");
		try {
			PushManager.getInstance().connect(app);
			fail();
		} catch (PushException e) {
			assertNull(shadowOf(app).getNextStartedService());
		}
	}

	@Test
	public void failedConnectReconnectsOnItsAlarm() throws Exception {
		// The port is free once closed, so nothing listens on it and the connect fails.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		System.setProperty("push.server.port", "" + port);
		connect();
		awaitBroadcast("MESSAGE_KEY_CONNECT=0");
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		PendingIntent[] reconnect = new PendingIntent[1];
		// The reconnect alarm is found by its intent's action, "reconnect".
		await(() -> {
			for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
				if ("reconnect".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
					reconnect[0] = alarm.operation;
			return reconnect[0] != null;
		});
		// The port is pointed at the running server before the alarm fires, so the retry succeeds.
		System.setProperty("push.server.port", "" + server.getPort());
		reconnect[0].send();
		awaitBroadcast("MESSAGE_KEY_CONNECT=1");
		awaitFrame("<r><c>l</c>");
	}

	static String message(int type, String title, String json) {
		// One server frame: command "m", the JSON options in <o>, the title in <f>, the type in
		// <t> and the text in <k>.
		return "<r><c>m</c><o>" + json + "</o><f>" + title + "</f><t>" + type + "</t><k>text of " + title + "</k></r>";
	}

	@Test
	public void messagesShowAsNotificationsOrReachTheAppUnlessStopped() throws Exception {
		app.getApplicationInfo().targetSdkVersion = 24;   // as in an app for Android 7 and later
		connected();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// "ring":2 is checked below to give sound only, and "url" to become the data of the
		// notification's intent.
		server.send(message(Consts.MESSAGE_TYPE_NOTIFICATION, "Hello", "{\"notificationType\":2,\"url\":\"http://happybox.example/\",\"ring\":2}"));
		await(() -> shadowOf(nm).size() == 1);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Hello", shadowOf(shown).getContentTitle());
		assertEquals("text of Hello", shadowOf(shown).getContentText());
		assertEquals(Notification.DEFAULT_SOUND, shown.defaults);
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals("http://happybox.example/", open.getDataString());

		server.send(message(Consts.MESSAGE_TYPE_CUSTOM, "c", "{\"content\":\"level-pack-2\"}"));
		awaitBroadcast("MESSAGE_KEY_CUSTOM=level-pack-2");
		// Every broadcast sent so far is limited to this app's package.
		for (Intent sent : shadowOf(app).getBroadcastIntents())   // for this app alone
			assertEquals(app.getPackageName(), sent.getPackage());

		PushManager.getInstance().isStopMessage(app, true);
		// isStopMessage reaches the service through a new start intent, run here with the next
		// start id.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		server.send(message(Consts.MESSAGE_TYPE_CUSTOM, "c", "{\"content\":\"stopped\"}"));
		server.send(message(Consts.MESSAGE_TYPE_PRIVATE, "Hidden", "{\"notificationType\":1}"));
		long end = System.currentTimeMillis() + 1000;
		// Nothing arrives to wait for, so the test just lets a second pass before checking.
		await(() -> System.currentTimeMillis() > end);
		assertEquals(1, shadowOf(nm).size());
		assertFalse(broadcasts.contains("MESSAGE_KEY_CUSTOM=stopped"));

		PushManager.getInstance().isStopMessage(app, false);
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		server.send(message(Consts.MESSAGE_TYPE_CUSTOM, "c", "{\"content\":\"again\"}"));
		server.send(message(Consts.MESSAGE_TYPE_PRIVATE, "Shown", "{\"notificationType\":1}"));
		awaitBroadcast("MESSAGE_KEY_CUSTOM=again");
		await(() -> shadowOf(nm).size() == 2);
	}

	@Test
	public void framesSplitAcrossReadsOrSharingOneAreEachHandled() throws Exception {
		connected();
		String frame = message(Consts.MESSAGE_TYPE_CUSTOM, "c", "{\"content\":\"one\"}");
		// The first 20 characters, then a 300 ms pause, so the frame reaches the client across two
		// reads.
		server.send(frame.substring(0, 20));
		Thread.sleep(300);
		server.send(frame.substring(20));
		awaitBroadcast("MESSAGE_KEY_CUSTOM=one");
		// Two frames in one write must both be handled.
		server.send(message(Consts.MESSAGE_TYPE_CUSTOM, "c", "{\"content\":\"two\"}")
				+ message(Consts.MESSAGE_TYPE_CUSTOM, "c", "{\"content\":\"three\"}"));
		awaitBroadcast("MESSAGE_KEY_CUSTOM=two");
		awaitBroadcast("MESSAGE_KEY_CUSTOM=three");
	}

	@Test
	public void bindAliasReachesTheServer() throws Exception {
		connected();
		PushManager.getInstance().bindAlias(app, "player 1");
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		// The alias is URL-encoded, so the space becomes "+".
		assertEquals("<r><c>alias</c><o>player+1</o></r>", awaitFrame("<r><c>alias"));
		awaitBroadcast("MESSAGE_KEY_SETALIAS=1");
	}

	@Test
	public void networkChangeWhileConnectedIsCheckedWithAPing() throws Exception {
		connected();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		awaitFrame("<r><c>ch</c>");
		await(() -> ConnectionChecker.pingAnswered);
	}

	@Test
	public void droppedSocketIsToldAndTheUnansweredHeartbeatReconnects() throws Exception {
		connected();
		awaitFrame("<r><c>l</c>");
		server.dropClients();
		// A dropped socket is reported as push state 2.
		awaitBroadcast("MESSAGE_KEY_PUSHSTATECHANGED=2");
		assertFalse(PushService.socketClient.isConnected());
		// Sends the repeating heartbeat alarm's broadcast directly, without waiting for the alarm.
		app.sendBroadcast(new Intent(app, CheckConnectRecevier.class).setAction("repeating"));
		awaitBroadcast("MESSAGE_KEY_CONNECT=1");
		awaitFrame("connect ");
		assertTrue(PushService.socketClient.isConnected());
	}

	/** A download offer from the server, the file served by the stand-in ad server. */
	List<View> offerDownload(String fileName, boolean install) throws Exception {
		// Downloads go to external storage, which must be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (files == null) {   // a second offer comes over the same connection
			files = new AdServer(0, new File("target/offer.apk"));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + files.getPort());
			connected();
		}
		server.send(message(Consts.MESSAGE_TYPE_NOTIFICATION, "New level pack", "{\"notificationType\":4,"
				+ "\"okText\":\"Download\",\"cancelText\":\"Later\",\"name\":\"Levels\",\"install\":" + install
				+ ",\"fileName\":\"" + fileName + "\",\"downloadUrl\":\"" + downloadUrl + "\"}"));
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadow.extract(wm);
		// The offer shows as a single window view.
		await(() -> windows.getViews().size() == 1);
		List<View> found = new ArrayList<View>();
		// The raw cast only satisfies the method's ArrayList parameter; found is an ArrayList at
		// run time.
		windows.getViews().get(0).findViewsWithText((ArrayList<View>) (List) found, "Download", View.FIND_VIEWS_WITH_TEXT);
		windows.getViews().get(0).findViewsWithText((ArrayList<View>) (List) found, "New level pack", View.FIND_VIEWS_WITH_TEXT);
		windows.getViews().get(0).findViewsWithText((ArrayList<View>) (List) found, "text of New level pack", View.FIND_VIEWS_WITH_TEXT);
		// The button, the title and the text, in that order, so index 0 is the Download button.
		assertEquals(3, found.size());
		found.get(0).performClick();
		// Clicking Download closes the offer's window.
		assertTrue(windows.getViews().isEmpty());
		return found;
	}

	AdServer files;
	String downloadUrl = "http://mysdk.offers-sdk.example/apk/offer1.apk";

	@After
	public void stopFiles() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (files != null)
			files.stop();
	}

	@Test
	public void downloadOfferDownloadsAndStartsTheInstall() throws Exception {
		offerDownload("levels", true);
		Intent[] install = new Intent[1];
		await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// A fileName without ".apk" gets it appended, under the JBPush folder.
		File apk = new File(Environment.getExternalStorageDirectory(), "JBPush/levels.apk");
		assertEquals(apk.getPath(), install[0].getData().getPath());
		assertEquals(new File("target/offer.apk").length(), apk.length());
		// The toast says the Levels download is complete.
		assertEquals("[Levels]下载完毕", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadWithoutInstallPostsTheInstallNotification() throws Exception {
		offerDownload("levels.apk", false);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 18 is the install notification. Id 17, the progress one, is gone once the download
		// ends.
		await(() -> shadowOf(nm).getNotification(18) != null);
		assertNull(shadowOf(nm).getNotification(17));
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(nm).getNotification(18).contentIntent.send();
		// The notification's intent starts the service, which then starts the install.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "JBPush/levels.apk").getPath(),
				install.getData().getPath());

		offerDownload("second.apk", false);
		// A second download replaces notification 18; its ticker names the new file.
		await(() -> shadowOf(nm).getNotification(18).tickerText.toString().contains("second.apk"));
		shadowOf(nm).getNotification(18).contentIntent.send();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		install = shadowOf(app).getNextStartedActivity();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "JBPush/second.apk").getPath(),
				install.getData().getPath());
	}

	@Test
	public void downloadNamedOutsideItsFolderIsRefused() throws Exception {
		// "../" would place the file outside JBPush. No file appears at the storage root, and no
		// install starts.
		offerDownload("../levels.apk", true);
		long end = System.currentTimeMillis() + 1500;
		await(() -> System.currentTimeMillis() > end);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "levels.apk").exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void downloadWithoutALengthIsReportedAndLeavesNoFile() throws Exception {
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A response length of 0 makes HttpServer send a chunked body with no Content-Length.
		chunked.createContext("/", ex -> { ex.sendResponseHeaders(200, 0); ex.getResponseBody().write(new byte[9000]); ex.close(); });
		chunked.start();
		downloadUrl = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/levels.apk";
		offerDownload("levels", true);
		// The toast says the Levels download failed.
		await(() -> "[Levels]下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "JBPush/levels.apk").exists());
		assertNull(shadowOf(app).getNextStartedActivity());
		chunked.stop(0);
	}

	@Test
	public void logWriterAppendsOnlyWhenAsked() {
		new FileLogWriter(app, "log.temp", false).write("one ");
		new FileLogWriter(app, "log.temp", true).write("two");
		// Only the writer built with true appends; false overwrites.
		assertEquals("one two", new InternalFileReader(app, "log.temp").readFile());
		new FileLogWriter(app, "log.temp", false).write("three");
		assertEquals("three", new InternalFileReader(app, "log.temp").readFile());
	}

	@Test
	public void progressBarShowsBytesSoFarOfTheLength() throws Exception {
		DownloadDialog dialog = new DownloadDialog();
		dialog.pushInfo = new PushConfig(app, "t", "k", "ok", "no", "http://x/", "levels", "Levels", true);
		dialog.totalBytes = 1000;
		dialog.downloadedBytes = 250;
		// 250 of 1000 bytes is 25%. The bar counts bytes with max = total, and the percent shows
		// as text.
		DownloadDialog.updateProgress(dialog, 25);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		View view = shadowOf(nm).getNotification(17).contentView.apply(app, null);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.notificationProgress);
		assertEquals(1000, bar.getMax());
		assertEquals(250, bar.getProgress());
		assertEquals("25%", ((TextView) view.findViewById(R.id.notificationPercent)).getText().toString());
	}

	GprsController gprs() throws Exception {
		// Read by reflection because the field is private.
		Field field = PushService.class.getDeclaredField("gprsController");
		field.setAccessible(true);
		return (GprsController) field.get(service.get());
	}

	@Test
	public void screenOffAndOnSwitchMobileDataOnlyWithThePermission() throws Exception {
		service = Robolectric.buildService(PushService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(gprs().dataEnabled);   // the screen is on at start
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(gprs().dataEnabled);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(gprs().dataEnabled);
		service.destroy();
		// Destroying the service unregisters its screen receivers.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());

		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		List<String> permissions = new ArrayList<String>(Arrays.asList(info.requestedPermissions));
		// Without CHANGE_NETWORK_STATE in the manifest, the service registers no screen receivers
		// at all.
		permissions.remove(Manifest.permission.CHANGE_NETWORK_STATE);
		info.requestedPermissions = permissions.toArray(new String[0]);
		service = Robolectric.buildService(PushService.class).create();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
	}
}
