/*
 * Stand-in for the push client library's registrar (stubs/, not the maker's code): the library is
 * not served by the registry, so this small replacement is written from the app's callers.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Keeps the registration id and whether the app's server knows it in the app's preferences, and
 * asks the push service on the device for a registration.
 */
public final class GCMRegistrar {
	static final String PUSH_SERVICE_PACKAGE = "com.google.android.gsf";
	static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	private static final String PREFERENCES = "gcm";
	private static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String KEY_ON_SERVER = "registered_on_server";

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException when the device has no push service. */
	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(PUSH_SERVICE_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("No push service on this device: " + PUSH_SERVICE_PACKAGE);
		}
	}

	/** Throws IllegalStateException when the manifest lacks the push permission or the receiver. */
	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPermissionInfo(packageName + ".permission.C2D_MESSAGE", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("The manifest does not declare " + packageName + ".permission.C2D_MESSAGE");
		}
		Intent registration = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setPackage(packageName);
		if (pm.queryBroadcastReceivers(registration, 0).isEmpty()) {
			throw new IllegalStateException("The manifest has no receiver for " + GCMBaseIntentService.ACTION_REGISTRATION);
		}
	}

	/** Asks the push service for a registration id; it answers with a REGISTRATION intent. */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTER).setPackage(PUSH_SERVICE_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	/** Nothing is held between calls here, so there is nothing to undo. */
	public static void onDestroy(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(KEY_REGISTRATION_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean(KEY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String registrationId) {
		preferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).putBoolean(KEY_ON_SERVER, false).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
