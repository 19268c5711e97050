/*
 * Plays the system's part for a ResultReceiver: Robolectric's own shadow calls onReceiveResult on the
 * thread that sends, while Android posts it to the receiver's Handler (the main thread for a screen's
 * receiver). This shadow implements nothing, so the platform's ResultReceiver.send runs as on a phone.
 * Registered for every test in src/test/resources/robolectric.properties.
 */
package host;

import android.os.ResultReceiver;

import org.robolectric.annotation.Implements;

@Implements(ResultReceiver.class)
public class ResultReceiverShadow {
}
