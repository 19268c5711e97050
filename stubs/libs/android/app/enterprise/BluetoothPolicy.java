/*
 * Stand-in for the Samsung Knox Standard SDK's BluetoothPolicy: keeps the settings and lists it is
 * given.
 */
package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPolicy {

	private final PolicyValues values = new PolicyValues();
	private final List<String> devicesBlackList = new ArrayList<String>();
	private final List<String> devicesWhiteList = new ArrayList<String>();
	private final List<String> uuidsBlackList = new ArrayList<String>();
	private final List<String> uuidsWhiteList = new ArrayList<String>();

	BluetoothPolicy() {
	}

	/**
	 * Only recorded, always true, in this stub; the real SDK enforces the restriction on the
	 * device.
	 */
	public boolean activateBluetoothDeviceRestriction(boolean enable) {
		return values.put("activateBluetoothDeviceRestriction", enable);
	}

	public boolean activateBluetoothUUIDRestriction(boolean enable) {
		return values.put("activateBluetoothUUIDRestriction", enable);
	}

	public synchronized boolean addBluetoothDevicesToBlackList(List<String> devices) {
		return devicesBlackList.addAll(devices);
	}

	public synchronized boolean addBluetoothUUIDsToBlackList(List<String> uuids) {
		return uuidsBlackList.addAll(uuids);
	}

	public synchronized boolean addBluetoothDevicesToWhiteList(List<String> devices) {
		return devicesWhiteList.addAll(devices);
	}

	public synchronized boolean addBluetoothUUIDsToWhiteList(List<String> uuids) {
		return uuidsWhiteList.addAll(uuids);
	}

	/**
	 * Clearing always reports true in this stub.
	 */
	public synchronized boolean clearBluetoothDevicesFromBlackList() {
		devicesBlackList.clear();
		return true;
	}

	public synchronized boolean clearBluetoothDevicesFromWhiteList() {
		devicesWhiteList.clear();
		return true;
	}

	public synchronized boolean clearBluetoothUUIDsFromWhiteList() {
		uuidsWhiteList.clear();
		return true;
	}

	public synchronized boolean clearBluetoothUUIDsFromBlackList() {
		uuidsBlackList.clear();
		return true;
	}

	public boolean allowOutgoingCalls(boolean allow) {
		return values.put("allowOutgoingCalls", allow);
	}

	public boolean allowCallerIDDisplay(boolean allow) {
		return values.put("allowCallerIDDisplay", allow);
	}

	public boolean setDesktopConnectivityState(boolean enable) {
		return values.put("setDesktopConnectivityState", enable);
	}

	public boolean setDiscoverableState(boolean enable) {
		return values.put("setDiscoverableState", enable);
	}

	public boolean setLimitedDiscoverableState(boolean enable) {
		return values.put("setLimitedDiscoverableState", enable);
	}

	public boolean setPairingState(boolean enable) {
		return values.put("setPairingState", enable);
	}

	public boolean setProfileState(boolean enable, int profile) {
		return values.put("setProfileState:" + profile, enable);
	}

	public boolean setAllowBluetoothDataTransfer(boolean allow) {
		return values.put("setAllowBluetoothDataTransfer", allow);
	}

	public boolean setBluetoothLogEnabled(boolean enable) {
		return values.put("setBluetoothLogEnabled", enable);
	}
}
