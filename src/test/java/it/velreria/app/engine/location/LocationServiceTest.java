/*
 * Turns on GPS events and a sample interval through the analytics configuration. It then checks
 * three things: the location service asks the network provider at that interval, a simulated fix
 * is stored as the last detection, and that fix is sent as one traced location once the dispatch
 * timeout passes.
 */
package it.velreria.app.engine.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;

import it.velreria.app.DM_App;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import host.AppTest;
import server.StandIns;

/** Location: GPS events turned on by the analytics configuration start the location service. */
public class LocationServiceTest extends AppTest {

	@Test
	public void eachFixIsTheLastDetectionAndATracedLocation() throws Exception {
		StandIns.dm.setAnalyticsConf("dma-enable-gps-events", "1");
		StandIns.dm.setAnalyticsConf("dma-location-sampletime-interval", "120");
		start();
		host.click("Pedemontana");

		ShadowLocationManager locations = shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE));
		// The configured interval of 120 is in seconds: 120 × 1000 gives the 120000 ms on the
		// first network request.
		assertEquals(120000, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).get(0).getIntervalMillis());

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(45.61);
		fix.setLongitude(8.85);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.simulateLocation(fix);
		host.settle();
		assertEquals(45.61, DM_App.dmData.data.lastDetection.getLatitude(), 0);
		assertEquals(8.85, DM_App.dmData.data.lastDetection.getLongitude(), 0);

		// The traced location is uploaded only once the dispatch timeout has elapsed on the main
		// looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DM_App.dmData.data.analyticsConf.getDispatchTimeoutMillis()));
		host.settle();
		List<JsonNode> traced = StandIns.analytics.events("location");
		assertEquals(1, traced.size());
		// Latitude, longitude and horizontal accuracy come back as text; the float accuracy 30
		// prints as 30.0.
		assertEquals("45.61 8.85 30.0", traced.get(0).path("lat").asText() + " " + traced.get(0).path("lon").asText() + " " + traced.get(0).path("hAcc").asText());
	}
}
