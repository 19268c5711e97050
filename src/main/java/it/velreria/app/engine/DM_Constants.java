/*
 * Collects compile-time string keys and int codes shared across the app, plus enums for menu item
 * kinds and UI events. Several intent keys are built as PKG plus a suffix, and the provider
 * authority feeds DM_App's DM_ProviderHelper. menuType is the one mutable field and starts at
 * MENU_DM.
 */
package it.velreria.app.engine;

public class DM_Constants {

    /**
     * Holds the same text as ASSET_RINGTONE_FOLDER below; changing one does not change the other.
     */
    public static final String RINGTONE_FODER_NAME = "notification_sounds";
    public static final String PKG = "it.velreria.pedemontana";

    /**
     * Concatenating constants yields a constant, e.g. ON_START_SEQ_COMPLETED is
     * it.velreria.pedemontana.ON_START_SEQ_COMPLETED.
     */
    public static final String DM_MESSENGER = PKG+".DM_MESSSENGER";
    public static final String ON_START_SEQ_COMPLETED = PKG+".ON_START_SEQ_COMPLETED";
    public static final String REQUEST_TYPE = PKG+".DM_REQUEST_TYPE";
    public static final String INPUT_PARAMS = PKG+".DM_PARAMS";

    /**
     * These three keep a fixed it.velreria.logincallback prefix instead of PKG, so changing PKG
     * leaves them as they are.
     */
    public static final String REQUEST_LOGIN_CALLBACK ="it.velreria.logincallback.REQUEST";
    public static final String PACKAGE_LOGIN_CALLBACK_PENDING_INTENT ="it.velreria.logincallback.PACKAGE";
    public static final String KEYWORD_LOGIN_CALLBACK_PENDING_INTENT ="it.velreria.logincallback.pendingintent.KEYWORD";

    /**
     * Passed by DM_App.onCreate to DM_ProviderHelper.
     */
    public static final String AUTHORITY = "it.velreria.app.engine.provider.kv";

    /**
     * Same text as the config.properties key that DM_Config reads into DM_Config.INSTANCE_CODE,
     * which is a different field holding the loaded value.
     */
    public static final String INSTANCE_CODE = "instance_code";

    public static final String APP_NAME_KEY = "APP_NAME_KEY";

    public static final String MODAL_SERVICE_ID = "MODAL_SERVICE_ID";

    /** EMBEDDED USER'S INFORMATION **/
    public static final String USERINFO_ATTRIBUTES = "userinfo_attributes";
    public static final String UNIQUE_ID = "unique_id";

    /** Parametri specifici WebView **/
    public static final String SSO_USERNAME = "sso_username";
    public static final String SSO_TOKEN = "sso_token";

    /**
     * Embedded keys keep their exact spelling, hyphens and case, e.g. Login-SSO and DM-Share,
     * unlike the snake_case parameter keys.
     */
    public static final String EMBEDDED_SSO_KEY="Login-SSO";
    public static final String EMBEDDED_REGISTRATIONCODE_KEY ="Re-Registration";

    public static final String EMBEDDED_SETTINGS_KEY="Options";
    public static final String EMBEDDED_SHARE_KEY="DM-Share";
    public static final String EMBEDDED_SWITCH_INSTANCE="ChangeInstance";
    public static final String EMBEDDED_NOTIFICATIONCENTER_KEY="NotificationCenter";

    public static final String EMBEDDED_MDMENROLLMENT_KEY="MDM-Enrollment";

    /** chiave relativa al tipo di visualizzazione del menu */
    @SuppressWarnings("UnusedAssignment")
    public static int menuType=DM_Constants.MENU_DM;

    /**
     * The three menu layout codes are 0, 1 and 2. menuType above starts at MENU_DM, that is 0,
     * because a qualified forward use of a compile-time constant takes its value.
     */
    public static final int MENU_DM=0;
    public static final int MENU_LIST=1;
    public static final int MENU_GRID=2;

    /**
     * Declaration order sets each constant's ordinal(), so inserting or moving a constant changes
     * the ordinals of those after it.
     */
    public enum ItemType{
        /**
         * User can open the url in a browser.
         */
        BROWSER,

        /** User can open the url in a prompt webview
         */
        WEBVIEW,

        /** User can open the url in a prompt, offline-powered, webview
         */
        OFFLINE_WEBVIEW,

        /** User can open firtly browser, than webview, if a default module doesn't exist
         */
        MODULE,

        /** User can open a third-party app, previously installed.
         */
        THIRDPARTY_MODULE,

        /** User click a menu item to obain hierarchy of submenu
         */
        MENU_VOICE,

        /** User can open an embedded app
         */
        EMBEDDED,

        LAUNCHER_MODULE,

        /** Item type not supported
         */
        UNKNOWN
    }

    /**
     * A flat set of event kinds with no fields or methods; as with ItemType, declaration order
     * fixes the ordinal values.
     */
    public enum UI_EVENTS{

        START_PROGRESS,
        STOP_PROGRESS,
        FOREGROUND_UPDATE,
        BACKGROUND_UPDATE,
        NOTIFICATION_BADGE_UPDATE,
        RENEWAL_DIALOG,
        GET_RENEWALS,
        TIMEOUT_LOGIN,
        UPDATE_SIDE_MENU,
        APP_UPDATE,
        CHANGE_CONTENT,
        DATA_UPDATE,
        LOGGED_IN,
        LOGGED_OUT,
        PROFILE_TIMEOUT,
        LOGIN_ERROR,
        LOGOUT_ERROR,
        APP_READY,
        ON_START_RESUME,
        ON_START_DISPLAY_MAIN,
        APP_QUIT,
        REGISTRATION_CODE_REQUIRED,
        SET_REGISTRATION_CODE,
        REGISTRATION_CODE_ACCEPTED,
        CHANGE_INSTANCE,
        GET_INSTANCE_LIST,
        MDM_RETIRE
    }

    /** Module parameters **/
    public static final String MODULE_URL = "module_url";

    public static final String MODULE_WEBVIEW_SEND_METHOD = "http_method";
    public static final String MODULE_WEBVIEW_ACCESS_TOKEN = "access_token";
    public static final String MODULE_WEBVIEW_SSO_VALUES="custom_sso_attribute";
    /**
     * Same text, url, as DM_Config.DMA_PARAM_AGREEMENT_URL, though the two are declared
     * separately.
     */
    public static final String MODULE_PARAM_WEBVIEW_URL = "url";
    public static final String MODULE_PARAM_WEBVIEW_NAV_TOOLBAR = "navigation_toolbar";
    public static final String MODULE_PARAM_WEBVIEW_NO_CACHE = "disable_cache";
    public static final String MODULE_PARAM_WEBVIEW_EXTERNAL = "system_browser";
    public static final String MODULE_PARAM_WEBVIEW_SEND_PARAMTERS = "form_mode";

    public static final String MODULE_PARAM_PACKAGE_NAME = "package_name";
    public static final String MODULE_PARAM_CLASS_NAME = "class_name";
    public static final String MODULE_PARAM_ACTION = "action";
    public static final String MODULE_PARAM_LAUNCHER_APP_DOWNLOAD_URL = "app_download_url";
    public static final String MODULE_PARAM_LAUNCHER_APP_DOWNLOAD_TYPE  = "app_download_type";

    public static final String MODULE_PARAM_CATEGORY = "category";
    public static final String MODULE_PARAM_TYPE = "type";
    public static final String MODULE_PARAM_BANNER_URL = "banner_url";

    public static final String ASSET_RINGTONE_FOLDER = "notification_sounds";

    /** Mbs file suffix **/
    public static final String MBS_SUFFIX ="catalog.mbs.xml";

}
