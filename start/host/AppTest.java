/*
 * What every test of the app shares: the stand-ins put back to their shipped data before the test,
 * the app started through the host (start()), and closed after the test as its process would end.
 */
package host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIns;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Host host;

	@Before
	public void resetStandIns() {
		// Both calls come before any test code, so each test starts from the shipped data.
		StandIns.start();
		StandIns.reset();
	}

	/** Starts the app as a phone does, from its launcher activity. */
	protected Host start() {
		host = Host.start();
		return host;
	}

	@After
	public void closeApp() {
		// host stays null when a test never started the app.
		if (host != null)
			host.close();
	}
}
