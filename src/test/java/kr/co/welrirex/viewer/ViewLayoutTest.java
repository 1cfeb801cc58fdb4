package kr.co.welrirex.viewer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewLayoutTest {

	@Test
	@Config(qualifiers = "w360dp-h600dp-mdpi")
	public void scalesFromTheReferenceLayoutToTheDisplayAndLeavesNoneAlone() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewLayout.setWidthRate(ViewLayout.NONE);
		View view = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(11, 22);
		params.topMargin = 33;
		view.setLayoutParams(params);

		ViewLayout.setLayoutParam(activity, view, 720, ViewLayout.NONE, 144, ViewLayout.NONE);
		FrameLayout.LayoutParams scaled = (FrameLayout.LayoutParams) view.getLayoutParams();
		int displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		assertEquals(360, scaled.width);
		assertEquals(22, scaled.height);
		assertEquals(72, scaled.leftMargin);
		assertEquals(33, scaled.topMargin);

		ViewLayout.setLayoutParam(activity, view, ViewLayout.NONE, 1200, ViewLayout.NONE, ViewLayout.NONE);
		assertEquals(displayHeight, ((FrameLayout.LayoutParams) view.getLayoutParams()).height);
	}
}
