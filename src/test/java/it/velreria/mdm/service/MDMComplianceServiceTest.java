/*
 * Checks that "Device status" opens MDMComplainDialogActivity with a message built from the
 * server's enforcement action and alert count. The action is set on StandIns.mdm before the app
 * asks for it, and the device admin is marked active through the shadow DevicePolicyManager.
 */
package it.velreria.mdm.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;

import host.AppTest;
import it.velreria.mdm.ui.activities.MDMComplainDialogActivity;
import server.StandIns;

public class MDMComplianceServiceTest extends AppTest {

	/** Job 4: the compliance check asks the MDM server and shows the message for its enforcement action and the alerts left. */
	@Test
	public void compliance() {
		StandIns.mdm.setEnforcementAction("WIPE");
		start().click("Pedemontana").click("OK");
		DevicePolicyManager dpm = (DevicePolicyManager) host.app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// With the admin already active, "Device status" goes to the compliance check rather than
		// the admin request.
		shadowOf(dpm).setActiveAdmin(new ComponentName(host.app, MDMDeviceAdminReceiver.class));

		host.click("Device status");
		assertTrue(host.activity() instanceof MDMComplainDialogActivity);
		assertTrue(host.texts().toString(), host.texts().contains("This device is not compliant. Alerts: 3 The device will be wiped."));

		// Changing the action and reopening the screen asks the server again; here the message
		// reports 2 alerts and quarantine.
		StandIns.mdm.setEnforcementAction("QUARANTINE");
		host.click("OK").back().click("Device status");
		assertTrue(host.texts().toString(), host.texts().contains("This device is not compliant. Alerts: 2 The device will be quarantined."));
	}
}
