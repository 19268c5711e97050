/*
 * Stream and text helpers: read an asset as UTF-8, drain a stream into a UTF-8 string, and format
 * a byte count with binary or SI prefixes.
 */
package it.velreria.app.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class FileUtils {

	public static InputStreamReader fileFromAsset(Context context, String fileName) throws IOException {
		return new InputStreamReader(context.getAssets().open(fileName), "UTF-8");
	}

	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		try {
			while ((read = is.read(buffer)) != -1)
				out.write(buffer, 0, read);
		} finally {
			is.close();
		}
		// Decoding once at the end, not per buffer, keeps a multi-byte UTF-8 character intact when
		// it is split across two reads.
		return out.toString("UTF-8");
	}

	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
			return bytes + " B";
		// exp picks the prefix: 1536 bytes with si false gives exp 1, prefix "Ki" and "1.5 KiB".
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
}
