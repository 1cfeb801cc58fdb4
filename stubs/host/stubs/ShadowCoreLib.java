/*
 * Stand-in for the player core (stubs/, not rebuilt): CoreLib's five native libraries are a
 * renderer that can't be had here. Registered for Robolectric in robolectric.properties, this
 * shadow logs each call the player makes, with its arguments, under the tag CoreLib.
 */
package stubs;

import android.util.Log;

import kr.co.welrirex.playercore.CoreLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CoreLib.class)
public class ShadowCoreLib {
	public static final String TAG = "CoreLib";

	@Implementation
	protected static void init() {
		Log.i(TAG, "init()");
	}

	@Implementation
	protected static void uninit() {
		Log.i(TAG, "uninit()");
	}

	@Implementation
	protected static String loadContent(String path, int docWidth, int docHeight, String password) {
		Log.i(TAG, "loadContent(" + path + ", " + docWidth + ", " + docHeight + ", \"" + password + "\")");
		return "";
	}

	@Implementation
	protected static void startDocument() {
		Log.i(TAG, "startDocument()");
	}

	@Implementation
	protected static void uninitDocument() {
		Log.i(TAG, "uninitDocument()");
	}

	@Implementation
	protected static boolean update() {
		return false;
	}

	@Implementation
	protected static void draw() {
	}

	@Implementation
	protected static void pressEvent(int nIndex, float x, float y, boolean bDouble) {
		Log.i(TAG, "pressEvent(" + nIndex + ", " + x + ", " + y + ", " + bDouble + ")");
	}

	@Implementation
	protected static void moveEvent(int nIndex, float x, float y) {
		Log.i(TAG, "moveEvent(" + nIndex + ", " + x + ", " + y + ")");
	}

	@Implementation
	protected static void releaseEvent(int nIndex, float x, float y) {
		Log.i(TAG, "releaseEvent(" + nIndex + ", " + x + ", " + y + ")");
	}

	@Implementation
	protected static void pause() {
		Log.i(TAG, "pause()");
	}

	@Implementation
	protected static void resume() {
		Log.i(TAG, "resume()");
	}
}
