package it.velreria.app.engine.threads;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import it.velreria.app.DM_App;
import it.velreria.pedemontana.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import host.AppTest;
import server.StandIns;

/** Push acks the server refused stay queued, and the periodic task sends them again, once. */
public class DM_PeriodicOperationsTaskTest extends AppTest {

	@Test
	public void refusedAcksAreSentAgainByThePeriodicTask() throws Exception {
		start().click("Pedemontana");
		DM_App.timer.cancel(); // the test plays the Timer's part
		host.dialogButton(AlertDialog.BUTTON_POSITIVE); // M1's popup
		String client = DM_App.dmData.data.info.getUniqueId();
		List<String> acks = new ArrayList<String>(StandIns.dm.pushAcks(client));
		host.menu(R.id.item_notifications);

		StandIns.dm.setMaintenance(true);
		host.click("Benvenuto in Pedemontana"); // runs M1 again: its acks are refused
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		StandIns.dm.setMaintenance(false);

		for (int run = 0; run < 2; run++) { // the first run sends the queued acks, the second finds none left
			Thread timer = new Thread(new DM_PeriodicOperationsTask(host.app));
			timer.start();
			timer.join();
			host.settle();
		}
		acks.add("M1 ack-engine");
		acks.add("M1 exec-engine");
		assertEquals(acks, StandIns.dm.pushAcks(client));
	}
}
