/*
 * Runs each engine command a push message can carry and checks its effect on screen, on the server
 * and in the analytics traces. After enrollment, the first menu brings a popup and a banner. Three
 * queued messages (an update check, a new banner and a retire) are then fetched when a GCM intent
 * is delivered. The order of the server requests shows that the update check, and the menu fetch
 * it leads to, come before the retire. The retire clears the enrollment and sets the instance
 * back. Closing one banner and clicking the other are finally traced as a cancel and a click.
 */
package it.velreria.app.engine.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import it.velreria.app.DM_App;
import it.velreria.pedemontana.R;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import host.AppTest;
import server.StandIns;

/** The commands in a push message's XML: popup, banner_v1, checkupdate and mdm-retire. */
public class PushCommandsTest extends AppTest {

	@Test
	public void popupBannerCheckUpdateAndMdmRetireRun() throws Exception {
		// The tracker is a singleton that outlives an earlier test's app here: no session yet, as in a new process.
		ReflectionHelpers.setField(ReflectionHelpers.getStaticField(DM_Tracker.class, "tracker"), "lastEventTime", 0L);
		start();
		String client = DM_App.dmData.data.info.getUniqueId();
		StandIns.dm.enroll(client, "VALLEOLONA");
		host.click("Valle Olona");
		assertTrue(host.texts().contains("Benvenuto in Pedemontana")); // M1: popup
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("VALLEOLONA", DM_App.dmData.data.info.getInstance());

		View banner = host.activity().findViewById(R.id.dmPromoContainer); // M3: banner_v1
		assertTrue(banner.isShown());
		assertNotNull(((ImageView) host.activity().findViewById(R.id.dmPromoImage)).getDrawable());
		// Closing the banner with its button is recorded as a cancel for its advert id, checked in
		// the traces at the end.
		host.activity().findViewById(R.id.dmPromoImage_close_button).performClick();
		assertFalse(banner.isShown());

		// Publishing a new menu gives the coming update check something to fetch, so a getMenu
		// request should follow checkUpdate.
		StandIns.dm.publishMenu();
		message(client, "C1", "<cmd name=\"checkupdate\"/>");
		message(client, "B2", "<cmd name=\"banner_v1\"><arg name=\"image\">" + StandIns.URL + "/dm/web/banner.png</arg><arg name=\"link\">"
				+ StandIns.URL + "/dm/web/app.html</arg></cmd>");
		message(client, "R1", "<cmd name=\"mdm-retire\"/>");
		int before = StandIns.dm.requests().size();
		// The GCM intent carries only a URL-encoded alert; the commands come from the messages the
		// app fetches on receiving it.
		host.deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("it.velreria.pedemontana")
				.putExtra("payload", URLEncoder.encode("{\"aps\":{\"alert\":\"Nuovo avviso\"}}", "UTF-8")));
		List<String> requests = StandIns.dm.requests().subList(before, StandIns.dm.requests().size());
		// indexOf gives -1 for an absent request, so the first check rejects a missing
		// checkUpdate, and a missing mdm-retire also fails the comparison.
		assertTrue(requests.indexOf("checkUpdate") >= 0 && requests.indexOf("checkUpdate") < requests.indexOf("mdm-retire"));
		assertTrue(requests.subList(requests.indexOf("checkUpdate"), requests.size()).contains("getMenu"));
		assertNull(StandIns.dm.enrolledInstance(client));
		assertEquals("PEDEMONTANA", DM_App.dmData.data.info.getInstance());

		assertTrue(banner.isShown());
		host.activity().findViewById(R.id.dmPromoImage).performClick();
		Intent link = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(StandIns.URL + "/dm/web/app.html", link.getDataString());
		// Clicking the image opens its link outside the app and hides the banner, which is traced
		// as a click for B2.
		assertFalse(banner.isShown());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the tracker's dispatch time
		host.settle();
		String traces = StandIns.analytics.received().toString();
		// The banner closed earlier shows one cancel and no click; the clicked one shows the
		// reverse.
		assertTrue(traces.contains("\"advId\":\"ADV-1\",\"click\":0,\"cancel\":1"));
		assertTrue(traces.contains("\"advId\":\"B2\",\"click\":1,\"cancel\":0"));
	}

	private static void message(String client, String id, String cmd) {
		// Each message targets the engine, is not notified and expires far ahead, so only its
		// command decides what happens.
		StandIns.dm.addPushMessage(client, "<message id=\"" + id + "\" to_notify=\"0\" target=\"engine\" created_on=\"2026-01-14T08:00:00.000Z\""
				+ " expires_on=\"2036-01-14T08:00:00.000Z\"><xml>" + cmd + "</xml></message>");
	}
}
