/*
 * Opens the notification center after the first message's popup and checks its rows: titles with
 * their formatted send times, newest first, with the unread message in bold. Tapping the unread
 * row starts the catalogue's BookShelfActivity with the message id, clears the bold and removes
 * the badge. Deleting the other row asks for confirmation and, once confirmed, leaves one row.
 */
package it.velreria.app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import it.velreria.catalogue.activities.BookShelfActivity;
import it.velreria.pedemontana.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Test;

import host.AppTest;

/** The notification center: the messages listed, a tap that reads one and opens its service, a delete that asks first. */
public class NotificationListFragmentTest extends AppTest {

	@Test
	public void listsMessagesOpensTheServiceOfATappedOneAndDeletesAfterAsking() throws Exception {
		start().click("Pedemontana");
		host.dialogButton(AlertDialog.BUTTON_POSITIVE); // M1's popup
		host.menu(R.id.item_notifications);

		ListView list = (ListView) host.activity().findViewById(R.id.listView);
		// The expected times are converted from UTC by date() into the default zone, so the check
		// holds in any time zone.
		assertEquals(Arrays.asList("Nuova edizione in edicola", "Newsstand - " + date("2026-01-11T08:00:00"), "Benvenuto in Pedemontana",
				date("2026-01-10T08:00:00")), host.texts().subList(0, 4));
		// Row 0 has not been read yet, while row 1's message was already shown in its popup, and
		// the bold style tells them apart.
		assertTrue(bold(list, 0));
		assertFalse(bold(list, 1));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent opened = shadowOf(host.app).getNextStartedActivity(); // taken before the host opens it: the newsstand is the catalogue's
		host.settle();
		assertEquals(BookShelfActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("M2", opened.getStringExtra("PUSH_MESSAGE_ID"));
		assertFalse(bold(list, 0));
		// Once nothing is unread, the badge view is gone rather than showing zero.
		assertNull(host.activity().findViewById(R.id.badgeCount));

		list.getChildAt(1).findViewById(R.id.delete_icon).performClick();
		host.settle();
		assertEquals(host.app.getString(R.string.remove_notification_msg), host.texts().get(0));
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		// The adapter count shows that the row itself was removed, not just its text.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Nuova edizione in edicola", host.texts().get(0));
	}

	private static boolean bold(ListView list, int row) {
		Typeface typeface = ((TextView) list.getChildAt(row).findViewById(R.id.row_title)).getTypeface();
		// A null typeface counts as not bold; masking the style bit also counts bold italic as
		// bold.
		return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
	}

	/**
	 * Parses the UTC string and formats it in the default zone with the list's dd/MM/yyyy -
	 * HH:mm:ss pattern.
	 */
	private static String date(String utc) throws Exception {
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		return new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss").format(iso.parse(utc));
	}
}
