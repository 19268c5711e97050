package com.raizlabs.android.dbflow.config;

import it.velreria.mdm.core.db.DatabaseIdentifiers;
import it.velreria.mdm.core.entity.impl.PushedApp$Adapter;
import it.velreria.mdm.core.entity.impl.PushedEmails$Adapter;
import it.velreria.mdm.core.entity.impl.PushedWifi$Adapter;

/**
 * The database holder DBFlow generates for the app: the mdm database and its tables.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

	/**
	 * Uses the name and version from DatabaseIdentifiers. Each table's adapter must be registered
	 * here for this database to know that table.
	 */
	public GeneratedDatabaseHolder() {
		super(DatabaseIdentifiers.DATABASE_NAME, DatabaseIdentifiers.DATABASE_VERSION);
		putModelAdapter(new PushedEmails$Adapter());
		putModelAdapter(new PushedWifi$Adapter());
		putModelAdapter(new PushedApp$Adapter());
	}
}
