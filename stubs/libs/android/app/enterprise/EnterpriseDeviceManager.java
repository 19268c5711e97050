/*
 * Stand-in for the Samsung Knox Standard SDK's EnterpriseDeviceManager (a Samsung device API, not
 * served by any registry). It hands out the device's policies; they are kept for the whole process,
 * as the device keeps them, so every new EnterpriseDeviceManager sees what was set before.
 */
package android.app.enterprise;

import android.content.Context;

public class EnterpriseDeviceManager {

	private static final EmailAccountPolicy EMAIL_ACCOUNT_POLICY = new EmailAccountPolicy();
	private static final ExchangeAccountPolicy EXCHANGE_ACCOUNT_POLICY = new ExchangeAccountPolicy();
	private static final RoamingPolicy ROAMING_POLICY = new RoamingPolicy();
	private static final ApplicationPolicy APPLICATION_POLICY = new ApplicationPolicy();
	private static final RestrictionPolicy RESTRICTION_POLICY = new RestrictionPolicy();
	private static final PhoneRestrictionPolicy PHONE_RESTRICTION_POLICY = new PhoneRestrictionPolicy();
	private static final BrowserPolicy BROWSER_POLICY = new BrowserPolicy();
	private static final BluetoothPolicy BLUETOOTH_POLICY = new BluetoothPolicy();

	/**
	 * The Context is ignored, and no admin check is made; the SDK throws SecurityException to a
	 * caller without the admin permission.
	 */
	public EnterpriseDeviceManager(Context context) {
	}

	public EmailAccountPolicy getEmailAccountPolicy() {
		return EMAIL_ACCOUNT_POLICY;
	}

	public ExchangeAccountPolicy getExchangeAccountPolicy() {
		return EXCHANGE_ACCOUNT_POLICY;
	}

	public RoamingPolicy getRoamingPolicy() {
		return ROAMING_POLICY;
	}

	public ApplicationPolicy getApplicationPolicy() {
		return APPLICATION_POLICY;
	}

	public RestrictionPolicy getRestrictionPolicy() {
		return RESTRICTION_POLICY;
	}

	public PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
		return PHONE_RESTRICTION_POLICY;
	}

	public BrowserPolicy getBrowserPolicy() {
		return BROWSER_POLICY;
	}

	public BluetoothPolicy getBluetoothPolicy() {
		return BLUETOOTH_POLICY;
	}
}
