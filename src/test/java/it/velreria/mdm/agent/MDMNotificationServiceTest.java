package it.velreria.mdm.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Intent;

import java.net.URLEncoder;

import org.junit.Test;

import host.AppTest;
import it.velreria.mdm.core.controller.impl.ControllerPushedEmails;
import server.StandIns;

public class MDMNotificationServiceTest extends AppTest {

	/** Job 2: an MDM push makes the active, registered agent fetch its operations and run them; what needs Knox waits for its licence. */
	@Test
	public void mdmPush() throws Exception {
		// start() returns the Host, so the taps can be chained.
		start().click("Pedemontana").click("OK").click("Device status").click("OK");

		// not yet active: the push is ignored
		host.deliver(gcmMessage());
		assertFalse(StandIns.mdm.requests().contains("operations"));

		// the device admin enabled, the agent checks in and runs what the server queued for a new device
		host.activateDeviceAdmin();
		String device = StandIns.mdm.devices().get(0);
		// Each result reads "id TYPE outcome". The one queued for a new device is OP1 WIFI, which
		// succeeded.
		assertEquals("[OP1 WIFI OK]", StandIns.mdm.results(device).toString());

		// queueOperation returns the new operation's id, used below to find its "EMAIL ERROR"
		// result.
		String op = StandIns.mdm.queueOperation(device, "EMAIL", "{\"email\":\"mario.rossi@velreria.it\",\"inProtocol\":\"imap\","
				+ "\"inServer\":\"imap.velreria.it\",\"inPort\":993,\"inLogin\":\"mario.rossi\",\"inPassword\":\"pw\","
				+ "\"outProtocol\":\"smtp\",\"outServer\":\"smtp.velreria.it\",\"outPort\":465,\"outLogin\":\"mario.rossi\",\"outPassword\":\"pw\"}");
		host.deliver(gcmMessage());

		// an account goes through Knox, whose licence the device never got: the licence check stays in force
		assertTrue(StandIns.mdm.results(device).toString(), StandIns.mdm.results(device).contains(op + " EMAIL ERROR"));
		// A negative account id means Knox created no account, and nothing is recorded as pushed.
		assertTrue(new EnterpriseDeviceManager(host.app).getEmailAccountPolicy().getAccountId("mario.rossi@velreria.it", "imap.velreria.it", "imap") < 0);
		assertNull(new ControllerPushedEmails().getPushedEmailWithAddress("mario.rossi@velreria.it"));
	}

	/** The GCM message the MDM server has Google send (dm-formats §6), delivered to the app's GCM receiver. */
	private Intent gcmMessage() throws Exception {
		// The action and the app's package as category address the app's GCM receiver. The payload
		// is URL-encoded JSON with an "mdm" key.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(host.app.getPackageName())
				.putExtra("payload", URLEncoder.encode("{\"mdm\":{}}", "UTF-8"));
	}
}
