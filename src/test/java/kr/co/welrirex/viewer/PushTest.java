/*
 * Tests push messaging as the app handles it: registering at launch and sending the registration
 * id to the stub server once. It also checks the state left when that server is down, and a
 * received message raising notifications, a toast and a wake lock. deliver plays the push
 * service's part by handing an intent to the app's receiver and running the service that receiver
 * starts.
 */
package kr.co.welrirex.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends HostedApp {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Plays the push service's part: its intent goes to the app's receiver, which starts the app's service. */
	private void deliver(Intent intent) {
		// The intent gets the app's package as its category before it reaches the receiver.
		new GGCMBroadcastReceiver().onReceive(app, intent.addCategory(app.getPackageName()));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// The started service is created and given one start command, which handles the delivered
		// intent.
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
	}

	private Intent registration(String id) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", id);
	}

	@Test
	public void registersAtStartAndSendsTheTokenToTheServerOnce() throws Exception {
		serveList(LIST_PATH);
		launch();
		// The first launch starts a registration request to the push service package, carrying the
		// sender extra.
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals(Host.PUSH_SERVICE_PACKAGE, register.getPackage());
		assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));

		deliver(registration("reg-1"));
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("reg-1", GCMRegistrar.getRegistrationId(app));
		assertEquals(1, server.tokens.size());
		// Exactly one token post is recorded: form-encoded, with the id, type=android and the app
		// name.
		assertEquals("token=reg-1&type=android&appName=efm_magazine", server.tokens.get(0));

		// A second launch finds the app already registered and starts no service.
		launch();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aFailingTokenServerLeavesTheAppUnregisteredOnTheServer() throws Exception {
		server.stop();
		try {
			deliver(registration("reg-2"));
			// Waits for the failure log under the gcm tag. The app must then be registered with
			// the push service but not on the server.
			waitFor(() -> ShadowLog.getLogsForTag("gcm").stream().anyMatch(log -> log.msg.contains("실패")));
			assertTrue(GCMRegistrar.isRegistered(app));
			assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		} finally {
			restartServer();
		}
	}

	@Test
	public void aMessageRaisesTheNotificationsShowsItsTextAndWakesTheScreen() throws Exception {
		PowerManager pm = app.getSystemService(PowerManager.class);
		// The screen starts off, so the wake lock taken for the message can be seen held.
		shadowOf(pm).setIsScreenOn(false);
		// key1 becomes the notification title and key2 the toast text.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("key1", "Title").putExtra("key2", "Vol. 4 is out"));
		waitFor(() -> "Vol. 4 is out".equals(ShadowToast.getTextOfLatestToast()));

		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Notifications with ids 0 and 1 are raised. The second has a small icon and the key1
		// title.
		assertNotNull(shadowOf(nm).getNotification(0));
		Notification notification = shadowOf(nm).getNotification(1);
		assertNotNull(notification.getSmallIcon());
		assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
