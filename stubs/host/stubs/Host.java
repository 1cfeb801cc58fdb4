/*
 * The host's part of a run under Robolectric (stubs/, not the app): what the device and Android
 * give the app. Used by Start and by the tests.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import kr.co.welrirex.viewer.Server;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public final class Host {
	public static final String PUSH_SERVICE_PACKAGE = "com.google.android.gsf";

	private Host() {
	}

	/** Points the app's server setting at a stub server on this machine; call it before the app reads Server. */
	public static void pointServerAt(ContentServer server) {
		System.setProperty(Server.HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
	}

	/** External storage mounted and the push service installed, as on the devices the app runs on. */
	public static void prepareDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo push = new PackageInfo();
		push.packageName = PUSH_SERVICE_PACKAGE;
		push.applicationInfo = new ApplicationInfo();
		push.applicationInfo.packageName = PUSH_SERVICE_PACKAGE;
		pm.installPackage(push);
	}

	/** Runs the main looper, while background work goes on, until done holds or ten seconds pass. */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
