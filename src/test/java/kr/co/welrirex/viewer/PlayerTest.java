/*
 * Checks the order in which Player4UxActivity calls the core, as logged under ShadowCoreLib's tag,
 * for a book opened from the home screen. The expected order is: load on the first surface size, a
 * touch down and up, pause, resume and pause again, then teardown on destroy.
 */
package kr.co.welrirex.viewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.welrirex.viewer.iepub.tbs.efm_magazine.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShadowCoreLib;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends HostedApp {

	private static List<String> coreCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShadowCoreLib.TAG)) {
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void opensTheViewedBookThroughTheCoreAndClosesIt() throws Exception {
		contentsDir("a").mkdirs();
		new File(contentsDir("a"), "content.zip").createNewFile();
		serveList(LIST_PATH, book("a", "Vol. 1"));
		HomeActivity home = launchAndLoad(1);
		row(home, 0).findViewById(R.id.view).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();

		ActivityController<Player4UxActivity> controller = Robolectric.buildActivity(Player4UxActivity.class, intent).setup();
		Player4UxActivity player = controller.get();
		GLSurfaceView surface = (GLSurfaceView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		// The renderer is read from GLSurfaceView's private mRenderer field, and its callbacks are
		// called directly on the test thread.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(surface, "mRenderer");
		renderer.onSurfaceChanged(null, 720, 1200);
		renderer.onDrawFrame(null);
		player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 10f, 20f, 0));
		// The lifecycle runs pause, resume, then pause again. stop adds no core call, and destroy
		// ends with uninitDocument followed by uninit.
		controller.pause().resume().pause().stop().destroy();

		// loadContent gets the path from the intent and the 720 by 1200 surface size, with an
		// empty last argument.
		assertEquals(Arrays.asList("init()", "loadContent(" + contentsDir("a").getPath() + ", 720, 1200, \"\")", "startDocument()",
				"pressEvent(0, 10.0, 20.0, false)", "releaseEvent(0, 10.0, 20.0)", "pause()", "resume()", "pause()",
				"uninitDocument()", "uninit()"), coreCalls());
	}
}
