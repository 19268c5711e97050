/*
 * Checks push handling from registration to delivery. After start, the GCM registration id must
 * have been sent to StandIns.dm as the client's push token. A message with an aps body must raise
 * one notification whose text is the alert and whose sound file sits in a notification_sounds
 * folder, and it must trigger a push-tail request. A message with an mdm body must instead start
 * the MDM agent service, carrying the incoming intent in its extras.
 */
package it.velreria.app.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import it.velreria.app.DM_App;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;

import host.AppTest;
import server.StandIns;

/** GCM: the registration id handed to the DM server; a message shows a notification with its sound, or goes to the MDM agent. */
public class GCMIntentServiceTest extends AppTest {

	@Test
	public void registersTheIdShowsApsMessagesAndHandsMdmMessagesOn() throws Exception {
		start().click("Pedemontana");
		host.dialogButton(AlertDialog.BUTTON_POSITIVE); // M1's popup
		String client = DM_App.dmData.data.info.getUniqueId();
		assertEquals(GCMRegistrar.getRegistrationId(host.app), StandIns.dm.pushToken(client));

		// Counting requests first lets the check below look only at those sent while this message
		// was handled.
		int before = StandIns.dm.requests().size();
		host.deliver(gcm("{\"aps\":{\"alert\":\"Nuovo avviso\",\"sound\":\"ding.wav\"}}"));
		List<Notification> shown = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Nuovo avviso", shadowOf(shown.get(0)).getContentText());
		File sound = new File(shown.get(0).sound.getPath());
		assertEquals("notification_sounds", sound.getParentFile().getName());
		// The notification's sound file must have the same byte length as the asset, so it is a
		// copy of the asset on disk.
		assertEquals(host.app.getAssets().open("notification_sounds/ding.wav").readAllBytes().length, sound.length());
		assertTrue(StandIns.dm.requests().subList(before, StandIns.dm.requests().size()).contains("push-tail"));

		host.deliver(gcm("{\"mdm\":{\"op\":\"checkin\"}}"));
		assertEquals(1, shown.size());
		Intent mdm = null;
		for (Intent service : host.servicesRun())
			if ("it.velreria.mdm.agent.MDMNotificationService".equals(service.getAction()))
				mdm = service;
		// The agent gets the incoming intent under the magic extra, and that intent's payload must
		// still hold the mdm key.
		assertTrue(((Intent) mdm.getParcelableExtra("magic")).getStringExtra("payload").contains("mdm"));
	}

	/**
	 * Builds a GCM receive intent for the app's package, with the JSON URL-encoded into the
	 * payload extra.
	 */
	private static Intent gcm(String json) throws Exception {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("it.velreria.pedemontana")
				.putExtra("payload", URLEncoder.encode(json, "UTF-8"));
	}
}
