/*
 * The README's start command: `mvn test -Dtest=Start` builds the app, starts the stand-in servers,
 * starts the app under Robolectric from its manifest and prints what the screen shows.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		System.out.println(Host.start().screen());
	}
}
