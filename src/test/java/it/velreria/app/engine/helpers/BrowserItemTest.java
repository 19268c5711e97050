/*
 * Checks the Website menu item in three cases. With network it sends one ACTION_VIEW intent out of
 * the app for the service page. Without an active network it sends nothing more and shows the
 * network-required text. When service 103's url param has no scheme, it shows the invalid-url
 * toast.
 */
package it.velreria.app.engine.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import host.AppTest;
import it.velreria.pedemontana.R;

import org.junit.Test;

import server.StandIns;

/** BROWSER menu items: the url opens in the system's browser, not without network nor when it is not a url. */
public class BrowserItemTest extends AppTest {

	@Test
	public void browserItemOpensItsUrlOutsideTheAppOrAsksForTheNetwork() {
		start().click("Pedemontana").click("OK");

		host.click("Website");
		assertEquals(1, host.outside().size());
		Intent view = host.outside().get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(StandIns.URL + "/dm/web/sito.html", view.getDataString());

		ConnectivityManager network = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the next click fail its connectivity check, so the
		// count of outside intents stays at one.
		shadowOf(network).setActiveNetworkInfo(null);
		host.click("Website");
		assertEquals(1, host.outside().size());
		assertTrue(host.screen(), host.texts().contains(host.app.getString(R.string.network_connection_for_this_section)));
	}

	@Test
	public void anInvalidUrlIsRefusedWithTheAppsToast() {
		// A bare file name with no scheme is set as service 103's url before the start, so the
		// menu carries an address the item must refuse.
		StandIns.dm.setServiceParam("103", "url", "sito.html");
		start().click("Pedemontana").click("OK");

		host.click("Website");
		assertTrue(host.outside().isEmpty());
		assertEquals(host.app.getString(R.string.not_valid_url_error), host.toasts().get(host.toasts().size() - 1));
	}
}
