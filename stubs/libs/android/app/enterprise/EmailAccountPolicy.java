/*
 * Stand-in for the Samsung Knox Standard SDK's EmailAccountPolicy: keeps the accounts it is given.
 */
package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;

public class EmailAccountPolicy {

	private final List<Account> accounts = new ArrayList<Account>();
	private long nextId = 1;

	EmailAccountPolicy() {
	}

	/**
	 * No account is set up on the device in this stub: only some fields are kept and the next id
	 * is returned.
	 */
	public synchronized long addNewAccount(String emailAddress, String inProtocol, String inServerAddress, int inPort, String inLogin, String inPassword,
			String outProtocol, String outServerAddress, int outPort, String outLogin, String outPassword) {
		Account account = new Account();
		account.id = nextId++;
		account.emailAddress = emailAddress;
		account.userName = inLogin;
		account.serverAddress = inServerAddress;
		account.protocol = inProtocol;
		accounts.add(account);
		return account.id;
	}

	public synchronized long getAccountId(String emailAddress, String serverAddress, String protocol) {
		for (Account account : accounts) {
			if (same(account.emailAddress, emailAddress) && same(account.serverAddress, serverAddress) && same(account.protocol, protocol))
				return account.id;
		}
		return -1;
	}

	public synchronized boolean deleteAccount(long accountId) {
		for (Account account : accounts) {
			if (account.id == accountId)
				return accounts.remove(account);
		}
		return false;
	}

	public synchronized Account[] getAllEmailAccounts() {
		return accounts.toArray(new Account[accounts.size()]);
	}

	/**
	 * Empty body: no broadcast is sent.
	 */
	public void sendAccountsChangedBroadcast() {
	}

	static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
