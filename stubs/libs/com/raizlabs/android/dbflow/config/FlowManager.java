/*
 * Stand-in for DBFlow's FlowManager (DBFlow is not served by the registries): a small replacement
 * over the platform's SQLite. init opens the database that the app's GeneratedDatabaseHolder names
 * (the class DBFlow's annotation processor would generate) and creates the tables of its model
 * adapters.
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

public class FlowManager {

	private static final String HOLDER_CLASS = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";

	private static Context context;
	private static SQLiteOpenHelper helper;
	private static final Map<Class<?>, ModelAdapter<?>> modelAdapters = new HashMap<Class<?>, ModelAdapter<?>>();

	/**
	 * Upgrades do nothing here, so no table is created or altered on a version change, unlike
	 * DBFlow, which runs its migrations.
	 */
	public static synchronized void init(Context c) {
		if (helper != null && context == c.getApplicationContext())
			return;
		final DatabaseHolder holder;
		try {
			holder = (DatabaseHolder) Class.forName(HOLDER_CLASS).newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Could not find " + HOLDER_CLASS, e);
		}
		modelAdapters.clear();
		for (ModelAdapter<?> adapter : holder.modelAdapters) {
			modelAdapters.put(adapter.getModelClass(), adapter);
		}
		if (helper != null)
			helper.close();
		context = c.getApplicationContext();
		helper = new SQLiteOpenHelper(context, holder.databaseName + ".db", null, holder.databaseVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (ModelAdapter<?> adapter : holder.modelAdapters) {
					db.execSQL(adapter.getCreationQuery());
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized ModelAdapter<?> getModelAdapter(Class<?> modelClass) {
		ModelAdapter<?> adapter = modelAdapters.get(modelClass);
		if (adapter == null)
			throw new IllegalArgumentException("No ModelAdapter for " + modelClass + ": was FlowManager.init called?");
		return adapter;
	}

	public static synchronized SQLiteDatabase getWritableDatabase() {
		return helper.getWritableDatabase();
	}
}
