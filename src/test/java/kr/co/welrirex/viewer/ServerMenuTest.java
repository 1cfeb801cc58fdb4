package kr.co.welrirex.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import kr.co.welrirex.viewer.iepub.tbs.efm_magazine.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerMenuTest extends HostedApp {

	private static Dialog openServerDialog(HomeActivity home) {
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onOptionsItemSelected(menu.findItem(R.id.serverUrl));
		Dialog dialog = ShadowDialog.getLatestDialog();
		idle();
		return dialog;
	}

	@Test
	public void okWithAUrlReloadsTheListFromItAndTheListIsKeptForTheNextStart() throws Exception {
		serveList(LIST_PATH, book("a", "Vol. 1"));
		serveList("/data/other.xml", book("b", "Other 1"), book("c", "Other 2"));
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		waitFor(() -> app(home).sizeContentsData() == 1);

		Dialog dialog = openServerDialog(home);
		EditText etUrl = (EditText) dialog.findViewById(R.id.etUrl);
		dialog.findViewById(R.id.btnOK).performClick();
		assertTrue(dialog.isShowing());

		etUrl.setText(url("/data/other.xml"));
		dialog.findViewById(R.id.btnOK).performClick();
		waitFor(() -> app(home).sizeContentsData() == 2);
		assertEquals("Other 1", data(home, 0).getName());

		ListView saved = (ListView) openServerDialog(home).findViewById(R.id.listServer);
		assertEquals(2, saved.getAdapter().getCount());
		EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etUrl);
		shadowOf(saved).performItemClick(1);
		assertEquals(Server.URL, field.getText().toString());
		saved.getAdapter().getView(1, null, saved).findViewById(R.id.btnDel).performClick();
		assertEquals(1, saved.getAdapter().getCount());

		controller.pause();
		HomeActivity next = launchAndLoad(2);
		assertEquals("Other 2", data(next, 1).getName());
	}
}
