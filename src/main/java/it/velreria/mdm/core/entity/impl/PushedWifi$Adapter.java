/*
 * Maps PushedWifi objects to and from the pushed_wifi table, whose only column, ssid, is both the
 * primary key and the DBFlow caching id. The SSID goes out through the positional insert binder or
 * the two ContentValues binders and comes back through loadFromCursor, while exists and both where
 * builders match on it.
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
 * This extension of the {@link ModelAdapter} for the PushedWifi model.
 */
public final class PushedWifi$Adapter extends ModelAdapter<PushedWifi> {


	@Override
	public final Class<PushedWifi> getModelClass() {
		return PushedWifi.class;
	}

	@Override
	public final String getTableName() {
		return "pushed_wifi";
	}

	@Override
	protected final String getInsertStatementQuery() {
		// bindToStatement fills this single placeholder at index 1; SQLite matches the upper-case
		// column name to ssid case-insensitively.
		return "INSERT INTO `pushed_wifi` (`SSID`) VALUES (?)";
	}

	@Override
	public final PushedWifi newInstance() {
		return new PushedWifi();
	}

	/**
	 * A null SSID is bound as SQL NULL rather than skipped, so the placeholder is always filled.
	 */
	@Override
	public final void bindToStatement(SQLiteStatement sqLiteStatement, PushedWifi pushedWifi) {
		// region Bind to InsertStatement
		if (pushedWifi.get_ssid() != null) {
			sqLiteStatement.bindString(1, pushedWifi.get_ssid());
		} else {
			sqLiteStatement.bindNull(1);
		}
		// endregion
	}

	@Override
	public final void bindToContentValues(ContentValues contentValues, PushedWifi pushedWifi) {
		// region Bind to ContentValues
		if (pushedWifi.get_ssid() != null) {
			contentValues.put("ssid", pushedWifi.get_ssid());
		} else {
			contentValues.putNull("ssid");
		}
		// endregion
	}

	@Override
	public final void bindToInsertValues(ContentValues contentValues, PushedWifi pushedWifi) {
		// region Bind to Insert ContentValues
		if (pushedWifi.get_ssid() != null) {
			contentValues.put("ssid", pushedWifi.get_ssid());
		} else {
			contentValues.putNull("ssid");
		}
		// endregion
	}

	@Override
	public final boolean exists(PushedWifi pushedWifi) {
		return new Select().from(PushedWifi.class).where(getPrimaryModelWhere(pushedWifi)).hasData();
	}

	@Override
	public final void loadFromCursor(Cursor cursor, PushedWifi pushedWifi) {
		// An index of -1 means the cursor lacks the column, and the field then keeps its current
		// value.
		int index_ssid = cursor.getColumnIndex("ssid");
		if (index_ssid != -1) {
			if (cursor.isNull(index_ssid)) {
				pushedWifi.set_ssid(null);
			} else {
				pushedWifi.set_ssid(cursor.getString(index_ssid));
			}
		}
	}

	@Override
	public final boolean hasCachingId() {
		return true;
	}

	/**
	 * Caching is keyed on the SSID, the same value as the primary key.
	 */
	@Override
	public final Object getCachingId(PushedWifi pushedWifi) {
		return pushedWifi.get_ssid();
	}

	@Override
	public final String getCachingColumnName() {
		return "ssid";
	}

	@Override
	public final Object getCachingIdFromCursorIndex(Cursor cursor, int index) {
		return cursor.getString(index);
	}

	@Override
	public final ConditionQueryBuilder<PushedWifi> getPrimaryModelWhere(PushedWifi pushedWifi) {
		return new ConditionQueryBuilder<PushedWifi>(PushedWifi.class,
				Condition.column("ssid").is(pushedWifi.get_ssid()));
	}

	/**
	 * Same condition as getPrimaryModelWhere, but with '?' where the SSID would go.
	 */
	@Override
	public final ConditionQueryBuilder<PushedWifi> createPrimaryModelWhere() {
		return new ConditionQueryBuilder<PushedWifi>(PushedWifi.class,
				Condition.column("ssid").is("?"));
	}

	@Override
	public final String getCreationQuery() {
		// IF NOT EXISTS lets this run against an existing table without failing.
		return "CREATE TABLE IF NOT EXISTS `pushed_wifi`(`ssid` TEXT, PRIMARY KEY(`ssid`));";
	}

}
