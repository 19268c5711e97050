package it.velreria.app.engine.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import it.velreria.app.DM_App;
import it.velreria.pedemontana.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import host.AppTest;
import server.StandIns;

/** The periodic task: push acks the server refused are sent again, once; the clicks are posted and forgotten once saved. */
public class DM_PeriodicOperationsTaskTest extends AppTest {

	@Test
	public void refusedAcksAreSentAgainByThePeriodicTask() throws Exception {
		start().click("Pedemontana");
		// With the Timer cancelled, the task runs only through runTask, so a scheduled run can't
		// send the acks at another time.
		DM_App.timer.cancel(); // the test plays the Timer's part
		host.dialogButton(AlertDialog.BUTTON_POSITIVE); // M1's popup
		String client = DM_App.dmData.data.info.getUniqueId();
		// This is a copy of the acks so far. The final check expects exactly two more after these.
		List<String> acks = new ArrayList<String>(StandIns.dm.pushAcks(client));
		host.menu(R.id.item_notifications);

		// While maintenance is on, the server refuses the acks, so they stay queued in the app.
		StandIns.dm.setMaintenance(true);
		host.click("Benvenuto in Pedemontana"); // runs M1 again: its acks are refused
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		StandIns.dm.setMaintenance(false);

		runTask(); // sends the queued acks
		// The second run must send nothing. A resend would add duplicate entries to the list
		// compared below.
		runTask(); // finds none left
		acks.add("M1 ack-engine");
		acks.add("M1 exec-engine");
		assertEquals(acks, StandIns.dm.pushAcks(client));
	}

	@Test
	public void theClicksArePostedToTheServerAndCleared() throws Exception {
		start().click("Pedemontana");
		DM_App.timer.cancel();
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		host.click("Website");
		assertEquals(1, DM_App.dmData.data.feedbackClick.size());

		runTask();
		assertEquals(1, StandIns.dm.feedbackClicks().size());
		Map<String, String> click = StandIns.dm.feedbackClicks().get(0);
		// The four fields are joined into one string, so a mismatch shows them all at once.
		assertEquals("103 PEDEMONTANA click_number 1", click.get("id") + " " + click.get("instance") + " " + click.get("action_id") + " " + click.get("count"));
		assertEquals(DM_App.dmData.data.info.getUniqueId(), click.get("client"));
		assertTrue(DM_App.dmData.data.feedbackClick.isEmpty());
	}

	/** Runs the task on its own thread, as DM_App's Timer does. */
	private void runTask() throws InterruptedException {
		Thread timer = new Thread(new DM_PeriodicOperationsTask(host.app));
		timer.start();
		timer.join();
		host.settle();
	}
}
