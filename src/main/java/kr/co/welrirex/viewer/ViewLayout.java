/*
 * Scales sizes and positions given in a 720x1200 reference layout to the current display by
 * multiplying them by two static rates. The rates are computed from the display on the first
 * setLayoutParam call, unless the setters supplied them earlier.
 */
package kr.co.welrirex.viewer;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

public class ViewLayout {
	public static final int NONE = -1234;
	private static float widthRate = NONE;
	private static float heightRate = NONE;

	public static void setLayoutParam(Activity activity, View v, int width, int height, int x, int y) {
		if (getWidthRate() == NONE || getHeightRate() == NONE)
			init(activity);

		// The view's layout params must be FrameLayout params; any argument equal to NONE leaves
		// that field unchanged.
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) v.getLayoutParams();
		if (width != NONE) {
			// Adding 0.5 before the cast rounds to nearest: on a 1080-wide display the rate is
			// 1.5, so width 101 gives 151.5 + 0.5 = 152.
			param.width = (int) (width * getWidthRate() + 0.5f);
		}
		if (height != NONE) {
			param.height = (int) (height * getHeightRate() + 0.5f);
		}
		if (x != NONE) {
			param.leftMargin = (int) (x * getWidthRate() + 0.5f);
		}
		if (y != NONE) {
			param.topMargin = (int) (y * getHeightRate() + 0.5f);
		}

		v.setLayoutParams(param);
	}

	private static void init(Activity activity) {

		int displayHeight = activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int displayWidth = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();

		// fixed height on API levels 11 to 13
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2)
			displayHeight = 1232;
		// rates relative to a 720x1200 reference layout
		setWidthRate((float) displayWidth / 720);
		setHeightRate((float) displayHeight / 1200);
	}

	public static void setWidthRate(float widthRate) {
		ViewLayout.widthRate = widthRate;
	}

	public static float getWidthRate() {
		return widthRate;
	}

	public static void setHeightRate(float heightRate) {
		ViewLayout.heightRate = heightRate;
	}

	public static float getHeightRate() {
		return heightRate;
	}
}
