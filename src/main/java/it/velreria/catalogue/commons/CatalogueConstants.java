/*
 * Holds app-wide settings for the catalogue: folder names, date patterns, image and layout sizes,
 * dialog ids and intent keys, plus screen dimensions captured at runtime. initDisplayDimension
 * must run with an activity before getDisplayWidth or getPageWidth return real values; until then
 * the stored width is 0.
 */
package it.velreria.catalogue.commons;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

public class CatalogueConstants {
	
	//FILE GESTITI NELL'APPLICAZIONE
		public static final String FILE_DATE = "yyyyMMdd";
		public static final String NEWS_DATE = "dd MMM yyyy HH:mm";
		public static final String ARTICLES_IMAGES_FOLDER = "ArticlesImages";
		public static final String NEWS_IMAGES_FOLDER = "news";
		public static final String FOLDERS_IMAGES_FOLDER = "folders";
		public static final String SEARCH_IMAGES_FOLDER = "search";
		public static final String PHOTOGALLERY_FOLDER_NAME = "photogallery";
		public static final String USERS_FOLDER_NAME = "users";
		public static final String ROOT_FOLDER="Generale";
		
		public static final String MOVIE_FOLDER_NAME = "video";

		//BITMAP settings
	public static final Bitmap.Config COLOR_SPACE = Bitmap.Config.ARGB_8888;
	
	//MISURE IMMAGINI
	public static int IMG_WIDTH = 100;
	public static int IMG_HEIGHT = 60;
	/**
	 * No initial value, so these read 0 until some code assigns them.
	 */
	public static int currentImageWidth;
	public static int currentImageHeight;
	public static int BOOK_WIDTH = 60;
	public static int BOOK_HEIGHT = 80;
	
	public static int HOME_BOOK_WIDTH = 120;
	public static int HOME_BOOK_HEIGHT = 160;
	public static int HOME_BOOK_WIDTH_LAND = 80;
	public static int HOME_BOOK_HEIGHT_LAND = 120;
	
	public static final int IN_SAMPLE_SIZE = 3;
	
	//FEED SETTINGS
	public static final int JPG_COMPRESSION_FACTOR = 40;
	
	//DATE FORMAT FOR PUBDATE TAG (original OUT)
	public static final String PUB_DATE = "yyyy-MM-dd'T'HH:mm:ssZZZZ";
	
	public static final int COVERFLOW_WIDTH = 260;
	public static final int MINIATURE_WIDTH = 150;
	
	public static final float MIN_ZOOM = 0.9f;
	public static final float MAX_ZOOM = 3f;
	
	//DIALOG gestite
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	public static final int DIALOG_NO_NETWORK = 1234;
	public static final int DIALOG_DOWNLOADING_WAIT_OR_CANCEL = 1212;
	public static final int DIALOG_NO_NETWORK_CONFIGURE_OR_CONTINUE = 4321;
	
	public static final int DIALOG_EMPTY_EMAIL_FIELD = 4242;
	public static final int DIALOG_EMPTY_NAME_FIELD = 4243;
	public static final int DIALOG_SERVER_RESPONSE = 4244;
	public static final int DIALOG_SHARE_CHOICE = 4245;
	public static final int DIALOG_SERVER_RESULT = 4246;
	
	//VARIE
	public static final boolean HAS_BG = false;
	
	//INTENTS
	
	public static final String INTENT_KEY_DEPART_FOLDER=CatalogueConstants.class.getPackage()+".departFolder"; //'from activity' key
	public static final String INTENT_KEY_ARRIVE_FOLDER=CatalogueConstants.class.getPackage()+".arriveFolder";	//'to' activity key

	public static final String INTENT_KEY_ARTICLE_SECTION_FEED=CatalogueConstants.class.getPackage()+".articleSectionFeed";
	public static final String INTENT_KEY_ARTICLE_SECTION_CAPTION=CatalogueConstants.class.getPackage()+".articleSectionCaption";
	
	public static final long APP_REFRESH_TIME = 1800000;
	
	public static final String FACEBOOK_KEY = "YOUR_FACEBOOK_APP_ID";

	public static final String FEED_DATE_ORIGINAL_FORMAT = "EEE, dd MMM yyyy HH:mm:ss ZZZ";
	public static final String FEED_DATE_FORMAT = "EEEEEEEE, dd MMMMMMMMM yyyy HH:mm";
	
	public static final String EXTRA_FEED_ID = "feed_id";
	public static final String EXTRA_SHOW_DETAIL_LINK = "show_detail_link";
	
	//SIZES
	private static int displayWidth;
	private static int displayHeight;
	
	/**
	 * stores the device screen dimensions, using the shorter side as width
	 * @param act
	 */
	public static void initDisplayDimension(Activity act) {
		
			DisplayMetrics metrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	
			// The local names are swapped relative to the metrics fields, but the comparison below
			// makes that irrelevant: for a 1080 by 1920 screen in either orientation, displayWidth
			// becomes 1080 and displayHeight 1920.
			int w = metrics.heightPixels;
			int h = metrics.widthPixels;
	
			if (w < h) {
				displayWidth = w;
				displayHeight = h;
			} else {
				displayWidth = h;
				displayHeight = w;
			}
	}
			
	public static int getDisplayWidth(){
		return displayWidth;
	}
		
	public static int getPageWidth(){
		// The threshold of 600 is compared against the shorter side in pixels. A 480-wide display
		// gives 1000 and an 800-wide one gives 1400; a width of 0, left when initDisplayDimension
		// has not run, also gives 1000.
		return getDisplayWidth() < 600 ? SMARTPHONE_PAGE_WIDTH : TABLET_PAGE_WIDTH;   
	}

	public static final int SMARTPHONE_PAGE_WIDTH=1000;
	public static final int TABLET_PAGE_WIDTH=1400;
}
