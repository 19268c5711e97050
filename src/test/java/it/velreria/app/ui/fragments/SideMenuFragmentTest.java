/*
 * Exercises the side menu on a restarted app. Home goes back to the root grid. Check for updates
 * first reports none, then fetches a menu item that StandIns.dm has published, so it appears under
 * Services. Notifications opens the notification list, and Info shows an about page holding the
 * app name, the client id and the instance.
 */
package it.velreria.app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import host.AppTest;
import it.velreria.app.DM_App;

import org.junit.Test;

import server.StandIns;

public class SideMenuFragmentTest extends AppTest {

	@Test
	public void sideMenuGoesHomeChecksForUpdatesOpensTheContextServicesAndTheInfo() {
		// With VALLEOLONA withdrawn, the start opens straight on a dialog and no instance is
		// picked.
		StandIns.dm.withdrawInstance("VALLEOLONA");
		host = start().dialogButton(AlertDialog.BUTTON_POSITIVE).restart(); // not the first time: the check answers itself
		host.click("Services");
		assertTrue(host.openDrawer().texts().contains("\uf015")); // the Home item's FontAwesome icon
		host.click("Home");
		assertTrue(host.texts().contains("Newsstand"));

		host.openDrawer().click("Check for updates");
		// The newest toast is checked, since earlier toasts stay in the list.
		assertEquals("No updates available.", host.toasts().get(host.toasts().size() - 1));
		// The published item reaches the menu only after the next update check, which the second
		// click below triggers.
		StandIns.dm.publishMenu("<menu_item id=\"56\" father_id=\"5\" hidden=\"0\" img_icon_id=\"icon_sito\" service=\"103\">"
				+ "<titles><title lang=\"zz\">Website</title></titles></menu_item>");
		host.openDrawer().click("Check for updates");
		host.click("Services");
		assertTrue(host.texts().contains("Website"));

		host.openDrawer().click("Notifications");
		assertTrue(host.fragments().get("content_frame") instanceof NotificationListFragment);

		host.openDrawer().click("Info");
		String about = shadowOf(host.view(WebView.class)).getLastLoadDataWithBaseURL().data;
		assertTrue(about.contains("Pedemontana"));
		// The about page must carry this install's client id.
		assertTrue(about.contains(DM_App.dmData.getData().info.getUniqueId()));
		assertTrue(about.contains("PEDEMONTANA"));
	}
}
