/*
 * Wraps a LevelDB store kept under the app's files directory, turning String keys and values into
 * UTF-8 bytes for put, get and delete, and collecting keys whose first byte is 0x31 through a
 * seeked iterator; the constructor opens the database and, if that throws, closes it and posts
 * another open to the current thread's Handler.
 */
package it.velreria.app.engine.provider;

import android.content.Context;
import android.os.Handler;

import com.litl.leveldb.DB;
import com.litl.leveldb.Iterator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class LevelDBHelper {

	private Context context;
	private File mPath;
	private DB mDb;

	public LevelDBHelper(Context c, String db_name) {
		this.context = c;

		this.mPath = new File(context.getFilesDir(),db_name);
		System.out.println(mPath);
		mDb = new DB(mPath);
		try {
			mDb.open();
		} catch (Exception e) {
			mDb.close();
			// retry opening later on the current thread's looper
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mDb.open();
				}
			});
		}
	}
	
	protected void drop() throws Exception {
		// Closes the handle first, then removes the database stored at mPath.
		mDb.close();
		DB.destroy(mPath);
	}

	private byte[] bytes(String str) {
		try {
			return str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public void put(String key, String value) {
		mDb.put(bytes(key), bytes(value));
	}
	
	public String get(String key){
		byte[] val = mDb.get(bytes(key));
		String s = null;
		try {
			// If val is null, this constructor throws, so get returns null.
			s = new String(val);
		} catch (Exception e) {
			//do nothing
		}
	    return s;
	}

	public void delete(String key){
		mDb.delete(bytes(key));
	}
	
	public void dropKeys(ArrayList<String> keys){
		for (String k: keys){
			delete(k);
		}
	}
		
	// collects the keys starting with '1'
	public ArrayList<String> getByKeysPrefix (String prefix ){
		ArrayList<String> keys = new ArrayList<String>();
		byte[] key;
		Iterator iter = mDb.iterator();
		try {
		    byte [] searchByte = new byte[] {0x31};
			// Seeking lands on the first key at or after this one-byte key, and the loop stops at
			// the first key whose leading byte differs.
			iter.seek(searchByte);
		    while (iter.isValid()) {
		        key = iter.getKey();
		        if (key[0] == searchByte[0]){
		        	keys.add(new String(key));
		        	iter.next();
		        }else{
		        	break;
		        }
		    }
		} finally {
		    // Runs in finally, so the iterator is closed even if getKey or next throws.
		    iter.close();
		}	
		
		return keys;	
	}

	
	class KValue {
		public String k;
		public String value;
	}
}
