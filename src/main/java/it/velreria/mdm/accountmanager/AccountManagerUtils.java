/*
 * Declares a public class in the account manager package with no members.
 */
package it.velreria.mdm.accountmanager;

public class AccountManagerUtils {
}
