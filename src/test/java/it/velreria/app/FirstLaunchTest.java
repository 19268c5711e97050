/*
 * Drives the app from a first start to a restart, checking the screens, dialogs and server
 * requests that each step produces. The first test registers with one of two listed instances. It
 * then restarts and compares the request log before and after, showing that the second start
 * checks for updates without fetching the menu again. The other tests cover a list of one
 * instance, taken without a choice, and an instance that needs a registration code, tried empty,
 * wrong and right before a restart.
 */
package it.velreria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import host.AppTest;
import it.velreria.app.ui.activities.DM_MainActivity;
import it.velreria.app.ui.fragments.CardFragment;
import it.velreria.app.ui.fragments.RegistrationCodeFragment;
import it.velreria.app.ui.fragments.SideMenuFragment;
import it.velreria.app.ui.menu.DmMenuFragment;

import java.util.List;

import org.junit.Test;

import server.StandIns;

/** The start and the engine's start-up chain, against the DM server stand-in. */
public class FirstLaunchTest extends AppTest {

	@Test
	public void firstLaunchAsksTheInstanceThenShowsTheServersMenuAndTheSecondStartsFromTheSavedData() throws Exception {
		start();
		assertTrue(host.activity() instanceof DM_MainActivity);
		assertTrue(host.fragments().get("left_drawer") instanceof SideMenuFragment);
		assertTrue(host.fragments().get("content_frame") instanceof CardFragment);
		assertTrue(host.texts().containsAll(java.util.Arrays.asList("Pedemontana", "Valle Olona")));

		host.click("Pedemontana");
		host.dialogButton(AlertDialog.BUTTON_POSITIVE); // the welcome push
		String clientId = DM_App.dmData.getData().info.getUniqueId();
		assertTrue(StandIns.dm.isRegistered(clientId, "PEDEMONTANA"));
		assertTrue(host.fragments().get("content_frame") instanceof DmMenuFragment);
		assertTrue(host.texts().containsAll(java.util.Arrays.asList("News", "Newsstand", "Services")));
		assertTrue(DM_App.fc.existFile("icon_notizie_96x96"));

		// The size of this log before the restart marks where the second start's requests begin in
		// the later log.
		List<String> before = StandIns.dm.requests();
		host = host.restart();
		List<String> second = StandIns.dm.requests().subList(before.size(), StandIns.dm.requests().size());
		// The second start shows no dialog: neither the instance choice nor a welcome push appears
		// again.
		assertNull(host.dialog());
		assertTrue(second.contains("checkUpdate"));
		assertFalse(second.contains("getMenu"));
		assertTrue(host.texts().contains("Newsstand"));
	}

	@Test
	public void theOnlyInstanceIsTakenWithoutAsking() {
		// With the second instance withdrawn the list has a single entry, and the start registers
		// with it without a click; the first text shown is then its welcome message.
		StandIns.dm.withdrawInstance("VALLEOLONA");
		start();
		assertTrue(StandIns.dm.isRegistered(DM_App.dmData.getData().info.getUniqueId(), "PEDEMONTANA"));
		assertEquals("Benvenuto in Pedemontana", host.texts().get(0));
	}

	@Test
	public void anInstanceThatAsksACodeGetsItFromTheUser() {
		start();
		host.click("Valle Olona");
		assertTrue(host.fragments().get("content_frame") instanceof RegistrationCodeFragment);

		// With the field still empty, OK yields only the required-code toast.
		host.click("OK");
		assertEquals(java.util.Arrays.asList("A registration code is required to use the application."), host.toasts());

		// A wrong code comes back as the server's 403 message in a dialog, which is closed before
		// the right code is typed.
		typeCode("VALLE-0000");
		host.click("OK");
		assertTrue(host.texts().contains("403 Codice di registrazione non valido"));
		host.click("Close");

		typeCode("VALLE-1234");
		host.click("OK");
		assertTrue(host.texts().contains("Codice VALLE-1234 accettato"));
		host.click("Close");
		assertTrue(StandIns.dm.isRegistered(DM_App.dmData.getData().info.getUniqueId(), "VALLEOLONA"));
		assertTrue(host.fragments().get("content_frame") instanceof DmMenuFragment);
		// Accepting the code also switches the instance stored in the device data.
		assertEquals("VALLEOLONA", DM_App.dmData.getData().info.getInstance());

		// After this restart the welcome push is dismissed first; then no other dialog remains and
		// the menu opens directly.
		host = host.restart().dialogButton(AlertDialog.BUTTON_POSITIVE); // the welcome push
		assertNull(host.dialog());
		assertTrue(host.fragments().get("content_frame") instanceof DmMenuFragment);
		host.openDrawer().click("Info");
		assertTrue(shadowOf(host.view(WebView.class)).getLastLoadDataWithBaseURL().data.contains("Instance code: VALLEOLONA"));
	}

	private void typeCode(String code) {
		// Writes straight into the registration screen's first text field, which the following OK
		// click reads.
		android.widget.EditText edit = (android.widget.EditText) host.activity().findViewById(it.velreria.pedemontana.R.id.edit_text_1);
		edit.setText(code);
	}
}
