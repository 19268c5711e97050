/*
 * Sends authenticated calls to the MDM server and removes what the MDM put on the device.
 * callSecuredAPI builds the endpoint from the facade's configuration, loads it with the method and
 * parameters into an APIUtilities, and hands it to APIController with the caller's callback and
 * request code. clearAppData reads the stored Wi-Fi, email and app records, removes each item from
 * the device and empties each store, then loosens the password policy, resets the password, locks
 * the screen and gives up device admin.
 */
package it.velreria.mdm.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import it.velreria.mdm.MDMFacade;
import it.velreria.mdm.api.ApplicationManager;
import it.velreria.mdm.api.WiFiConfig;
import it.velreria.mdm.core.controller.impl.ControllerPushedApp;
import it.velreria.mdm.core.controller.impl.ControllerPushedEmails;
import it.velreria.mdm.core.controller.impl.ControllerPushedWifi;
import it.velreria.mdm.core.entity.impl.PushedApp;
import it.velreria.mdm.core.entity.impl.PushedEmails;
import it.velreria.mdm.core.entity.impl.PushedWifi;
import it.velreria.mdm.proxy.APIController;
import it.velreria.mdm.proxy.APIResultCallBack;
import it.velreria.mdm.proxy.APIUtilities;
import it.velreria.mdm.samsung.SamsungController;
import it.velreria.mdm.service.MDMDeviceAdminReceiver;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class ServerUtils {

    private static final int MAX_ATTEMPTS = 2;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();
    public static String TAG = ServerUtils.class.getSimpleName();

    /**
     * The result comes back through apiResultCallBack tagged with reqCode, so one callback can
     * tell several requests apart.
     */
    public static void callSecuredAPI(Context context, String apiName, final String requestMethod,
                                      Map<String, String> urlParameters, APIResultCallBack apiResultCallBack, int reqCode) {

        String baseApiEndPoint = MDMFacade.getInstance().getConfigurationAPI().getServerBaseUrl();
        final APIUtilities helper = new APIUtilities();
        // The parts are joined with no separator, so slashes must come from the configured values;
        // base "B/", name "devices" and version "/v1" give "B/devices/v1".
        String apiEndPoint = baseApiEndPoint + apiName + MDMFacade.getInstance().getConfigurationAPI().getServerAPIVersion();
        helper.setEndPoint(apiEndPoint);
        helper.setHttpMethod(requestMethod);
        if (null != urlParameters) {
            helper.setRequestParams(urlParameters);
        }

        APIController invoker = new APIController();
        invoker.invokeAPI(helper, apiResultCallBack, reqCode, context.getApplicationContext());
    }

    /**
     *
     * rimuove wifi, account email e applicazioni installate dall'MDM, poi azzera la password
     * e rimuove l'amministratore del dispositivo
     */
    public static void clearAppData(Context context) {
        try {
            ControllerPushedWifi controllerPushedWifi = new ControllerPushedWifi();
            ControllerPushedEmails controllerPushedEmails = new ControllerPushedEmails();
            ControllerPushedApp controllerPushedApp = new ControllerPushedApp();

            List<PushedWifi> listPushWifi = controllerPushedWifi.getAll();
            List<PushedEmails> listPushedEmails = controllerPushedEmails.getAll();
            List<PushedApp> listPushedApp = controllerPushedApp.getAll();

            // Knox is used only when the SDK is both compatible and validated.
            SamsungController samsungController = new SamsungController(context);
            boolean isKnoxCompatible = false;
            if (samsungController.isSDKCompatible() && samsungController.isSDKValidated())
                isKnoxCompatible = true;

            // Each stored SSID is removed from the device before the whole Wi-Fi store is cleared.
            if (listPushWifi != null){
                WiFiConfig wiFiConfig = new WiFiConfig(context);

                for (int i = 0; i < listPushWifi.size(); i++){
                    wiFiConfig.removeWiFiConfigurationBySSID(listPushWifi.get(i).get_ssid());
                }

                controllerPushedWifi.deleteAll();

            }

            if (listPushedEmails != null){

                // Without Knox no email account is removed from the device, yet the stored records
                // are still cleared below.
                if (isKnoxCompatible) {
                    for (int i = 0; i < listPushedEmails.size(); i++) {
                        PushedEmails emailAccount = listPushedEmails.get(i);
                        // Type 0 is removed by address, server and protocol, and type 1 by
                        // address, domain and server; other types are skipped but their records
                        // are still deleted.
                        switch (emailAccount.get_type()) {
                            case 0:
                                samsungController.deleteEmailAccount(emailAccount.get_email(), emailAccount.get_serverAddress(), emailAccount.get_protocol());
                                break;
                            case 1:
                                samsungController.deleteExchangeAccount(emailAccount.get_email(), emailAccount.get_domain(), emailAccount.get_serverAddress());
                                break;
                            default:
                                break;
                        }
                    }
                }

                controllerPushedEmails.deleteAll();

            }

             if (listPushedApp != null) {

                 ApplicationManager appMgr = new ApplicationManager(context.getApplicationContext());
                 for (int i = 0; i < listPushedApp.size(); i++) {
                     PushedApp app = listPushedApp.get(i);
                     // The Knox path uninstalls without checking; the other path checks first, so
                     // packages that are not installed never reach unInstallApplication.
                     if (isKnoxCompatible)
                         samsungController.uninstallApp(app.get_package(), false);
                     else {
                         if (appMgr.isAppInstalled(app.get_package()))
                             appMgr.unInstallApplication(app.get_package());
                     }
                 }

                 controllerPushedApp.deleteAll();

             }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Device-admin teardown runs whether or not the cleanup succeeded, as long as the
            // service is available.
            DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm != null) {
                ComponentName demoDeviceAdmin = new ComponentName(context, MDMDeviceAdminReceiver.class);
                // Quality and minimum length are lowered before the reset so that the new password
                // is not held to the earlier policy; the screen is then locked.
                dpm.setPasswordQuality(demoDeviceAdmin, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                dpm.setPasswordMinimumLength(demoDeviceAdmin, 0);
                dpm.resetPassword("", 1);
                dpm.lockNow();

                dpm.setPasswordQuality(demoDeviceAdmin, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                // Removal comes last because every earlier policy call needs this component to
                // still be an active admin.
                dpm.removeActiveAdmin(demoDeviceAdmin);
            }
        }

    }

}
