/*
 * Robolectric tests of offline web items: the content is fetched into the external cache under a
 * folder named by the item's number and loaded from there as a file URL, the fetch is a POST
 * carrying the user's token and attributes, a page's HTTP auth request goes through a login
 * dialog, and a disclaimer item shown at start either records acceptance and goes on to the menu
 * or closes the app.
 */
package it.velreria.app.engine.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;

import host.AppTest;
import host.SystemWebView;
import it.velreria.app.ui.activities.DM_MainActivity;
import it.velreria.app.ui.menu.DmMenuFragment;
import it.velreria.pedemontana.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

import server.StandIns;

/** OFFLINE_WEBVIEW items: DM_OfflineWebContentActivity with the content downloaded into the cache, and its disclaimer mode. */
public class OfflineWebContentTest extends AppTest {

	@Test
	public void guideIsDownloadedIntoTheCacheAndShownAndItsPagesCanAskForALogin() throws Exception {
		start().click("Pedemontana").click("OK");

		host.click("Guide");
		assertEquals(DM_OfflineWebContentActivity.class, host.activity().getClass());
		File cache = new File(host.app.getExternalCacheDir(), "OfflineWebView/104");
		// Each cached file must match, byte for byte, its source under the stubs data folder.
		for (String file : new String[] {"index.xml", "index.html", "style.css", "img/logo.png"})
			assertArrayEquals(file, Files.readAllBytes(new File("stubs/servers/data/dm/files/offline/guida", file).toPath()),
					Files.readAllBytes(new File(cache, file).toPath()));
		WebView page = (WebView) host.activity().findViewById(R.id.webview_compontent);
		assertEquals("file://" + new File(cache, "index.html").getAbsolutePath(), shadowOf(page).getLastLoadedUrl());

		final String[] login = new String[1];
		// The WebView client's auth callback is called directly with a handler whose proceed
		// records what it is given, so the dialog's Login must pass the typed fields to proceed as
		// username and password.
		shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, new HttpAuthHandler() {
			@Override
			public void proceed(String username, String password) {
				login[0] = username + ":" + password;
			}
		}, "localhost", "Guida");
		((EditText) host.dialog().findViewById(R.id.username)).setText("mario.rossi");
		((EditText) host.dialog().findViewById(R.id.password)).setText("Pedemontana1");
		host.click("Login");
		assertEquals("mario.rossi:Pedemontana1", login[0]);
	}

	@Test
	public void theGuideIsAskedWithTheUsersTokenAndAttributesEncoded() {
		start().click("Pedemontana").click("OK");
		// the on-start sequence ends 3 s after the menu shows: only then does the side menu open its items
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		host.settle().menu(android.R.id.home).click("Profile");
		((EditText) host.activity().findViewById(R.id.username)).setText("anna.bianchi");
		((EditText) host.activity().findViewById(R.id.password)).setText("Valle2024");
		host.click("Login").click("Home");

		host.click("Guide");
		// Shadow.extract gives the host's SystemWebView shadow, which keeps the last POST's URL
		// and body.
		SystemWebView posted = Shadow.extract(host.activity().findViewById(R.id.webview_compontent));
		assertEquals(StandIns.URL + "/dm/offline/guida/index.xml", posted.getLastPostedUrl());
		// The body is form-encoded: the access token issued at login, then the user's attribute
		// with its space written as %20.
		assertEquals("access_token=" + StandIns.dm.accessTokens().keySet().iterator().next() + "&comune=Lentate%20sul%20Seveso",
				posted.getLastPostedData());
	}

	@Test
	public void acceptedDisclaimerIsRememberedAndTheStartGoesOnToTheMenu() {
		StandIns.dm.preStart("115");
		start().click("Pedemontana").click("OK");
		assertEquals(DM_OfflineWebContentActivity.class, host.activity().getClass());
		File root = new File(host.app.getExternalCacheDir(), "OfflineWebView/115/index.html");
		WebView page = (WebView) host.activity().findViewById(R.id.webview_compontent);
		assertEquals("file://" + root.getAbsolutePath(), shadowOf(page).getLastLoadedUrl());

		host.click("Accept");
		assertEquals(DM_MainActivity.class, host.activity().getClass());
		assertEquals(DmMenuFragment.class, host.fragments().get("content_frame").getClass());
		// The float under the disclaimer key must be exactly 1; the default of -1 makes a missing
		// key fail.
		assertEquals(1f, host.app.getSharedPreferences("it.velreria.key.PREFERENCE_DISCLAIMER_PATH", Context.MODE_PRIVATE)
				.getFloat("it.velreria.key.SKIP_DISCLAIMER_disclaimer", -1), 0);
	}

	@Test
	public void declinedDisclaimerQuitsTheApp() {
		StandIns.dm.preStart("115");
		start().click("Pedemontana").click("OK");

		host.click("Decline");
		// A null activity means no activity of the app is left unfinished.
		assertNull(host.activity());
	}
}
