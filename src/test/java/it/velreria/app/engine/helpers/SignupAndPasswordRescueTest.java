package it.velreria.app.engine.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import host.AppTest;
import it.velreria.app.engine.web.DM_CachedWebContentActivity;
import it.velreria.app.ui.fragments.ProfileFragment;
import it.velreria.pedemontana.R;

import org.junit.Test;

/** Register and Forgot password open what the Login-SSO service's params name (callSignup, callPasswordRescue). */
public class SignupAndPasswordRescueTest extends AppTest {

	@Test
	public void registerOpensTheWebViewAndForgotPasswordTheBrowser() {
		start();
		host.click("Pedemontana");
		// The welcome popup may not come on every run, so OK is clicked only when a dialog is
		// showing.
		if (host.dialog() != null)
			host.click("OK");
		host.click("Services");
		host.click("Profile");

		// Register opens the callSignup url inside the app's web view activity.
		host.click("Register");
		assertTrue(host.activity() instanceof DM_CachedWebContentActivity);
		WebView page = (WebView) host.activity().findViewById(R.id.webview_compontent);
		assertEquals("https://localhost:8443/dm/web/registrazione.html", shadowOf(page).getLastLoadedUrl());
		// Back closes the web view and lands on the Profile screen again.
		host.back();
		assertTrue(host.fragments().get("content_frame") instanceof ProfileFragment);

		// the browser is another app: its intent is read before the host looks for it among the app's activities
		host.activity().findViewById(R.id.password_forgot_button).performClick();
		Intent browser = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://localhost:8443/dm/web/recupero-password.html", browser.getDataString());
	}
}
