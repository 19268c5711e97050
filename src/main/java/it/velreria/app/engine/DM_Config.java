/*
 * Holds app-wide settings in public static fields. Some are compile-time defaults, and
 * loadProperties overwrites others from the config.properties asset. The server host, base URL,
 * ids, codes, protocol version, four switches and social ids and secrets come from the file.
 * Callers must run loadProperties first, as DM_App.onCreate does, or those fields stay null or at
 * their defaults.
 */
package it.velreria.app.engine;

import android.content.Context;

import it.velreria.app.utils.FileUtils;
import it.velreria.app.utils.LogUtils;

import java.io.InputStreamReader;
import java.util.Properties;

public class DM_Config {

    private final static String TAG = LogUtils.makeLogTag(DM_Config.class);

    private static String SERVER;
    /**
     * Null until loadProperties builds it from the server host.
     */
    public static String URL_BASE = null;
    public static String PUSH_ID = null;
    public static String GROUP_CODE = null;
    public static String INSTANCE_CODE = null;
    public static String FB_ID;
    public static String FB_SECRET;
    public static String TW_ID;
    public static String TW_SECRET;
    public static String GPLUS_ID;
    public static String GPLUS_SECRET;
    public static String PROTOCOL_VERSION;

    public static boolean SA_ENABLE = false;
    public static boolean VERTICAL_APPLICATION = false;
    public static boolean LOCK_ROTATION = false;
    /**
     * These defaults hold only until loadProperties runs: Boolean.parseBoolean(null) is false, so
     * a key missing from the file turns PUSH_ENABLED from true to false.
     */
    public static boolean PUSH_ENABLED = true;
    public static boolean CHECKUPDATE_SIDEMENU_ENABLED = true;
    public static boolean INFORMATION_SIDEMENU_ENABLED = true;
    /**
     * 1000 * 60 * 60 * 6 = 21,600,000 ms, computed in int and within its range before widening to
     * long.
     */
    public static long PERIODIC_TASK = 1000 * 60 * 60 * 6; // 6 ore
    public static long TASK_DELAY = 1000 * 60; // 1 minuto
    /**
     * In SimpleDateFormat terms the quoted part is literal text, so the time of day is always
     * written as T00:00:00.000 whatever the Date holds, followed by the Z zone offset.
     */
    public static String DM_SERVER_DATE_FORMAT = "yyyy-MM-dd'T00:00:00.000'Z";

    @SuppressWarnings("unused")
    public static String DATE_FORMAT_CURRENT_LOCATION = "dd/MM/yyyy HH:mm:ss";

    @SuppressWarnings("unused")
    public static String TIME_ELAPSED_FORMAT = "HH:mm:ss";

    /** Action to launch to request app login */
    public static String ACTION_REQUEST_SSO_LOGIN = "action_request_sso_login";


    public static String TECHNOLOGY="ANDROID";

    public static boolean CONFIRM_TO_QUIT=false;

    /** Protocol version */
    public static int DMA_API_VERSION=1;

    /** DMA suffix URL */
    public static String DMA_URL_SUFFIX="tm";

    /** DMA parameters for Agreement*/
    public static final String DMA_PARAM_AGREEMENT_URL="url";
    public static final String DMA_PARAM_AGREEMENT_TITLE="title";
    public static final String DMA_PARAM_AGREEMENT_VERSION="version";

    /**
     * LoginMenu, ProfileMenu, ShareApp and ChangeInstance exist both here and in DMA_CATEGORIES as
     * constants of different enum types, so they never compare equal across the two.
     */
    public enum DMA_LABELS{
        /** Labels */
        Home,
        LoginMenu,
        Access,
        OK,
        Success,
        Fail,
        Cancel,
        RegistrationPage,
        LostPasswordPage,
        ProfileMenu,
        Logout,
        CheckUpdate,
        Info,
        NotificationCenter,
        ShareApp,
        ChangeInstance,
        codice_istanza,
        email,
        mms,
        fb,
        tw,
        gp,
        Disagree,
        Agree
    }

    public enum DMA_ACTIONS{
        /** Actions */
        Click,
        Result,
        Shared,
        Changed,
        Aborted,
        Choice
    }

    public enum DMA_CATEGORIES{
        /** Categories */
        Menu,
        ContextMenu,
        LoginMenu,
        ProfileMenu,
        ShareApp,
        ChangeInstance,
        Agreement
    }

    @SuppressWarnings("deprecation")
    public static void loadProperties(Context context) {

        try {

            // If opening or loading the asset throws, the catch below is reached before any field
            // is assigned, so all keep their previous values.
            InputStreamReader is = FileUtils.fileFromAsset(context, "config.properties");
            Properties props = new Properties();
            props.load(is);
            SERVER = props.getProperty("server");
            URL_BASE = "https://" + SERVER + "/services-post/statement?";
            PUSH_ID = props.getProperty("push_id");
            GROUP_CODE = props.getProperty("group_code");
            INSTANCE_CODE = props.getProperty("instance_code");
            PROTOCOL_VERSION = props.getProperty("protocol_version");

            // parseBoolean is true only for the text true in any letter case; any other value or a
            // missing key gives false.
            PUSH_ENABLED = Boolean.parseBoolean(props.getProperty("push_enabled"));
            SA_ENABLE = Boolean.parseBoolean(props.getProperty("sa_enabled"));
            VERTICAL_APPLICATION = Boolean.parseBoolean(props.getProperty("vertical_application"));
            LOCK_ROTATION = Boolean.parseBoolean(props.getProperty("lock_rotation"));

            LogUtils.i(TAG, "========= LOAD PROPERTIES =========");
            LogUtils.i(TAG, "URL_BASE=" + URL_BASE);
            LogUtils.i(TAG, "PUSH_ID=" + PUSH_ID);
            LogUtils.i(TAG, "GROUP_CODE=" + GROUP_CODE);
            LogUtils.i(TAG, "INSTANCE_CODE=" + INSTANCE_CODE);
            LogUtils.i(TAG, "PROTOCOL_VERSION=" + PROTOCOL_VERSION);
            LogUtils.i(TAG, "");
            LogUtils.i(TAG, "SA_ENABLE=" + SA_ENABLE);
            LogUtils.i(TAG, "VERTICAL_APPLICATION=" + VERTICAL_APPLICATION);
            LogUtils.i(TAG, "LOCK_ROTATION=" + LOCK_ROTATION);
            LogUtils.i(TAG, "PUSH_ENABLED=" + PUSH_ENABLED);
            // Only the three ids are logged below; the secrets are read but not written to the
            // log.
            FB_ID = props.getProperty("fb_id");
            FB_SECRET = props.getProperty("fb_secret");
            TW_ID = props.getProperty("tw_id");
            TW_SECRET = props.getProperty("tw_secret");
            GPLUS_ID = props.getProperty("gplus_id");
            GPLUS_SECRET = props.getProperty("gplus_secret");
            LogUtils.i(TAG, "");
            LogUtils.i(TAG, "FB_ID=" + FB_ID);
            LogUtils.i(TAG, "TW_ID=" + TW_ID);
            LogUtils.i(TAG, "GPLUS_ID=" + GPLUS_ID);
            LogUtils.i(TAG, "====================================");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bare host from the server key, without scheme or path, or null before
     * loadProperties has assigned it.
     */
    public static String getServerBaseUrl() {
        return SERVER;
    }
}
