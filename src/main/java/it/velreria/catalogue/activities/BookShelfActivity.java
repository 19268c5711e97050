/*
 * Shows one catalogue section, either the editions grid, news or search, chosen from the launch
 * extras, after first asking a module for the current user. onCreate reads the extras, updates the
 * shared CurrentState and DeviceData, and decides whether content must be reloaded. The module
 * then calls onReceive, which compares the returned user with the stored credentials and may also
 * set reload. Only then does it swap the matching fragment into the target layout and show it. The
 * reload flag gathered across both steps decides whether the editions fragment is told to load.
 */
package it.velreria.catalogue.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.R;
import it.velreria.catalogue.commons.CatalogueConstants;
import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.connections.DeviceData;
import it.velreria.catalogue.controller.CurrentState;
import it.velreria.catalogue.fragments.EditionsGridFragment;
import it.velreria.catalogue.fragments.NewsFragment;
import it.velreria.catalogue.fragments.SearchFragment;
import it.velreria.engine.shared.DM_Constants_Shared;
import it.velreria.engine.shared.DM_Module;
import it.velreria.engine.shared.DM_ModuleCallback;
import it.velreria.engine.shared.model.BasicNameValuePairMixIn;
import it.velreria.engine.shared.model.DM_UserInfo;

import org.apache.http.message.BasicNameValuePair;

public class BookShelfActivity extends ActionBarActivity implements DM_ModuleCallback{
	
	private static final String ARGUMENT_BOOK_PRODUCER_KEY = "book_producer";
	
	private static final String ARGUMENT_SECTION_TYPE_KEY = "bookshelf_type";
		
	private static final String ARGUMENT_START_FOLDER_KEY = "root_folder";
	
	private static final String EXTRA_SECTION_TYPE_NEWS = "news";
	
	private static final String EXTRA_SECTION_TYPE_SEARCH = "search";
	
	private static final String ARGUMENT_SERVER_URL_KEY = "publishing_baseUrl";
	
	private static final String ARGUMENT_FEED_ID_KEY = "feed_id";
	
	private static final int TYPE_EDITIONS = 0;
	private static final int TYPE_NEWS = 1;
	private static final int TYPE_SEARCH = 2;
	
	public static BookShelfActivity instance;
	
	private EditionsGridFragment editionsFragment;
	
	private NewsFragment newsFragment;
	
	private SearchFragment searchFragment;
	
	private SharedPreferences sharedPreferences;
	
	private FrameLayout target;
		
	private Bundle extras;
	
	private int type = TYPE_EDITIONS;
	
	private String folder = null;
	
	/**
	 * Milliseconds, so 300000 is five minutes. The editions archive is forced to reload when the
	 * last open is older than this.
	 */
	private long delta = 300000;
	
	/**
	 * Set by a user change, a producer change, changed credentials or an expired interval; only
	 * loadEditions reads it.
	 */
	private boolean reload = false;
	
	private String feedId = null;
	
	private RelativeLayout loadingView;
	
	@Override
	protected void onDestroy() {
		// Closes the shared repository held by MainApplication. Any failure is ignored so the rest
		// of destruction still runs.
		try {
			MainApplication.getRepository().close();
		} catch(Exception e) {}
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		sharedPreferences = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
		
		setContentView(R.layout.catalogue_layout);
		target = (FrameLayout) findViewById(R.id.target_layout);
		
		loadingView = (RelativeLayout) findViewById(R.id.loadingView);
		
		instance = BookShelfActivity.this;
		Intent intent = getIntent();
		if(intent != null) {
			extras = intent.getExtras();
		}
		if(extras == null) {
			extras = new Bundle();
		}
		
		// The stored username is cleared right after being saved, so the comparison below sees
		// null and any non-null previous user sets reload.
		String previousUser = DeviceData.currentUsername;
		DeviceData.currentUsername = null;
		DeviceData.currentPassword = null;
		
		/*
		 * Check if the user has changed. If yes, the content needs to be reloaded.
		 */
		
		if(previousUser != null) {
			if(!previousUser.equals(DeviceData.currentUsername)) {
				reload = true;
			}
		}
		
		// Uses the key "srvice_title" as spelled; a present but null value becomes an empty title.
		if(extras.containsKey("srvice_title")) {
			String serviceTitle = extras.getString("srvice_title");
			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle((serviceTitle == null) ? "" : serviceTitle);
			
		}
		if(extras.containsKey(ARGUMENT_SECTION_TYPE_KEY)) {
			if(extras.getString(ARGUMENT_SECTION_TYPE_KEY).equalsIgnoreCase(EXTRA_SECTION_TYPE_NEWS)) {
				type = TYPE_NEWS;				
			} else if(extras.getString(ARGUMENT_SECTION_TYPE_KEY).equalsIgnoreCase(EXTRA_SECTION_TYPE_SEARCH)) {
				type = TYPE_SEARCH;
			}
		}
		// The previous producer is kept so the check below can compare it with the one from the
		// extras. A null previous producer, as on first launch, always sets reload.
		String previusProducer = CurrentState.currentProducer;
		if(extras.containsKey(ARGUMENT_BOOK_PRODUCER_KEY)) {
			String producerID = extras.getString(ARGUMENT_BOOK_PRODUCER_KEY);
			CurrentState.currentProducer = producerID;
		}
		
		/*
		 * Check if the producer of content has changed. If yes, the content needs to be reloaded.
		 */
		
		if(previusProducer == null || !previusProducer.equals(CurrentState.currentProducer)) {
			reload = true;
		} 
		if(extras.containsKey(ARGUMENT_SERVER_URL_KEY)) {
			String passedUrl = extras.getString(ARGUMENT_SERVER_URL_KEY);
			try {
				if (URLUtil.isValidUrl(passedUrl)) {
					if(!passedUrl.endsWith("/")) {
						passedUrl += "/";
					}
					CurrentState.currentUrl = passedUrl;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if(extras.containsKey(ARGUMENT_START_FOLDER_KEY)) {
			folder = extras.getString(ARGUMENT_START_FOLDER_KEY);
		}
		
		if(extras.containsKey(ARGUMENT_FEED_ID_KEY)) {
			feedId = extras.getString(ARGUMENT_FEED_ID_KEY);
		}
		
		// The module reports back through onReceive on this activity, which is where the section
		// is actually loaded.
		DM_Module module = new DM_Module(this, extras, this);
		
		if (module != null) {
			module.requestUserInfo();
		}
		
	}
	
	
	@Override
	public void onLowMemory() {
		Utils.freeMemory();
		super.onLowMemory();
	}
	
	
	@Override
	protected void onResume() {
		CurrentState.currentActivity = instance;
		super.onResume();
	}
	
	/**
	 * Search and news always pass load=true, unlike editions, which load only when reload is set.
	 */
	void loadSearch() {
		searchFragment = new SearchFragment();
		
		Bundle arguments = new Bundle();
		arguments.putBoolean("load", true);
		
		searchFragment.setArguments(arguments);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.target_layout, searchFragment);
		ft.commit();
	}
	
	void loadNews() {
		newsFragment = new NewsFragment();
		
		Bundle arguments = new Bundle();
		arguments.putBoolean("load", true);
		// Passes on the detail link from the launch extras and the feed id, either of which may be
		// null.
		arguments.putString("show_detail_link", extras.getString("show_detail_link"));
		arguments.putString(ARGUMENT_FEED_ID_KEY, feedId);
		
		newsFragment.setArguments(arguments);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.target_layout, newsFragment);
		ft.commit();
	}
	
	
	void loadEditions(final String folder) {
		// Defaults to 0, so the first call always counts as expired. Otherwise, an open six
		// minutes ago exceeds the five-minute delta, stores the current time and forces reload.
		long lastOpen = sharedPreferences.getLong("LAST_BOOK_OPEN", 0);
		if((System.currentTimeMillis() - lastOpen) > delta) {
			//devo ricaricare l'archivio
			sharedPreferences.edit().putLong("LAST_BOOK_OPEN", System.currentTimeMillis()).commit();
			reload = true;
		}
		
		editionsFragment = new EditionsGridFragment();
		Bundle arguments = new Bundle();
		if(folder != null) {
			// A start folder "x" is passed as "Generale/x"; without one, the fragment gets no
			// starting folder.
			arguments.putString(CatalogueConstants.INTENT_KEY_DEPART_FOLDER, "Generale/" + folder);
		}
		if(reload) {
			arguments.putBoolean("load", true);
		}
		editionsFragment.setArguments(arguments);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.target_layout, editionsFragment);
		ft.commit();

	}

	
	
	@Override
	public void onReceive(Message msg) {
		
		// The mapper reads and writes fields only, ignores unknown JSON properties, skips nulls
		// when writing, and uses the mix-in for name-value pairs.
		ObjectMapper mapper = new ObjectMapper();
		mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
		mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		mapper.addMixInAnnotations(BasicNameValuePair.class, BasicNameValuePairMixIn.class);
		Bundle resultData = (Bundle) msg.getData().getParcelable("it.velreria.PI_BUNDLE_DATA");
		int request = resultData.getInt("it.velreria.PI_REQUEST_TYPE");
		int responseCode = resultData.getInt("it.velreria.PI_CODE");
		String json = resultData.getString("it.velreria.PI_JSON_DATA");

		
		// Only a successful user-info reply is parsed; any other message goes straight to loading
		// the section.
		if (request == DM_Constants_Shared.MODULE_REQUEST_TYPES.MSG_USER_INFO.ordinal() && responseCode == 200) {
			if (json != null) {
				DM_UserInfo currentUser = null;
				try {
					currentUser = mapper.readValue(json, DM_UserInfo.class);
					if (currentUser != null) {
						if(currentUser.isLoggedIn()) {
							// Any case-insensitive difference in token, name or password sets
							// reload. A stored null never matches, and onCreate leaves the
							// username null, so a logged-in user seen after onCreate sets reload.
							if(!currentUser.getAccessToken().equalsIgnoreCase(DeviceData.currentSSSOToken) 
									|| !currentUser.getUserName().equalsIgnoreCase(DeviceData.currentUsername)
									|| !currentUser.getPassword().equalsIgnoreCase(DeviceData.currentPassword)){
								reload = true;
							} 
							DeviceData.currentSSSOToken = currentUser.getAccessToken();
							DeviceData.currentUsername = currentUser.getUserName();
							DeviceData.currentPassword = currentUser.getPassword();
						} else if(currentUser.getAccessToken() == null) {
							if(!"".equalsIgnoreCase(DeviceData.currentSSSOToken)){
								//avevo una utenza, e' stata cancellata
								reload = true;
							}
							DeviceData.currentSSSOToken = "";
							DeviceData.currentUsername = null;
							DeviceData.currentPassword = null;
						}
					}
				} catch (Exception e) {
					// Parse failures are only printed; the section below is still loaded with
					// whatever reload value was reached.
					e.printStackTrace();
				}
			}
		}
						
		switch (type) {
		case TYPE_EDITIONS:
			loadEditions(folder);
			break;
		case TYPE_NEWS:
			loadNews();
			break;
		case TYPE_SEARCH:
			loadSearch();
			break;
		default:
			break;
		}
		// The views are switched only while the activity is not finishing, replacing the loading
		// view with the content.
		if(!isFinishing()) {
			if(loadingView != null)
				loadingView.setVisibility(View.INVISIBLE);
			if(target != null)
				target.setVisibility(View.VISIBLE);
		}
		
		
	}


}
