/*
 * Stand-in for the Samsung Knox Standard SDK's RestrictionPolicy: keeps the settings it is given.
 */
package android.app.enterprise;

public class RestrictionPolicy {

	private final PolicyValues values = new PolicyValues();

	RestrictionPolicy() {
	}

	/**
	 * Each call in this stub only records its argument and always returns true, where the real SDK
	 * applies the restriction on the device and can report failure.
	 */
	public boolean allowAndroidBeam(boolean allow) {
		return values.put("allowAndroidBeam", allow);
	}

	public boolean allowAudioRecord(boolean allow) {
		return values.put("allowAudioRecord", allow);
	}

	public boolean allowBackgroundProcessLimit(boolean allow) {
		return values.put("allowBackgroundProcessLimit", allow);
	}

	public boolean allowBluetooth(boolean allow) {
		return values.put("allowBluetooth", allow);
	}

	public boolean allowClipboardShare(boolean allow) {
		return values.put("allowClipboardShare", allow);
	}

	public boolean allowFactoryReset(boolean allow) {
		return values.put("allowFactoryReset", allow);
	}

	public boolean allowGoogleCrashReport(boolean allow) {
		return values.put("allowGoogleCrashReport", allow);
	}

	public boolean allowKillingActivitiesOnLeave(boolean allow) {
		return values.put("allowKillingActivitiesOnLeave", allow);
	}

	public boolean allowOTAUpgrade(boolean allow) {
		return values.put("allowOTAUpgrade", allow);
	}

	public boolean allowPowerOff(boolean allow) {
		return values.put("allowPowerOff", allow);
	}

	public boolean allowSBeam(boolean allow) {
		return values.put("allowSBeam", allow);
	}

	public boolean allowSDCardWrite(boolean allow) {
		return values.put("allowSDCardWrite", allow);
	}

	public boolean allowSVoice(boolean allow) {
		return values.put("allowSVoice", allow);
	}

	public boolean allowSafeMode(boolean allow) {
		return values.put("allowSafeMode", allow);
	}

	public boolean allowSettingsChanges(boolean allow) {
		return values.put("allowSettingsChanges", allow);
	}

	public boolean allowShareList(boolean allow) {
		return values.put("allowShareList", allow);
	}

	public boolean allowStatusBarExpansion(boolean allow) {
		return values.put("allowStatusBarExpansion", allow);
	}

	public boolean allowStopSystemApp(boolean allow) {
		return values.put("allowStopSystemApp", allow);
	}

	public boolean allowUsbHostStorage(boolean allow) {
		return values.put("allowUsbHostStorage", allow);
	}

	public boolean allowUserMobileDataLimit(boolean allow) {
		return values.put("allowUserMobileDataLimit", allow);
	}

	public boolean allowVideoRecord(boolean allow) {
		return values.put("allowVideoRecord", allow);
	}

	public boolean allowVpn(boolean allow) {
		return values.put("allowVpn", allow);
	}

	public boolean allowWallpaperChange(boolean allow) {
		return values.put("allowWallpaperChange", allow);
	}

	public boolean allowWiFi(boolean allow) {
		return values.put("allowWiFi", allow);
	}

	public boolean allowWifiDirect(boolean allow) {
		return values.put("allowWifiDirect", allow);
	}

	public boolean setAllowNonMarketApps(boolean allow) {
		return values.put("setAllowNonMarketApps", allow);
	}

	public boolean setBackgroundData(boolean allow) {
		return values.put("setBackgroundData", allow);
	}

	public boolean setBackup(boolean allow) {
		return values.put("setBackup", allow);
	}

	public boolean setBluetoothTethering(boolean allow) {
		return values.put("setBluetoothTethering", allow);
	}

	public boolean setCameraState(boolean allow) {
		return values.put("setCameraState", allow);
	}

	public boolean setCellularData(boolean allow) {
		return values.put("setCellularData", allow);
	}

	public boolean setClipboardEnabled(boolean allow) {
		return values.put("setClipboardEnabled", allow);
	}

	public boolean setEnableNFC(boolean allow) {
		return values.put("setEnableNFC", allow);
	}

	public boolean setHomeKeyState(boolean allow) {
		return values.put("setHomeKeyState", allow);
	}

	public boolean setMicrophoneState(boolean allow) {
		return values.put("setMicrophoneState", allow);
	}

	public boolean setMockLocation(boolean allow) {
		return values.put("setMockLocation", allow);
	}

	public boolean setNonTrustedAppInstallBlock(boolean allow) {
		return values.put("setNonTrustedAppInstallBlock", allow);
	}

	public boolean setScreenCapture(boolean allow) {
		return values.put("setScreenCapture", allow);
	}

	public boolean setSdCardState(boolean allow) {
		return values.put("setSdCardState", allow);
	}

	public boolean setTethering(boolean allow) {
		return values.put("setTethering", allow);
	}

	public boolean setUsbDebuggingEnabled(boolean allow) {
		return values.put("setUsbDebuggingEnabled", allow);
	}

	public boolean setUsbMediaPlayerAvailability(boolean allow) {
		return values.put("setUsbMediaPlayerAvailability", allow);
	}

	public boolean setUsbTethering(boolean allow) {
		return values.put("setUsbTethering", allow);
	}

	/**
	 * Recorded like the rest; no tethering state changes.
	 */
	public boolean setWifiTethering(boolean allow) {
		return values.put("setWifiTethering", allow);
	}
}
