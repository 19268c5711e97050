/*
 * The README's start command: `mvn test -Dtest=Start` builds the app, starts the stand-in servers,
 * starts the app under Robolectric from its manifest and prints what the screen shows. When the app
 * asks which instance to use, it picks the first one, as a user would, and prints the screen again.
 */
package host;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Host host = Host.start();
		System.out.println(host.screen());
		// The dialog and its list exist only when the app asks for an instance; otherwise the
		// screen is printed just once.
		ListView instances = host.dialog() != null ? Host.find(host.dialog().getWindow().getDecorView(), ListView.class) : null;
		if (instances != null) {
			host.click(String.valueOf(instances.getItemAtPosition(0)));
			System.out.println(host.screen());
		}
	}
}
