/*
 * Stand-in for DBFlow's ModelAdapter (DBFlow is not served by the registries): what a generated
 * X$Adapter tells about its table and how a row is read and written.
 */
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

/**
 * Only the abstract members that a generated adapter fills in are here: DBFlow's ModelAdapter also
 * gives its own insert, save, update and delete, which this stub lacks.
 */
public abstract class ModelAdapter<ModelClass extends Model> {

	public abstract Class<ModelClass> getModelClass();

	public abstract String getTableName();

	protected abstract String getInsertStatementQuery();

	public abstract ModelClass newInstance();

	public abstract void bindToStatement(SQLiteStatement sqLiteStatement, ModelClass model);

	public abstract void bindToContentValues(ContentValues contentValues, ModelClass model);

	public abstract void bindToInsertValues(ContentValues contentValues, ModelClass model);

	public abstract boolean exists(ModelClass model);

	public abstract void loadFromCursor(Cursor cursor, ModelClass model);

	public abstract boolean hasCachingId();

	public abstract Object getCachingId(ModelClass model);

	public abstract String getCachingColumnName();

	public abstract Object getCachingIdFromCursorIndex(Cursor cursor, int index);

	public abstract ConditionQueryBuilder<ModelClass> getPrimaryModelWhere(ModelClass model);

	protected abstract ConditionQueryBuilder<ModelClass> createPrimaryModelWhere();

	public abstract String getCreationQuery();
}
