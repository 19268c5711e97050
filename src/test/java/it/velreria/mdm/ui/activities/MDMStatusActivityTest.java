/*
 * Robolectric tests of the MDM status screen, reached from the menu once the app is an active
 * device admin: the device card from the MDM server, a refresh that sends infoUpdate then info and
 * updates the violations count, the violations list, and leaving the screen while a refresh is
 * held.
 */
package it.velreria.mdm.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;

import host.AppTest;
import it.velreria.mdm.R;
import it.velreria.mdm.service.MDMDeviceAdminReceiver;
import it.velreria.mdm.ui.fragments.ViolationsFragment;
import server.StandIns;

public class MDMStatusActivityTest extends AppTest {

	/** Job 1: the "Device status" menu item shows the device info from the MDM server; refresh asks again; the violations row opens the violations. */
	@Test
	public void deviceStatus() {
		openDeviceStatus();
		assertTrue(host.activity() instanceof MDMStatusActivity);
		assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList("Galaxy S5 (+39 333 1234567)", "Samsung", "80 %", "Not compliant")));
		assertEquals("2", violations());
		assertTrue(StandIns.mdm.requests().contains("info"));

		StandIns.mdm.setViolations("Storage not encrypted");
		host.menu(R.id.menu_mdmstatus_refresh);
		java.util.List<String> requests = StandIns.mdm.requests();
		// A refresh sends infoUpdate and then info, as the last two requests.
		assertEquals(java.util.Arrays.asList("infoUpdate", "info"), requests.subList(requests.size() - 2, requests.size()));
		assertEquals("1", violations());

		host.click("Violations");
		assertTrue(host.fragments().get("mdmstatus_container") instanceof ViolationsFragment);
		assertTrue(host.texts().contains("Storage not encrypted"));
	}

	@Test
	public void leavingTheStatusWhileARefreshIsOnItsWayEndsQuietly() {
		openDeviceStatus();

		// the MDM server holds the refresh until the screen is left
		synchronized (StandIns.mdm) {
			// Clicks through the shadow rather than host.menu, so no settle runs while this block
			// holds the MDM server's monitor and the request waits.
			shadowOf(host.activity()).clickMenuItem(R.id.menu_mdmstatus_refresh);
			host.activity().onBackPressed();
		}
		// Once the monitor is released the refresh completes after the screen is gone; settle must
		// end without an exception and with another activity in front.
		host.settle();
		assertFalse(host.activity() instanceof MDMStatusActivity);
		assertTrue(StandIns.mdm.requests().contains("infoUpdate"));
	}

	/** From the start, with the app a device admin, to the "Device status" menu item. */
	private void openDeviceStatus() {
		start().click("Pedemontana").click("OK");
		DevicePolicyManager dpm = (DevicePolicyManager) host.app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The app is made an active device admin through the shadow before its status item is
		// tapped.
		shadowOf(dpm).setActiveAdmin(new ComponentName(host.app, MDMDeviceAdminReceiver.class));
		host.click("Device status").click("OK");
	}

	/**
	 * Reads the value text of the violations row on the device card.
	 */
	private String violations() {
		return String.valueOf(((TextView) host.activity().findViewById(R.id.cardview_device_info_item_violations)
				.findViewById(R.id.cardview_device_info_item_txt_value)).getText());
	}
}
