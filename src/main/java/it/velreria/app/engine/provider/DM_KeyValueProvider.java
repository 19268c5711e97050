package it.velreria.app.engine.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import it.velreria.app.utils.LogUtils;

/**
 * Key/value store shared with the modules (authority it.velreria.app.engine.provider.kv, uri
 * content://it.velreria.app.engine.provider.kv/data, columns k and v); DM_ProviderHelper is its client.
 */
public class DM_KeyValueProvider extends ContentProvider {

	private static final String TAG = LogUtils.makeLogTag(DM_KeyValueProvider.class);

	private static final String DB_NAME = "db-kv";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "data";
	public static final String COLUMN_KEY = "k";
	public static final String COLUMN_VALUE = "v";

	private SQLiteOpenHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new SQLiteOpenHelper(getContext(), DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// k is the primary key, so each key holds exactly one value.
				db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, " + COLUMN_VALUE + " TEXT)");
			}

			// Raising DB_VERSION runs this empty upgrade, which leaves the table as it is.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// Returning true marks the provider as loaded; the database is opened only on the first
		// read or write.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// With no projection, both columns are returned.
		if (projection == null)
			projection = new String[] { COLUMN_KEY, COLUMN_VALUE };
		Cursor c = dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		// Registers the cursor on the uri, so the notifyChange calls in insert, update and delete
		// make it report a change.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// CONFLICT_REPLACE turns insert into an upsert: an existing key has its row replaced.
		long id = dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		LogUtils.d(TAG, "insert " + values.getAsString(COLUMN_KEY) + " -> " + id);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// a null selection deletes all the rows and returns their number
		int count = dbHelper.getWritableDatabase().delete(TABLE, (selection != null) ? selection : "1", selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// The same directory MIME type is returned for every uri.
		return "vnd.android.cursor.dir/vnd.it.velreria.kv";
	}
}
