/*
 * Checks that module apps and the app itself are downloaded by the download activity and handed to
 * the package installer as a VIEW intent on the saved APK. Tapping a module that isn't installed
 * asks first and downloads after OK. Once an older version is installed, the prompt becomes an
 * update prompt. An optional app update put off with Later stores the time and starts nothing,
 * while a mandatory one is downloaded right after picking the instance.
 */
package it.velreria.app.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import host.AppTest;
import it.velreria.app.DM_App;
import it.velreria.pedemontana.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import server.StandIns;

/** Module apps and the app itself: downloaded from the stand-in by DM_DownloadActivity and handed to the package installer. */
public class DownloadTest extends AppTest {

	@Test
	public void missingOrOlderModuleAppsAreDownloadedAndHandedToTheInstaller() throws Exception {
		start().click("Pedemontana").click("OK");
		GridView menu = host.view(GridView.class);
		// Moves the grid to its last position and settles, so the module items further down can be
		// clicked by their text.
		menu.setSelection(menu.getCount() - 1);
		host.settle();

		host.click("Timetables");
		assertTrue(host.screen(), host.texts().contains(host.app.getString(R.string.app_missing_title)));
		host.click("OK");
		// Intents sent out of the app are read by position: the first is the Timetables install,
		// and the second, below, is the Tickets one.
		assertInstalling("orari.apk", host.outside().get(0));

		host.click("Tickets");
		assertTrue(host.screen(), host.texts().contains(host.app.getString(R.string.app_missing_title)));
		host.click("OK");
		assertInstalling("biglietti.apk", host.outside().get(1));

		PackageInfo timetables = new PackageInfo();
		timetables.packageName = "it.velreria.orari";
		// Version 1.0 is installed so the module exists but is older than the offered one, which
		// turns the missing-app prompt into the update prompt.
		timetables.versionName = "1.0";
		timetables.applicationInfo = new ApplicationInfo();
		timetables.applicationInfo.packageName = timetables.packageName;
		shadowOf(host.app.getPackageManager()).installPackage(timetables);
		host.click("Timetables");
		assertTrue(host.screen(), host.texts().contains(host.app.getString(R.string.app_update_title)));
	}

	@Test
	public void appUpdatePutOffIsRemembered() {
		StandIns.dm.offerAppVersion("2.0", StandIns.URL + "/dm/apk/pedemontana.apk", false);
		start().click("Pedemontana").click("OK");
		assertTrue(host.screen(), host.texts().contains(host.app.getString(R.string.update_available)));

		// Taking the time before the click gives a lower bound that the stored ignore time must
		// reach.
		long before = System.currentTimeMillis();
		host.click("Later");
		assertTrue(DM_App.dmData.state.last_app_update_ignore >= before);
		// No intent left the app, so Later started no download or install.
		assertEquals(0, host.outside().size());
	}

	@Test
	public void mandatoryAppUpdateIsDownloadedAtOnce() throws Exception {
		StandIns.dm.offerAppVersion("2.0", StandIns.URL + "/dm/apk/pedemontana.apk", true);
		start();
		host.click("Pedemontana");
		// With a mandatory offer there is no OK to press after picking the instance; the install
		// intent is already the first one out.
		assertInstalling("pedemontana.apk", host.outside().get(0));
	}

	private static void assertInstalling(String apk, Intent install) throws Exception {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file named by the intent's data URI must be byte-identical to the APK under
		// stubs/servers/data, which shows that the download is complete.
		assertArrayEquals(Files.readAllBytes(new File("stubs/servers/data/dm/files/apk", apk).toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}
}
