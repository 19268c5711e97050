package it.velreria.engine.shared;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class DM_ProviderHelper {

	static final String TAG = DM_Module.class.getSimpleName();

	private ContentResolver resolver;
	private Context context;
	private String authority;
	private Uri CONTENT_URI;

	public DM_ProviderHelper(Context ctx, String authority) {
		super();
		this.context = ctx;
		this.authority = authority;
		this.resolver = context.getContentResolver();
		// Every operation targets this one URI built from the authority.
		this.CONTENT_URI = Uri.parse("content://" + authority + "/data");
	}

	public int deleteKey(String key) {
		String where = "k = ?";
		int how = resolver.delete(CONTENT_URI, where , new String[] { key });

		String message = how + " records are deleted.";
		Log.i(TAG, message);
		
		return how;

	}

	public String getKey(String key) {
		String result = null;

		String[] projection = new String[] { "k", "v"};
		String where = "k" + " = ?";
		Cursor cursor = resolver.query(CONTENT_URI, projection, where, new String[] { key }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Index 1 is v because of the projection order above; only the first matching row
				// is read.
				result = cursor.getString(1);
			}
			cursor.close();
		}
		return result;	    
	}

	public void setKey(String key, String value) {
		ContentValues values = new ContentValues();
		// The lookup and the write are two separate provider calls.
		if (getKey(key) == null) {
			values.put("k", key);
			values.put("v", value);
			Uri uri = resolver.insert(CONTENT_URI, values);
			Log.i(TAG,uri.toString() + " inserted!");
		} else {
			values.put("v", value);
			resolver.update(CONTENT_URI, values, "k = ?", new String[] { key });
		}		
	}

	public ArrayList<KeyValue> getAllKeys() {
		ArrayList<KeyValue> results = new ArrayList<KeyValue>();

		// A null projection returns the provider's own columns, and the loop takes key and value
		// from indices 0 and 1.
		Cursor c = resolver.query(CONTENT_URI, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					results.add(new KeyValue(c.getString(0), c.getString(1)));
				}while(c.moveToNext());
			}
			c.close();
		}
		return results;
	}

	public int deleteAllKeys() {

		// Null selection and arguments delete every row.
		int how = resolver.delete(CONTENT_URI, null , null);

		String message = how + " records are deleted.";
		Log.i(TAG, message);
		
		return how;

	}

	/**
	 * Non-static inner class, so creating one needs a DM_ProviderHelper instance; it is distinct
	 * from the model KeyValue that DM_Module imports.
	 */
	public class KeyValue {
		public String key;
		public String value;

		public KeyValue(String key, String value) {
			this.key = key;
			this.value = value;
		}	
	}
}
