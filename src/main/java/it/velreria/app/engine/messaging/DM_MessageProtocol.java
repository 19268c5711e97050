/*
 * Holds the shared constants of the messaging protocol. These cover intent action and category
 * strings, intent extra keys, integer message ids used as Message.what, Bundle keys, result
 * strings and acknowledgement labels. DM_CallbackMessage writes BUNDLE_MSG_RESULT and
 * BUNDLE_MSG_MESSAGE and produces the CLIENT_RESULT values. DM_MessagesHandler switches on a
 * subset of the MSG ids and reads the result key for one of them. All fields are static final, so
 * senders and receivers agree only when both refer to these same constants.
 */
package it.velreria.app.engine.messaging;

public class DM_MessageProtocol
{
	

	
	/**
	 * The action and category strings are matched exactly, so a component that filters on or sends
	 * the old text stops matching if one of them changes.
	 */
	public static final String PUSH_MESSAGE_ACTION    				= "it.velreria.wip.action.PUSH_MSG_RECEIVED";
	public static final String PUSH_REGISTRATION_ACTION 			= "it.velreria.wip.action.PUSH_REG_RECEIVED";
	public static final String SERVICE_STANDARD_INTENT_ACTION_BIND		= "it.velreria.wip.action.BIND";
	public static final String SERVICE_STANDARD_INTENT_CATEGORY_BINDER	= "it.velreria.wip.category.BINDER";
	// KEY FOR Intent params
	public static final String KEY_MESSENGER        = "messenger";
	/**
	 * Plain string keys for intent extras; a receiver finds a value only under the exact key the
	 * sender used.
	 */
	public static final String KEY_CLIENT_ID        = "clientId";
	public static final String KEY_UUID             = "uuid";
	public static final String KEY_PACKAGE          = "packagename";
	public static final String KEY_SERVICE_ID 		= "serviceId";
	public static final String KEY_IS_MAIN_APP 		= "isMainApp";
	
	
	// INTERNAL MESSAGES
	public static final int MSG_INTERNAL_OP        		  	 =   0;
	/**
	 * Every id in this class is distinct across all the groups, so a single switch on Message.what
	 * can tell them apart. The groups share one id space, drawn from 0 to 16 and 160 to 184, and
	 * are not listed in numeric order.
	 */
	public static final int MSG_ACTIVATION_CODE        	  	 =  11; 
	public static final int MSG_GET_MARKETS        			 =   8;
	public static final int MSG_GET_RENEWAL_PACKAGES    	 =   2;
	public static final int MSG_GET_STATUS                 	 =   4;
	public static final int MSG_STATUS_UPDATE                =   3;
	public static final int MSG_LOGIN        		  		 =  12;
	/**
	 * Of this group, DM_MessagesHandler dispatches MSG_ACTIVATION_CODE, MSG_GET_RENEWAL_PACKAGES,
	 * MSG_GET_STATUS, MSG_STATUS_UPDATE, MSG_LOGIN, MSG_CHECK_REGISTRATION, MSG_INSTANCE_CHOOSEN,
	 * MSG_LOGOUT, MSG_REQUEST_UNIQUE_ID and MSG_PUSH_MESSAGE_RECEIVED. The others reach its
	 * default branch and are logged as ignored.
	 */
	public static final int MSG_CHECK_REGISTRATION  	 	 = 160;
	/**
	 * For this id, DM_MessagesHandler rewrites an "error" result to
	 * CLIENT_RESULT_NO_INSTANCE_CHOOSEN before the listener sees it.
	 */
	public static final int MSG_INSTANCE_CHOOSEN         	 = 164;
	public static final int MSG_LOGOUT        		  		 =  13;
	public static final int MSG_REQUEST_UNIQUE_ID          =  14;
	public static final int MSG_PUSH_TOKEN                   =   9;
	public static final int MSG_PUSH_MESSAGE_RECEIVED        =  10;
	public static final int MSG_ADV_CONF        		     =  15;
	public static final int MSG_GET_MENU        		     = 179;
	public static final int MSG_REGISTER_USERNAME     	     = 168;
	public static final int MSG_DEREGISTER_USERNAME     	 = 169;
	public static final int MSG_UPDATE_LOCATION     	     = 178;
	public static final int MSG_RESET_LOCATION     	         = 177;
	
	
	
	//MYDM RELATED
	public static final int MSG_MYDM_REGISTRATION 			= 167;
	
	
	//SSO 
	public static final int MSG_MDM_ENROLL                =  16;
	/**
	 * DM_MessagesHandler dispatches MSG_CHECK_UPDATE to onCheckUpdateReceived, but it has no case
	 * for MSG_MDM_ENROLL.
	 */
	public static final int MSG_CHECK_UPDATE              = 161;
	
	
	// GENERIC WIP MESSAGES
	public static final int MSG_PURCHASE_NOTIFY        		 =   6;
	/**
	 * From this group, DM_MessagesHandler dispatches only MSG_INSTANCE_TO_CHOOSE,
	 * MSG_CHANGE_INSTANCE and MSG_SET_REGISTRATION_CODE.
	 */
	public static final int MSG_SEND_FEEDBACK_DATA        	 =   5;
	public static final int MSG_MARKET_SERVICE_UPDATE        =   7;
	public static final int MSG_ZONE_LIST             	     = 162;  
	public static final int MSG_ZONE_CHANGE             	 = 163;
	public static final int MSG_GET_IMAGES             	     = 181;
	public static final int MSG_GET_THEME             	     = 180;
	public static final int MSG_INSTANCE_TO_CHOOSE           = 165;
	public static final int MSG_CHANGE_INSTANCE              = 182;
	public static final int MSG_MDM_RETIRE                   = 184;
	public static final int MSG_SET_REGISTRATION_CODE        = 183;
	
	//SESSION LOG
	
	public static final int MSG_SESSION_START        = 170;
	/**
	 * DM_MessagesHandler dispatches none of the session ids from 170 to 176.
	 */
	public static final int MSG_SESSION_STOP         = 171;
	public static final int MSG_SESSION_UPDATE       = 172;
	
	public static final int MSG_SESSION_LOG_EVENT    = 173;
	public static final int MSG_SESSION_LOG_EVENT_CUSTOM    = 174;
	
	public static final int MSG_SESSION_LOG_DEBUG    = 175;
	public static final int MSG_SESSION_LOG_ERROR    = 176;
	
	
	
	/**
	 * Bundle Constant
	 */
	// Request
	public static final String BUNDLE_MSG_MESSAGE              = "msg_message";
	/**
	 * Every DM_CallbackMessage send path writes both this key and BUNDLE_MSG_MESSAGE, and
	 * DM_MessagesHandler reads this one for MSG_INSTANCE_CHOOSEN.
	 */
	public static final String BUNDLE_MSG_RESULT               = "msg_result";
	public static final String BUNDLE_MSG_SIM                  = "msg_sim";
	
	public static final String BUNDLE_MSG_TECHNOLOGY           = "msg_technology";
	public static final String BUNDLE_MSG_DEVICE_MODEL         = "msg_device_model";
	public static final String BUNDLE_MSG_PUSH_BADGE           = "msg_push_badge";
	public static final String BUNDLE_MSG_PUSH_ALERT           = "msg_push_alert";
	public static final String BUNDLE_MSG_PUSH_SOUND           = "msg_push_sound";
	public static final String BUNDLE_MSG_PUSH_STATEMENT       = "msg_push_statement";
	public static final String BUNDLE_MSG_PUSH_ID              = "msg_push_id";
	public static final String BUNDLE_MSG_CLIENT_ID            = "msg_client_id";
	public static final String BUNDLE_MSG_SCREEN_RESOLUTION    = "msf_screen_resolution";
	public static final String BUNDLE_MSG_SERVICE_ID           = "msg_service_id";
	public static final String BUNDLE_MSG_SERVICE_CREDITS      = "msg_service_credits";
	public static final String BUNDLE_MSG_SERVICE_CREDIT_USED  = "msg_service_credit_used";
	public static final String BUNDLE_MSG_STATUS               = "msg_status";
	
	//MDM specif
	public static final String BUNDLE_MSG_REGISTRATION_CODE    = "msg_registration_code";
	
	
	
	/**
	 * All bundle keys in this class have distinct string values and share one Bundle namespace
	 * with the result keys. A customBundle that DM_CallbackMessage merges in can therefore
	 * overwrite any of them.
	 */
	public static final String BUNDLE_MSG_STAGE                = "msg_stage";
	public static final String BUNDLE_MSG_GROUP_CODE           = "msg_group_code";
	public static final String BUNDLE_MSG_INSTANCE_CODE        = "msg_instance_code";
	public static final String BUNDLE_MSG_ZONE_CODE            = "msg_zone_code";
	public static final String BUNDLE_MSG_LANGUAGE             = "msg_language";
	public static final String BUNDLE_MSG_THEME                = "msg_theme";
	public static final String BUNDLE_MSG_IMAGES               = "msg_images";
	public static final String BUNDLE_MSG_IMAGE_IDS            = "msg_image_ids";
	public static final String BUNDLE_MSG_ZONE_LIST            = "msg_zone_list"; 
	public static final String BUNDLE_MSG_NEW_DM_VERSION       = "msg_new_dm_version";
	public static final String BUNDLE_MSG_NEW_DM_URL           = "msg_new_dm_url";
	public static final String BUNDLE_MSG_NEW_DM_IS_MANDATORY  = "msg_new_dm_is_mandatory";
	public static final String BUNDLE_MSG_NEW_THEMES           = "msg_new_theme";
	public static final String BUNDLE_MSG_NEW_MENU             = "msg_new_menu";
	public static final String BUNDLE_MSG_RENEWAL_OPTIONS      = "msg_renewal_options";
	public static final String BUNDLE_MSG_TOKEN                = "msg_token";  
	public static final String BUNDLE_MSG_MENU                 = "msg_menu";  
	public static final String BUNDLE_MSG_UUID                 = "msg_uuid";
	public static final String BUNDLE_MSG_THEME_ID             = "msg_theme_id"; 
	public static final String BUNDLE_MSG_DM_VERSION           = "msg_dm_version";
	public static final String BUNDLE_MSG_INSTANCE_LIST        = "msg_instance_list";
	public static final String BUNDLE_PROFILE_CHANGED          = "msg_profile_changed";
	public static final String BUNDLE_SHOW_RESULT              = "msg_show_result";
	public static final String BUNDLE_MSG_XML_FEEDBACK         = "msg_xml_feedback";
	public static final String BUNDLE_MSG_CHANGE_ZONE          = "msg_change_zone";
	public static final String BUNDLE_MSG_REGISTRATION_ID      = "msg_registration_id";
	public static final String BUNDLE_FORCE_UPDATE      	   = "msg_force_update";
	
	public static final String BUNDLE_VERTICAL_APP      	   = "msg_vertical_app";
	
	
	
	
	// Result
	public static final String CLIENT_RESULT_OK                   = "ok";
	/**
	 * This value is also the fallback that mapResultHeader returns for a null, empty or unknown
	 * header. DM_MessagesHandler compares against it ignoring case.
	 */
	public static final String CLIENT_RESULT_ERROR                = "error";
	public static final String CLIENT_RESULT_MAINTENANCE          = "maintenance";
	public static final String CLIENT_RESULT_FORBIDDEN            = "forbidden";
	public static final String CLIENT_RESULT_TIMEOUT              = "timeout";
	/**
	 * mapResultHeader can yield each result constant except FORBIDDEN, TIMEOUT, NO_CONNECTION and
	 * KILL_APP; sendNoNetworkMessage writes NO_CONNECTION. mapResultHeader matches header literals
	 * rather than these constants, so changing a value here changes what receivers see but not
	 * what is matched.
	 */
	public static final String CLIENT_RESULT_NO_CONNECTION        = "noConnection";
	public static final String CLIENT_RESULT_BAD_CODE             = "badCode";
	public static final String CLIENT_RESULT_BAD_DEVICE           = "badDevice";
	public static final String CLIENT_RESULT_REQUIRED_CODE        = "requiredCode";
	public static final String CLIENT_RESULT_REGISTER 		      = "registrationCheck";
	public static final String CLIENT_RESULT_NO_INSTANCE_CHOOSEN  = "noInstance";
	public static final String CLIENT_RESULT_UPDATE               = "update";
	public static final String CLIENT_RESULT_NO_UPDATE            = "noUpdate";
	public static final String CLIENT_RESULT_DO_LOGOUT            = "doLogout";
	public static final String CLIENT_RESULT_COMPLETE_USER_REGISTRATION            = "completeUserRegistration";
	public static final String CLIENT_RESULT_KILL_APP             = "killApp";
	
	
	// Feedback Context String
	public static final String ACK_SERVICE_RECEPTION   = "ack-service";
	public static final String ACK_SERVICE_EXECUTION   = "exec-service";
	public static final String ACK_ENGINE_RECEPTION    = "ack-engine";
	public static final String ACK_ENGINE_EXECUTION    = "exec-engine";
	
	//constant for Data in DMDataRequest/Response
	public static final String DMDATA_KEY_UNIQUE_ID  = "field_uniqueId";
	public static final String DMDATA_KEY_USER_INFO  = "field_userInfo";
	public static final String DMDATA_KEY_SSO_TOKEN  = "field_accessToken";

	
	

}
