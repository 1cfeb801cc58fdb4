/*
 * Handles Google Cloud Messaging for the app. init registers the device when it lacks a token or
 * the server has not confirmed it. The library then calls onRegistered, which posts the token to
 * Server.TOKEN_URL and marks server registration only on an "OK" result. Incoming messages reach
 * onMessage, where the key1 and key2 extras become the title and text of two status-bar
 * notifications; generateNotification also wakes a dark screen and shows a toast. init and
 * onRegistered share registration state through GCMRegistrar.
 */
package kr.co.welrirex.viewer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import kr.co.welrirex.viewer.iepub.tbs.efm_magazine.tablet.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private static final String APP_NAME = "efm_magazine";

	private static final String TYPE = "android";

	private static final String SERVER_URL = Server.TOKEN_URL;

	public GCMIntentService() {
		super(SENDER_ID);
	}

	/**
	 * Both checks must hold to skip registering, so a device known to GCM but never confirmed by
	 * the server registers again.
	 */
	public static void init(Context context) {
		Log.d("gcm", "gcm init()!!!");
	
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
		if (GCMRegistrar.isRegistered(context)
				&& GCMRegistrar.isRegisteredOnServer(context)) {
			Log.d("gcm", "푸쉬토큰 이미 등록됨 = "
					+ GCMRegistrar.getRegistrationId(context));
		} else {
			Log.d("gcm", "토큰없음 새로 요청");
			GCMRegistrar.register(context, SENDER_ID);
		}
	}

	/**
	 * Posts the token, type and app name as a form body. Returns "OK" only when a response entity
	 * exists and the status is 200; any other status, a missing entity or a caught protocol or I/O
	 * error yields the empty string.
	 */
	private static String sendToServer(String registrationId) {
		String params = "token=" + registrationId + "&type=" + TYPE
				+ "&appName=" + APP_NAME;
		String ret = "";
		// This first client only supplies a parameter set; it is switched to HTTP/1.1 and passed
		// to the second client, which sends the request.
		HttpClient client = new DefaultHttpClient();
		HttpParams hps = client.getParams();
		hps.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		DefaultHttpClient httpClient = new DefaultHttpClient(hps);

		HttpPost httpPost = new HttpPost(SERVER_URL);
		httpPost.setHeader("User-Agent", "android");
		httpPost.setHeader("Content-Type",
				"application/x-www-form-urlencoded");
		StringEntity se = null;
		try {
			// If EUC-KR were unsupported, se would stay null and still be set as the request
			// entity.
			se = new StringEntity(params, "EUC-KR");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity resEntity = httpResponse.getEntity();

			if (null != resEntity) {
				int code = httpResponse.getStatusLine().getStatusCode();

				if (code == 200) {
					ret = "OK";
				}
				Log.d("gcm", "server RESPONSE : [" + code + "]");
			}

		} catch (final ClientProtocolException ex) {
			ex.printStackTrace();
		} catch (final IOException io) {
			io.printStackTrace();
		}
		// Also reached after a caught exception, so the connection manager is shut down on success
		// and on handled failures.
		httpClient.getConnectionManager().shutdown();
		return ret;
	}

	@Override
	protected void onRegistered(final Context context, final String registrationId) {
		Log.i(TAG, "gcm Device registered: regId = " + registrationId);

		// The callback's process sends the token, and onRequestComplete records server
		// registration only when that result is "OK". After a failure, init therefore takes the
		// register branch on its next call.
		AsyncProgress aps = new AsyncProgress(context);
		aps.setOnRequestComplete(new AsyncProgress.OnRequestComplete() {
			@Override
			public String process(String task, String param) {
				return sendToServer(registrationId);
			}

			@Override
			public void onRequestComplete(String ret, String task, String param) {
				if (ret.equals("OK")) {
					Log.d("gcm", "푸시토큰 서버 등록 성공 = " + ret);
					GCMRegistrar.setRegisteredOnServer(context, true);
				} else {
					Log.d("gcm", "푸시토큰 서버 등록 실패");
				}
			}
		});
		aps.execute("");

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// nothing to do on unregistration
	}

	@Override
	protected void onMessage(final Context context, Intent intent) {
		Log.i(TAG, "Received message");
		Log.i(TAG, "Received message. Extras: " + intent.getExtras());
		String message[] = new String[2];
		message[0] = intent.getExtras().getString("key1");
		message[1] = intent.getExtras().getString("key2");
		
		  NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.noti_icon)
			        .setContentTitle(message[0])
			        .setContentText(message[1]);
		
		NotificationManager _NM = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		 // Id 1 differs from the id 0 used in generateNotification, so both notifications stay
		 // listed rather than one replacing the other.
		 _NM.notify(1, mBuilder.build());
		
		generateNotification(context, message);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "onDeletedMessages");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Builds a notification that opens HomeActivity on tap and clears itself. It then adds sound
	 * and vibration, turns a dark screen on for up to ten seconds and shows the body as a long
	 * toast.
	 */
	private static void generateNotification(final Context context,
			final String message[]) {
		int icon = R.drawable.noti_icon;
		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message[1], when);

		String title = message[0];
		Intent notificationIntent = new Intent(context, HomeActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running HomeActivity at the top of its task instead
		// of stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, title, message[1], intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(0, notification);

		// Reposting under the same id 0 replaces the notification just shown, this time with
		// default sound and vibration.
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager.notify(0, notification);
		
					// wake the screen if it is off
					PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					boolean isScreenOn = pm.isScreenOn();
					Log.e("screen on................................."
							, "" + isScreenOn);
					if(!isScreenOn)
					{
						// Both locks take a 10000 ms timeout, so each releases itself after ten
						// seconds without a release call.
						PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,"MyLock");
						wl.acquire(10000);
						PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"MyCpuLock");
						wl_cpu.acquire(10000);
					}
					
					// The toast is posted to the main looper so it is shown from the main thread,
					// whatever thread this runs on.
					Handler h = new Handler(Looper.getMainLooper());
					h.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, message[1], Toast.LENGTH_LONG).show();
						}
					});
	}

}
