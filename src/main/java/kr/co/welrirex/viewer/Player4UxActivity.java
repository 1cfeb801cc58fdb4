/*
 * Plays one content folder through the native CoreLib; the folder's path comes from the
 * contents_path intent extra. A GLES 2 GLSurfaceView renderer loads the content once the surface
 * size is known, then updates and draws it every frame. The activity forwards touches, pause,
 * resume and destroy to the core. isLoaded_ is shared by the GL thread and the UI thread, so
 * lifecycle calls reach the core only after loading.
 */
package kr.co.welrirex.viewer;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kr.co.welrirex.playercore.CoreLib;

/**
 * Shows the content at the contents_path extra through the player core: the core draws on a
 * GLSurfaceView and gets the touches, pause, resume and close of this activity.
 */
public class Player4UxActivity extends Activity {

	private GLSurfaceView surfaceView_;
	private String contentsPath_;
	/**
	 * This is volatile because the GL thread writes it in onSurfaceChanged, while the main thread
	 * reads it in onPause, onResume and onDestroy.
	 */
	private volatile boolean isLoaded_ = false;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Window wnd = getWindow();
		wnd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// This must run before setContentView further down, because requestWindowFeature throws
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		contentsPath_ = getIntent().getStringExtra("contents_path");

		surfaceView_ = new GLSurfaceView(this);
		surfaceView_.setEGLContextClientVersion(2);
		surfaceView_.setRenderer(new GLSurfaceView.Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				// onSurfaceChanged runs again on each resize. The flag makes init, loadContent and
				// startDocument happen once, with the first size, for example 720 by 1200 in the
				// player test.
				if (!isLoaded_) {
					CoreLib.init();
					CoreLib.loadContent(contentsPath_, width, height, "");
					CoreLib.startDocument();
					isLoaded_ = true;
				}
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				CoreLib.update();
				CoreLib.draw();
			}
		});
		setContentView(surfaceView_);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For down and up events, getActionIndex names the pointer that changed. A MOVE event
		// carries every pointer, so all of them are reported. The core receives the pointer index,
		// not the pointer id.
		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			CoreLib.pressEvent(index, event.getX(index), event.getY(index), false);
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				CoreLib.moveEvent(i, event.getX(i), event.getY(i));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			CoreLib.releaseEvent(index, event.getX(index), event.getY(index));
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		// GL rendering is paused before the core is paused, and onResume resumes them in the
		// reverse order.
		surfaceView_.onPause();
		if (isLoaded_) {
			CoreLib.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		surfaceView_.onResume();
		if (isLoaded_) {
			CoreLib.resume();
		}
	}

	@Override
	protected void onDestroy() {
		// If the surface never got a size, the core was never initialised, so nothing is torn
		// down.
		if (isLoaded_) {
			CoreLib.uninitDocument();
			CoreLib.uninit();
		}
		super.onDestroy();
	}
}
