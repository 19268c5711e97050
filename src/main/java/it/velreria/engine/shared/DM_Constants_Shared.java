package it.velreria.engine.shared;

/**
 * Keys and enum values shared between a module and the engine. Both sides must use identical
 * strings, so changing any value breaks the exchange.
 */
public class DM_Constants_Shared {


	public static boolean debug = false;
	
	// NAMESPACE LEVEL 1
	public static final String PKG 				= "it.velreria";
	
	// DEFAULT MSG NAMESPACE LEVEL 2 (MODULE TO ENGINE)
	public static final String MODULE_REQUEST	= PKG + ".PI_REQUEST_TYPE";
	public static final String MODULE_MESSENGER = PKG + ".BUNDLE_MESSENGER";

	// RECEIVING PENDING INTENT KEYWORD
	public static final String BROADCAST_PENDING_INTENT_KEYWORD	= PKG + ".BPI_KEYWORD";
	public static final String SERVICE_PENDING_INTENT_KEYWORD 	= PKG + ".SPI_KEYWORD";
	public static final String AUTHORITY_KEYWORD				= PKG + ".AUTHORITY_KEYWORD"; 

	// DEFAULT MSG NAMESPACE LEVEL 2 (ENGINE TO MODULE)
	public static final String RESPONSE_CODE	= PKG + ".PI_CODE";
	public static final String RESPONSE_MESSAGE	= PKG + ".PI_MSG";
	public static final String RESPONSE_JSON_DATA			= PKG + ".PI_JSON_DATA";
	public static final String RESPONSE_BUNDLE_DATA			= PKG + ".PI_BUNDLE_DATA";

	// DEFAULT PARAMS RECEIVED BY MODULE
	public static final String PENDING_INTENT_BUNDLE		= PKG + ".PI_PARAMS";
	/**
	 * This is the same key as PKG, which getMessageIntent uses to carry the caller package.
	 */
	public static final String PENDING_INTENT_CALLER_PACKAGE= PKG;
	public static final String PENDING_INTENT_SERVICE_ID	= PKG + ".PI_SERVICE_ID";

	// SERVICE PARAMS RECEIVED BY DM
	public static final String PENDING_INTENT_NOTIFY_COMPLETION			= PKG + ".PI_NOTIFY_COMPLETED";
	
	// TRACK LOCATION PARAMS
	public static final String SEND_LOCATION_IMMEDIATELY			= "SEND_LOCATION_IMMEDIATELY";
	
	// DM INFO 
	public static final String EXTRA_MAGIC				= "magic";
	public static final String EXTRA_TECHNOLOGY			= "technology";
	public static final String EXTRA_GROUP_CODE			= "group_code";
	public static final String EXTRA_INSTANCE_CODE		= "instance_code";
	public static final String EXTRA_SERVICE_ID			= "service_id";	
	public static final String EXTRA_SERVICE_TITLE		= "srvice_title";
	public static final String EXTRA_DM_UNIQUE_DEVICE_ID= PKG + ".EXTRA_DM_UNIQUE_DEVICE_ID";
	public static final String	EXTRA_DM_BASE_URL		= "dm_base_url";

	/**
	 * Requests travel as ordinal(), not name(), so inserting or reordering constants changes what
	 * every existing value means to the receiver.
	 */
	public static enum MODULE_REQUEST_TYPES {
		MSG_GOTO_LOGIN,
		MSG_USER_INFO,
		MSG_EVENT_COMPLETE, /*NOTIFICO IL COMPLETAMENTO DELL'EVENTO */
		MSG_DM_INFO,		/*NOTIFICO ALL'APP LE INFORMAZIONI DI CONNESSIONE AL DM */
		MSG_TRACE_LOCATION,	
		MSG_START_SERVICE, 
		MSG_INSTANCE_LIST,
		MSG_APP_TITLE, 
		MSG_QUIT_APP,	
		SERVICE_DO_LOGIN,	
		SERVICE_DO_LOGOUT,
		SERVICE_DO_AUTO_LOGIN,
		SERVICE_DO_CHANGE_INSTANCE,
		SERVICE_DO_FBLOGIN
	};
}
