package it.velreria.app.engine.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.velreria.app.DM_App;

import java.util.Map;

import org.junit.Test;

import host.AppTest;
import server.StandIns;

/** Click feedback: the periodic task posts the clicks on the menu's services, and forgets them once saved. */
public class DM_PeriodicOperationsTaskTest extends AppTest {

	@Test
	public void theClicksArePostedToTheServerAndCleared() throws Exception {
		start();
		host.click("Pedemontana");
		host.click("OK");
		host.click("Website");
		assertEquals(1, DM_App.dmData.data.feedbackClick.size());

		// the periodic task runs on the timer's thread, as DM_App's timer runs it
		DM_App.timer.cancel();
		Thread timer = new Thread(new DM_PeriodicOperationsTask(host.app));
		timer.start();
		timer.join();
		host.settle();

		assertEquals(1, StandIns.dm.feedbackClicks().size());
		Map<String, String> click = StandIns.dm.feedbackClicks().get(0);
		assertEquals("103 PEDEMONTANA click_number 1", click.get("id") + " " + click.get("instance") + " " + click.get("action_id") + " " + click.get("count"));
		assertEquals(DM_App.dmData.data.info.getUniqueId(), click.get("client"));
		assertTrue(DM_App.dmData.data.feedbackClick.isEmpty());
	}
}
