/*
 * Stand-in for the Samsung Knox Standard SDK's ApplicationPolicy: keeps the settings it is given.
 * The usage lists are empty, as no usage is counted here.
 */
package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;

public class ApplicationPolicy {

	private final PolicyValues values = new PolicyValues();

	ApplicationPolicy() {
	}

	/**
	 * Setters in this stub only record the value and always return true, while the real SDK
	 * applies the policy on the device and can report failure.
	 */
	public boolean setAppInstallToSdCard(boolean enable) {
		return values.put("setAppInstallToSdCard", enable);
	}

	public boolean installApplication(String apkFilePath) {
		return values.put("installApplication:" + apkFilePath, true);
	}

	public boolean uninstallApplication(String packageName, boolean keepDataAndCache) {
		return values.put("uninstallApplication:" + packageName, keepDataAndCache);
	}

	public boolean setDisableApplication(String packageName) {
		return values.put("setDisableApplication:" + packageName, true);
	}

	public boolean enableYouTube() {
		return values.put("YouTube", true);
	}

	public boolean disableYouTube() {
		return values.put("YouTube", false);
	}

	public boolean enableAndroidBrowser() {
		return values.put("AndroidBrowser", true);
	}

	public boolean disableAndroidBrowser() {
		return values.put("AndroidBrowser", false);
	}

	public boolean enableAndroidMarket() {
		return values.put("AndroidMarket", true);
	}

	public boolean disableAndroidMarket() {
		return values.put("AndroidMarket", false);
	}

	public boolean enableVoiceDialer() {
		return values.put("VoiceDialer", true);
	}

	public boolean disableVoiceDialer() {
		return values.put("VoiceDialer", false);
	}

	/**
	 * These usage lists are always empty in this stub, whatever appCount is asked for.
	 */
	public List<AppInfo> getMostCpuUsageApps(int appCount, boolean showAllProcess) {
		return new ArrayList<AppInfo>();
	}

	public List<AppInfo> getMostDataUsageApps(int appCount) {
		return new ArrayList<AppInfo>();
	}

	public List<AppInfo> getMostMemoryUsageApps(int appCount, boolean showAllProcess) {
		return new ArrayList<AppInfo>();
	}
}
