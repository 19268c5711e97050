package it.velreria.app.engine.acra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.junit.Test;

import host.AppTest;
import it.velreria.app.DM_App;
import server.StandIns;

/** Crash reports: an uncaught exception reaches ACRA, whose report is traced as an app event and flushed to the analytics server. */
public class CrashReportSenderTest extends AppTest {

	@Test
	public void aCrashReportReachesTheAnalyticsServer() throws Exception {
		start();
		host.click("Pedemontana");

		// an exception that nothing catches, on the app's timer thread
		DM_App.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				throw new IllegalStateException("menu broken");
			}
		}, 0);
		// Lets the report be traced and flushed before the analytics server is read.
		host.settle();

		List<JsonNode> crashes = new ArrayList<JsonNode>();
		for (JsonNode event : StandIns.analytics.events("app"))
			if ("crash".equals(event.path("action").asText()))
				crashes.add(event);
		// Exactly one crash event, so a report sent twice also fails the test.
		assertEquals(1, crashes.size());
		assertTrue(crashes.get(0).path("info").asText().contains("java.lang.IllegalStateException: menu broken"));
	}
}
