/*
 * Keeps one shared wake lock that turns the screen on. acquire releases any lock still held and
 * creates a new one tagged with the caller's class name. It holds that lock for the timeout, or
 * until release when the timeout is zero or below.
 */
package kr.co.welrirex.viewer;

import android.content.Context;
import android.os.PowerManager;

public class WakeUpScreen {
	private static PowerManager.WakeLock wakeUpScreenLock = null;

	public static void acquire(Context context, long timeout) {
		release();
		PowerManager pMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeUpScreenLock = pMgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, context.getClass().getName());
		if (timeout > 0) {
			wakeUpScreenLock.acquire(timeout);
		} else {
			wakeUpScreenLock.acquire();
		}
	}

	public static void acquire(Context context) {
		acquire(context, 0);
	}

	public static void release() {
		if (wakeUpScreenLock != null && wakeUpScreenLock.isHeld())
			wakeUpScreenLock.release();
	}
}
