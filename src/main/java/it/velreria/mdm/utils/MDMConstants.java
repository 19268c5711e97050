package it.velreria.mdm.utils;

/**
 *
 * contiene i nomi degli extras, da usare con intent per startService o BroadcastReceiver
 *
 */
public class MDMConstants {

    /**
     * Extra keys for intents; sender and receiver must use these same strings, so renaming a value
     * breaks both sides.
     */
    public static final String EXTRA_URL = "mdm_extra_url";

    public static final String EXTRA_GROUP_CODE = "mdm_extra_group_code";

    public static final String EXTRA_INSTANCE_CODE = "mdm_extra_instance_code";

    public static final String EXTRA_TECHNOLOGY = "mdm_extra_technology";

    public static final String EXTRA_CLIENT_ID = "mdm_extra_clientID";

    public static final String EXTRA_FORCE_CHECKIN = "mdm_force_checkin";

    public static final String EXTRA_CHECK_CONNECTION_RETRY = "check_connection_retry";

}
