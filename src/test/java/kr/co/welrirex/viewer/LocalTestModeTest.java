/*
 * Tests the home screen's local test mode, switched on by setting the isLocalTestMode field before
 * setup creates the activity. In this mode the list is built from the folders under Player4UX_test
 * on external storage instead of the server. Only folders holding document.st are listed. View
 * opens the folder in Player4UxActivity, and a confirmed delete removes the folder and its row.
 */
package kr.co.welrirex.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import kr.co.welrirex.viewer.iepub.tbs.efm_magazine.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalTestModeTest extends HostedApp {

	@Test
	public void listsLocalBooksThatHoldADocumentAndViewsAndDeletesThem() throws Exception {
		File testDir = new File(Environment.getExternalStorageDirectory(), "Player4UX_test");
		new File(testDir, "book").mkdirs();
		new File(testDir, "book/document.st").createNewFile();
		// This folder has no document.st and must not be listed, so exactly one row is expected.
		new File(testDir, "empty").mkdirs();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
		// The field is set on the built activity before setup runs onCreate.
		ReflectionHelpers.setField(controller.get(), "isLocalTestMode", true);
		HomeActivity home = controller.setup().get();
		ListView list = (ListView) home.findViewById(R.id.contents_list);
		// Rows can only be read once an adapter has been set, so the test waits for it.
		waitFor(() -> list.getAdapter() != null);

		ListAdapter adapter = list.getAdapter();
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, list);
		assertEquals("book", ((TextView) row.findViewById(R.id.name)).getText().toString());
		row.findViewById(R.id.view).performClick();
		Intent player = shadowOf(home).getNextStartedActivity();
		assertEquals(Player4UxActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(new File(testDir, "book").getPath(), player.getStringExtra("contents_path"));

		row.findViewById(R.id.delete).performClick();
		confirm();
		assertFalse(new File(testDir, "book").exists());
		// The same adapter instance must report zero rows after the delete.
		assertEquals(0, adapter.getCount());
	}
}
