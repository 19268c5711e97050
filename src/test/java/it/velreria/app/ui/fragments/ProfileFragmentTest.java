/*
 * Logs in through the Services menu's Profile item. The profile must show the user's details and a
 * Logout button, StandIns.dm must hold one access token for that user, and the side menu must name
 * the user and lead back to the profile. Logout sends sso-logout, clears the server's tokens and
 * brings back the form. A wrong password empties the password field and shows the server's 401
 * message, and with no active network the login shows the network dialog without reaching the
 * server.
 */
package it.velreria.app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;

import host.AppTest;
import it.velreria.pedemontana.R;
import server.StandIns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The profile: login against the stand-in's users, the user in the profile and the side menu, logout. */
public class ProfileFragmentTest extends AppTest {

	@Test
	public void loginShowsTheUserInTheProfileAndTheSideMenuLogoutReturnsToTheForm() {
		openProfile();
		login("mario.rossi", "Pedemontana1");

		assertTrue(host.texts().containsAll(Arrays.asList("Mario Rossi", "mario.rossi", "mario.rossi@example.org", "standard", "Logout")));
		assertTrue(host.toasts().contains("You are logged in."));
		// Copying the token map's values into a list checks that there is exactly one token and
		// that it belongs to this user.
		assertEquals(Collections.singletonList("mario.rossi"), new ArrayList<String>(StandIns.dm.accessTokens().values()));

		host.click("Home");
		openSideMenu();
		assertTrue(host.texts().containsAll(Arrays.asList("mario.rossi", "Mario Rossi")));

		host.click("mario.rossi");
		assertTrue(host.fragments().get("content_frame") instanceof ProfileFragment);
		host.click("Logout");

		assertTrue(host.toasts().contains("You are logged out."));
		assertTrue(host.texts().contains("Login"));
		assertFalse(host.texts().contains("Mario Rossi"));
		assertTrue(StandIns.dm.requests().contains("sso-logout"));
		assertTrue(StandIns.dm.accessTokens().isEmpty());
	}

	@Test
	public void aWrongPasswordGivesTheLoginErrorAndNoNetworkTheNetworkDialog() {
		openProfile();
		login("mario.rossi", "wrong");

		assertTrue(host.toasts().contains("Login failed."));
		// The password field is emptied after a failed login.
		assertEquals("", text(R.id.password));
		assertTrue(host.texts().contains("401 Username o password non validi"));
		host.click("Close");

		// Setting the active network to null makes the device look offline to the app.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		login("mario.rossi", "Pedemontana1");

		assertTrue(host.texts().contains("No connection"));
		// The one sso-login counted is the earlier wrong-password try, so the offline attempt
		// never reached the server.
		assertEquals(1, Collections.frequency(StandIns.dm.requests(), "sso-login"));
		assertTrue(StandIns.dm.accessTokens().isEmpty());
	}

	/** From the start to the profile through the menu's Services > Profile (the Login-SSO item). */
	private void openProfile() {
		start();
		host.click("Pedemontana");
		// A dialog may follow the instance choice, so OK is clicked only when one is showing.
		if (host.dialog() != null)
			host.click("OK");
		host.click("Services");
		host.click("Profile");
		assertTrue(host.fragments().get("content_frame") instanceof ProfileFragment);
	}

	private void login(String username, String password) {
		((EditText) host.activity().findViewById(R.id.username)).setText(username);
		((EditText) host.activity().findViewById(R.id.password)).setText(password);
		host.click("Login");
	}

	/** Opens the side menu as a swipe from the left edge does. */
	private void openSideMenu() {
		((DrawerLayout) host.activity().findViewById(R.id.drawer_layout)).openDrawer(host.activity().findViewById(R.id.left_drawer));
		// Runs the pending work so the opened drawer's texts can be read.
		host.settle();
	}

	private String text(int id) {
		return ((EditText) host.activity().findViewById(id)).getText().toString();
	}
}
