/*
 * Installs the Timetables package, taps its menu item and plays the module side with DM_Module.
 * Every answer is collected into a map keyed by request ordinal. The first test checks the launch
 * extras and three answered requests. The second sends each remaining request type, including
 * failures, a maintenance period and quitting. The last two check that modules set to run at start
 * open, hold the menu until they complete, and open only once.
 */
package it.velreria.app.engine.service;

import static it.velreria.engine.shared.DM_Constants_Shared.MODULE_REQUEST_TYPES.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.GridView;

import host.AppTest;
import it.velreria.app.DM_App;
import it.velreria.app.ui.fragments.ProfileFragment;
import it.velreria.app.ui.menu.DmMenuFragment;
import it.velreria.engine.shared.DM_Constants_Shared.MODULE_REQUEST_TYPES;
import it.velreria.engine.shared.DM_Module;
import it.velreria.engine.shared.DM_ModuleCallback;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.StandIns;

/**
 * Modules: startModule opens the class the item names with its params and the SDK extras; the module
 * (here the Timetables app, played through the SDK's DM_Module) talks back through the BPI
 * (DM_AppEventReceiver) and the SPI (DM_ModulesAPIService) and gets its answers on its Messenger.
 */
public class ModulesApiTest extends AppTest {

	/**
	 * Each answer arrives with its request type's ordinal in arg1, and a later answer of the same
	 * type replaces the earlier one. So a repeated request, such as the two instance changes, is
	 * checked by its latest answer.
	 */
	private final Map<Integer, Bundle> answers = new HashMap<Integer, Bundle>();

	@Test
	public void moduleOpensWithItsParamsAndTheEngineAnswersIt() {
		installTimetables();
		start().click("Pedemontana").click("OK");

		DM_Module module = openTimetables();
		Intent launch = host.outside().get(0);
		assertEquals(new ComponentName("it.velreria.orari", "it.velreria.orari.MainActivity"), launch.getComponent());
		assertEquals("it.velreria.orari", launch.getStringExtra("package_name"));
		assertEquals("PEDEMONTANA", launch.getStringExtra("instance_code"));
		assertEquals("Timetables", launch.getStringExtra("srvice_title"));
		assertEquals(DM_App.dmData.getData().info.getUniqueId(), launch.getStringExtra("it.velreria.EXTRA_DM_UNIQUE_DEVICE_ID"));
		// The DM_Module built from the launch extras exposes the item's service id, 113.
		assertEquals("113", module.serviceId);

		module.requestUserInfo();
		module.setAppTitle("Orari");
		module.doLogin("mario.rossi", "Pedemontana1");
		// The requests travel as messages and intents, so the host must settle before their
		// answers are in the map.
		host.settle();
		assertEquals(200, code(MSG_USER_INFO));
		assertEquals(200, code(MSG_APP_TITLE));
		assertEquals("Orari", module.providerHelper.getKey("APP_NAME_KEY"));
		assertEquals(200, code(SERVICE_DO_LOGIN));
		assertEquals("mario.rossi", module.parseUser(answers.get(SERVICE_DO_LOGIN.ordinal()).getString("it.velreria.PI_JSON_DATA")).getUserName());
		assertTrue(StandIns.dm.accessTokens().containsValue("mario.rossi"));
	}

	@Test
	public void everyRequestOfAModuleIsAnswered() throws Exception {
		installTimetables();
		start().click("Pedemontana").click("OK");
		DM_Module module = openTimetables();

		// MSG_DM_INFO is sent without DM_Module. The pending intent from the launch extras is
		// fired with the request type and a Messenger whose handler stores the answer in the same
		// map.
		Intent dmInfo = new Intent();
		dmInfo.putExtra("it.velreria", "it.velreria");
		dmInfo.putExtra("it.velreria.PI_REQUEST_TYPE", MSG_DM_INFO.ordinal());
		dmInfo.putExtra("it.velreria.BUNDLE_MESSENGER", new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.put(msg.arg1, msg.getData().getBundle("it.velreria.PI_BUNDLE_DATA"));
			}
		}));
		((PendingIntent) host.outside().get(0).getParcelableExtra("it.velreria.BPI_KEYWORD")).send(host.app, 200, dmInfo);
		module.requestInstanceList();
		Location here = new Location("gps");
		here.setLatitude(45.8);
		here.setLongitude(8.8);
		module.traceLocation(here, null, true);
		// Service 999 is not in the menu, so this request is answered with 400 and "service not
		// found".
		module.startModule("999");
		module.doLoginWithFacebook("FB-TOKEN-ANNA");
		// Settling here lets the token login be answered before logout, after which the server
		// holds no access tokens.
		host.settle();
		module.doLogout();
		module.doChangeInstance("PEDEMONTANA");
		module.doAutoLogin();
		module.doNotifyEventComplete();
		host.settle();

		assertTrue(json(MSG_DM_INFO).contains("\"instance\":\"PEDEMONTANA\""));
		assertEquals(2, module.parseInstanceList(json(MSG_INSTANCE_LIST)).size());
		assertEquals(200, code(MSG_TRACE_LOCATION));
		assertTrue(StandIns.analytics.received().toString().contains("\"type\":\"location\""));
		assertEquals(400, code(MSG_START_SERVICE));
		assertEquals("service not found", answers.get(MSG_START_SERVICE.ordinal()).getString("it.velreria.PI_MSG"));
		assertEquals(200, code(SERVICE_DO_FBLOGIN));
		assertEquals(200, code(SERVICE_DO_LOGOUT));
		assertTrue(StandIns.dm.accessTokens().isEmpty());
		assertEquals("same_instance", answers.get(SERVICE_DO_CHANGE_INSTANCE.ordinal()).getString("it.velreria.PI_MSG"));
		assertEquals(400, code(SERVICE_DO_AUTO_LOGIN));
		assertEquals(200, code(MSG_EVENT_COMPLETE));

		// With the server in maintenance, a change to a different instance fails with 400;
		// maintenance is switched off again before the last checks.
		StandIns.dm.setMaintenance(true);
		module.doChangeInstance("VALLEOLONA");
		host.settle();
		assertEquals(400, code(SERVICE_DO_CHANGE_INSTANCE));
		StandIns.dm.setMaintenance(false);

		module.gotoLogin();
		host.settle();
		assertEquals(ProfileFragment.class, host.fragments().get("content_frame").getClass());
		module.quitApp();
		host.settle();
		assertNull(host.activity());
	}

	@Test
	public void modalOnStartModuleCompletesAndTheStartGoesOn() {
		installTimetables();
		// preStart sets service 113 to run at start, so the module opens right after registration
		// with PI_NOTIFY_COMPLETED set, and the menu waits until the module reports completion.
		StandIns.dm.preStart("113");
		start().click("Pedemontana").click("OK");
		Intent launch = host.outside().get(0);
		assertEquals("it.velreria.orari", launch.getComponent().getPackageName());
		assertTrue(launch.getBooleanExtra("it.velreria.PI_NOTIFY_COMPLETED", false));
		assertFalse(host.fragments().get("content_frame") instanceof DmMenuFragment);

		new DM_Module(host.app, launch.getExtras(), null).doNotifyEventComplete();
		host.settle();
		assertEquals(DmMenuFragment.class, host.fragments().get("content_frame").getClass());
	}

	@Test
	public void anEmbeddedOnStartStepCompletesOnceAndTheNextStepOpensOnce() {
		installTimetables();
		// With an on-start sequence of 107 then 113, the first step must complete once and the
		// second open once, so exactly one intent leaves the app.
		StandIns.dm.preStart("107", "113");
		start().click("Pedemontana").click("OK");
		assertEquals(1, host.outside().size());
		assertEquals("it.velreria.orari", host.outside().get(0).getComponent().getPackageName());
	}

	/** The Timetables module app (it.velreria.orari), installed at the version its menu item asks. */
	private void installTimetables() {
		PackageInfo timetables = new PackageInfo();
		timetables.packageName = "it.velreria.orari";
		timetables.versionName = "1.2";
		timetables.applicationInfo = new ApplicationInfo();
		timetables.applicationInfo.packageName = timetables.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(timetables);
	}

	/** Taps Timetables (the last but one item: the grid is scrolled to it) and plays the module app it opens. */
	private DM_Module openTimetables() {
		// Selecting the last position makes the grid lay out its final cells, where the click
		// finds Timetables by its text.
		GridView menu = host.view(GridView.class);
		menu.setSelection(menu.getCount() - 1);
		host.settle().click("Timetables");
		// The callback stores each answer the engine sends back to this module in the answers map.
		return new DM_Module(host.app, host.outside().get(0).getExtras(), new DM_ModuleCallback() {
			@Override
			public void onReceive(Message msg) {
				answers.put(msg.arg1, msg.getData().getBundle("it.velreria.PI_BUNDLE_DATA"));
			}
		});
	}

	/**
	 * If no answer of that type arrived, the lookup gives null and getInt throws, failing the test
	 * at this point.
	 */
	private int code(MODULE_REQUEST_TYPES request) {
		return answers.get(request.ordinal()).getInt("it.velreria.PI_CODE");
	}

	private String json(MODULE_REQUEST_TYPES request) {
		return answers.get(request.ordinal()).getString("it.velreria.PI_JSON_DATA");
	}
}
