/*
 * Shared connection settings: timeouts in milliseconds, defaults, and the operation names
 * CallHelper uses both as map keys and as dispatch values. The default producer id and server URL
 * are read from string resources through MainApplication.getAppContext() once, when the class is
 * first loaded.
 */
package it.velreria.catalogue.connections;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.R;

public class ConnectionConstants {
	
	public static final boolean MULTIPLE_CLIENT_MODE = false;
	
	// TIMEOUT
	public static final int TIMEOUT_CONNECTION = 15*1000;
	/**
	 * Socket timeout of 20 × 1000 = 20000 ms.
	 */
	public static final int TIMEOUT_SOCKET = 20*1000;
	
	/**
	 * Used by CallHelper whenever CurrentState.currentProducer is null.
	 */
	public static final String DEFAULT_PRODUCER_ID = MainApplication.getAppContext().getResources().getString(R.string.producer_id);
	public static final String DEFAULT_USERNAME = null;
	public static final String DEFAULT_PASSWORD = null;
	
	//API NAMES
	public static String OPERATION_CHECK_CREDENTIALS = "checkCredentials";
	/**
	 * These names are compared with equals in CallHelper and each keys its own map entry, so every
	 * name must stay distinct.
	 */
	public static String OPERATION_GET_BOOK_LIST = "getBooklist";
	public static String OPERATION_GET_BOOK_PAGES = "getBookPages";
	public static String OPERATION_SEND_BOOK_PAGES = "sendBookPages";
	public static String OPERATION_GET_FEED_LIST = "getFeedlist";
	public static String OPERATION_SEARCH = "search";
	public static String OPERATION_SALES_ACTIVATION = "activation";
	
	
	public static final String DEFAULT_URL_BASE = MainApplication.getAppContext().getResources().getString(R.string.catalogue_server_url);
	
}
