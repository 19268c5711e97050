/*
 * Stand-in for the Samsung Knox Premium SDK's EnterpriseKnoxManager (a Samsung device API, not
 * served by any registry): the one instance the device has.
 */
package com.sec.enterprise.knox;

public class EnterpriseKnoxManager {

	private static final EnterpriseKnoxManager INSTANCE = new EnterpriseKnoxManager();

	private EnterpriseKnoxManager() {
	}

	public static EnterpriseKnoxManager getInstance() {
		return INSTANCE;
	}
}
