/*
 * Stand-in for the Samsung Knox Standard SDK's BrowserPolicy: keeps the settings it is given.
 */
package android.app.enterprise;

public class BrowserPolicy {

	private final PolicyValues values = new PolicyValues();

	BrowserPolicy() {
	}

	/**
	 * Only recorded, always true; the real SDK changes the device browser's setting.
	 */
	public boolean setAutoFillSetting(boolean enable) {
		return values.put("setAutoFillSetting", enable);
	}

	public boolean setCookiesSetting(boolean enable) {
		return values.put("setCookiesSetting", enable);
	}

	public boolean setJavaScriptSetting(boolean enable) {
		return values.put("setJavaScriptSetting", enable);
	}

	public boolean setPopupsSetting(boolean enable) {
		return values.put("setPopupsSetting", enable);
	}

	public boolean setForceFraudWarningSetting(boolean enable) {
		return values.put("setForceFraudWarningSetting", enable);
	}

	public boolean setHttpProxy(String proxySetting) {
		return values.put("setHttpProxy", proxySetting);
	}

	public boolean clearHttpProxy() {
		return values.put("setHttpProxy", null);
	}
}
