/*
 * Maps PushedApp records to the pushed_apps table for DBFlow: it binds the package name into
 * insert statements and content values, reads it back from cursors and builds the where clauses
 * used for existence checks. The package name is the table's only column, its primary key and the
 * caching id, so every lookup and cache entry is keyed on it.
 */
package it.velreria.mdm.core.entity.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * This extension of the {@link ModelAdapter} for the PushedApp model.
 */
public final class PushedApp$Adapter extends ModelAdapter<PushedApp> {


	@Override
	public final Class<PushedApp> getModelClass() {
		return PushedApp.class;
	}

	@Override
	public final String getTableName() {
		return "pushed_apps";
	}

	@Override
	protected final String getInsertStatementQuery() {
		return "INSERT INTO `pushed_apps` (`PACKAGE`) VALUES (?)";
	}

	@Override
	public final PushedApp newInstance() {
		return new PushedApp();
	}

	@Override
	public final void bindToStatement(SQLiteStatement sqLiteStatement, PushedApp pushedApp) {
		// region Bind to InsertStatement
		if (pushedApp.get_package() != null) {
			// SQLite parameters are 1-based, so index 1 is the single placeholder of the insert
			// query; a null package is bound as SQL NULL.
			sqLiteStatement.bindString(1, pushedApp.get_package());
		} else {
			sqLiteStatement.bindNull(1);
		}
		// endregion
	}

	@Override
	public final void bindToContentValues(ContentValues contentValues, PushedApp pushedApp) {
		// region Bind to ContentValues
		if (pushedApp.get_package() != null) {
			contentValues.put("package", pushedApp.get_package());
		} else {
			contentValues.putNull("package");
		}
		// endregion
	}

	@Override
	public final void bindToInsertValues(ContentValues contentValues, PushedApp pushedApp) {
		// region Bind to Insert ContentValues
		if (pushedApp.get_package() != null) {
			contentValues.put("package", pushedApp.get_package());
		} else {
			contentValues.putNull("package");
		}
		// endregion
	}

	@Override
	public final boolean exists(PushedApp pushedApp) {
		// Runs a select restricted by getPrimaryModelWhere, so the result is true when a row with
		// the same package name is stored.
		return new Select().from(PushedApp.class).where(getPrimaryModelWhere(pushedApp)).hasData();
	}

	@Override
	public final void loadFromCursor(Cursor cursor, PushedApp pushedApp) {
		// getColumnIndex returns -1 when the cursor has no package column, and the model's current
		// value is then left unchanged.
		int index_package = cursor.getColumnIndex("package");
		if (index_package != -1) {
			if (cursor.isNull(index_package)) {
				pushedApp.set_package(null);
			} else {
				pushedApp.set_package(cursor.getString(index_package));
			}
		}
	}

	@Override
	public final boolean hasCachingId() {
		return true;
	}

	@Override
	public final Object getCachingId(PushedApp pushedApp) {
		// The cache key is the package name, matching getCachingColumnName, so cached models are
		// looked up by package.
		return pushedApp.get_package();
	}

	@Override
	public final String getCachingColumnName() {
		return "package";
	}

	@Override
	public final Object getCachingIdFromCursorIndex(Cursor cursor, int index) {
		// The key is read as a string because the package column is TEXT.
		return cursor.getString(index);
	}

	@Override
	public final ConditionQueryBuilder<PushedApp> getPrimaryModelWhere(PushedApp pushedApp) {
		return new ConditionQueryBuilder<PushedApp>(PushedApp.class,
				Condition.column("package").is(pushedApp.get_package()));
	}

	@Override
	public final ConditionQueryBuilder<PushedApp> createPrimaryModelWhere() {
		// Builds the primary-key condition with a placeholder value instead of a concrete package
		// name.
		return new ConditionQueryBuilder<PushedApp>(PushedApp.class,
				Condition.column("package").is("?"));
	}

	@Override
	public final String getCreationQuery() {
		// IF NOT EXISTS lets the statement run when the table is already there; the primary key
		// keeps two rows from sharing the same non-null package name.
		return "CREATE TABLE IF NOT EXISTS `pushed_apps`(`package` TEXT, PRIMARY KEY(`package`));";
	}

}
