/*
 * Static wrappers over Utils for network checks and stream reading, plus an MD5 hex helper.
 */
package it.velreria.catalogue.connections;

import android.app.Activity;

import it.velreria.catalogue.commons.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ConnectionUtilities {

	public static boolean isThereNetwork(Activity activity) {
		return Utils.isNetworkAvailable(activity, null);
	}

	public static String streamToString(InputStream is) throws IOException {
		return Utils.convertStreamToString(is);
	}

	/**
	 * @return the MD5 digest of value, 32 lower-case hex digits
	 */
	public static String md5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			// BigInteger with signum 1 reads the digest as positive and drops leading zero bytes,
			// and %032x pads them back, so a digest starting 0x0f still begins "0f".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so neither failure is expected.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
