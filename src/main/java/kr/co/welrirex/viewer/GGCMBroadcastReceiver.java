/*
 * Routes GCM broadcasts caught by the library's receiver to GCMIntentService for handling.
 */
package kr.co.welrirex.viewer;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GGCMBroadcastReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getName();
	}

}
