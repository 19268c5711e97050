/*
 * Table and column name constants for pushed_emails, matching the literals in the adapter; TYPE
 * names the integer account-type column and the others name text columns.
 */
package it.velreria.mdm.core.entity.impl;

/**
 * Table and column names of the PushedEmails model.
 */
public final class PushedEmails$Table {
  public static final String TABLE_NAME = "pushed_emails";

  public static final String EMAIL = "email";

  public static final String TYPE = "type";

  public static final String DOMAIN = "domain";

  public static final String SERVER = "server";

  public static final String PROTOCOL = "protocol";

  public static final String USER = "user";
}
