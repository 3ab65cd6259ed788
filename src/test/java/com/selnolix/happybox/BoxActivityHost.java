package com.selnolix.happybox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts the app: BoxActivity launched in Robolectric, its host, which also runs the services the
 * app starts and grants the permissions its manifest asks for. It runs for -Dhost.seconds (0 by
 * default), printing each notification the app posts, then saves the screen as a PNG (the path in
 * -Dscreen, target/happybox.png by default). Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoxActivityHost {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before the activity is set up, since the app asks for it at start.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		BoxActivity activity = Robolectric.setupActivity(BoxActivity.class);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications stay listed across passes, so the set keeps each from being printed twice.
		Set<Notification> seen = new HashSet<Notification>();
		// host.seconds is in seconds. With the default of 0 the do-while still makes exactly one
		// pass.
		long end = System.currentTimeMillis() + 1000 * Long.getLong("host.seconds", 0);
		do {
			// Robolectric does not run started services itself. Each pass builds and starts every
			// one started so far, so services started by those are run on the next pass.
			for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
				Class<? extends Service> service = Class.forName(start.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(service, start).create().startCommand(0, 1);
			}
			BoxActivityTest.settle();
			for (Notification n : shadowOf(nm).getAllNotifications())
				if (seen.add(n))
					System.out.println("notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
		} while (System.currentTimeMillis() < end);
		View screen = activity.getWindow().getDecorView();
		// Real pixels need the NATIVE graphics mode set on the class.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String path = System.getProperty("screen", "target/happybox.png");
		FileOutputStream out = new FileOutputStream(path);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("HappyBox screen saved to " + path);
	}
}
