/*
 * Stand-in for the Samsung Knox Standard SDK's Account: an e-mail or Exchange account the device
 * holds (used here only as a type; the fields are what the account policies keep).
 */
package android.app.enterprise;

public class Account {

	long id;
	String emailAddress;
	String userName;
	String domain;
	String serverAddress;
	String protocol;
	boolean ssl;
}
