/*
 * Stand-in for the Samsung Knox Standard SDK's ExchangeAccountPolicy: keeps the accounts it is given.
 */
package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;

public class ExchangeAccountPolicy {

	private final List<Account> accounts = new ArrayList<Account>();
	private long nextId = 1;

	ExchangeAccountPolicy() {
	}

	/**
	 * No account is set up on the device in this stub; the fields are kept and the next id is
	 * returned.
	 */
	public synchronized long addNewAccount(String emailAddress, String userName, String domain, String serverAddress, String password) {
		Account account = new Account();
		account.id = nextId++;
		account.emailAddress = emailAddress;
		account.userName = userName;
		account.domain = domain;
		account.serverAddress = serverAddress;
		accounts.add(account);
		return account.id;
	}

	public synchronized long getAccountId(String domain, String userName, String serverAddress) {
		for (Account account : accounts) {
			if (EmailAccountPolicy.same(account.domain, domain) && EmailAccountPolicy.same(account.userName, userName)
					&& EmailAccountPolicy.same(account.serverAddress, serverAddress))
				return account.id;
		}
		return -1;
	}

	public synchronized void setSSL(boolean enableSSL, long accountId) {
		for (Account account : accounts) {
			if (account.id == accountId)
				account.ssl = enableSSL;
		}
	}

	public synchronized boolean deleteAccount(long accountId) {
		for (Account account : accounts) {
			if (account.id == accountId)
				return accounts.remove(account);
		}
		return false;
	}

	public synchronized Account[] getAllEASAccounts() {
		return accounts.toArray(new Account[accounts.size()]);
	}

	/**
	 * Empty body: no broadcast is sent.
	 */
	public void sendAccountsChangedBroadcast() {
	}
}
