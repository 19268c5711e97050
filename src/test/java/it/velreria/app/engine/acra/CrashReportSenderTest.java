package it.velreria.app.engine.acra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.junit.Test;

import host.AppTest;
import server.StandIns;

/** Crash reports: ACRA's report is traced as an app event and flushed to the analytics server. */
public class CrashReportSenderTest extends AppTest {

	@Test
	public void aCrashReportReachesTheAnalyticsServer() throws Exception {
		start();
		host.click("Pedemontana");

		// what ACRA's uncaught-exception handler does with the exception, short of ending the process
		ACRA.getErrorReporter().handleException(new IllegalStateException("menu broken"));
		host.settle();

		List<JsonNode> crashes = new ArrayList<JsonNode>();
		for (JsonNode event : StandIns.analytics.events("app"))
			if ("crash".equals(event.path("action").asText()))
				crashes.add(event);
		assertEquals(1, crashes.size());
		assertTrue(crashes.get(0).path("info").asText().contains("java.lang.IllegalStateException: menu broken"));
	}
}
