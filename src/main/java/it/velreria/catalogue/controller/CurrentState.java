package it.velreria.catalogue.controller;

import android.app.Activity;

import it.velreria.catalogue.model.Book;
import it.velreria.catalogue.model.BookPageModel;
import it.velreria.catalogue.rssreader.RSSFeed;
import it.velreria.catalogue.rssreader.RSSItem;
import it.velreria.commonlib.beans.UserInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Every field is static, so this state is shared by all activities and lasts as long as the
 * process. Nothing here resets it.
 */
public class CurrentState {
	/**
	 * this class should keep information about the current state.
	 * it could be considered as a "snapshot" of the whole app.
	 */
	public static String currentUrl;
	public static String currentBookTitle;
	public static int currentBookId = 0;

	public static RSSFeed currentFeed;
	public static ArrayList<BookPageModel> currentBookPagesList;
	public static int currentPageIndex;
	public static int currentComplementarPageIndex; //used by twopage viewer to remember the position of the next (or previous) page 
	public static int currentMiniatureIndex;
	public static int progressStatus;
	public static List<Book> showcasesList;
	public static boolean isNewsPaperMode = false;
	public static boolean isLandscape = false;
	public static Activity currentActivity;
	public static LinkedList<RSSItem> sectionArticlesRssItems;
	public static Object currentUpdate;
	public static String currentProducer;
	public static UserInfo currentUser;
	
	/**
	 * Throws NullPointerException if currentBookPagesList has not been assigned yet.
	 */
	public static int getBookSize() {
		return currentBookPagesList.size();
	}

}
