/*
 * The host's part in the app's plain `new DefaultHttpClient()`: under Robolectric the class
 * org.apache.http.conn.ssl.SSLSocketFactory comes from the Android framework (android-all), not from the
 * served httpclient, and lacks the interface httpclient's default scheme registry asks of it. The default
 * registry is built here as the platform builds it, with the framework's socket factories, as the engine's
 * own DM_ServerCalls does. Registered in robolectric.properties.
 */
package host;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * isInAndroidSdk = false because SchemeRegistryFactory comes from httpclient, not from the Android
 * SDK jars.
 */
@Implements(value = SchemeRegistryFactory.class, isInAndroidSdk = false)
public class ShadowSchemeRegistryFactory {

	/**
	 * Silences the deprecation warnings of Scheme's constructor and of getSocketFactory.
	 */
	@SuppressWarnings("deprecation")
	@Implementation
	public static SchemeRegistry createDefault() {
		SchemeRegistry registry = new SchemeRegistry();
		// Ports 80 and 443 are the ones a url without a port gets.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// SSLSocketFactory here is the framework's class, which is what the registry must hold to
		// work under Robolectric.
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return registry;
	}
}
