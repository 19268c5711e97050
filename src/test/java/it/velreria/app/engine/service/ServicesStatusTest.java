/*
 * Starts the app, picks the instance and checks that servicesStatus is requested after the
 * registration check and that the statuses it returns are stored locally. It then installs the
 * Timetables package and taps its menu item, which spends the last credit of service 113. Both
 * StandIns.dm and the local copy must record that use, and a second tap must show the
 * expired-service message.
 */
package it.velreria.app.engine.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.GridView;

import it.velreria.app.DM_App;
import it.velreria.app.engine.model.DM_ServiceStatus;
import it.velreria.pedemontana.R;

import java.util.List;

import org.junit.Test;

import host.AppTest;
import server.StandIns;

/** servicesStatus after the registration check, and the credits the app uses reported back to the DM server. */
public class ServicesStatusTest extends AppTest {

	@Test
	public void theAppReadsItsServicesStatusAndReportsTheCreditsItUses() {
		// Service 113 gets one credit here, so the expected triple goes from expired 0 with 1
		// credit before the tap to expired 1 with 0 credits after it.
		StandIns.dm.setServiceStatus("113", "2035-12-31T23:59:59.000Z", 1);
		start();
		host.click("Pedemontana");
		host.click("OK");

		List<String> requests = StandIns.dm.requests();
		// Slicing from the first registration-check proves servicesStatus was asked after it, not
		// just at some point; if registration-check was never sent, indexOf gives -1 and subList
		// throws, which fails the test.
		assertTrue(requests.subList(requests.indexOf("registration-check"), requests.size()).contains("servicesStatus"));
		assertStatus("111", "2020-01-31T23:59:59.000Z", "1", "1000");
		assertStatus("113", "2035-12-31T23:59:59.000Z", "0", "1");

		// the Timetables module is installed on the phone: a tap uses its last credit
		PackageInfo timetables = new PackageInfo();
		timetables.packageName = "it.velreria.orari";
		timetables.versionName = "1.2";
		shadowOf(host.app.getPackageManager()).installPackage(timetables);
		GridView menu = host.view(GridView.class);
		// Moves the grid to its last position, and the settle below lets it lay out, so an item
		// further down can be found by its text.
		menu.setSelection(menu.getCount() - 1);
		host.settle().click("Timetables");

		String client = DM_App.dmData.data.info.getUniqueId();
		// The server's record is read back as expire date, expired flag and credits, the same
		// order assertStatus compares.
		assertArrayEquals(new String[] {"2035-12-31T23:59:59.000Z", "1", "0"}, StandIns.dm.serviceStatus(client, "113"));
		assertStatus("113", "2035-12-31T23:59:59.000Z", "1", "0");

		host.click("Timetables");
		assertTrue(host.texts().contains(host.app.getString(R.string.service_expired)));
	}

	/**
	 * Compares the three fields as one array, so a failure shows all of them together; the service
	 * id is the message when no status exists for it.
	 */
	private static void assertStatus(String serviceId, String expireDate, String expired, String credits) {
		DM_ServiceStatus status = DM_App.dmData.data.getServiceStatusByServiceId(serviceId);
		assertNotNull(serviceId, status);
		assertArrayEquals(new String[] {expireDate, expired, credits},
				new String[] {status.getExpireDate(), status.getExpired(), status.getCredits()});
	}
}
