package kr.co.welrirex.viewer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class WakeUpScreenTest {

	@Test
	public void acquiresAScreenWakeLockWithOrWithoutATimeoutAndReleasesIt() {
		Context context = RuntimeEnvironment.getApplication();
		WakeUpScreen.release();
		WakeUpScreen.acquire(context, 10000);
		PowerManager.WakeLock timed = ShadowPowerManager.getLatestWakeLock();
		assertTrue(timed.isHeld());

		WakeUpScreen.acquire(context);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		WakeUpScreen.release();
		assertFalse(lock.isHeld());
		assertFalse(timed.isHeld());
	}
}
