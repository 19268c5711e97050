/*
 * Shared constants for the database name and version and for the table and column names of the
 * pushed email, app and Wi-Fi tables. The email, Wi-Fi and package column strings are the same
 * literals that the adapters and controllers use, so renaming one means changing them together.
 */
package it.velreria.mdm.core.db;

public class DatabaseIdentifiers {
	
	public static final String DATABASE_NAME = "mdm";
	public static final int DATABASE_VERSION = 1;
	public static final String NAME_TABLE_PUSHED_EMAIL = "pushed_emails";
	public static final String NAME_TABLE_PUSHED_APPS = "pushed_apps";
	public static final String NAME_TABLE_PUSHED_WIFI = "pushed_wifi";
	
	//COLUMN LABELS
	public static final String COLUMN_DATE="date";
	public static final String PUSHED_APPS_COLUMN_PACKAGE="package";
	public static final String PUSHED_EMAILS_COLUMN_EMAIL="email";
	public static final String PUSHED_EMAILS_COLUMN_TYPE="type";
	public static final String PUSHED_EMAILS_COLUMN_DOMAIN="domain";
	public static final String PUSHED_EMAILS_COLUMN_SERVER_ADDRESS="server";
	public static final String PUSHED_EMAILS_COLUMN_PROTOCOL="protocol";
	public static final String PUSHED_EMAILS_COLUMN_USER="user";
	public static final String PUSHED_WIFI_COLUMN_SSID="ssid";	
	
}
