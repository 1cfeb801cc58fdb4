/*
 * Shared base for the Robolectric tests. One ContentServer serves files from a temporary folder
 * for the whole run, and Host points the app at it. Before each test the folder and the server's
 * recorded tokens are cleared, ViewLayout's width rate is reset and the device is prepared, so
 * every test starts with an empty server. The static helpers build book-list XML, launch
 * HomeActivity, read its rows and data, wait for background work and confirm alerts.
 */
package kr.co.welrirex.viewer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import kr.co.welrirex.playercore.ContentsData;
import kr.co.welrirex.viewer.iepub.tbs.efm_magazine.tablet.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ContentServer;
import stubs.Host;

/** The app in its host with one stub server for the whole run; each test fills the server's folder. */
public abstract class HostedApp {
	static final String LIST_PATH = "/data/contentslist_android_iepub_phone_vol3.xml";
	static File folder;
	static ContentServer server;

	@Before
	public void setUpHost() throws IOException {
		// The server and its folder are created only when server is still null; later tests reuse
		// both.
		if (server == null) {
			folder = Files.createTempDirectory("stub-server").toFile();
			// Port 0 lets the server take any free port, and url reads the chosen port back with
			// getPort.
			server = new ContentServer(folder, 0);
			Host.pointServerAt(server);
		}
		clear(folder);
		// Tokens posted in one push test must not count in the next test.
		server.tokens.clear();
		ViewLayout.setWidthRate(ViewLayout.NONE);
		Host.prepareDevice();
	}

	static void restartServer() throws IOException {
		// Keeps the same folder and port, so URLs already in served lists and cached files still
		// reach the new server.
		server = new ContentServer(folder, server.getPort());
	}

	static String url(String path) {
		return "http://127.0.0.1:" + server.getPort() + path;
	}

	static void serve(String path, byte[] data) throws IOException {
		File file = new File(folder, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	static void serve(String path, String text) throws IOException {
		serve(path, text.getBytes(StandardCharsets.UTF_8));
	}

	/** A book whose thumbnail and content.zip are served under /data/id/. */
	static String book(String id, String name) {
		// The name goes into the XML unescaped. The trackingID is "UA-" plus the id, for example
		// UA-a for book a.
		return "<book><name>" + name + "</name><thumbnail>" + url("/data/" + id + "/thumb.png") + "</thumbnail><id>" + id
				+ "</id><zipurl>" + url("/data/" + id + "/content.zip") + "</zipurl><icon>i</icon><trackingID>UA-" + id + "</trackingID></book>";
	}

	static void serveList(String path, String... books) throws IOException {
		serve(path, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><contents>" + String.join("", books) + "</contents>");
	}

	static File contentsDir(String id) {
		return new File(Environment.getExternalStorageDirectory(), "Player4UX/" + id);
	}

	static HomeActivity launch() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Launches the home screen and waits for its list of count books. */
	static HomeActivity launchAndLoad(int count) throws InterruptedException {
		HomeActivity home = launch();
		// Waits both for count books and for the load spinner to be hidden. A count of 0 matches
		// an empty list.
		waitFor(() -> app(home).sizeContentsData() == count && home.findViewById(R.id.load_progress).getVisibility() == View.GONE);
		return home;
	}

	static ViewerApplication app(HomeActivity home) {
		return (ViewerApplication) home.getApplication();
	}

	static ContentsData data(HomeActivity home, int position) {
		return app(home).valuesContentsData().get(position);
	}

	static View row(HomeActivity home, int position) {
		ListView list = (ListView) home.findViewById(R.id.contents_list);
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
		// below the visible area can be checked too.
		return list.getAdapter().getView(position, null, list);
	}

	static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Host.waitFor returns false on timeout, which fails the test with the message "timed
		// out".
		assertTrue("timed out", Host.waitFor(done));
	}

	static void idle() {
		// Runs the tasks queued on the main looper, such as dialogs and callbacks posted from
		// background threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the confirm button of the alert the app shows last. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Deletes depth-first, so children go before their folder. dir itself is kept.
	 */
	static void clear(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				clear(file);
				file.delete();
			}
		}
	}
}
