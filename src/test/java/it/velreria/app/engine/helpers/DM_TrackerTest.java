/*
 * Robolectric tests that drive the app through the host, let the tracker's dispatch timer run, and
 * read what StandIns.analytics received: the tracker id, a view of the Services menu and the
 * Website click, nothing resent on a second dispatch, and a click made after a batch went out
 * still arriving later.
 */
package it.velreria.app.engine.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;

import it.velreria.app.DM_App;

import java.time.Duration;

import org.junit.Test;

import host.AppTest;
import server.StandIns;

/** Analytics: the tracker's traces go gzipped to the analytics URL of the registration check's configuration. */
public class DM_TrackerTest extends AppTest {

	@Test
	public void viewsAndClicksAreSentToTheAnalyticsServerAndThenCleared() throws Exception {
		start();
		host.click("Pedemontana");
		host.click("OK");
		host.click("Services");
		host.back();
		host.click("Website");
		dispatch();

		assertTrue(StandIns.analytics.received().get(0).contains("\"trackerId\":\"it.velreria.pedemontana\""));
		assertTrue(has(StandIns.analytics.events("view"), "viewName", "Menu.Services"));
		// The first custom event is the Website click; its four fields are joined with spaces so
		// one assertion checks them all.
		JsonNode click = StandIns.analytics.events("custom").get(0);
		assertEquals("Menu Click 103 Website", click.path("category").asText() + " " + click.path("action").asText() + " "
				+ click.path("serviceId").asText() + " " + click.path("label").asText());

		int sent = StandIns.analytics.received().size();
		dispatch();
		// A second dispatch with no new events adds no request, so the events already sent were
		// not kept for resending.
		assertEquals(sent, StandIns.analytics.received().size());
	}

	@Test
	public void anEventTracedWhileTheDataIsOnItsWayGoesWithTheNextSending() throws Exception {
		start();
		host.click("Pedemontana");
		host.click("OK");
		int sent = StandIns.analytics.received().size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DM_App.dmData.data.analyticsConf.getDispatchTimeoutMillis()));
		// The upload runs off the main thread: waits up to 500 × 10 ms, 5 s, for the server to
		// record it before tapping.
		for (int i = 0; i < 500 && StandIns.analytics.received().size() == sent; i++)
			Thread.sleep(10);
		host.click("Website");
		dispatch();

		assertTrue(has(StandIns.analytics.events("custom"), "label", "Website"));
	}

	/** Lets the tracker's dispatch timer run, as the time of its configuration passing does. */
	private void dispatch() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DM_App.dmData.data.analyticsConf.getDispatchTimeoutMillis()));
		host.settle();
	}

	private static boolean has(Iterable<JsonNode> events, String field, String value) {
		for (JsonNode event : events)
			if (value.equals(event.path(field).asText()))
				return true;
		return false;
	}
}
