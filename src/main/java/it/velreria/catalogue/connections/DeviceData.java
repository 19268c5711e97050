/*
 * Keeps device and app facts in static fields filled by init, alongside the current username,
 * hashed password and token that other code reads. init tries three sources for the device id in
 * order, using each only if the previous left it null. Each lookup is wrapped on its own, so a
 * failure leaves that field unset and init carries on.
 */
package it.velreria.catalogue.connections;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import it.velreria.catalogue.R;

public class DeviceData {
	private static final String TAG = DeviceData.class.getSimpleName();
	
	public static String osVersion;
    public static String deviceId;
    public static String cache = "0";
    public static String technology;
    public static String language;
    /**
     *   identificativo del language da usare per il contenuto
     */
    public static String language_content;
    
    public static String deviceModel;
    public static String appName;
    public static String appVersion;
    
    public static String currentUsername;
    public static String currentPassword;
    
    public static String currentSSSOToken = null;
    
    public static String type = "";
    
    
    /**
     * May run more than once: a deviceId once found is kept, while model, OS version, language,
     * app name, version and technology are read again.
     */
    public static void init(Context context){
		try{
			if(deviceId == null) {
				// type is assigned before each attempt, so it names the last source tried while
				// deviceId was still null.
				type = "ANDROID ID";
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}catch(Exception e){
			Log.e(TAG, "DEVICE ID: " + e.getMessage());
		}
		
		try{
			if(deviceId == null) {
				type = "IMEI";
				// Reading the IMEI can be refused without phone permission; the exception is
				// caught and the generated id follows.
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = telephonyManager.getDeviceId();
			}
		}catch(Exception e){
			Log.e(TAG, "DEVICE ID: " + e.getMessage());
		}
		
		try {
			if(deviceId == null) {
				type = "GEN";
				// The string "35" on the left makes each + append a digit rather than add; each
				// digit is a Build field's length mod 10. For example, a BRAND of "google" adds 6
				// and a MODEL of "Pixel 5" adds 7, giving a 15-character id in all.
				deviceId = "35" +
			            Build.BOARD.length()%10+ Build.BRAND.length()%10 +
			            Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
			            Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
			            Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
			            Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
			            Build.TAGS.length()%10 + Build.TYPE.length()%10 +
			            Build.USER.length()%10; //13 digits
			}
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}
		
		try{
			deviceModel = android.os.Build.MODEL;
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		try{
			osVersion = android.os.Build.VERSION.RELEASE;
		}catch(Exception e){
			Log.e(TAG, "OS VERSION: " + e.getMessage());
		}
		
		try{
			// Only the language part is kept: "it_IT" becomes "it", while a locale with no "_" or
			// one starting with "_" is kept whole.
			String locale = context.getResources().getConfiguration().locale.toString();
			if(locale.indexOf("_")>0){
				locale = locale.substring(0, locale.indexOf("_"));
			}
			Log.e(TAG, "LOCALCE : " + locale);
			language_content = locale;
        	language = locale;
		}catch(Exception e){
			Log.e(TAG, "lang: " + e.getMessage());
		}
		
		try{
			appName = context.getResources().getString(R.string.app_name);
		}catch(Exception e){
			Log.e(TAG, "mdm name: " + e.getMessage());
		}

		
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "mdm version: " + e.getMessage());
		}
		
		try {
			// Plain concatenation, so missing model and version give "nullnull" rather than an
			// exception.
			technology = deviceModel + osVersion;
		} catch (Exception e) {
			Log.e(TAG, "tech: " + e.getMessage());
		}
		
		try {
			Log.i(TAG, "deviceId: " + deviceId);
			Log.i(TAG, "technology: " + technology);
			Log.i(TAG, "appName: " + appName);
			Log.i(TAG, "appVersion: " + appVersion);
			Log.i(TAG, "language: " + language);
			Log.i(TAG, "user: " + currentUsername);
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}
    }
    
    @Override
	public String toString() {
		// Reads only the static fields, so every instance prints the same values.
		return "deviceId: " + deviceId + "\ntechnology: " + technology + "\nappName: " + appName + "\nappVersion: " + appVersion + "\nuser: " + currentUsername + "\nlanguage: " + language;
	}
}
