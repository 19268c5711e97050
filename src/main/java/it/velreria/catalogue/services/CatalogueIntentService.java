/*
 * Runs catalogue network requests on the IntentService worker thread and reports each outcome to a
 * ResultReceiver supplied by the caller. onHandleIntent reads the request type and optional
 * parameters, takes the producer id from CurrentState or the default, and then calls getFeeds,
 * getBookList or doSearch. Each helper calls ServerCalls, copies four response fields into a
 * Bundle and sets POST_OPERATION_RESULT. The book and feed helpers also pass the raw response to
 * the application controller for parsing. The dispatcher turns a false or missing flag into result
 * code -1 and otherwise sends 200.
 */
package it.velreria.catalogue.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.connections.ConnectionConstants;
import it.velreria.catalogue.connections.ServerCalls;
import it.velreria.catalogue.controller.CurrentState;

import java.util.HashMap;

public class CatalogueIntentService extends IntentService {

    /**
     * Intent extra keys the caller fills in: the ResultReceiver must be present, EXTRA_PARAMS is a
     * Bundle read only by the search request, and REQUEST_TYPE selects one of the values below.
     */
    public static final String EXTRA_RESULT_RECEIVER = "it.velreria.lib.EXTRA_RESULT_RECEIVER";

    public static final String EXTRA_PARAMS = "it.velreria.lib.EXTRA_PARAMS";

    public static final String REQUEST_TYPE = "it.velreria.lib.REQUEST_TYPE";

    /**
     * Request types matched by the switch in onHandleIntent; INIT and BOOKS run the same steps.
     */
    public static final int REQUEST_TYPE_INIT = 0;
    
    public static final int REQUEST_TYPE_BOOKS = 1;

    public static final int REQUEST_TYPE_FEEDS = 2;

    public static final int REQUEST_TYPE_SEARCH = 3;
    
    private static String TAG = CatalogueIntentService.class.getSimpleName();

    
    /**
     * Keys of the Bundle sent back through the receiver; the first four copy server response
     * fields and POST_OPERATION_RESULT holds the helper's success flag.
     */
    public static String RESPONSE_CODE = "it.velreria.tabcontent.model.RESPONSE_CODE";

    public static String RESPONSE_RESULT = "it.velreria.tabcontent.model.RESPONSE_RESULT";

    public static String RESPONSE_MSG = "it.velreria.tabcontent.model.RESPONSE_MSG";

    public static String RESPONSE_DATA = "it.velreria.tabcontent.model.RESPONSE_DATA";

    public static String POST_OPERATION_RESULT = "it.velreria.tabcontent.model.POST_OPERATION_RESULT";

    public CatalogueIntentService() {
        // IntentService gives this name to the worker thread that handles queued intents one at a
        // time.
        super("CatalogueIntentService");
    }

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "===================CREATE===============================");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, "===================BIND===============================");
		return super.onBind(intent);
	}

    @Override
    protected void onHandleIntent(final Intent intent) {
    	Log.e(TAG, "===================HANDLE INTENT===============================");
        
    	final Bundle extras = intent.getExtras();
        
        Long timeStarted = System.currentTimeMillis();
        
        // Without a receiver there is nobody to report to, so the intent is only logged and
        // dropped.
        if (extras != null && extras.containsKey(EXTRA_RESULT_RECEIVER)) {
            // A missing type defaults to -1, which matches no case, so resultBundle stays null and
            // the receiver gets code 200 with no data.
            final int requestType = extras.getInt(REQUEST_TYPE, -1);
            final Bundle params = extras.getParcelable(EXTRA_PARAMS);
            final ResultReceiver receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);

            try {
                Bundle resultBundle = null;
                int code = 200;
                // The producer id comes from the shared CurrentState, and null falls back to the
                // default constant.
                String PRODUCER_ID = CurrentState.currentProducer;
                if (PRODUCER_ID == null)
                {
                	PRODUCER_ID =ConnectionConstants.DEFAULT_PRODUCER_ID;
                }
                
                switch (requestType) {
                	// Feeds are refreshed first, but their Bundle is discarded; the reply carries
                	// only the book-list result.
                	case REQUEST_TYPE_BOOKS:
                        getFeeds(PRODUCER_ID);
                		resultBundle = getBookList(PRODUCER_ID);
		                // getBoolean returns false when the key is absent, so a null server
		                // response, which leaves the Bundle empty, also becomes code -1.
		                if (!resultBundle.getBoolean(POST_OPERATION_RESULT)) {
		                    code = -1;
		                }
	                    break;
                    case REQUEST_TYPE_SEARCH:
                    	// doSearch sets the flag whenever the server answered; nothing is parsed.
                    	resultBundle = doSearch(PRODUCER_ID, params);
		                if (!resultBundle.getBoolean(POST_OPERATION_RESULT)) {
		                    code = -1;
		                }
                        break;
                    case REQUEST_TYPE_FEEDS:
                    	resultBundle = getFeeds(PRODUCER_ID);
		                if (!resultBundle.getBoolean(POST_OPERATION_RESULT)) {
		                    code = -1;
		                }
                        break;
	                case REQUEST_TYPE_INIT:
	                    
						getFeeds(PRODUCER_ID);
						resultBundle = getBookList(PRODUCER_ID);
						
						if (!resultBundle.getBoolean(POST_OPERATION_RESULT)) {
							code = -1;
						}
	                    break;
                }
                Log.e(TAG, "=================== / HANDLE INTENT ===============================");
                
                // Integer division truncates, so 2500 ms is logged as 2 seconds.
                Long operationDuration = (System.currentTimeMillis() - timeStarted)/1000;
                
                Log.e(TAG, "SERVICE OPERATION:   execute duration seconds: " + operationDuration);
                
                receiver.send(code, resultBundle);
                
            } catch (final Exception e) {
                // Any exception from a helper, including a search sent with no EXTRA_PARAMS
                // Bundle, is reported as code -1 with no data.
                Log.e(TAG, "There was a problem when sending the request.", e);
                receiver.send(-1, null);
            }
        } else {
        	Log.e(TAG, "EXTRA_RESULT_RECEIVER IS NULL");
            
        }
    }

	/**
	 * Reads SEARCH_KEYWORD and SEARCH_OFFSET as strings from the params Bundle and passes them to
	 * ServerCalls.search; the response is copied but not parsed here.
	 */
	private Bundle doSearch(String PRODUCER_ID, Bundle extras) throws Exception {
		Bundle bundle = new Bundle();
		HashMap<String, String> result;

		String searchKeyword = extras.getString("SEARCH_KEYWORD"); 
		String start_offset = extras.getString("SEARCH_OFFSET");

		Log.wtf(TAG, "SEARCH_KEYWORD = " + searchKeyword);
		Log.wtf(TAG, "SEARCH_OFFSET = " + start_offset);
		
		result = ServerCalls.search(PRODUCER_ID, searchKeyword, start_offset);

        // A null response leaves the Bundle empty, so POST_OPERATION_RESULT reads false and the
        // caller reports -1.
        if (result != null) {
            bundle.putString(RESPONSE_CODE, result.get("penem-returncode"));
            bundle.putString(RESPONSE_RESULT, result.get("penem-result"));
            bundle.putString(RESPONSE_MSG, result.get("penem-returnmessage"));
            bundle.putString(RESPONSE_DATA, result.get("entity-data"));
            
           
            bundle.putBoolean(POST_OPERATION_RESULT, true);
            
        }
        return bundle;
	}

	/**
	 * Fetches the book list, copies the response fields and has the controller parse the raw map.
	 * Success requires parseBookList to return exactly 1, so a return of 0 or 2 both give false.
	 */
	private Bundle getBookList(String PRODUCER_ID) throws Exception {
    	Bundle bundle = new Bundle();
        HashMap<String, String> result;
        result = ServerCalls.getBooklist(PRODUCER_ID);	
        
        if (result != null) {
            bundle.putString(RESPONSE_CODE, result.get("penem-returncode"));
            bundle.putString(RESPONSE_RESULT, result.get("penem-result"));
            bundle.putString(RESPONSE_MSG, result.get("penem-returnmessage"));
            bundle.putString(RESPONSE_DATA, result.get("entity-data"));
            
            int rowsAffected = MainApplication.getController().parseBookList(getApplicationContext(), result);
            bundle.putBoolean(POST_OPERATION_RESULT, (rowsAffected == 1));
        }
        return bundle;
	}
	
    /**
     * outcome starts false and turns true only when parseFeeds returns exactly 1; when the server
     * result is anything but "ok", the copied response fields are still returned, with the flag
     * false.
     */
    private Bundle getFeeds(String PRODUCER_ID)throws Exception {
    	Bundle bundle = new Bundle();
        HashMap<String, String> result;
        result = ServerCalls.getFeedlist(PRODUCER_ID);
        boolean outcome = false;
        
        if (result != null) {
            bundle.putString(RESPONSE_CODE, result.get("penem-returncode"));
            bundle.putString(RESPONSE_RESULT, result.get("penem-result"));
            bundle.putString(RESPONSE_MSG, result.get("penem-returnmessage"));
            bundle.putString(RESPONSE_DATA, result.get("entity-data"));
            
            // feeds are parsed only when the server reports success
            String res = result.get("penem-result");
            if (res != null && res.equals("ok")) {
	            int rowsAffected = MainApplication.getController().parseFeeds(result);
	            outcome = (rowsAffected == 1)? true: false;
            }
            
            bundle.putBoolean(POST_OPERATION_RESULT, outcome);
            
            
        }
        return bundle;
	}    

}
