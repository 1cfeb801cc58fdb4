/*
 * Robolectric tests of the home screen: the full-screen window and turning banner, the
 * missing-storage alert, and loading the book list from the stub server with a cache on external
 * storage. They also cover the fallback when the server or the network is down, thumbnail fetching
 * and the one-time notice. Most tests serve a list, launch HomeActivity and wait for it to load
 * before reading rows through the adapter.
 */
package kr.co.welrirex.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.time.Duration;

import kr.co.welrirex.playercore.ContentsData;
import kr.co.welrirex.viewer.iepub.tbs.efm_magazine.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends HostedApp {

	@Test
	public void opensFullScreenWithTurningBannerScaledToTheDisplay() throws Exception {
		serveList(LIST_PATH);
		HomeActivity home = launch();

		assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(home.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.photo_box_image);
		// The flipper holds three images. After 5000 ms of main-looper time the second one shows,
		// so the flip interval is at most 5 seconds.
		assertEquals(3, flipper.getChildCount());
		assertTrue(((ImageView) flipper.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		assertNotNull(flipper.getInAnimation());
		assertEquals(0, flipper.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, flipper.getDisplayedChild());

		FrameLayout.LayoutParams logo = (FrameLayout.LayoutParams) home.findViewById(R.id.logo).getLayoutParams();
		int width = home.getWindowManager().getDefaultDisplay().getWidth();
		// Sizes are scaled from a 720-pixel-wide layout. On a 1080-pixel display the logo is
		// round(270*1080/720) = 405 wide, with a left margin of round(225*1080/720) = round(337.5)
		// = 338.
		assertEquals(Math.round(270f * width / 720), logo.width);
		assertEquals(Math.round(225f * width / 720), logo.leftMargin);
	}

	@Test
	public void withoutExternalStorageTellsTheUserAndCloses() {
		// With storage removed, the app shows the sdcard message and finishes once that alert is
		// confirmed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		HomeActivity home = launch();

		assertEquals(home.getString(R.string.sdcard_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		assertTrue(home.isFinishing());
	}

	@Test
	public void listsBooksFromTheServerWithTheirStateAndCachesTheList() throws Exception {
		// In the XML the name holds a backslash followed by n, which must show as a real line
		// break. The ../../escape id must be left out, so four books give three rows, with b
		// second.
		serveList(LIST_PATH, book("a", "Vol. 1\\nSpring"), book("../../escape", "Bad"), book("b", "Vol. 2"), book("c", "Vol. 3"));
		// content.zip marks a finished book, which offers view and delete. content.zip_ marks a
		// partial one, which offers continue. No file means download.
		contentsDir("a").mkdirs();
		new File(contentsDir("a"), "content.zip").createNewFile();
		contentsDir("b").mkdirs();
		new File(contentsDir("b"), "content.zip_").createNewFile();
		HomeActivity home = launchAndLoad(3);

		assertEquals("Vol. 1\nSpring", ((TextView) row(home, 0).findViewById(R.id.name)).getText().toString());
		assertEquals("b", data(home, 1).getId());
		assertTrue(shown(row(home, 0), R.id.view) && shown(row(home, 0), R.id.delete));
		assertTrue(shown(row(home, 1), R.id.download_continue) && !shown(row(home, 1), R.id.view));
		assertTrue(shown(row(home, 2), R.id.download) && !shown(row(home, 2), R.id.delete));
		// The fetched list is cached under Player4UX with the same file name it has on the server.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Player4UX/contentslist_android_iepub_phone_vol3.xml").exists());
	}

	@Test
	public void usesTheCachedListWhenTheServerIsUnreachableOrTheNetworkDown() throws Exception {
		serveList(LIST_PATH, book("a", "Vol. 1"), book("b", "Vol. 2"));
		launchAndLoad(2);

		// With the server stopped, the second launch must show the list cached by the first.
		// restartServer reuses the port, so later URLs still match.
		server.stop();
		try {
			HomeActivity home = launchAndLoad(2);
			assertEquals("Vol. 2", data(home, 1).getName());
		} finally {
			restartServer();
		}

		serveList(LIST_PATH, book("c", "Vol. 3"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// With wifi and mobile both gone, the app must not fetch the new one-book list. It shows
		// the two cached books instead.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		HomeActivity offline = launchAndLoad(2);
		assertEquals("Vol. 1", data(offline, 0).getName());
	}

	@Test
	public void withNothingCachedAndTheServerUnreachableTellsTheUserOnceAndStops() throws Exception {
		server.stop();
		try {
			HomeActivity home = launch();
			waitFor(() -> home.findViewById(R.id.load_progress).getVisibility() == View.GONE);
			// The sleep and idle give any late second alert time to appear. Exactly one alert must
			// show, and no books may load.
			Thread.sleep(300);
			idle();
			assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
			assertEquals(0, app(home).sizeContentsData());
		} finally {
			restartServer();
		}
	}

	@Test
	public void fetchesThumbnailsOfTheFirstFiveBooksAndOfVisibleRowsWhenScrollingStops() throws Exception {
		String[] books = new String[7];
		for (int i = 0; i < books.length; i++) {
			books[i] = book("t" + i, "Vol. " + i);
			serve("/data/t" + i + "/thumb.png", drawableBytes(R.drawable.icon));
		}
		serveList(LIST_PATH, books);
		// At load, only the first five books, t0 to t4, get thumbnail files. t5 has none until its
		// row is scrolled into view.
		HomeActivity home = launchAndLoad(7);
		waitFor(() -> data(home, 4).isDownloadThumbnail());

		assertTrue(new File(contentsDir("t4"), HomeActivity.THUMBNAIL_FILENAME).exists());
		assertFalse(new File(contentsDir("t5"), HomeActivity.THUMBNAIL_FILENAME).exists());
		ImageView thumbnail = (ImageView) row(home, 0).findViewById(R.id.thumbnail);
		assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);

		ListView list = (ListView) home.findViewById(R.id.contents_list);
		list.setSelection(6);
		idle();
		// The idle scroll state is sent straight to the list's listener. This makes the app fetch
		// thumbnails for the rows now visible, including t6.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> data(home, 6).isDownloadThumbnail());
		assertTrue(new File(contentsDir("t6"), HomeActivity.THUMBNAIL_FILENAME).exists());
	}

	@Test
	public void showsANewNoticeOnceAndHidesItOnATap() throws Exception {
		serveList(LIST_PATH);
		serve("/notice.txt", "New issue out");
		HomeActivity home = launch();
		View notice = home.findViewById(R.id.home_notice_fl);
		waitFor(() -> notice.getVisibility() == View.VISIBLE);
		assertEquals("New issue out", ((TextView) home.findViewById(R.id.home_notice_tv)).getText().toString());
		home.findViewById(R.id.home_notice_tv).performClick();
		assertEquals(View.GONE, notice.getVisibility());

		// The list is empty, so 0 books are awaited. A second launch with the same notice text
		// must keep the notice hidden.
		HomeActivity again = launchAndLoad(0);
		Thread.sleep(300);
		idle();
		assertEquals(View.GONE, again.findViewById(R.id.home_notice_fl).getVisibility());
	}

	/**
	 * Raw bytes of a drawable are served as each thumbnail, so the app can decode them into a
	 * bitmap.
	 */
	private static byte[] drawableBytes(int drawable) throws Exception {
		try (java.io.InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(drawable)) {
			return in.readAllBytes();
		}
	}
}
