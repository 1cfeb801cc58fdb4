/*
 * Stand-in for the push client library's receiver (stubs/, not the maker's code): the library is
 * not served by the registry, so this small replacement is written from the app's callers.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each push intent it receives (REGISTRATION, RECEIVE) to the app's intent service.
 */
public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(intent);
	}

	/** The class name of the GCMBaseIntentService that handles the intents. */
	protected abstract String getGCMIntentServiceClassName(Context context);
}
