/*
 * Static helpers for the app: a Jackson mapper built once and shared, screen size, density and
 * orientation, build and locale facts, package versions, a dotted-version parser, download
 * file-name cleanup, drawable-to-bitmap conversion, SIM details, and removal of downloaded .apk
 * files through the download manager. The mapper is the only mutable state; every other method
 * reads the system afresh on each call.
 */
package it.velreria.app.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.velreria.engine.shared.model.BasicNameValuePairMixIn;

import java.io.File;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class DM_Utils {

	private static final String TAG = LogUtils.makeLogTag(DM_Utils.class);

	/**
	 * Built on first use by getJacksonMapper and then handed to every caller; that method is
	 * synchronized, so two threads can't each build one.
	 */
	private static ObjectMapper mapper;

	/**
	 * Screen size in pixels, as "WIDTHxHEIGHT" for the current orientation.
	 */
	public static class RealSize {
		private int width;
		private int height;

		public RealSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		@Override
		public String toString() {
			return toString(false);
		}

		/**
		 * @param rotated the size in the other orientation (HEIGHTxWIDTH)
		 */
		public String toString(boolean rotated) {
			// Example: width 1080 and height 1920 give "1080x1920", or "1920x1080" when rotated.
			return rotated ? height + "x" + width : width + "x" + height;
		}
	}

	/**
	 * The engine's mapper: fields only (as DM_Module's), unknown properties ignored.
	 */
	public static synchronized ObjectMapper getJacksonMapper() {
		if (mapper == null) {
			mapper = new ObjectMapper();
			// All accessors are hidden first and fields re-enabled after, so the mapper uses
			// fields of any visibility and ignores getters and setters; swapping the two calls
			// would hide the fields as well.
			mapper.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
			mapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			// The mix-in lends BasicNameValuePair the annotations of BasicNameValuePairMixIn,
			// which the library class can't carry itself.
			mapper.addMixInAnnotations(BasicNameValuePair.class, BasicNameValuePairMixIn.class);
		}
		return mapper;
	}

	public static RealSize getRealSize(Context context) {
		Point size = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// getRealSize gives the whole display, system bars included, in the current orientation,
		// so width and height swap when the device turns.
		wm.getDefaultDisplay().getRealSize(size);
		return new RealSize(size.x, size.y);
	}

	public static Float getScaledDensity(Context context) {
		return context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isRooted() {
		// True if the build tags contain the marker or if any of the four listed paths exists; the
		// null check covers builds with no tags.
		if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
			return true;
		String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su" };
		for (String path : paths) {
			if (new File(path).exists())
				return true;
		}
		return false;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Null when the package manager doesn't know this package, so callers must handle a
			// missing version.
			return null;
		}
	}

	/**
	 * Version of this DM client (dm-mainVersion): the app's version name.
	 */
	public static String getDmVersion(Context context) {
		return getAppVersion(context);
	}

	public static String getUserAgent(Context context) {
		return "DM/ANDROID " + Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + " " + Build.MODEL + ")";
	}

	public static PackageInfo getModuleIinfo(PackageManager pm, String packageName) {
		try {
			return pm.getPackageInfo(packageName, 0);
		} catch (Exception e) {
			// Any failure, including a package that isn't installed, yields null.
			return null;
		}
	}

	/**
	 * "1.2.3" -> 1.23: the first dot is the decimal point, the others are dropped; 0 if not a number.
	 */
	public static double parseVersion(String version) {
		try {
			String v = version.trim();
			int dot = v.indexOf('.');
			if (dot >= 0)
				v = v.substring(0, dot + 1) + v.substring(dot + 1).replace(".", "");
			return Double.parseDouble(v);
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean empty(String s) {
		// Null, empty and whitespace-only strings all count as empty.
		return s == null || s.trim().length() == 0;
	}

	public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();

		// Drawables with no intrinsic size report -1; the floor of 1 keeps createBitmap from
		// getting a zero or negative size.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, or the drawable keeps its previous bounds, empty for a
		// fresh one, and may leave the bitmap blank.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static String getSimOperator(Context context) {
		return getTelephony(context).getSimOperator();
	}

	public static String getSimCountryISO(Context context) {
		return getTelephony(context).getSimCountryIso();
	}

	public static String getSimOperatorName(Context context) {
		return getTelephony(context).getSimOperatorName();
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * A download file name without query string and without characters a file name cannot hold.
	 */
	public static String checkFilenameDownload(String filename) {
		// Example: "my file.apk?v=3" is cut at '?' to "my file.apk", then the space becomes '_',
		// giving "my_file.apk". A null name throws.
		int query = filename.indexOf('?');
		if (query >= 0)
			filename = filename.substring(0, query);
		return filename.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/**
	 * Removes the application packages (.apk) downloaded by DM_DownloadActivity: the download manager
	 * lists only this app's downloads, and removing one deletes its file.
	 */
	public static void removeFiles(Context context) {
		DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = mgr.query(new DownloadManager.Query());
		if (c == null)
			return;
		while (c.moveToNext()) {
			// The local URI is null for downloads with no file yet, so those rows are skipped.
			String file = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			// Lower-casing with a fixed locale also matches ".APK" and keeps the test independent
			// of the device language.
			if (file != null && file.toLowerCase(Locale.US).endsWith(".apk")) {
				LogUtils.d(TAG, "remove " + file);
				mgr.remove(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
			}
		}
		c.close();
	}
}
