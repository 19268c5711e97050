/*
 * Opens two web menu items. News shows a remote page in a plain web activity with caching turned
 * off. Reserved area is reached after logging in through the side menu's Profile, and it uses a
 * cached activity that POSTs the user's access token and profile attributes to the page, read back
 * through the SystemWebView shadow.
 */
package it.velreria.app.engine.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import host.AppTest;
import host.SystemWebView;
import it.velreria.pedemontana.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

import server.StandIns;

/** WEBVIEW menu items: the page in DM_WebContentActivity (no cache) or DM_CachedWebContentActivity. */
public class WebContentTest extends AppTest {

	@Test
	public void webItemsShowTheirPageAndPostTheUsersTokenAndAttributes() {
		start().click("Pedemontana").click("OK");

		host.click("News");
		assertEquals(DM_WebContentActivity.class, host.activity().getClass());
		WebView page = page();
		assertEquals(StandIns.URL + "/dm/web/notizie.html", shadowOf(page).getLastLoadedUrl());
		// LOAD_NO_CACHE is what sets this activity apart from the cached one, checked below with
		// LOAD_DEFAULT.
		assertEquals(WebSettings.LOAD_NO_CACHE, page.getSettings().getCacheMode());
		host.back();

		// the on-start sequence ends 3 s after the menu shows: only then does the side menu open its items
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		host.settle().menu(android.R.id.home).click("Profile");
		((EditText) host.activity().findViewById(R.id.username)).setText("mario.rossi");
		((EditText) host.activity().findViewById(R.id.password)).setText("Pedemontana1");
		host.click("Login").click("Home");

		host.click("Reserved area");
		assertEquals(DM_CachedWebContentActivity.class, host.activity().getClass());
		assertEquals(WebSettings.LOAD_DEFAULT, page().getSettings().getCacheMode());
		// Shadow.extract is used because the posted URL and body are read through the
		// SystemWebView type.
		SystemWebView posted = Shadow.extract(page());
		assertEquals(StandIns.URL + "/dm/web/area.html", posted.getLastPostedUrl());
		// After the one login above, the first key of the server's token map is taken as this
		// user's token.
		String token = StandIns.dm.accessTokens().keySet().iterator().next();
		// The body must begin with the token and carry the tessera and comune fields further on;
		// the body itself is the failure message, so a mismatch shows what was posted.
		assertTrue(posted.getLastPostedData(), posted.getLastPostedData().startsWith("access_token=" + token + "&"));
		assertTrue(posted.getLastPostedData(), posted.getLastPostedData().contains("&tessera=PM-000123"));
		assertTrue(posted.getLastPostedData(), posted.getLastPostedData().contains("&comune=Varese"));
	}

	/**
	 * Looks the web view up on each call because the current activity changes between uses.
	 */
	private WebView page() {
		return (WebView) host.activity().findViewById(R.id.webview_compontent);
	}
}
