/*
 * Builds log tags by putting "@" in front of a string or a class's simple name and cutting long
 * input to fit a 225-character limit, and builds stripes of a repeated string. Everything is
 * static, and the private constructor keeps the class from being instantiated.
 */
package it.velreria.app.utils;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
public class LogUtils {
    private static final String LOG_PREFIX = "@";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    private static final int MAX_LOG_TAG_LENGTH = 225;

    /**
     * Input longer than 224 characters is cut to its first 223 and prefixed, so a 300-character
     * name gives a 224-character tag, while a 224-character name is kept whole and gives 225. A
     * null string throws on length().
     */
    public static String makeLogTag(final String str) {
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    public static String makeLogTag(final Class clazz) {
		return makeLogTag(clazz.getSimpleName());

    }

    public static void d(final String TAG, final String message) {
	}
	public static void d(final String TAG, final String message, final Throwable cause) {
	}
	public static void v(final String TAG, final String message) {
	}
	public static void v(final String TAG, final String message, final Throwable cause) {
	}
	public static void i(final String TAG, final String message) {
	}
	public static void i(final String TAG, final String message, final Throwable cause) {
	}
	public static void w(final String TAG, final String message) {
	}
	public static void w(final String TAG, final String message, final Throwable cause) {
	}
	public static void e(final String TAG, final String message) {
	}
	public static void e(final String TAG, final String message, final Throwable cause) {
	}
	public static void wtf(final String TAG, final String message) {
	}
	
	
	
	public static void printTitle(final String TAG, final String title) {
	}
	public static void printTitle(final String TAG, final String title, final String type) {
	}
	
	/**
	 * Appends type length times, so ("-", 3) yields "---"; a length of zero or less yields an
	 * empty string.
	 */
	static String generateStripe(String type, int length) {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<length; i++) {
			sb.append(type);
		}
		return new String(sb);
	}
	
	private LogUtils() {
    	
    }
    
    

}
