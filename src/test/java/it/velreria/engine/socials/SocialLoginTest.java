package it.velreria.engine.socials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import host.AppTest;
import it.velreria.app.ui.fragments.ProfileFragment;
import it.velreria.pedemontana.R;
import server.StandIns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.scribe.model.Token;

/**
 * The social logins: the buttons the Login-SSO service enables open SocialLoginActivity with their
 * provider's fragment; from the provider's answer on, a Facebook login runs through the DM server.
 */
public class SocialLoginTest extends AppTest {

	@Test
	public void facebooksAnswerLogsTheUserInThroughTheDmServer() {
		start();
		host.click("Pedemontana");
		// The OK dialog may not come up here, so it is only dismissed when shown.
		if (host.dialog() != null)
			host.click("OK");
		host.click("Services");
		host.click("Profile");
		assertTrue(host.texts().containsAll(Arrays.asList("Login with Facebook", "Login with Twitter", "Login with Google")));

		// Twitter's fragment asks api.twitter.com for a request token as it opens: only its intent is read
		host.activity().findViewById(R.id.tw_login_button).performClick();
		// The click is not followed by settle(), so the intent stays queued. Taking it here keeps
		// the host from opening the Twitter activity.
		Intent twitter = shadowOf(host.app).getNextStartedActivity();
		assertEquals(SocialLoginActivity.class.getName(), twitter.getComponent().getClassName());
		assertEquals("twitter", twitter.getStringExtra("type"));
		assertEquals("pedemontana-twitter-key", twitter.getStringExtra("tw_id"));

		host.click("Login with Google");
		assertTrue(provider() instanceof GoogleFragment);
		host.back();

		host.click("Login with Facebook");
		FacebookFragment facebook = (FacebookFragment) provider();
		assertEquals("pedemontana-facebook-app", facebook.getArguments().getString("fb_id"));

		// Facebook's answer: the access token its token endpoint gives, then the dialog's redirect with the code
		facebook.accessToken = new Token("FB-TOKEN-MARIO", "", "access_token=FB-TOKEN-MARIO&expires=5183999");
		// The token is set on the fragment before the redirect, so the code in the callback URL is
		// handled with that token in place. The URL goes straight to the WebView's client, as a
		// page load would.
		shadowOf(facebook.webview).getWebViewClient().shouldOverrideUrlLoading(facebook.webview, "http://fb.callback/?code=FB-CODE");
		host.settle();

		assertTrue(host.fragments().get("content_frame") instanceof ProfileFragment);
		assertTrue(host.texts().containsAll(Arrays.asList("Mario Rossi", "mario.rossi", "Logout")));
		assertTrue(StandIns.dm.requests().contains("sso-login-facebook"));
		// Exactly one DM access token, belonging to mario.rossi: the login made one session.
		assertEquals(Collections.singletonList("mario.rossi"), new ArrayList<String>(StandIns.dm.accessTokens().values()));
	}

	/**
	 * Fails unless SocialLoginActivity is in front. Returns the provider fragment shown in its
	 * container.
	 */
	private Fragment provider() {
		assertTrue(host.activity() instanceof SocialLoginActivity);
		return ((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentById(R.id.container);
	}
}
