/*
 * Robolectric tests of one book's life on the home screen: downloading it with progress, resuming
 * a partial download, cancelling, deleting and opening it in the player. Each test serves a list
 * holding only book a. It then checks which buttons the row shows, the ContentsData state and the
 * files in the book's folder. Downloads run on background threads, so most tests poll with
 * waitFor; the cancel test holds the work on a paused executor instead.
 */
package kr.co.welrirex.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import kr.co.welrirex.playercore.ContentsData;
import kr.co.welrirex.viewer.iepub.tbs.efm_magazine.tablet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BookTest extends HostedApp {
	/**
	 * The served content.zip is 300000 bytes from a fixed seed, so the resume test can write a
	 * matching prefix before the same bytes are served.
	 */
	private final byte[] zip = new byte[300000];

	@After
	public void tearDown() {
		// Undoes overrideExecutor from the cancel test, so AsyncTasks in later tests run normally
		// again.
		ShadowPausedAsyncTask.reset();
	}

	private HomeActivity launchWithOneBook() throws Exception {
		// Seed 1 gives the same bytes every time, which the resume test relies on.
		new Random(1).nextBytes(zip);
		serve("/data/a/content.zip", zip);
		serveList(LIST_PATH, book("a", "Vol. 1"));
		return launchAndLoad(1);
	}

	@Test
	public void downloadsABookWithProgressAndRenamesItWhenComplete() throws Exception {
		HomeActivity home = launchWithOneBook();
		row(home, 0).findViewById(R.id.download).performClick();
		assertTrue(shown(row(home, 0), R.id.cancel) && shown(row(home, 0), R.id.download_progress_frame));

		waitFor(() -> data(home, 0).getDownloadStatus() == ContentsData.DOWNLOAD_STATUS.SUCCESS);
		assertEquals(100, data(home, 0).getDownloadProgress());
		assertArrayEquals(zip, Files.readAllBytes(new File(contentsDir("a"), "content.zip").toPath()));
		// The download is written to content.zip_ and renamed at the end, so no partial file may
		// remain.
		assertFalse(new File(contentsDir("a"), "content.zip_").exists());
		assertTrue(shown(row(home, 0), R.id.view));
	}

	@Test
	public void resumesAPartialDownloadWithContinue() throws Exception {
		new Random(1).nextBytes(zip);
		contentsDir("a").mkdirs();
		// The first 1000 of the 300000 bytes are written to content.zip_. The row must then offer
		// continue instead of download, and the finished file must equal all 300000 bytes.
		Files.write(new File(contentsDir("a"), "content.zip_").toPath(), Arrays.copyOf(zip, 1000));
		HomeActivity home = launchWithOneBook();
		assertTrue(shown(row(home, 0), R.id.download_continue));

		row(home, 0).findViewById(R.id.download_continue).performClick();
		waitFor(() -> data(home, 0).getDownloadStatus() == ContentsData.DOWNLOAD_STATUS.SUCCESS);
		assertArrayEquals(zip, Files.readAllBytes(new File(contentsDir("a"), "content.zip").toPath()));
	}

	@Test
	public void cancelsARunningDownloadAfterConfirming() throws Exception {
		HomeActivity home = launchWithOneBook();
		PausedExecutorService background = new PausedExecutorService();
		// The download queued by the click runs only at runAll, so the cancel is confirmed before
		// any of it has run.
		ShadowPausedAsyncTask.overrideExecutor(background);
		row(home, 0).findViewById(R.id.download).performClick();

		row(home, 0).findViewById(R.id.cancel).performClick();
		confirm();
		// The held download then runs and must end as FAIL. The row must offer continue and
		// delete, and the book must leave the app's download map.
		background.runAll();
		idle();
		assertEquals(ContentsData.DOWNLOAD_STATUS.FAIL, data(home, 0).getDownloadStatus());
		View row = row(home, 0);
		assertTrue(shown(row, R.id.download_continue) && shown(row, R.id.delete) && !shown(row, R.id.cancel));
		assertFalse(app(home).containsKeyInDownloadMap("a"));
	}

	@Test
	public void deletesADownloadedBookButItsThumbnail() throws Exception {
		contentsDir("a").mkdirs();
		new File(contentsDir("a"), "content.zip").createNewFile();
		// The thumbnail file sits in the same folder and must survive the delete, while
		// content.zip must not.
		new File(contentsDir("a"), HomeActivity.THUMBNAIL_FILENAME).createNewFile();
		HomeActivity home = launchWithOneBook();

		row(home, 0).findViewById(R.id.delete).performClick();
		confirm();
		assertFalse(new File(contentsDir("a"), "content.zip").exists());
		assertTrue(new File(contentsDir("a"), HomeActivity.THUMBNAIL_FILENAME).exists());
		assertTrue(shown(row(home, 0), R.id.download));
	}

	@Test
	public void viewOpensTheDownloadedBookInThePlayer() throws Exception {
		contentsDir("a").mkdirs();
		new File(contentsDir("a"), "content.zip").createNewFile();
		HomeActivity home = launchWithOneBook();

		row(home, 0).findViewById(R.id.view).performClick();
		Intent player = shadowOf(home).getNextStartedActivity();
		assertEquals(Player4UxActivity.class.getName(), player.getComponent().getClassName());
		// The player gets the book folder, the server folder holding the book's zip, a lastScene
		// of "0" and the tracker id from the list.
		assertEquals(contentsDir("a").getPath(), player.getStringExtra("contents_path"));
		assertEquals(url("/data/a/"), player.getStringExtra("remote_read_server"));
		assertEquals("0", player.getBundleExtra("xml_config").getString("lastScene"));
		assertEquals("UA-a", player.getStringExtra("tracker_id"));
	}
}
