/*
 * Stand-in for DBFlow's BaseModel (DBFlow is not served by the registries): save() writes the row
 * through its ModelAdapter, inserting it or replacing the row with the same primary key.
 */
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;

public abstract class BaseModel implements Model {

	@SuppressWarnings("unchecked")
	public void save() {
		ModelAdapter<BaseModel> adapter = (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
		ContentValues contentValues = new ContentValues();
		adapter.bindToContentValues(contentValues, this);
		FlowManager.getWritableDatabase().insertWithOnConflict(adapter.getTableName(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
