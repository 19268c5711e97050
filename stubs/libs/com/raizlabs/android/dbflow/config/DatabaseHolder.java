/*
 * Stand-in for DBFlow's DatabaseHolder (DBFlow is not served by the registries): what the
 * generated GeneratedDatabaseHolder tells FlowManager, the database name and version and the
 * model adapters of its tables.
 */
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class DatabaseHolder {

	final String databaseName;
	final int databaseVersion;
	final List<ModelAdapter<?>> modelAdapters = new ArrayList<ModelAdapter<?>>();

	protected DatabaseHolder(String databaseName, int databaseVersion) {
		this.databaseName = databaseName;
		this.databaseVersion = databaseVersion;
	}

	protected void putModelAdapter(ModelAdapter<?> modelAdapter) {
		modelAdapters.add(modelAdapter);
	}
}
