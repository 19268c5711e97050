package it.velreria.app.engine.helpers;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.velreria.app.engine.model.DM_Obj;
import it.velreria.app.engine.model.DM_State;
import it.velreria.app.engine.provider.LevelDBHelper;
import it.velreria.app.utils.DM_Utils;
import it.velreria.app.utils.FileUtils;
import it.velreria.app.utils.LogUtils;
import it.velreria.app.utils.TimeUtils;

/**
 * The Class DM_Data.
 */
public class DM_Data { 
	
	/** The helper. */
	private static DM_Data helper;
	
	/** The Constant TAG. */
	private static final String TAG = LogUtils.makeLogTag(DM_Data.class);
	
	/** The Constant DM_STATE_KEY. */
	final static String DM_STATE_KEY = "DM_STATE";
	
	/** The Constant DM_DATA_KEY. */
	final static String DM_DATA_KEY = "DM_DATA";
	
	/** The context. */
	Context context;
	
	/** The data. */
	public DM_Obj data; // data object
	
	/** The state. */
	public DM_State state;
	
	/** The level db. */
	LevelDBHelper levelDb;
	
	
	/**
	 * Instantiates a new DM_Data.
	 */
	public DM_Data(){};
	
	/**
	 * Instantiates a new DM_Data.
	 *
	 * @param c the context
	 */
	public DM_Data(Context c) {
		
		context = c;
		// Fresh defaults mean data and state are never null, even when loadData finds nothing
		// stored.
		data = new DM_Obj();
		state = new DM_State();
		levelDb = new LevelDBHelper(context, "db-main");
		
		// The most recently constructed instance is the one getHelper returns. The no-argument
		// constructor never sets it and leaves levelDb null.
		helper = this;
	}
	
	/**
	 * Gets the helper.
	 *
	 * @return the helper
	 */
	public static DM_Data getHelper() {
		return helper;
	}

	/**
	 * Gets the data.
	 *
	 * @return the data
	 */
	public DM_Obj getData() {
		return data;
	}
	
	
	public enum PUSHACTIONVALUE {
		registration,
		refresh,
		delete,
	}

	
	
	/**
	 * Load data.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	public void loadData() throws Exception {
		// collect debug time
		long start = System.currentTimeMillis();
		long size = 0;
		
		ObjectMapper mapper = DM_Utils.getJacksonMapper();


		
		// read data 
		String data_json = getKey(DM_DATA_KEY);
		// If the key is missing or parsing fails, data keeps its previous object and size stays 0,
		// so the log reports zero bytes.
		if (data_json != null)
		try {
			data = mapper.readValue(data_json, DM_Obj.class);
			// The byte count uses the platform default charset and only feeds the log line.
			size = data_json.getBytes().length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		else LogUtils.wtf(TAG, "JSON IS NULL");
		// carica state
		String state_json = getKey(DM_STATE_KEY);
		if (state_json != null) {
			try {
				// On a parse failure state keeps its previous object, and the log line below still
				// runs.
				state = mapper.readValue(state_json, DM_State.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtils.i(TAG, "last ignore = "+state.last_app_update_ignore);
		}

		
		// finish collect debug time and print
		long end = System.currentTimeMillis();
		long diff = end - start;
		
		LogUtils.wtf(TAG, "LOAD DATA: " + TimeUtils.formatMillis(diff)	+ " size (" + FileUtils.humanReadableByteCount(size, false) + ")");
	}

	
	
	/**
	 * Salva i dati su leveldb
	 */
	public void saveData () throws Exception {
		
		LogUtils.wtf(TAG, "SAVE DATA: ");
		// The timestamp is set before serializing, so the stored JSON carries the time of this
		// save.
		data.info.timestamp = System.currentTimeMillis();
		long start = System.currentTimeMillis();
		long size = 0;
		ObjectMapper mapper = DM_Utils.getJacksonMapper();
		String state_json = "";
		// State and data are written in separate try blocks. A failure on one does not stop the
		// other, so the two keys can hold values from different saves.
		try {
			state_json = mapper.writeValueAsString( state );
			putKey(DM_STATE_KEY, state_json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		try {
			String data_json = mapper.writeValueAsString( data );
			putKey(DM_DATA_KEY, data_json);
			
			// finish collect debug time and print
			size = data_json.getBytes().length;
			long end = System.currentTimeMillis();
			long diff = end - start;			
			LogUtils.wtf(TAG, "SAVE DATA: " + TimeUtils.formatMillis(diff) + " size (" + FileUtils.humanReadableByteCount(size, false) + ")");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * pulisce i dati dal db se richiesto
	 */
	public void purgeStateData() {
		// Only the state key is deleted. Stored data is left as it is.
		LogUtils.wtf(TAG, "PURGE STATE DATA");
		// data		
		deleteKey(DM_STATE_KEY);
		// reset state
		state = new DM_State();
	}
	
	/**
	 * Writes only the state key. Errors are printed and swallowed.
	 */
	public void saveStateData() {
		LogUtils.wtf(TAG, "SAVE STATE DATA");
		// data		
		try {
			putKey(DM_STATE_KEY, DM_Utils.getJacksonMapper().writeValueAsString( state ));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void putKey(String key, String value ) {
		levelDb.put(key,value);
	}
	
	
	private void deleteKey( String key ) {
		levelDb.delete(key);
	}
	
	
	private String getKey( String key ) {
	  return levelDb.get(key);
	}
	
	
}
