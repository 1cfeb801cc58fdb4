/*
 * Starts the app in its host, Robolectric, against the stub server and the sample folder, and
 * prints what the home screen shows. Not a test: run it with
 *   mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import kr.co.welrirex.playercore.ContentsData;
import kr.co.welrirex.viewer.HomeActivity;
import kr.co.welrirex.viewer.ViewerApplication;
import kr.co.welrirex.viewer.iepub.tbs.efm_magazine.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
	/** The port that the sample contents list names. */
	public static final int SAMPLE_PORT = 18080;

	@Test
	public void start() throws Exception {
		ContentServer server = new ContentServer(new File("stubs/sample"), SAMPLE_PORT);
		Host.pointServerAt(server);
		Host.prepareDevice();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		final ViewerApplication app = (ViewerApplication) home.getApplication();
		Host.waitFor(() -> {
			if (app.sizeContentsData() == 0) {
				return false;
			}
			for (ContentsData data : app.valuesContentsData().subList(0, Math.min(5, app.sizeContentsData()))) {
				if (!data.isDownloadThumbnail()) {
					return false;
				}
			}
			return home.findViewById(R.id.home_notice_fl).getVisibility() == View.VISIBLE;
		});

		ListView list = (ListView) home.findViewById(R.id.contents_list);
		ListAdapter adapter = list.getAdapter();
		System.out.println("Home screen: " + adapter.getCount() + " books");
		for (int i = 0; i < adapter.getCount(); i++) {
			ViewGroup row = (ViewGroup) adapter.getView(i, null, list);
			StringBuilder line = new StringBuilder(((TextView) row.findViewById(R.id.name)).getText().toString().replace('\n', ' '));
			for (int j = 0; j < row.getChildCount(); j++) {
				View child = row.getChildAt(j);
				if (child instanceof Button && child.getVisibility() == View.VISIBLE) {
					line.append(" [").append(((Button) child).getText()).append(']');
				}
			}
			TextView progress = (TextView) row.findViewById(R.id.download_progress_text);
			if (progress.getVisibility() == View.VISIBLE) {
				line.append(' ').append(progress.getText());
			}
			System.out.println("  " + line);
		}
		View notice = home.findViewById(R.id.home_notice_fl);
		System.out.println("Notice: " + (notice.getVisibility() == View.VISIBLE
				? ((TextView) home.findViewById(R.id.home_notice_tv)).getText() : "(none)"));
		server.stop();
	}
}
