/*
 * Checks the push message queue end to end. It covers the tail fetched after the update check, an
 * ack for each message, and the unread count on the action bar badge. A message set to expire a
 * few seconds after it is added is counted once a GCM delivery fetches it. It then leaves the
 * count on the next delivery after its expiry has passed.
 */
package it.velreria.app.engine.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import it.velreria.app.DM_App;
import it.velreria.pedemontana.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

import host.AppTest;
import server.StandIns;

/** Push messages: the tail fetched after the check update and on a GCM message, acked, counted on the action bar; expired ones go. */
public class PushMessagesTest extends AppTest {

	@Test
	public void tailAfterCheckUpdateAndOnGcmIsAckedAndCountedAndExpiredMessagesGo() throws Exception {
		start().click("Pedemontana");
		host.dialogButton(AlertDialog.BUTTON_POSITIVE); // M1's popup
		String client = DM_App.dmData.data.info.getUniqueId();
		List<String> requests = StandIns.dm.requests();
		// lastIndexOf takes the latest of each request, so the tail must have been asked for after
		// the most recent update check.
		assertTrue(requests.lastIndexOf("push-tail") > requests.lastIndexOf("checkUpdate"));
		assertEquals(Arrays.asList("M1 ack-engine", "M2 ack-engine", "M3 ack-engine"), StandIns.dm.pushAcks(client).subList(0, 3));
		assertEquals("1", badge()); // M2 unread, M1 read through its popup, M3 a banner only

		long expiry = System.currentTimeMillis() + 8000; // time enough for the tail to fetch it first
		StandIns.dm.addPushMessage(client, "<message id=\"M5\" to_notify=\"1\" target=\"engine\" created_on=\"2026-01-13T08:00:00.000Z\" expires_on=\""
				+ iso(expiry) + "\"><notify_message>Offerta del giorno</notify_message><xml><cmd name=\"popup\"><arg name=\"text\">Offerta del giorno</arg></cmd></xml></message>");
		host.deliver(gcm());
		assertEquals("2", badge());
		assertTrue(StandIns.dm.pushAcks(client).contains("M5 ack-engine"));

		// Waits on the real clock, in steps of 100 ms, until the expiry written into M5 has
		// passed.
		while (System.currentTimeMillis() <= expiry)
			Thread.sleep(100);
		host.deliver(gcm());
		assertEquals("1", badge());
	}

	private String badge() {
		Button badge = (Button) host.activity().findViewById(R.id.badgeCount);
		// A missing or hidden badge reads as null, so the asserts compare only a visible count.
		return badge == null || !badge.isShown() ? null : badge.getText().toString();
	}

	private static Intent gcm() throws Exception {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("it.velreria.pedemontana")
				.putExtra("payload", URLEncoder.encode("{\"aps\":{\"alert\":\"Nuovo avviso\"}}", "UTF-8"));
	}

	private static String iso(long millis) {
		// Writes expires_on in UTC with milliseconds and a literal Z, the same layout as the fixed
		// timestamps in the message.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}
}
