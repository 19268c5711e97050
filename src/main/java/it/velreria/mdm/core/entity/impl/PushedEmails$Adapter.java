/*
 * Maps PushedEmails objects to and from the pushed_emails SQLite table for DBFlow. Values go out
 * through bindToStatement, which binds by position for the prepared insert, or through the two
 * ContentValues binders, which bind by column name. They come back through loadFromCursor. The
 * email column is the primary key used by exists and is also the caching id, so every lookup,
 * cache hit and existence check is keyed on the address.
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
 * This extension of the {@link ModelAdapter} for the PushedEmails model.
 */
public final class PushedEmails$Adapter extends ModelAdapter<PushedEmails> {


	@Override
	public final Class<PushedEmails> getModelClass() {
		return PushedEmails.class;
	}

	@Override
	public final String getTableName() {
		return "pushed_emails";
	}

	@Override
	protected final String getInsertStatementQuery() {
		// Placeholders 1 to 6 follow this column order, and bindToStatement must bind in the same
		// order; SQLite matches column names case-insensitively, so these upper-case names reach
		// the lower-case columns of the creation query.
		return "INSERT INTO `pushed_emails` (`EMAIL`, `DOMAIN`, `SERVER`, `PROTOCOL`, `USER`, `TYPE`) VALUES (?, ?, ?, ?, ?, ?)";
	}

	@Override
	public final PushedEmails newInstance() {
		return new PushedEmails();
	}

	/**
	 * Binds each string field by position and uses SQL NULL when a field is null; for example, a
	 * row with only an email set binds index 1 to the address and indexes 2 to 5 to NULL, while
	 * index 6 always gets the type, which defaults to TYPE_EMAIL (0).
	 */
	@Override
	public final void bindToStatement(SQLiteStatement sqLiteStatement, PushedEmails pushedEmails) {
		// region Bind to InsertStatement
		if (pushedEmails.get_email() != null) {
			sqLiteStatement.bindString(1, pushedEmails.get_email());
		} else {
			sqLiteStatement.bindNull(1);
		}
		if (pushedEmails.get_domain() != null) {
			sqLiteStatement.bindString(2, pushedEmails.get_domain());
		} else {
			sqLiteStatement.bindNull(2);
		}
		if (pushedEmails.get_serverAddress() != null) {
			sqLiteStatement.bindString(3, pushedEmails.get_serverAddress());
		} else {
			sqLiteStatement.bindNull(3);
		}
		if (pushedEmails.get_protocol() != null) {
			sqLiteStatement.bindString(4, pushedEmails.get_protocol());
		} else {
			sqLiteStatement.bindNull(4);
		}
		if (pushedEmails.get_user() != null) {
			sqLiteStatement.bindString(5, pushedEmails.get_user());
		} else {
			sqLiteStatement.bindNull(5);
		}
		sqLiteStatement.bindLong(6, pushedEmails.get_type());
		// endregion
	}

	/**
	 * Writes the same six values keyed by column name and puts nulls explicitly, so every column
	 * is present in the map even when its field is null.
	 */
	@Override
	public final void bindToContentValues(ContentValues contentValues, PushedEmails pushedEmails) {
		// region Bind to ContentValues
		if (pushedEmails.get_email() != null) {
			contentValues.put("email", pushedEmails.get_email());
		} else {
			contentValues.putNull("email");
		}
		if (pushedEmails.get_domain() != null) {
			contentValues.put("domain", pushedEmails.get_domain());
		} else {
			contentValues.putNull("domain");
		}
		if (pushedEmails.get_serverAddress() != null) {
			contentValues.put("server", pushedEmails.get_serverAddress());
		} else {
			contentValues.putNull("server");
		}
		if (pushedEmails.get_protocol() != null) {
			contentValues.put("protocol", pushedEmails.get_protocol());
		} else {
			contentValues.putNull("protocol");
		}
		if (pushedEmails.get_user() != null) {
			contentValues.put("user", pushedEmails.get_user());
		} else {
			contentValues.putNull("user");
		}
		contentValues.put("type", pushedEmails.get_type());
		// endregion
	}

	/**
	 * Produces exactly the same map as bindToContentValues; a new column has to be added here,
	 * there, in bindToStatement and in loadFromCursor.
	 */
	@Override
	public final void bindToInsertValues(ContentValues contentValues, PushedEmails pushedEmails) {
		// region Bind to Insert ContentValues
		if (pushedEmails.get_email() != null) {
			contentValues.put("email", pushedEmails.get_email());
		} else {
			contentValues.putNull("email");
		}
		if (pushedEmails.get_domain() != null) {
			contentValues.put("domain", pushedEmails.get_domain());
		} else {
			contentValues.putNull("domain");
		}
		if (pushedEmails.get_serverAddress() != null) {
			contentValues.put("server", pushedEmails.get_serverAddress());
		} else {
			contentValues.putNull("server");
		}
		if (pushedEmails.get_protocol() != null) {
			contentValues.put("protocol", pushedEmails.get_protocol());
		} else {
			contentValues.putNull("protocol");
		}
		if (pushedEmails.get_user() != null) {
			contentValues.put("user", pushedEmails.get_user());
		} else {
			contentValues.putNull("user");
		}
		contentValues.put("type", pushedEmails.get_type());
		// endregion
	}

	/**
	 * True when a row with this object's email is already stored, using the same condition as
	 * getPrimaryModelWhere.
	 */
	@Override
	public final boolean exists(PushedEmails pushedEmails) {
		return new Select().from(PushedEmails.class).where(getPrimaryModelWhere(pushedEmails)).hasData();
	}

	/**
	 * Fills the object from the current cursor row. A column missing from the cursor (index -1) is
	 * skipped and leaves its field unchanged, so partial projections are tolerated, and a SQL NULL
	 * sets the matching string field to null.
	 */
	@Override
	public final void loadFromCursor(Cursor cursor, PushedEmails pushedEmails) {
		int index_email = cursor.getColumnIndex("email");
		if (index_email != -1) {
			if (cursor.isNull(index_email)) {
				pushedEmails.set_email(null);
			} else {
				pushedEmails.set_email(cursor.getString(index_email));
			}
		}
		int index_domain = cursor.getColumnIndex("domain");
		if (index_domain != -1) {
			if (cursor.isNull(index_domain)) {
				pushedEmails.set_domain(null);
			} else {
				pushedEmails.set_domain(cursor.getString(index_domain));
			}
		}
		int index_serverAddress = cursor.getColumnIndex("server");
		if (index_serverAddress != -1) {
			if (cursor.isNull(index_serverAddress)) {
				pushedEmails.set_serverAddress(null);
			} else {
				pushedEmails.set_serverAddress(cursor.getString(index_serverAddress));
			}
		}
		int index_protocol = cursor.getColumnIndex("protocol");
		if (index_protocol != -1) {
			if (cursor.isNull(index_protocol)) {
				pushedEmails.set_protocol(null);
			} else {
				pushedEmails.set_protocol(cursor.getString(index_protocol));
			}
		}
		int index_user = cursor.getColumnIndex("user");
		if (index_user != -1) {
			if (cursor.isNull(index_user)) {
				pushedEmails.set_user(null);
			} else {
				pushedEmails.set_user(cursor.getString(index_user));
			}
		}
		// Unlike the string columns, type has no null check and is read straight as an int.
		int index_type = cursor.getColumnIndex("type");
		if (index_type != -1) {
			pushedEmails.set_type(cursor.getInt(index_type));
		}
	}

	@Override
	public final boolean hasCachingId() {
		return true;
	}

	/**
	 * The email doubles as the cache key, the same value as the primary key.
	 */
	@Override
	public final Object getCachingId(PushedEmails pushedEmails) {
		return pushedEmails.get_email();
	}

	@Override
	public final String getCachingColumnName() {
		return "email";
	}

	/**
	 * Reads the key as a string because the email column is TEXT.
	 */
	@Override
	public final Object getCachingIdFromCursorIndex(Cursor cursor, int index) {
		return cursor.getString(index);
	}

	/**
	 * Builds the condition that email equals this object's address; exists depends on it.
	 */
	@Override
	public final ConditionQueryBuilder<PushedEmails> getPrimaryModelWhere(PushedEmails pushedEmails) {
		return new ConditionQueryBuilder<PushedEmails>(PushedEmails.class,
				Condition.column("email").is(pushedEmails.get_email()));
	}

	/**
	 * Same email condition as getPrimaryModelWhere, but with '?' where the address would go.
	 */
	@Override
	public final ConditionQueryBuilder<PushedEmails> createPrimaryModelWhere() {
		return new ConditionQueryBuilder<PushedEmails>(PushedEmails.class,
				Condition.column("email").is("?"));
	}

	@Override
	public final String getCreationQuery() {
		// IF NOT EXISTS leaves an existing table untouched, so running this again does not fail;
		// email is the primary key, so a second row with the same address conflicts.
		return "CREATE TABLE IF NOT EXISTS `pushed_emails`(`email` TEXT, `domain` TEXT, `server` TEXT, `protocol` TEXT, `user` TEXT, `type` INTEGER, PRIMARY KEY(`email`));";
	}

}
