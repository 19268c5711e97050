/*
 * Opens the app's built-in items one by one from a registered menu. The side menu's Share sends a
 * chooser that wraps an ACTION_SEND carrying the app page url. Services then leads to the
 * Registration, Notifications and Profile screens; each is checked by its exact fragment class and
 * left with back. Device enrollment ends the walk: a ticket typed into its dialog enrolls the
 * device on the server and changes the stored instance.
 */
package it.velreria.app.engine.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import host.AppTest;
import it.velreria.app.DM_App;
import it.velreria.app.ui.fragments.NotificationListFragment;
import it.velreria.app.ui.fragments.ProfileFragment;
import it.velreria.app.ui.fragments.RegistrationCodeFragment;
import it.velreria.pedemontana.R;

import java.time.Duration;

import org.junit.Test;

import server.StandIns;

/** EMBEDDED items of the menu and of the side menu: the app's own screens, the share chooser, the MDM enrollment. */
public class EmbeddedItemsTest extends AppTest {

	@Test
	public void embeddedItemsOpenTheirScreensShareAndEnrollTheDevice() {
		start().click("Pedemontana").click("OK");
		// the on-start sequence ends 3 s after the menu shows: only then does the side menu open its items
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		// Selecting the action bar's home item opens the side menu, where Share is clicked.
		host.settle().menu(android.R.id.home).click("Share");
		Intent chooser = host.outside().get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(StandIns.URL + "/dm/web/app.html", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Share", share.getStringExtra(Intent.EXTRA_SUBJECT));

		host.click("Services").click("Registration");
		assertEquals(RegistrationCodeFragment.class, host.fragments().get("content_frame").getClass());
		host.back().click("Notifications");
		assertEquals(NotificationListFragment.class, host.fragments().get("content_frame").getClass());
		host.back().click("Profile");
		assertEquals(ProfileFragment.class, host.fragments().get("content_frame").getClass());

		// The enrolled instance, VALLEOLONA, differs from the one chosen at start, so the last two
		// checks show that both the server and the local data moved.
		host.back().click("Device enrollment");
		((EditText) host.dialog().findViewById(R.id.text_ticket)).setText("MDM-TICKET-0001");
		host.click("OK");
		assertEquals("VALLEOLONA", StandIns.dm.enrolledInstance(DM_App.dmData.getData().info.getUniqueId()));
		assertEquals("VALLEOLONA", DM_App.dmData.getData().info.getInstance());
	}
}
