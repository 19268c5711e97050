/*
 * Gathers string keys for stored values such as refresh timer, feed, login and run data, plus one
 * refresh interval.
 */
package it.velreria.commonlib.constants;

public class SharedConstants {
	//refresh timer key
	public static final String KEY_APP_REFRESH_TIMER = "refresh_timer_key";
	public static final String KEY_CURRENT_BOOKLISTFOLDER_URL = "booklistfolder_url_key";	
	//current feed info key
	public static final String KEY_CURRENT_FEED_URL = "current_feed_url_key";
	public static final String KEY_CURRENT_FEED_TILE = "current_feed_title_key";
	//userdata key
	public static final String KEY_USERNAME = "username_key";
	public static final String KEY_USERDATA  = "userdata_key";
	public static final String KEY_LAST_LOGGED_USERNAME = "last_logged_username_key";
	public static final String KEY_PASSWORD = "password_key";	
	public static final String KEY_IS_LOGGED_IN = "is_logged_in_key";
	public static final String KEY_FIRST_RUN = "first_run_key";
	public static final String KEY_LAST_RUN = "last_run_key";

	/**
	 * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
	 */
	public static final long REFRESH_DELTA = 5 * 60 * 1000;

}
