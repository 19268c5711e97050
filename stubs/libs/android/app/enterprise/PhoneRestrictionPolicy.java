/*
 * Stand-in for the Samsung Knox Standard SDK's PhoneRestrictionPolicy: keeps the settings it is
 * given. The SIM PIN calls answer with the SDK's success code 0.
 */
package android.app.enterprise;

public class PhoneRestrictionPolicy {

	private final PolicyValues values = new PolicyValues();

	PhoneRestrictionPolicy() {
	}

	/**
	 * Each setter in this stub only records its argument and always returns true; the real SDK
	 * applies the restriction on the device and can report failure.
	 */
	public boolean addIncomingCallRestriction(String pattern) {
		return values.put("addIncomingCallRestriction", pattern);
	}

	public boolean addIncomingSmsRestriction(String pattern) {
		return values.put("addIncomingSmsRestriction", pattern);
	}

	public boolean addOutgoingCallRestriction(String pattern) {
		return values.put("addOutgoingCallRestriction", pattern);
	}

	public boolean addOutgoingSmsRestriction(String pattern) {
		return values.put("addOutgoingSmsRestriction", pattern);
	}

	public boolean setIncomingCallRestriction(String pattern) {
		return values.put("setIncomingCallRestriction", pattern);
	}

	public boolean setIncomingSmsRestriction(String pattern) {
		return values.put("setIncomingSmsRestriction", pattern);
	}

	public boolean setOutgoingCallRestriction(String pattern) {
		return values.put("setOutgoingCallRestriction", pattern);
	}

	public boolean setOutgoingSmsRestriction(String pattern) {
		return values.put("setOutgoingSmsRestriction", pattern);
	}

	/**
	 * Removal stores null under the matching set key, so add and set patterns are kept apart but
	 * not combined.
	 */
	public boolean removeIncomingCallRestriction() {
		return values.put("setIncomingCallRestriction", null);
	}

	public boolean removeOutgoingCallRestriction() {
		return values.put("setOutgoingCallRestriction", null);
	}

	public boolean removeIncomingSmsRestriction() {
		return values.put("setIncomingSmsRestriction", null);
	}

	public boolean removeOutgoingSmsRestriction() {
		return values.put("setOutgoingSmsRestriction", null);
	}

	public boolean allowCallerIDDisplay(boolean allow) {
		return values.put("allowCallerIDDisplay", allow);
	}

	public boolean allowIncomingMms(boolean allow) {
		return values.put("allowIncomingMms", allow);
	}

	public boolean allowIncomingSms(boolean allow) {
		return values.put("allowIncomingSms", allow);
	}

	public boolean allowOutgoingMms(boolean allow) {
		return values.put("allowOutgoingMms", allow);
	}

	public boolean allowOutgoingSms(boolean allow) {
		return values.put("allowOutgoingSms", allow);
	}

	public boolean allowWapPush(boolean allow) {
		return values.put("allowWapPush", allow);
	}

	public boolean blockMmsWithStorage(boolean block) {
		return values.put("blockMmsWithStorage", block);
	}

	public boolean blockSmsWithStorage(boolean block) {
		return values.put("blockSmsWithStorage", block);
	}

	public boolean clearStoredBlockedMms() {
		return values.put("storedBlockedMms", null);
	}

	public boolean clearStoredBlockedSms() {
		return values.put("storedBlockedSms", null);
	}

	public boolean enableLimitNumberOfCalls(boolean enable) {
		return values.put("enableLimitNumberOfCalls", enable);
	}

	public boolean enableLimitNumberOfSms(boolean enable) {
		return values.put("enableLimitNumberOfSms", enable);
	}

	public boolean setDataCallLimitEnabled(boolean enable) {
		return values.put("setDataCallLimitEnabled", enable);
	}

	public boolean setEmergencyCallOnly(boolean enable) {
		return values.put("setEmergencyCallOnly", enable);
	}

	public boolean resetCallsCount() {
		return values.put("callsCount", 0);
	}

	public boolean resetDataCallLimitCounter() {
		return values.put("dataCallLimitCounter", 0);
	}

	public boolean resetSmsCount() {
		return values.put("smsCount", 0);
	}

	/**
	 * Always returns 0 here, without checking currentPinCode or touching the SIM, where the real
	 * SDK checks the PIN and can return an error code.
	 */
	public int changeSimPinCode(String currentPinCode, String newPinCode) {
		values.put("simPinCode", newPinCode);
		return 0;
	}

	public int disableSimPinLock(String pinCode) {
		values.put("simPinLock", false);
		return 0;
	}

	public int enableSimPinLock(String pinCode) {
		values.put("simPinLock", true);
		return 0;
	}

	public boolean setLimitOfDataCalls(long limitByDay, long limitByWeek, long limitByMonth) {
		return values.put("setLimitOfDataCalls", new long[] { limitByDay, limitByWeek, limitByMonth });
	}

	public boolean setLimitOfIncomingCalls(int limitByDay, int limitByWeek, int limitByMonth) {
		return values.put("setLimitOfIncomingCalls", new int[] { limitByDay, limitByWeek, limitByMonth });
	}

	public boolean setLimitOfIncomingSms(int limitByDay, int limitByWeek, int limitByMonth) {
		return values.put("setLimitOfIncomingSms", new int[] { limitByDay, limitByWeek, limitByMonth });
	}

	public boolean setLimitOfOutgoingCalls(int limitByDay, int limitByWeek, int limitByMonth) {
		return values.put("setLimitOfOutgoingCalls", new int[] { limitByDay, limitByWeek, limitByMonth });
	}

	public boolean setLimitOfOutgoingSms(int limitByDay, int limitByWeek, int limitByMonth) {
		return values.put("setLimitOfOutgoingSms", new int[] { limitByDay, limitByWeek, limitByMonth });
	}
}
