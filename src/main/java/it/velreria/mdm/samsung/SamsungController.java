package it.velreria.mdm.samsung;

import android.app.enterprise.Account;
import android.app.enterprise.AppInfo;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.BluetoothPolicy;
import android.app.enterprise.BrowserPolicy;
import android.app.enterprise.EmailAccountPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.ExchangeAccountPolicy;
import android.app.enterprise.PhoneRestrictionPolicy;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.RoamingPolicy;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.sec.enterprise.knox.EnterpriseKnoxManager;

import it.velreria.mdm.MDMFacade;

import java.util.List;

/**
 * Wraps the Samsung enterprise SDK policies behind one controller. Almost every method builds a
 * new EnterpriseDeviceManager from _context and forwards to one policy call, so nothing is cached
 * between calls. The license validation state lives in MDMFacade shared preferences, keyed by app
 * versionCode.
 */
public class SamsungController {
	/**
	 * Samsung ELM SDK license key
	 */
	private static final String SDK_KEY = "YOUR_SAMSUNG_ELM_LICENSE_KEY";

	/**
	 * TAG logcat
	 */
	public static final String TAG = SamsungController.class.getSimpleName();

	/**
	 * Shared
	 */
	private static final String SHARED_KEY_SAMSUNG_VALIDATED_FLAG = "SamsungSDKActivated";
	private static final String SHARED_KEY_SAMSUNG_VALIDATED_SDK = "SamsungSDKActivatedAppVersion";
	private int _versionApp = 0;
	/**
	 * Context
	 */
	private Context _context;
	/**
	 * SDK samsung is valid
	 */
	private boolean _isSamsungSDKCompatible = false;

	/**
	 * Cotstuctor
	 * 
	 * @param context
	 */
	public SamsungController(Context context) {
		_context = context;
		// checkCompatible reads _context, so _context must be assigned first.
		_isSamsungSDKCompatible = checkCompatible();
		try {
			// This versionCode is the key that ties the stored validation to one app build. If the
			// package lookup fails, it stays 0.
			_versionApp = _context.getApplicationContext().getPackageManager().getPackageInfo(_context.getApplicationContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// isSDKValidated, setSDKActivated and validateSDKIfNotValid all go through
		// MDMFacade.getInstance(), so the facade is created here if no one has done it yet.
		if (MDMFacade.getInstance() == null) {
			MDMFacade.init(null, context);
		}

	}

	/**
	 * Check if is Samsung Compatible. OS version >= 4.2.?
	 * 
	 * @return
	 */
	protected boolean checkCompatible() {
		boolean result;
		// API 17 is the lowest level on which the Samsung SDK is probed at all. Below it, the SDK
		// is reported as unusable without touching its classes.
		if (Build.VERSION.SDK_INT >= 17) {// 17 - 4.2.x
			result = true;
		} else
			result = false;

		if (result) {
			/**
			 * Check for instantiation Samsung SDK
			 */
			try {
				// getInstance is called only as a probe and its result is discarded. On devices
				// without the SDK, the failure can be an Error such as a missing class. An Error
				// is not a RuntimeException, which is why the Throwable branch also sets the
				// result to false.
				EnterpriseLicenseManager.getInstance(_context);
				result = true;
			} catch (RuntimeException e) {
				Log.d(TAG, "Device is not samsung.. Samsung SDK disabled..");
				result = false;
			} catch (Throwable e) {
				Log.d(TAG, "Device is not samsung.. Samsung SDK disabled..");
				result = false;
			}
		} else {
			Log.d(TAG, "Check Compatible : Device OS not compatible , OS version < 17");
		}
		return result;
	}

	/**
	 * Return true if Samsung SDK is valid
	 * 
	 * @return
	 */
	public boolean isSDKCompatible() {
		// This value is set once in the constructor and can only change afterwards to true,
		// through a successful license response.
		return _isSamsungSDKCompatible;
	}

	/**
	 * Check and process ELM LICENSE
	 * 
	 * @param context
	 * @param elm
	 */
	private void processELMStatusLicense(Context context, String elm) {
		Log.d(TAG, "Processing ELM Status License..");

		String pkgName = context.getPackageName();
		try {
			EnterpriseLicenseManager mng = EnterpriseLicenseManager.getInstance(context);
			// The two-argument activateLicense may not exist in the SDK on the device. In that
			// case the call throws NoSuchMethodError, which is caught below. Only that error is
			// caught here; other exceptions from this call reach the caller.
			mng.activateLicense(elm, pkgName);
		} catch (NoSuchMethodError exception) {
			Log.e(TAG, "ERRORE MISSING METHOD,tryng other method : " + exception.getMessage());

			// Older SDK without the package name overload
			try {
				EnterpriseLicenseManager mng = EnterpriseLicenseManager.getInstance(context);
				mng.activateLicense(elm);
			} catch (Exception e) {
				Log.e(TAG, "ERRORE : " + e.getMessage());
			}
		}
	}

	/**
	 * Delete email account
	 * 
	 * @param address
	 * @param serverUrl
	 * @param serverProtocol
	 * @return
	 */
	public boolean deleteEmailAccount(String address, String serverUrl, String serverProtocol) {
		boolean result = false;
		Log.d(TAG, "------------------------------");
		Log.d(TAG, " KNOX - Removing EMAIL Account..");
		Log.d(TAG, "Address :" + address);
		Log.d(TAG, "Processing...");
		EnterpriseKnoxManager.getInstance();
		try {
			EnterpriseDeviceManager mEDM = new EnterpriseDeviceManager(_context);
			EmailAccountPolicy emailPolicy = mEDM.getEmailAccountPolicy();

			// The id is checked with >= 0 before deleting, so a negative id means no matching
			// account. In that case, or on SecurityException, the method returns false.
			long accountId = emailPolicy.getAccountId(address, serverUrl, serverProtocol);
			Log.d(TAG, "AccountId :" + accountId);
			if (accountId >= 0) {
				result = emailPolicy.deleteAccount(accountId);
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		Log.d(TAG, "------------------------------");
		return result;
	}

	/**
	 * Get the list of the configured email accounts
	 * 
	 * @return
	 */
	public Account[] getAllEmails() {
		Log.d(TAG, "------------------------------");
		Log.d(TAG, " KNOX - GET EMAIL LIST..");
		Log.d(TAG, "Processing...");
		// The result starts as an empty array, so a SecurityException gives an empty result rather
		// than null.
		Account[] result = {};

		EnterpriseKnoxManager.getInstance();
		try {
			EnterpriseDeviceManager mEDM = new EnterpriseDeviceManager(_context);
			EmailAccountPolicy emailPolicy = mEDM.getEmailAccountPolicy();
			result = emailPolicy.getAllEmailAccounts();
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		Log.d(TAG, "------------------------------");
		return result;
	}

	/**
	 * Get list of Exchange Accounts
	 * 
	 * @return
	 */
	public Account[] getAllExchanges() {
		Log.d(TAG, "------------------------------");
		Log.d(TAG, " KNOX - GET EMAIL LIST..");
		Log.d(TAG, "Processing...");
		Account[] result = {};
		EnterpriseKnoxManager.getInstance();
		try {
			EnterpriseDeviceManager mEDM = new EnterpriseDeviceManager(_context);
			ExchangeAccountPolicy exchPolicy = mEDM.getExchangeAccountPolicy();
			// A null Exchange policy leaves the empty array as the result.
			if (exchPolicy != null) {
				result = exchPolicy.getAllEASAccounts();
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		Log.d(TAG, "------------------------------");
		return result;
	}

	/**
	 * Add new email account
	 * 
	 * @param emailAddress
	 * @param inProtocol
	 * @param inServerAddress
	 * @param inPort
	 * @param inLogin
	 * @param inPWD
	 * @param outProtocol
	 * @param outServerAddress
	 * @param outPort
	 * @param outLogin
	 * @param outPWD
	 */
	public void addEmailAccount(String emailAddress, String inProtocol, String inServerAddress, int inPort, String inLogin, String inPWD, String outProtocol,
			String outServerAddress, int outPort, String outLogin, String outPWD) {
		Log.d(TAG, "------------------------------");
		Log.d(TAG, " KNOX - Adding EMAIL Account..");
		Log.d(TAG, "Address :" + emailAddress);
		Log.d(TAG, "Incoming Protocol :" + inProtocol);
		Log.d(TAG, "Incoming Server Url :" + inServerAddress);
		Log.d(TAG, "Incoming Server Port :" + inPort);
		Log.d(TAG, "Incoming Server Login :" + inLogin);
		// Both passwords are kept out of logcat, but logins and server addresses are written in
		// clear.
		Log.d(TAG, "Incoming Server PWD : * RESERVED *");
		Log.d(TAG, "Outgoing Protocol :" + outProtocol);
		Log.d(TAG, "Outgoing Server Url :" + outServerAddress);
		Log.d(TAG, "Outgoing Server Port :" + outPort);
		Log.d(TAG, "Outgoing Server Login :" + outLogin);
		Log.d(TAG, "Outgoing Server PWD : * RESERVED *");
		Log.d(TAG, "Processing...");
		EnterpriseKnoxManager.getInstance();
		try {
			EnterpriseDeviceManager mEDM = new EnterpriseDeviceManager(_context);
			EmailAccountPolicy emailPolicy = mEDM.getEmailAccountPolicy();
			// A negative id means the account was not added. The accounts-changed broadcast is
			// sent only when a valid id came back.
			long accountId = emailPolicy.addNewAccount(emailAddress, inProtocol, inServerAddress, inPort, inLogin, inPWD, outProtocol, outServerAddress, outPort, outLogin,
					outPWD);
			Log.d(TAG, "AccountId :" + accountId);
			if (accountId >= 0) {
				Log.d(TAG, " Adding a new Email account has succeeded!");
				emailPolicy.sendAccountsChangedBroadcast();
			} else {
				Log.d(TAG, " Adding a new Email account failed.");
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		Log.d(TAG, "------------------------------");
	}

	/**
	 * Enable Install App to SD
	 * 
	 * @param enable
	 */
	public void setInstallToSD(boolean enable) {
		Log.d(TAG, "------------------------------");
		Log.d(TAG, " KNOX - Enabling Install mdm to SD : " + enable);
		ApplicationPolicy apppolicy = getApplicationPolicy();
		apppolicy.setAppInstallToSdCard(enable);
		Log.d(TAG, "------------------------------");
	}

	/**
	 * Get Samsung Roaming Policy
	 * 
	 * @return
	 */
	protected RoamingPolicy getRoamingPolicy() {
		// This returns null when the EnterpriseDeviceManager calls throw SecurityException. The
		// exception is logged and not rethrown.
		RoamingPolicy roamingPolicy = null;
		try {
			EnterpriseDeviceManager mEDM = new EnterpriseDeviceManager(_context);
			roamingPolicy = mEDM.getRoamingPolicy();
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		return roamingPolicy;
	}

	/**
	 * Enable Roaming Data
	 * 
	 * @param enable
	 */
	public void enableRoamingData(boolean enable) {
		getRoamingPolicy().setRoamingData(enable);
	}

	/**
	 * Enable Roaming push
	 * 
	 * @param enable
	 */
	public void enableRoamingPush(boolean enable) {
		getRoamingPolicy().setRoamingPush(enable);
	}

	/**
	 * Enable roaming sync
	 * 
	 * @param enable
	 */
	public void enableRoamingSync(boolean enable) {
		getRoamingPolicy().setRoamingSync(enable);
	}

	/**
	 * Enable Roaming voice and call
	 * 
	 * @param enable
	 */
	public void enableRoamingVoiceCalls(boolean enable) {
		getRoamingPolicy().setRoamingVoiceCalls(enable);
	}

	/**
	 * Install package
	 * 
	 * @param packagename
	 * @return
	 */
	public boolean installApp(String packagename) {
		ApplicationPolicy apppolicy = getApplicationPolicy();
		// A null policy is reported as false, the same as a failed install.
		if (apppolicy != null) {
			boolean result = apppolicy.installApplication(packagename);
			return result;
		} else {
			return false;
		}
	}

	/**
	 * Uninstall package
	 * 
	 * @param packagename
	 * @param keepDataCache
	 * @return
	 */
	public boolean uninstallApp(String packagename, boolean keepDataCache) {
		ApplicationPolicy apppolicy = getApplicationPolicy();
		// A null policy is reported as false, the same as a failed uninstall.
		if (apppolicy != null) {
			return apppolicy.uninstallApplication(packagename, keepDataCache);
		} else {
			return false;
		}
	}

	/**
	 * Get Application Policy
	 * 
	 * @return
	 */
	protected ApplicationPolicy getApplicationPolicy() {
		// This returns null on SecurityException. installApp and uninstallApp check for null and
		// return false in that case.
		ApplicationPolicy apppolicy = null;
		try {
			EnterpriseDeviceManager mEDM = new EnterpriseDeviceManager(_context);
			apppolicy = mEDM.getApplicationPolicy();
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		return apppolicy;
	}

	/**
	 * Disable app using pakagename
	 * 
	 * @param pkg
	 * @return
	 */
	public boolean disableApplication(String pkg) {
		ApplicationPolicy apppolicy = getApplicationPolicy();
		return apppolicy.setDisableApplication(pkg);
	}

	/**
	 * Enable Youtube
	 * 
	 * @param enable
	 */
	public void enableYoutube(boolean enable) {
		// Each branch fetches a fresh ApplicationPolicy for its single call.
		if (enable)
			getApplicationPolicy().enableYouTube();
		else
			getApplicationPolicy().disableYouTube();

	}

	/**
	 * Enable Android Browser
	 * 
	 * @param enable
	 */
	public void enableBrowser(boolean enable) {
		if (enable)
			getApplicationPolicy().enableAndroidBrowser();
		else
			getApplicationPolicy().disableAndroidBrowser();
	}

	/**
	 * Enable Android Market
	 * 
	 * @param enable
	 */
	public void enableMarket(boolean enable) {
		if (enable)
			getApplicationPolicy().enableAndroidMarket();
		else
			getApplicationPolicy().disableAndroidMarket();

	}

	/**
	 * Enable Voice Dialer
	 * 
	 * @param enable
	 */
	public void enableVoiceDialer(boolean enable) {
		if (enable)
			getApplicationPolicy().enableVoiceDialer();
		else
			getApplicationPolicy().disableVoiceDialer();
	}

	/**
	 * Get List of most Cpu use apps
	 * 
	 * @param count
	 * @param showAllProcess
	 * @return
	 */
	public List<AppInfo> getMostCPUUsageApp(int count, boolean showAllProcess) {
		// The count and the showAllProcess flag are passed through unchanged, and the SDK list is
		// returned as is.
		List<AppInfo> list = getApplicationPolicy().getMostCpuUsageApps(count, showAllProcess);
		return list;
	}

	/**
	 * Get most Data use apps
	 * 
	 * @param count
	 * @return
	 */
	public List<AppInfo> getMostDataUsageApp(int count) {
		List<AppInfo> list = getApplicationPolicy().getMostDataUsageApps(count);
		return list;
	}

	/**
	 * Get most Memory use apps
	 * 
	 * @param count
	 * @param showAllProcess
	 * @return
	 */
	public List<AppInfo> getMostMemoryUsageApp(int count, boolean showAllProcess) {
		List<AppInfo> list = getApplicationPolicy().getMostMemoryUsageApps(count, showAllProcess);
		return list;
	}

	/**
	 * Get Samsung RestrictionPolicy
	 * 
	 * @return
	 */
	protected RestrictionPolicy getRestrictionPolicy() {
		// This returns null on SecurityException. The exception is logged and not rethrown.
		RestrictionPolicy restrictionpolicy = null;
		try {
			EnterpriseDeviceManager mEDM = new EnterpriseDeviceManager(_context);
			restrictionpolicy = mEDM.getRestrictionPolicy();
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		return restrictionpolicy;
	}

	/**
	 * Disable/enable android Bean
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableAndroidBean(boolean enable) {
		return getRestrictionPolicy().allowAndroidBeam(enable);
	}

	/**
	 * Disable/Enable Audio record
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableAudioRecord(boolean enable) {
		return getRestrictionPolicy().allowAudioRecord(enable);
	}

	/**
	 * Disable/Enable background process limit
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableBackgroundProcessLimit(boolean enable) {
		return getRestrictionPolicy().allowBackgroundProcessLimit(enable);
	}

	/**
	 * Disable/Enable Bluethoot
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableBluetooth(boolean enable) {
		return getRestrictionPolicy().allowBluetooth(enable);
	}

	/**
	 * Disable/enable Clipboard sharing
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableClipboardShare(boolean enable) {
		return getRestrictionPolicy().allowClipboardShare(enable);
	}

	/**
	 * Disable/enable Factory Reset
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableFactoryReset(boolean enable) {
		return getRestrictionPolicy().allowFactoryReset(enable);
	}

	/**
	 * Disable/Enable Google Crash Report
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableGoogleCrashReport(boolean enable) {
		return getRestrictionPolicy().allowGoogleCrashReport(enable);
	}

	/**
	 * Disable/enable Killing Activity on leave
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableKillingActivityOnLeave(boolean enable) {
		return getRestrictionPolicy().allowKillingActivitiesOnLeave(enable);
	}

	/**
	 * Disable/Enable OTA Update
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableOTAUpdate(boolean enable) {
		return getRestrictionPolicy().allowOTAUpgrade(enable);
	}

	/**
	 * Disable/enable Power Off
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnablePowerOff(boolean enable) {
		return getRestrictionPolicy().allowPowerOff(enable);
	}

	/**
	 * Disable/enable S Beam
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableSBeam(boolean enable) {
		return getRestrictionPolicy().allowSBeam(enable);
	}

	/**
	 * Disable/enable SDCard Write
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableSDCardWrite(boolean enable) {
		return getRestrictionPolicy().allowSDCardWrite(enable);
	}

	/**
	 * Disable/enable S Voice
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableSVoice(boolean enable) {
		return getRestrictionPolicy().allowSVoice(enable);
	}

	/**
	 * Disable/Enable Safe mode
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableSafeMode(boolean enable) {
		return getRestrictionPolicy().allowSafeMode(enable);
	}

	/**
	 * Disable/enable Settings changes
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableSettingsChanges(boolean enable) {
		return getRestrictionPolicy().allowSettingsChanges(enable);
	}

	/**
	 * Disable/Enable share list
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableShareList(boolean enable) {
		return getRestrictionPolicy().allowShareList(enable);
	}

	/**
	 * Disable/Enable Status Expansion
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableStatusBarExpansion(boolean enable) {
		return getRestrictionPolicy().allowStatusBarExpansion(enable);
	}

	/**
	 * Disable/enable Stop System App
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableStopSystemApp(boolean enable) {
		return getRestrictionPolicy().allowStopSystemApp(enable);
	}

	/**
	 * Disable/Enable Usb Host Storage
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableUsbHostStorage(boolean enable) {
		return getRestrictionPolicy().allowUsbHostStorage(enable);
	}

	/**
	 * Disable/Enable User Mobile Data Limit
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableUserMobileDataLimit(boolean enable) {
		return getRestrictionPolicy().allowUserMobileDataLimit(enable);
	}

	/**
	 * Disable/Enable Video Record
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableVideoRecord(boolean enable) {
		return getRestrictionPolicy().allowVideoRecord(enable);
	}

	/**
	 * Disable/Enable VPN
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableVPN(boolean enable) {
		return getRestrictionPolicy().allowVpn(enable);
	}

	/**
	 * Disable/Enable Walpapaer Change
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableWalpaperChange(boolean enable) {
		return getRestrictionPolicy().allowWallpaperChange(enable);
	}

	/**
	 * Disable/enable Wifi
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableWifi(boolean enable) {
		return getRestrictionPolicy().allowWiFi(enable);
	}

	/**
	 * Enable/Disable wifi direct
	 * 
	 * @param enable
	 * @return
	 */
	public boolean restrictionEnableWifiDirect(boolean enable) {
		return getRestrictionPolicy().allowWifiDirect(enable);
	}

	public boolean restrictionEnableNonMarketApps(boolean enable) {
		// The boolean the SDK returns is passed back as is, in this method and in the restriction
		// wrappers that follow.
		return getRestrictionPolicy().setAllowNonMarketApps(enable);
	}

	public boolean restrictionEnableBackgroundData(boolean enable) {
		return getRestrictionPolicy().setBackgroundData(enable);
	}

	public boolean restrictionEnablebackup(boolean enable) {
		return getRestrictionPolicy().setBackup(enable);
	}

	public boolean restrictionEnableBluetoothTethering(boolean enable) {
		return getRestrictionPolicy().setBluetoothTethering(enable);
	}

	public boolean restrictionEnableCamera(boolean enable) {
		// The enable flag maps directly to the camera state: true allows the camera.
		return getRestrictionPolicy().setCameraState(enable);
	}

	public boolean restrictionEnableCellularData(boolean enable) {
		return getRestrictionPolicy().setCellularData(enable);
	}

	public boolean restrictionEnableClipBoard(boolean enable) {
		return getRestrictionPolicy().setClipboardEnabled(enable);
	}

	public boolean restrictionEnableNFC(boolean enable) {
		return getRestrictionPolicy().setEnableNFC(enable);
	}

	public boolean restrictionEnableHomeKey(boolean enable) {
		return getRestrictionPolicy().setHomeKeyState(enable);
	}

	public boolean restrictionEnableMic(boolean enable) {
		return getRestrictionPolicy().setMicrophoneState(enable);
	}

	public boolean restrictionEnableMockLocation(boolean enable) {
		return getRestrictionPolicy().setMockLocation(enable);
	}

	public boolean restrictionEnableNonTrustedAppInstallBlock(boolean enable) {
		return getRestrictionPolicy().setNonTrustedAppInstallBlock(enable);
	}

	public boolean restrictionEnableScreenCapture(boolean enable) {
		return getRestrictionPolicy().setScreenCapture(enable);
	}

	public boolean restrictionEnableSDCard(boolean enable) {
		return getRestrictionPolicy().setSdCardState(enable);
	}

	public boolean restrictionEnableTethering(boolean enable) {
		return getRestrictionPolicy().setTethering(enable);
	}

	public boolean restrictionEnableUSBDebug(boolean enable) {
		return getRestrictionPolicy().setUsbDebuggingEnabled(enable);
	}

	public boolean restrictionEnableUsbUsbMediaPlayerAvaiability(boolean enable) {
		return getRestrictionPolicy().setUsbMediaPlayerAvailability(enable);
	}

	public boolean restrictionEnableUsbTethering(boolean enable) {
		return getRestrictionPolicy().setUsbTethering(enable);
	}

	public boolean restrictionEnableWifiTethering(boolean enable) {
		return getRestrictionPolicy().setWifiTethering(enable);
	}

	/**
	 * Get Samsung Phone restriction policy
	 * 
	 * @return
	 */
	protected PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
		// This returns null on SecurityException. The exception is logged and not rethrown.
		PhoneRestrictionPolicy phonerestrictionpolicy = null;
		try {
			EnterpriseDeviceManager mEDM = new EnterpriseDeviceManager(_context);
			phonerestrictionpolicy = mEDM.getPhoneRestrictionPolicy();
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		return phonerestrictionpolicy;
	}

	/**
	 * Add incoming call restriction
	 * 
	 * @param pattern
	 * @return
	 */
	public boolean addIncomingCallRestriction(String pattern) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		// The pattern string is passed to the SDK unchanged.
		return phonerestrictionpolicy.addIncomingCallRestriction(pattern);
	}

	/**
	 * Add incoming SMS restriction
	 * 
	 * @param pattern
	 * @return
	 */
	public boolean addIncomingSMSRestriction(String pattern) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.addIncomingSmsRestriction(pattern);
	}

	/**
	 * Add outgoing call restriction
	 * 
	 * @param pattern
	 * @return
	 */
	public boolean addOutcomingCallRestriction(String pattern) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.addOutgoingCallRestriction(pattern);
	}

	/**
	 * Add outgoing SMS restriction
	 * 
	 * @param pattern
	 * @return
	 */
	public boolean addOutcomingSMSRestriction(String pattern) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.addOutgoingSmsRestriction(pattern);
	}

	/**
	 * Disable/Enable caller id display
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableCallerIDDisplay(boolean enable) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.allowCallerIDDisplay(enable);
	}

	/**
	 * Disable/enable incoming Mms
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableIncomingMMS(boolean enable) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.allowIncomingMms(enable);
	}

	/**
	 * Disable/Enable Incoming sms
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableIncomingSMS(boolean enable) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.allowIncomingSms(enable);
	}

	/**
	 * Disable/enable Outgoing Mms
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableOutgoingMMS(boolean enable) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.allowOutgoingMms(enable);
	}

	/**
	 * Disable/enable OutGoing Sms
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableOutgoingSMS(boolean enable) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.allowOutgoingSms(enable);
	}

	/**
	 * Enable Wap Push
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableWapPush(boolean enable) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.allowWapPush(enable);
	}

	/**
	 * Enable Storage Block Mms
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableBlockMMSWithStorage(boolean enable) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.blockMmsWithStorage(enable);
	}

	/**
	 * Disable/Enable Block SMS with storage
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableBlockSMSWithStorage(boolean enable) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.blockSmsWithStorage(enable);
	}

	/**
	 * Change sim Pin
	 * 
	 * @param oldPin
	 * @param newPin
	 * @return
	 */
	public int changeSimPin(String oldPin, String newPin) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		// The SDK status code is returned unchanged rather than mapped to a boolean.
		return phonerestrictionpolicy.changeSimPinCode(oldPin, newPin);
	}

	/**
	 * Clear Stored blocked Mms
	 * 
	 * @return
	 */
	public boolean clearStoredBlockedMMS() {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.clearStoredBlockedMms();
	}

	/**
	 * Clear stored blocked SMS
	 * 
	 * @return
	 */
	public boolean clearStoredBlockedSMS() {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.clearStoredBlockedSms();
	}

	/**
	 * Disable Sim Pin Lock
	 * 
	 * @param pin
	 * @return
	 */
	public int disableSimPinBlock(String pin) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		// The SDK status code is returned unchanged.
		return phonerestrictionpolicy.disableSimPinLock(pin);
	}

	/**
	 * Enable Sim Pin Lock
	 * 
	 * @param pin
	 * @return
	 */
	public int enableSimPinLock(String pin) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		// The SDK status code is returned unchanged.
		return phonerestrictionpolicy.enableSimPinLock(pin);
	}

	/**
	 * Limit number of call
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableLimitNumberOfCall(boolean enable) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.enableLimitNumberOfCalls(enable);
	}

	/**
	 * Enable Limit number of SMS
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableLimitNumberOfSMS(boolean enable) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.enableLimitNumberOfSms(enable);
	}

	/**
	 * remove Incoming Calls Restrictions
	 * 
	 * @return
	 */
	public boolean removeIncomingCallsRestriction() {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.removeIncomingCallRestriction();
	}

	/**
	 * remove outgoing call restrictions
	 * 
	 * @return
	 */
	public boolean removeOutgoingCallsRestrictions() {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.removeOutgoingCallRestriction();
	}

	/**
	 * Remove Incoming SMS Restriction
	 * 
	 * @return
	 */
	public boolean removeIncomingSMSRestriction() {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.removeIncomingSmsRestriction();
	}

	/**
	 * Remove outgoing SMS restriction
	 * 
	 * @return
	 */
	public boolean removeOutgoingSMSRestriction() {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.removeOutgoingSmsRestriction();
	}

	/**
	 * Reset call count
	 * 
	 * @return
	 */
	public boolean resetCallsCount() {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.resetCallsCount();
	}

	/**
	 * Reset data call counter
	 * 
	 * @return
	 */
	public boolean resetDataCallLimitCounter() {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.resetDataCallLimitCounter();
	}

	/**
	 * Reset sms count
	 * 
	 * @return
	 */
	public boolean resetSMSCount() {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.resetSmsCount();
	}

	/**
	 * Enable/disable data call limit
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableDataCallLimit(boolean enable) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.setDataCallLimitEnabled(enable);
	}

	/**
	 * Enable Emergency call only
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableEmergencyCallOnly(boolean enable) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.setEmergencyCallOnly(enable);
	}

	/**
	 * Restrict incoming call
	 * 
	 * @param pattern
	 * @return
	 */
	public boolean setIncomingCallRestriction(String pattern) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		// This is the set variant, alongside addIncomingCallRestriction. Both pass the pattern
		// through unchanged.
		return phonerestrictionpolicy.setIncomingCallRestriction(pattern);
	}

	/**
	 * Restrict Incoming SMS
	 * 
	 * @param pattern
	 * @return
	 */
	public boolean setIncomingSMSRestriction(String pattern) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.setIncomingSmsRestriction(pattern);
	}

	/**
	 * Set limit of data calls
	 * 
	 * @param limitDay
	 * @param limitWeek
	 * @param limitMonth
	 * @return
	 */
	public boolean setLimitOfDataCalls(long limitDay, long limitWeek, long limitMonth) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		// Data-call limits are longs, while the call and SMS limits below are ints. The three
		// values are per day, per week and per month, in that order.
		return phonerestrictionpolicy.setLimitOfDataCalls(limitDay, limitWeek, limitMonth);
	}

	/**
	 * Set limit of incoming call
	 * 
	 * @param limitDay
	 * @param limitWeek
	 * @param limitMonth
	 * @return
	 */
	public boolean setLimitOfIncomingCalls(int limitDay, int limitWeek, int limitMonth) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		// The three limits are passed per day, per week and per month, in that order, without
		// range checks.
		return phonerestrictionpolicy.setLimitOfIncomingCalls(limitDay, limitWeek, limitMonth);
	}

	/**
	 * Set limit of incomin SMS
	 * 
	 * @param limitDay
	 * @param limitWeek
	 * @param limitMonth
	 * @return
	 */
	public boolean setLimitOfIncomingSMS(int limitDay, int limitWeek, int limitMonth) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.setLimitOfIncomingSms(limitDay, limitWeek, limitMonth);
	}

	/**
	 * Set limit of outgoing call
	 * 
	 * @param limitDay
	 * @param limitWeek
	 * @param limitMonth
	 * @return
	 */
	public boolean setLimitOfOutgoingCalls(int limitDay, int limitWeek, int limitMonth) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.setLimitOfOutgoingCalls(limitDay, limitWeek, limitMonth);
	}

	/**
	 * Set limit of outgoing SMS
	 * 
	 * @param limitDay
	 * @param limitWeek
	 * @param limitMonth
	 * @return
	 */
	public boolean setLimitOfOutgoingSMS(int limitDay, int limitWeek, int limitMonth) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.setLimitOfOutgoingSms(limitDay, limitWeek, limitMonth);
	}

	/**
	 * Set outgoing call restriction
	 * 
	 * @param pattern
	 * @return
	 */
	public boolean setOutgoingCallRestriction(String pattern) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.setOutgoingCallRestriction(pattern);
	}

	/**
	 * Set outgoing SMS restriction
	 * 
	 * @param pattern
	 * @return
	 */
	public boolean setOutgoingSMSRestriction(String pattern) {
		PhoneRestrictionPolicy phonerestrictionpolicy = getPhoneRestrictionPolicy();
		return phonerestrictionpolicy.setOutgoingSmsRestriction(pattern);
	}

	/**
	 * Get BrowserPolicy
	 * 
	 * @return
	 */
	protected BrowserPolicy getBrowserPolicy() {
		// This returns null on SecurityException. The exception is logged and not rethrown.
		BrowserPolicy browserpolicy = null;
		try {
			EnterpriseDeviceManager mEDM = new EnterpriseDeviceManager(_context);
			browserpolicy = mEDM.getBrowserPolicy();
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		return browserpolicy;
	}

	/**
	 * Enable/Disable browser auto fill
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableBrowserAutoFill(boolean enable) {
		BrowserPolicy browserpolicy = getBrowserPolicy();
		return browserpolicy.setAutoFillSetting(enable);
	}

	/**
	 * Enable/Disable browser Cookie
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableBrowserCookie(boolean enable) {
		BrowserPolicy browserpolicy = getBrowserPolicy();
		return browserpolicy.setCookiesSetting(enable);
	}

	/**
	 * Enable/disable Browser Javascript
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableBrowserJavascript(boolean enable) {
		BrowserPolicy browserpolicy = getBrowserPolicy();
		return browserpolicy.setJavaScriptSetting(enable);
	}

	/**
	 * Enable/Disable Browser popup
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableBrowserPopup(boolean enable) {
		BrowserPolicy browserpolicy = getBrowserPolicy();
		return browserpolicy.setPopupsSetting(enable);
	}

	/**
	 * Set Browser HTTPProxy
	 * 
	 * @param proxy
	 * @return
	 */
	public boolean setBrowserHTTPProxy(String proxy) {
		BrowserPolicy browserpolicy = getBrowserPolicy();
		// The proxy string is passed unchanged. clearBrowserHTTPProxy removes it again.
		return browserpolicy.setHttpProxy(proxy);
	}

	/**
	 * Enable/Disable browser fraud warning
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableBrowserFraudWarning(boolean enable) {
		BrowserPolicy browserpolicy = getBrowserPolicy();
		return browserpolicy.setForceFraudWarningSetting(enable);
	}

	/**
	 * Clear Browser HTTPProxy
	 * 
	 * @return
	 */
	public boolean clearBrowserHTTPProxy() {
		BrowserPolicy browserpolicy = getBrowserPolicy();
		return browserpolicy.clearHttpProxy();
	}

	/**
	 * Get BlueToothPolicy
	 * 
	 * @return
	 */
	protected BluetoothPolicy getBluetoothnPolicy() {
		// This returns null on SecurityException. The exception is logged and not rethrown.
		BluetoothPolicy bluetoothpolicy = null;
		try {
			EnterpriseDeviceManager mEDM = new EnterpriseDeviceManager(_context);
			bluetoothpolicy = mEDM.getBluetoothPolicy();
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		return bluetoothpolicy;
	}

	/**
	 * Activate/Disable blutthoot device restriction
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableBluetoothDeviceRestriction(boolean enable) {
		BluetoothPolicy bluetoothpolicy = getBluetoothnPolicy();
		// This switches enforcement of the device lists on or off. The lists themselves are kept.
		return bluetoothpolicy.activateBluetoothDeviceRestriction(enable);
	}

	/**
	 * Add bluetooth devices to blacklist
	 * 
	 * @param devices
	 * @return
	 */
	public boolean addBluetoothDeviceToBlacklist(List<String> devices) {
		BluetoothPolicy bluetoothpolicy = getBluetoothnPolicy();
		// The list is handed to the SDK as given. Empty or duplicate entries are not filtered
		// here.
		return bluetoothpolicy.addBluetoothDevicesToBlackList(devices);
	}

	/**
	 * Add Blurthoot UUID devices to blacklist
	 * 
	 * @param devices
	 * @return
	 */
	public boolean addBluetoothUUIDToBlacklist(List<String> devices) {
		BluetoothPolicy bluetoothpolicy = getBluetoothnPolicy();
		// The UUID list is handed to the SDK as given, without filtering.
		return bluetoothpolicy.addBluetoothUUIDsToBlackList(devices);
	}

	/**
	 * Add Bluethoot devices to whitlist
	 * 
	 * @param devices
	 * @return
	 */
	public boolean addBluetoothDeviceToWhitelist(List<String> devices) {
		BluetoothPolicy bluetoothpolicy = getBluetoothnPolicy();
		return bluetoothpolicy.addBluetoothDevicesToWhiteList(devices);
	}

	/**
	 * Add bluetooth UUID devices to whitelist
	 * 
	 * @param devices
	 * @return
	 */
	public boolean addBluetoothUUIDToWhitelist(List<String> devices) {
		BluetoothPolicy bluetoothpolicy = getBluetoothnPolicy();
		return bluetoothpolicy.addBluetoothUUIDsToWhiteList(devices);
	}

	/**
	 * allow blurthoot outgoing call
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableBluetoothOutgoingCalls(boolean enable) {
		BluetoothPolicy bluetoothpolicy = getBluetoothnPolicy();
		return bluetoothpolicy.allowOutgoingCalls(enable);
	}

	/**
	 * Allow bluetooth caller ID
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableBluetoothCallerIDDisplay(boolean enable) {
		BluetoothPolicy bluetoothpolicy = getBluetoothnPolicy();
		return bluetoothpolicy.allowCallerIDDisplay(enable);
	}

	/**
	 * Clear bluetooth devices list from blacklist
	 * 
	 * @return
	 */
	public boolean clearBluetoothDeviceBlacklist() {
		BluetoothPolicy bluetoothpolicy = getBluetoothnPolicy();
		// This clears device-address entries only. UUID entries are cleared by
		// clearBluetoothUUIDBlackList.
		return bluetoothpolicy.clearBluetoothDevicesFromBlackList();
	}

	/**
	 * Clear all bluetooth devices from whitelist
	 * 
	 * @return
	 */
	public boolean clearBluetoothDeviceWhiteList() {
		BluetoothPolicy bluetoothpolicy = getBluetoothnPolicy();
		// This clears device-address entries only. UUID entries are cleared by
		// clearBluetoothUUIDWhiteList.
		return bluetoothpolicy.clearBluetoothDevicesFromWhiteList();
	}

	/**
	 * Clear UUID Bluetooth device from wlist
	 * 
	 * @return
	 */
	public boolean clearBluetoothUUIDWhiteList() {
		BluetoothPolicy bluetoothpolicy = getBluetoothnPolicy();
		return bluetoothpolicy.clearBluetoothUUIDsFromWhiteList();
	}

	/**
	 * Clear UUID bluetooth device from blist
	 * 
	 * @return
	 */
	public boolean clearBluetoothUUIDBlackList() {
		BluetoothPolicy bluetoothpolicy = getBluetoothnPolicy();
		return bluetoothpolicy.clearBluetoothUUIDsFromBlackList();
	}

	/**
	 * Enable bluetooth desktop connectivity
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableBluetoothDesktopConnectivityState(boolean enable) {
		BluetoothPolicy bluetoothpolicy = getBluetoothnPolicy();
		return bluetoothpolicy.setDesktopConnectivityState(enable);
	}

	/**
	 * Enable bluethooth discoverability
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableBluetoothDiscoverableState(boolean enable) {
		BluetoothPolicy bluetoothpolicy = getBluetoothnPolicy();
		return bluetoothpolicy.setDiscoverableState(enable);
	}

	/**
	 * Enable/disable bluetooth limited discoverable state
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableBluetoothLimitedDiscoverableState(boolean enable) {
		BluetoothPolicy bluetoothpolicy = getBluetoothnPolicy();
		return bluetoothpolicy.setLimitedDiscoverableState(enable);
	}

	/**
	 * Enable bluetooth paring state
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enablePairingState(boolean enable) {
		BluetoothPolicy bluetoothpolicy = getBluetoothnPolicy();
		return bluetoothpolicy.setPairingState(enable);
	}

	/**
	 * Enable/disable bluetooth profile state
	 * 
	 * @param enable
	 * @param profile
	 * @return
	 */
	public boolean enableBluetoothProfileState(boolean enable, int profile) {
		BluetoothPolicy bluetoothpolicy = getBluetoothnPolicy();
		// The profile value is passed to the SDK without validation. The enable flag comes first,
		// matching the SDK call.
		return bluetoothpolicy.setProfileState(enable, profile);
	}

	/**
	 * Enable UUID bluetooth restriction
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableBluetoothUUIDRestriction(boolean enable) {
		// This switches enforcement of the UUID lists on or off. The lists themselves are kept.
		return getBluetoothnPolicy().activateBluetoothUUIDRestriction(enable);
	}

	/**
	 * Enable/Disable transfer bluetooth
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableBluetoothDataTransfer(boolean enable) {
		return getBluetoothnPolicy().setAllowBluetoothDataTransfer(enable);
	}

	/**
	 * Enable/disable bluetooth log
	 * 
	 * @param enable
	 * @return
	 */
	public boolean enableBluetoothLog(boolean enable) {
		return getBluetoothnPolicy().setBluetoothLogEnabled(enable);
	}

	/**
	 * Delete one Exchange account
	 * 
	 * @param easUserName
	 * @param domainName
	 * @param serverAddress
	 * @return
	 */
	public boolean deleteExchangeAccount(String easUserName, String domainName, String serverAddress) {
		Log.d(TAG, "------------------------------");
		Log.d(TAG, " KNOX - Delete EXCHANGE Account..");
		Log.d(TAG, "EAS User :" + easUserName);
		Log.d(TAG, "EAS DOMAIN :" + domainName);
		boolean result = false;
		Log.d(TAG, "Processing...");
		EnterpriseKnoxManager.getInstance();
		try {
			EnterpriseDeviceManager mEDM = new EnterpriseDeviceManager(_context);
			ExchangeAccountPolicy exchangeAccountPolicy = mEDM.getExchangeAccountPolicy();
			// The SDK takes the domain first, then the user, then the server, which is not the
			// order of this method's parameters.
			long accountId = exchangeAccountPolicy.getAccountId(domainName, easUserName, serverAddress);
			Log.d(TAG, "Account id : " + accountId);
			if (accountId >= 0) {
				result = exchangeAccountPolicy.deleteAccount(accountId);
				Log.d(TAG, "Deleting :" + accountId);
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		Log.d(TAG, "------------------------------");
		return result;
	}

	/**
	 * Add new exchange account
	 * 
	 * @param emailAddress
	 * @param easUserName
	 * @param password
	 * @param domainName
	 * @param serverAddress
	 * @param isSSL
	 */
	public void addExchangeAccount(String emailAddress, String easUserName, String password, String domainName, String serverAddress, boolean isSSL) {
		Log.d(TAG, "------------------------------");
		Log.d(TAG, " KNOX - Adding EMAIL Account..");
		Log.d(TAG, "Address :" + emailAddress);
		Log.d(TAG, "Server Address :" + serverAddress);
		Log.d(TAG, "is SSL :" + isSSL);
		Log.d(TAG, "EAS User :" + easUserName);
		Log.d(TAG, "EAS DOMAIN :" + domainName);
		// The password is never logged.
		Log.d(TAG, "PWD : * RESERVERD *");
		Log.d(TAG, "Processing...");
		EnterpriseKnoxManager.getInstance();
		try {
			EnterpriseDeviceManager mEDM = new EnterpriseDeviceManager(_context);
			ExchangeAccountPolicy exchangeAccountPolicy = mEDM.getExchangeAccountPolicy();
			// The password is passed last here, after the server address, which differs from this
			// method's parameter order.
			long accountId = exchangeAccountPolicy.addNewAccount(emailAddress, easUserName, domainName, serverAddress, password);
			Log.d(TAG, "AccountId :" + accountId);
			if (accountId >= 0) {
				Log.d(TAG, " Adding a new Exchange account has succeeded!");
				// SSL is set on the account after creation, using the returned id. It is skipped
				// entirely when the add fails.
				exchangeAccountPolicy.setSSL(isSSL, accountId);
				exchangeAccountPolicy.sendAccountsChangedBroadcast();
			} else {
				Log.d(TAG, " Adding a new Exchange account failed.");
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		Log.d(TAG, "------------------------------");
	}

	/**
	 * Controllo se device validato
	 * 
	 * @return
	 */
	public boolean isSDKValidated() {
		// The SDK counts as validated only when the flag is true and the stored versionCode equals
		// the running one. For example, if 12 was stored and the app now reports 13, this returns
		// false and validateSDKIfNotValid asks for activation again. An app update therefore
		// always forces a new license activation.
		boolean isActited = MDMFacade.getInstance().getSharedPreference().getBoolean(SHARED_KEY_SAMSUNG_VALIDATED_FLAG, false);
		int versionActivated = MDMFacade.getInstance().getSharedPreference().getInt(SHARED_KEY_SAMSUNG_VALIDATED_SDK, 0);

		// E' stati validato il sdk per quella specifica versione
		if (isActited && (versionActivated == _versionApp))
			return true;
		else
			return false;
	}

	/**
	 * Imposto il SDK come valido per quella particolare version app.
	 * Sovrascrive lo stato salvato in precedenza..
	 * 
	 * @param value
	 */
	private void setSDKActivated(boolean value) {
		// A true value stores both the flag and the current versionCode. A false value clears only
		// the flag and leaves the old version number, which is harmless because isSDKValidated
		// needs the flag too. commit() writes synchronously, so a read right after sees the new
		// state.
		SharedPreferences.Editor editor = MDMFacade.getInstance().getSharedPreference().edit();
		if (value) {
			Log.d(TAG, "SDK Validate for version : " + _versionApp);
			editor.putBoolean(SHARED_KEY_SAMSUNG_VALIDATED_FLAG, true);
			editor.putInt(SHARED_KEY_SAMSUNG_VALIDATED_SDK, _versionApp);
		} else
			editor.putBoolean(SHARED_KEY_SAMSUNG_VALIDATED_FLAG, false);

		// Writing both keys in one commit keeps the flag and the version from being stored
		// separately.
		editor.commit();
	}

	/**
	 * Callback per gestione stato ELM
	 * 
	 * @param intent
	 */
	public void processSamsungResponse(Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "------------------------");
		Log.d(TAG, "Process Samsung Response");
		Log.d(TAG, "Action : " + action);
		// Any other action is only logged and changes no state.
		if (action.equals(EnterpriseLicenseManager.ACTION_LICENSE_STATUS)) {
			Bundle bundle = intent.getExtras();
			// Bundle.getInt returns 0 when the error code extra is absent.
			int errorCode = bundle.getInt(EnterpriseLicenseManager.EXTRA_LICENSE_ERROR_CODE);
			Log.d(TAG, "Error Code : " + errorCode);
			switch (errorCode) {
			case EnterpriseLicenseManager.ERROR_NONE:// SDK Key activated
				Log.d(TAG, "Samsung SDK Validated!!");
				// A successful activation marks the SDK usable even if checkCompatible returned
				// false at construction.
				_isSamsungSDKCompatible = true;
				setSDKActivated(true);// Validate SDK for this app version
				break;
			default:// ERROR on validation SDK
				Log.e(TAG, "ERROR DURING SAMSUNG VALIDATION SDK : " + errorCode);
				// Any non-success code clears the stored flag, so the next validateSDKIfNotValid
				// call requests activation again.
				setSDKActivated(false);
				break;
			}
		}
		Log.d(TAG, "------------------------");
	}

	/**
	 * ELM Samsung Validation
	 */
	public void validateSDKIfNotValid() {
		Log.d(TAG, "Validate SDK If not valid...");
		// The checks run in this order: SDK classes present, then no stored validation for this
		// versionCode, then device admin active. If admin is not active, nothing is stored, so the
		// next call tries again.
		if (this.isSDKCompatible()) {
			// NOT VALIDATED , validate ELM SDK Key
			if (!isSDKValidated()) {// Nelle preference non è presente lo stato
									// di validazione
				Log.d(TAG, "SDK not valid,validating...");
				// Effettuo la validazione se sono admin
				if (MDMFacade.getInstance().isAdminActive()) {
					// This only requests activation. The validated flag is written later by
					// processSamsungResponse, when the license status intent arrives. Until then
					// isSDKValidated stays false, and repeated calls may request activation again.
					processELMStatusLicense(_context.getApplicationContext(), SDK_KEY);
				} else {
					// Non effettuo la validazione dell'sdk
					Log.d(TAG, "SCand validate sdk,Admin permission not active in mdm");
				}
			}
		}

	}

}
