/*
 * Checks menu navigation: the root shows a grid, and an item with children opens them in a
 * horizontal menu. Up or Back returns to the root, where one more Back closes the app.
 */
package it.velreria.app.ui.menu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import host.AppTest;

import java.util.Arrays;

import org.junit.Test;

import server.StandIns;

public class MenuNavigationTest extends AppTest {

	@Test
	public void anItemWithChildrenOpensItsSubMenuUpAndBackReturnALevelAndBackAtTheRootQuits() {
		// With VALLEOLONA withdrawn, the start opens straight on a dialog without an instance
		// choice.
		StandIns.dm.withdrawInstance("VALLEOLONA");
		start().dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertNotNull(host.view(GridMenuEasy.class));

		host.click("Services");
		assertTrue(host.texts().containsAll(Arrays.asList("Registration", "Share", "Notifications", "Profile", "Device enrollment")));
		assertNotNull(host.view(HorizontalMenu.class));
		// Up in the action bar returns one level, to the root grid with Newsstand.
		host.menu(android.R.id.home);
		assertTrue(host.texts().contains("Newsstand"));

		host.click("Services");
		host.back();
		assertTrue(host.texts().contains("Newsstand"));
		host.back();
		// Back at the root closes the app, leaving no activity in front.
		assertNull(host.activity());
	}
}
