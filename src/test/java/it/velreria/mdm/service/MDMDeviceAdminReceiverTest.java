/*
 * Follows the device-admin lifecycle. The admin request appears, and Host.activateDeviceAdmin
 * plays the system screen: it sets the admin active, broadcasts the enabled action and returns
 * RESULT_OK. The test then checks check-in and registration, the Knox licence refusal, the alarm
 * scheduled at boot and the disabled toast.
 */
package it.velreria.mdm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import host.AppTest;
import it.velreria.mdm.MDMFacade;
import it.velreria.mdm.samsung.SamsungController;
import it.velreria.mdm.ui.activities.AdminPermissionActivity;
import it.velreria.mdm.ui.activities.MDMStatusActivity;
import server.StandIns;

public class MDMDeviceAdminReceiverTest extends AppTest {

	/** Job 3: the admin request, onEnabled (check-in, refused Knox licence), the boot alarm, onDisabled. */
	@Test
	public void deviceAdmin() {
		// No admin is active yet, so the flow stops at AdminPermissionActivity.
		start().click("Pedemontana").click("OK").click("Device status").click("OK");
		assertTrue(host.activity() instanceof AdminPermissionActivity);

		host.activateDeviceAdmin();
		ComponentName admin = new ComponentName(host.app, MDMDeviceAdminReceiver.class);
		assertTrue(((DevicePolicyManager) host.app.getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(admin));
		assertTrue(host.activity() instanceof MDMStatusActivity);
		assertTrue(host.toasts().contains("Device administrator enabled"));
		assertTrue(MDMFacade.getInstance().isDeviceActive());
		assertTrue(MDMFacade.getInstance().isRegistered());
		// the licence receiver got Samsung's refusal: the licence check stays in force
		assertTrue(MDMFacade.getSharedPreference(host.app).contains("SamsungSDKActivated"));
		assertFalse(new SamsungController(host.app).isSDKValidated());

		host.deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot broadcast schedules a repeating alarm every 900000 ms, which is 15 minutes.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(900000, alarm.interval);
		Intent alarmIntent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), alarmIntent.getComponent().getClassName());
		// Firing the alarm's saved intent must add exactly one "operations" check-in to the count
		// taken here.
		int checkins = Collections.frequency(StandIns.mdm.requests(), "operations");
		host.deliver(alarmIntent);
		assertEquals(checkins + 1, Collections.frequency(StandIns.mdm.requests(), "operations"));

		// The disabled broadcast is addressed to the admin component explicitly, so it reaches
		// MDMDeviceAdminReceiver.
		host.deliver(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
		assertTrue(host.toasts().contains("Device administrator disabled"));
	}
}
