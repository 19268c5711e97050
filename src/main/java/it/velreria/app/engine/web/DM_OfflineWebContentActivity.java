/*
 * Shows web content from an offline cache in a WebView, either as a plain page or as a disclaimer
 * with accept and decline buttons. onCreate reads the intent extras for mode, labels, version,
 * service id and url, and may finish at once when a stored version shows the content was already
 * run or accepted. It then sets up the WebView and calls checkOfflineResources, which loads the
 * cached index and root page and starts DownloadXmlTask. That task fetches the index, root and
 * resources into temporary files, renames them into the cache directory, reloads the page and then
 * starts DeleteFilesTask to remove unreferenced files. baseDir, currentFile, currentStructure,
 * baseUrl, indexFilename and url are shared between onCreate, these tasks and loadOffline.
 */
package it.velreria.app.engine.web;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import de.greenrobot.event.EventBus;

import it.velreria.app.engine.DM_Config;
import it.velreria.app.engine.DM_Constants;
import it.velreria.app.engine.model.DM_OfflineWebContentStructure;
import it.velreria.app.event.UiEvent;
import it.velreria.app.ui.activities.DM_AbstractActivity;
import it.velreria.app.ui.activities.DM_ModalActivity;
import it.velreria.app.ui.dialogs.HttpAuthenticationDialog;
import it.velreria.app.utils.LogUtils;
import it.velreria.catalogue.R;
import it.velreria.engine.shared.DM_Module;
import it.velreria.engine.shared.model.KeyValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DM_OfflineWebContentActivity extends DM_ModalActivity {



	
	/**
	 * Reads an index XML into a DM_OfflineWebContentStructure: the version attribute of the
	 * structure tag, the text of the root tag, and the text of each resource tag appended in
	 * document order. Tag names match case-insensitively, and other tags are ignored.
	 */
	public class StructureParser {
		public StructureParser() {

		}
		/**
		 * The structure is created at START_DOCUMENT, so tags are only recorded after that event.
		 * Any parser, IO or other exception returns null instead of a partial structure.
		 */
		public DM_OfflineWebContentStructure parse(InputStream is) {
			XmlPullParserFactory factory = null;
			XmlPullParser parser;
			DM_OfflineWebContentStructure structure = null;
			try {
				factory = XmlPullParserFactory.newInstance();
				parser = factory.newPullParser();
				// A null encoding lets the parser detect the encoding from the stream.
				parser.setInput(is, null);

				int eventType = parser.getEventType();

				while(eventType != XmlPullParser.END_DOCUMENT){

					switch(eventType){
					case XmlPullParser.START_DOCUMENT:
						structure = new DM_OfflineWebContentStructure();
						break;
					case XmlPullParser.START_TAG:

						String tagname = parser.getName();
						if (structure != null) {
							if (tagname.equalsIgnoreCase("structure")) {
								String versionAttribute = parser.getAttributeValue(null, "version");

								if (versionAttribute != null) {
									// A non-numeric version attribute is ignored, so setVersion is
									// not called for it.
									try {
										structure.setVersion(Integer.parseInt(versionAttribute));
									} catch(NumberFormatException e) {}
								}
							} else if (tagname.equalsIgnoreCase("root")) {
								// nextText returns the element's text and leaves the parser on its
								// END_TAG, so the following next() moves past it.
								String root = parser.nextText(); 
								structure.setRoot(root);

							} else if (tagname.equalsIgnoreCase("resource")) {
								String resource = parser.nextText(); 
								structure.getResources().add(resource);
							}
						}
						break;
					case XmlPullParser.END_TAG:

						break;
					}

					eventType = parser.next();
				}


				return structure;

			} catch (XmlPullParserException e) {
				return null;
			} catch (IOException e) {
				return null;
			} catch (Exception e) {
				return null;
			}

		}

	}

	
	/**
	 * Values of the integer parsed from the disclaimer extra. DISABLED shows a plain page. BLOCK
	 * shows accept and decline buttons, and back quits the app. VIEW shows the disclaimer menu
	 * with an exit item.
	 */
	private static final int DISCLAIMER_MODE_DISABLED = 0;
	private static final int DISCLAIMER_MODE_BLOCK = 1;
	private static final int DISCLAIMER_MODE_VIEW = 2;
	
	/**
	 * Selects the labels, message and action used by showDisclaimerAlert.
	 */
	private static final int TYPE_DISCLAIMER_ACCEPT = 1;
	private static final int TYPE_DISCLAIMER_DECLINE = 2;

	public static final String EXTRA_DISCLAIMER_NAME = "disclaimer_base_name";
	public static final String EXTRA_DISCLAIMER_FOLDER_NAME = "local_archive";

	public static String TAG = LogUtils.makeLogTag(DM_OfflineWebContentActivity.class);

	private StructureParser sp;	
	private WebView myWebView;
	private ProgressBar progress;
	/**
	 * Page upload callback held between openFileChooser and onActivityResult. It is set to null
	 * once a value is delivered.
	 */
	private ValueCallback<Uri> mUploadMessage;
    private CookieManager cookieManager;
	/**
	 * Name of the private preferences file that stores the accepted and run-once versions.
	 */
	private static final String PREFERENCE_DISCLAIMER = "it.velreria.key.PREFERENCE_DISCLAIMER_PATH";
	private boolean navBar = false;
	/**
	 * loadingFinished and redirect are set by MyClient so that the progress bar is hidden only
	 * when the last page of a redirect chain finishes.
	 */
	private boolean loadingFinished = true;
	private boolean redirect = false;
	/**
	 * Value of the http_method extra. When non-null, the url is requested with an access_token
	 * parameter, by POST or in the query string.
	 */
	private String sendMethod = null;


	private static final int FILECHOOSER_RESULTCODE   = 1;
	/**
	 * url up to and including its last separator. Root and resource names are appended to it to
	 * form download addresses.
	 */
	private String baseUrl;
	/**
	 * Both keys get a suffix and store a float version: the skip key is suffixed with the
	 * disclaimer folder name and the run-once key with the service id.
	 */
	private static final String KEY_SKIP_DISCLAIMER = "it.velreria.key.SKIP_DISCLAIMER";
	private static final String KEY_RUN_ONCE = "it.velreria.key.RUN_ONCE";
	private String url;
	private Context context;

	
	private String indexFilename = "index.xml";
	private int disclaimerMode = DISCLAIMER_MODE_DISABLED;
	private SharedPreferences sharedPreferences;

	private String disclaimerFolderName = "disclaimer";
	/**
	 * Stays -1 when no valid version extra is given. It is compared with stored versions: content
	 * counts as accepted or already run when this value is less than or equal to the stored float.
	 */
	private float serviceVersion = -1;

	private Button acceptButton;
	private Button declineButton;

	private View buttonsContainer;
	private Bundle args;
	private String buttonOkLabel;
	private String buttonKoLabel;
	

	private static final String EXTRA_BUTTON_OK = "button_ok";
	private static final String EXTRA_BUTTON_KO = "button_ko";

	private static final String EXTRA_SERVICE_VERSION = "version";
	
	private static final String EXTRA_ALERT_OK_TEXT = "alert_ok_text";
	private static final String EXTRA_ALERT_KO_TEXT = "alert_ko_text";

	private static final String EXTRA_ALERT_OK_CONFIRM_BUTTON = "alert_ok_confirm_button";
	private static final String EXTRA_ALERT_OK_CANCEL_BUTTON = "alert_ok_cancel_button";
	private static final String EXTRA_ALERT_KO_CONFIRM_BUTTON = "alert_ko_confirm_button";
	private static final String EXTRA_ALERT_KO_CANCEL_BUTTON = "alert_ko_cancel_button";

	private static final String EXTRA_DOC_TITLE = "doc_title";
	
	private static final String EXTRA_DISCLAIMER = "disclaimer";
	
	private String buttonOkConfirmLabel;
	private String buttonOkCancelLabel;
	private String buttonKoConfirmLabel;
	private String buttonKoCancelLabel;
	private String alertOkText;
	private String alertKoText;
	private String serviceId;
	private boolean runOnceOnStartup;

	private DM_Module module;



	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		boolean isAnotherService = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webcontent_layout);

		myWebView = (WebView) findViewById(R.id.webview_compontent);
		progress = (ProgressBar) findViewById(R.id.progress);
		context = this;
		sharedPreferences = getSharedPreferences(PREFERENCE_DISCLAIMER, MODE_PRIVATE);
		// Creates the cookie sync singleton before the cookie manager is obtained. onDestroy uses
		// cookieManager to remove every cookie.
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();


		if (getIntent() != null) {
			args = getIntent().getExtras();
		}

		// Missing extras are replaced by an empty Bundle so the lookups below need no null check.
		if (args == null) {
			args= new Bundle();

		} 

		sp = new StructureParser();

		try {
			// A null extra throws NullPointerException and a non-numeric one throws
			// NumberFormatException, and both fall back to DISABLED. An integer that matches no
			// mode is kept and reaches the default branch of the switch below.
			int disclaim = Integer.parseInt(args.getString(EXTRA_DISCLAIMER).trim());
			disclaimerMode = disclaim;

		} catch (NumberFormatException e) {
			disclaimerMode = DISCLAIMER_MODE_DISABLED;
		} catch (Exception e) {
			disclaimerMode = DISCLAIMER_MODE_DISABLED;
		}

		try {
			// Run-once is enabled only when the on-start_run_once extra is exactly "1" after
			// trimming.
			runOnceOnStartup = args.getString("on-start_run_once", "").trim().equals("1");

		} catch (Exception e) {
			runOnceOnStartup = false;
		}

		// Built before the service id lookup because its serviceId is the last fallback.
		module = new DM_Module(context, args, null);
		
		// Service id priority is service_id, then MODAL_SERVICE_ID, then the module's own id.
		if (args.containsKey("service_id")) {
			serviceId = args.getString("service_id");
		} else if (args.containsKey("MODAL_SERVICE_ID")) {
			serviceId = args.getString("MODAL_SERVICE_ID");
		} else if (module != null) {
			serviceId = module.serviceId;
		} 


		// The folder name is the assets subfolder used when there is no url, and the suffix of the
		// skip key. An empty or null value falls back to "disclaimer".
		if (args.containsKey(EXTRA_DISCLAIMER_FOLDER_NAME)) {
			disclaimerFolderName = args.getString(EXTRA_DISCLAIMER_FOLDER_NAME);

			if (disclaimerFolderName == null || "".equals(disclaimerFolderName)) {
				disclaimerFolderName = "disclaimer";
			}
		}
		
		if (args.containsKey(EXTRA_SERVICE_VERSION)) {
			try {
				// A missing or unparsable version leaves serviceVersion at -1. The stack trace is
				// printed.
				serviceVersion = Float.parseFloat(args.getString(EXTRA_SERVICE_VERSION).trim());
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		// Each label below takes its extra when present and non-empty, otherwise a string
		// resource.
		if (args.containsKey(EXTRA_BUTTON_OK)) {
			buttonOkLabel = args.getString(EXTRA_BUTTON_OK);
		}
		if (buttonOkLabel == null || "".equals(buttonOkLabel)) {
			buttonOkLabel = getString(R.string.disclaimer_confirm);
		}
		
		if (args.containsKey(EXTRA_BUTTON_KO)) {
			buttonKoLabel = args.getString(EXTRA_BUTTON_KO);
		}
		if (buttonKoLabel == null || "".equals(buttonKoLabel)) {
			buttonKoLabel = getString(R.string.disclaimer_cancel);
		}
		
		if (args.containsKey(EXTRA_ALERT_OK_TEXT)) {
			alertOkText = args.getString(EXTRA_ALERT_OK_TEXT);
		}
		
		if (args.containsKey(EXTRA_ALERT_KO_TEXT)) {
			alertKoText = args.getString(EXTRA_ALERT_KO_TEXT);
		}

		if (args.containsKey(EXTRA_ALERT_OK_CONFIRM_BUTTON)) {
			buttonOkConfirmLabel = args.getString(EXTRA_ALERT_OK_CONFIRM_BUTTON);
		}
		if (buttonOkConfirmLabel == null || "".equals(buttonOkConfirmLabel)) {
			buttonOkConfirmLabel = getString(R.string.continue_label);
		}

		if (args.containsKey(EXTRA_ALERT_OK_CANCEL_BUTTON)) {
			buttonOkCancelLabel = args.getString(EXTRA_ALERT_OK_CANCEL_BUTTON);
		}
		if (buttonOkCancelLabel == null || "".equals(buttonOkCancelLabel)) {
			buttonOkCancelLabel = getString(R.string.cancel);
		}
		
		if (args.containsKey(EXTRA_ALERT_KO_CONFIRM_BUTTON)) {
			buttonKoConfirmLabel = args.getString(EXTRA_ALERT_KO_CONFIRM_BUTTON);
		}
		if (buttonKoConfirmLabel == null || "".equals(buttonKoConfirmLabel)) {
			buttonKoConfirmLabel = getString(R.string.continue_label);
		}

		if (args.containsKey(EXTRA_ALERT_KO_CANCEL_BUTTON)) {
			buttonKoCancelLabel = args.getString(EXTRA_ALERT_KO_CANCEL_BUTTON);
		}
		if (buttonKoCancelLabel == null || "".equals(buttonKoCancelLabel)) {
			buttonKoCancelLabel = getString(R.string.cancel);
		}
		
		// The presence of MODAL_SERVICE_ID marks a launch from another service.
		isAnotherService = args.containsKey("MODAL_SERVICE_ID");

		switch (disclaimerMode) {
		case DISCLAIMER_MODE_DISABLED:
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			boolean runOnce = false;
			// The run-once check only applies to a launch from another service. Example: stored
			// 1.0 and incoming 1.0 gives 1.0 <= 1.0, so the module is notified and the activity
			// finishes; an incoming 1.5 is shown. With no stored value the default is -2, so a
			// version of -1 is still shown the first time.
			if (isAnotherService && runOnceOnStartup) {
				runOnce = serviceVersion <= sharedPreferences.getFloat(KEY_RUN_ONCE +"_"+serviceId, -2);

			 if (runOnce) {
				if (module!= null) {
					module.doNotifyEventComplete();
				}
				// There is no return here, so the rest of onCreate still runs after finish()
				// schedules the close.
				finish();
			 }
			}
		break;

		case DISCLAIMER_MODE_BLOCK:
			// Example: accepted at version 2.0 and launched with 2.0 counts as accepted; launched
			// with 3.0 gives 3.0 <= 2.0, which is false, so the buttons are shown again.
			runOnce = serviceVersion <= sharedPreferences.getFloat(KEY_SKIP_DISCLAIMER+"_"+disclaimerFolderName, -1);

			if (runOnce) { // disclaimer already accepted
				if (isAnotherService) { //  called as modal activity from another service
					if (module!= null) {
						module.doNotifyEventComplete();
					}
					finish();

					return;
				} else { // called as standalone app
					// A standalone launch still shows the accepted text, but as VIEW with the exit
					// menu instead of the blocking buttons.
					disclaimerMode = DISCLAIMER_MODE_VIEW;
				}
			}

			break;
		case DISCLAIMER_MODE_VIEW:


			break;
		default:
			break;
		}

		// The extra key is spelled srvice_title. Without it the action bar title is hidden.
		if (args.containsKey("srvice_title")) {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			CharSequence title = args.getString("srvice_title");
			getSupportActionBar().setTitle(title != null ? title : "");
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		try {
			url = args.getString("url");

			if (url != null) {
				baseUrl = url.substring(0, url.lastIndexOf(File.separator)+1);
				indexFilename = url.substring(url.lastIndexOf(File.separator)+1);

				if (args.containsKey("navigation_toolbar") && args.getString("navigation_toolbar").equals("1")) {
					navBar = true;
				}

				sendMethod = args.getString("http_method");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		MyClient client = new MyClient();

		// WebView settings
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setSupportZoom(true); 
		myWebView.getSettings().setBuiltInZoomControls(true);
		// Overview mode and wide viewport are applied only to non-disclaimer pages.
		if (disclaimerMode == DISCLAIMER_MODE_DISABLED) {
			myWebView.getSettings().setLoadWithOverviewMode(true);
			myWebView.getSettings().setUseWideViewPort(true);
		}
		myWebView.getSettings().setAllowFileAccess(true);
		// The page is never served from the HTTP cache, and form data is neither saved nor kept.
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		myWebView.getSettings().setAppCacheEnabled(true);
		myWebView.getSettings().setSaveFormData(false);
		myWebView.clearFormData();
	
		myWebView.setWebChromeClient(new MyChromeClient());
		myWebView.setWebViewClient(client);


		// Builds an encoded form body "access_token=<token>", followed by "&key=value" for each
		// entry of custom_sso_attribute.
		if (sendMethod != null) {
			String accessToken = args.getString("access_token");

			Bundle extras = args.getBundle("custom_sso_attribute");
			String postData = "access_token="+Uri.encode(accessToken);

			if (extras != null && extras.size() > 0) {
				Set<String> keys = extras.keySet();

				if (keys != null && !keys.isEmpty()) {
					for (String key : keys) {
						postData += "&"+Uri.encode(key)+"="+Uri.encode(extras.getString(key));
					}
				}
			}
			
			if (url != null && !"".equals(url)) {
				
				if (sendMethod.equalsIgnoreCase("POST")) {
					myWebView.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));

				} else { // GET


					if (url.contains("?")) {
						url += "&"+postData;
					} else {
						url += "?"+postData;

					}
					myWebView.loadUrl(url);
				}
			}

		}
		
		// Runs after any token request, so a cached offline page may replace what was just
		// requested in the same WebView.
		checkOfflineResources();

		if (disclaimerMode != DISCLAIMER_MODE_DISABLED) {
	
			// An accepted BLOCK disclaimer has already returned or become VIEW above, so this is
			// true only for VIEW or unknown non-zero modes. In those cases the module is notified
			// as soon as the page opens.
			boolean accepted = serviceVersion <= sharedPreferences.getFloat(KEY_SKIP_DISCLAIMER+"_"+disclaimerFolderName, -1);
			
				if (accepted) {
					module.doNotifyEventComplete();
				} 
				
				buttonsContainer = findViewById(R.id.buttons_container);
				
				if (disclaimerMode == DISCLAIMER_MODE_BLOCK) {
					
					 // Key-value pairs sent with the agreement tracking event: url, title and
					 // version when each is present. The list is final so the click listeners can
					 // capture it.
					 final ArrayList<KeyValue> segmentation = new ArrayList<KeyValue>();
					 

					if (url != null && !"".equals(url)) {
						segmentation.add(new KeyValue("url", url));
					}

				
					if (args != null) {
					

						if (args.containsKey(EXTRA_DOC_TITLE)) {
							String doc_title = args.getString(EXTRA_DOC_TITLE);

							if (doc_title != null && !"".equals(doc_title)) {
								segmentation.add(new KeyValue("title", doc_title));
							}
						}


						if (serviceVersion > -1) {
							segmentation.add(new KeyValue("version", serviceVersion+""));
						}
					}
				
					// loadOffline may later hide these buttons again when no offline content can
					// be shown.
					buttonsContainer.setVisibility(View.VISIBLE);
						
						acceptButton = (Button) findViewById(R.id.accept_button);
						acceptButton.setText(buttonOkLabel);
						acceptButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// A non-empty alert text adds a confirmation dialog before the
								// action. Without it, the action runs at once.
								if (alertOkText != null && !"".equals(alertOkText)) {
									
									showDisclaimerAlert(TYPE_DISCLAIMER_ACCEPT, segmentation);
								} else {
									acceptDisclaimer(segmentation);
								}
								
							}
						});
						
						declineButton = (Button) findViewById(R.id.decline_button);
						declineButton.setText(buttonKoLabel);
						declineButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (alertKoText != null && !"".equals(alertKoText)) {
									
									showDisclaimerAlert(TYPE_DISCLAIMER_DECLINE, segmentation);
								} else {
									declineDiclaimer(segmentation);
								}
								
							}
						});
						
					
				}
		}

		// Records this version as the last run for the service id. The next run-once check
		// compares against it. An accepted BLOCK launch from another service returns before this
		// line.
		sharedPreferences.edit().putFloat(KEY_RUN_ONCE+"_"+serviceId, serviceVersion).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history, and only leaves the activity when no earlier page
		// exists.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The home and exit items both just close the activity. The remaining items drive WebView
		// navigation.
		if (item.getItemId() == android.R.id.home) {
			finish();
			
		} else if (item.getItemId() == R.id.action_exit_disclaimer) { 
			finish();
			
			
		} else if (item.getItemId() == R.id.item_back) { 

			if (myWebView.canGoBack()) {
				myWebView.goBack();
			}

		} else if (item.getItemId() == R.id.item_next) {
			if (myWebView.canGoForward()) {
				myWebView.goForward();
			}
		} else if (item.getItemId() == R.id.item_stop) {
			myWebView.stopLoading();
		} else if (item.getItemId() == R.id.item_refresh) {
			myWebView.reload();
		} else if (item.getItemId() == R.id.item_home) {
			// Reloads the url field, which includes any GET parameters added in onCreate.
			myWebView.loadUrl(url);
		} else {

			return super.onOptionsItemSelected(item);
		}

		return true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// VIEW takes precedence, so the navigation menu is never inflated in that mode even when
		// navBar is set.
		if (disclaimerMode == DISCLAIMER_MODE_VIEW) {
			getMenuInflater().inflate(R.menu.disclaimer, menu);
			return true;
		} else if (navBar) {
			getMenuInflater().inflate(R.menu.webview_nav, menu);
			return true;
		} 
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public void  onBackPressed() {
		// In BLOCK mode, back acts like declining without tracking: APP_QUIT is posted before the
		// activity closes.
		if (disclaimerMode == DISCLAIMER_MODE_BLOCK ) {
			EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.APP_QUIT.ordinal(), null));
			finish();
		} else {
			super.onBackPressed();
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Delivers the chosen file to the page's upload callback. It uses the returned data URI,
		// or else a camera bitmap from the "data" extra, saved to MediaStore and given as its URI.
		// A cancelled pick still delivers null so the pending request completes.
		if(requestCode==FILECHOOSER_RESULTCODE) {
			if (mUploadMessage == null) {
				return;
			}

			Uri result = null;

			if (intent != null && resultCode == RESULT_OK) {
				result = intent.getData();
			}

			if (result == null && intent != null) {

				if (intent.getExtras() != null && intent.getExtras().get("data") != null) {
					try {
						Bitmap photo = (Bitmap) intent.getExtras().get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						
						String path = MediaStore.Images.Media.insertImage(getContentResolver(), photo, "IMG_"+System.currentTimeMillis()+".jpg", null);
						result = Uri.parse(path);
					} catch (OutOfMemoryError e) {
						Runtime.getRuntime().gc();
						System.gc();
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}


	@Override

	protected void onDestroy() {
		// The cache, history, form data and all cookies are cleared when the activity goes away.
		// Any failure is logged so that super.onDestroy still runs.
		setCompleted();
		try {
			myWebView.clearCache(true);
			myWebView.destroyDrawingCache();
			myWebView.clearHistory();
			myWebView.clearMatches();
			myWebView.clearFormData();
            cookieManager.removeAllCookie();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}


	/**
	 * baseDir is the cache directory with a trailing separator, currentFile is the cached index
	 * file, and currentStructure is its parsed content. DownloadXmlTask replaces currentStructure
	 * after a successful update.
	 */
	private String baseDir;
	private File currentFile;
	private DM_OfflineWebContentStructure currentStructure;

	/**
	 * Builds "<external cache>/OfflineWebView/<serviceId>/", using a fixed sdcard path when
	 * getExternalCacheDir returns null. Example: service id "42" gives
	 * ".../cache/OfflineWebView/42/index.xml" as currentFile. Cached content is shown when it
	 * parses, and the download task is started in every case.
	 */
	private void checkOfflineResources() {
		String encodedCacheDirPath = "/mnt/sdcard/Android/data/"+getPackageName()+"/cache";
		File encodedCacheDir = getExternalCacheDir();
		if(encodedCacheDir != null) {
			encodedCacheDir.mkdirs();
			encodedCacheDirPath = encodedCacheDir.getAbsolutePath();

		}

		File baseDirPath = new File(encodedCacheDirPath+File.separator+"OfflineWebView"+File.separator+serviceId+File.separator);
		baseDirPath.mkdirs();
		baseDir = baseDirPath.getAbsolutePath()+File.separator;

		currentFile = new File(baseDir+indexFilename);

		if (currentFile.exists()) {
			try {
				// The FileInputStream constructor can throw FileNotFoundException, which is an
				// IOException.
				currentStructure = sp.parse(new FileInputStream(currentFile));
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (currentStructure != null) {
				// Shows the cached page immediately. DownloadXmlTask may load it again once
				// updates arrive.
				loadOffline(true);
			}
		} 

		new DownloadXmlTask().execute();

		
	}


	/**
	 * Issues a GET with a 15 second connect and 10 second read timeout, and streams the body into
	 * destDir plus destFile through copyFile. Every failure, including an HTTP error status, is
	 * caught and logged, so callers get null rather than an exception.
	 */
	private File downloadFile( String urlString, String destDir, String destFile) throws IOException {
		File downloaded = null;

		HttpURLConnection conn = null;

		Log.e(TAG, "UrlToDownload: "+urlString);
		try {
			String dir = destDir;
			// Ensures a separator between the directory and the file name.
			if (!dir.endsWith(File.separator)) {
				dir += File.separator;
			}

			URL url = new URL(urlString);

			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setDoInput(true);
			conn.connect();

			InputStream in = conn.getInputStream();

			downloaded = copyFile(in, dir, destFile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return downloaded;

	}

	/**
	 * Writes the stream to destDir plus destFile, so destDir must already end with a separator.
	 * Parent directories are created, which lets destFile contain subfolders, and an existing file
	 * is overwritten. The input stream is always closed. Returns null on any failure.
	 */
	private File copyFile(InputStream inputStream, String destDir, String destFile) throws IOException {
		File newFile = null;
		OutputStream myOutput = null;
		try {
			newFile = new File(destDir+destFile);

			if(!newFile.exists()){
				newFile.getParentFile().mkdirs();
				newFile.createNewFile();
			}

			myOutput = new FileOutputStream(newFile);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				myOutput.write(buffer, 0, length);
			}


		} catch (Exception e) {
			e.printStackTrace();
			newFile = null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (myOutput != null) {
				try {
					myOutput.flush();

					myOutput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return newFile;
	}

	/**
	 * Refreshes the cache off the UI thread. The result is true when something was fetched or a
	 * reload is needed, false when everything was already current, and null on an unexpected
	 * exception.
	 */
	private class DownloadXmlTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				Log.e(TAG, ""+baseUrl);

				// Uses its own parser instance rather than the activity's sp.
				StructureParser sp = new StructureParser();
				File tempResource = null;
				File tempXml = null;
				boolean reload = true;
				try {
					// Without a url, the index is copied from the assets folder named by
					// disclaimerFolderName.
					if (url != null) {
						tempXml = downloadFile(url, baseDir, indexFilename+".tmp");
					} else {
						tempXml = copyFile(
								getAssets().open(disclaimerFolderName+"/"+indexFilename),
								baseDir,
								indexFilename+".tmp");

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (tempXml != null) {
					DM_OfflineWebContentStructure ws = sp.parse(new FileInputStream(tempXml)); 

					// Example: cached version 3 and downloaded version 4 means reload. With equal
					// versions the temporary index is deleted and reload becomes false.
					if(currentFile == null || !currentFile.exists() || (ws != null && currentStructure.getVersion() < ws.getVersion())) {
						reload = true;
					} else {
						Log.e(TAG, "skipDownloading");
						reload = false;
						tempXml.delete();
					}

					// The root is fetched again on reload, or whenever the file named by the new
					// index is missing, through a .tmp file that is then renamed.
					if (reload || (ws != null && !(new File(baseDir+ws.getRoot())).exists())) {
						tempResource = null;
						try {
							if (baseUrl != null) {
								tempResource = downloadFile(baseUrl+ws.getRoot(), baseDir, ws.getRoot()+".tmp");
							} else {
								tempResource =  copyFile(
										getAssets().open(disclaimerFolderName+"/"+ws.getRoot()),
										baseDir,
										ws.getRoot()+".tmp");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						if (tempResource != null) {
							boolean result = false; 

							if (tempXml != null) {
								// The new index replaces currentFile only after its root was
								// obtained, so the cached index always names a root that was
								// fetched. currentStructure changes only when this rename
								// succeeds.
								result = tempXml.renameTo(currentFile);
							}

							tempResource.renameTo(new File(baseDir+ws.getRoot()));

							if (result) {
								currentStructure = ws;
								reload = true;
							}
						}
					} 


					
					// When nothing needs reloading, resources that already exist are skipped.
					// Otherwise each one is fetched to .tmp and renamed, and any successful rename
					// sets reload to true.
					if (ws != null && ws.getResources()!= null) {
						for (String res : ws.getResources()) {
							if (!reload && (new File(baseDir+res)).exists()) {
								continue;
							}

							tempResource = null;

							try {
								if (baseUrl != null) {
									tempResource = downloadFile(baseUrl+res, baseDir, res+".tmp");
								} else {
									tempResource = copyFile(
											getAssets().open(disclaimerFolderName+"/"+res),
											baseDir,
											res+".tmp");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}


							if (tempResource != null) {
								boolean result = tempResource.renameTo(new File(baseDir+res));
								
								Log.e(TAG, "renamed: "+tempResource.getAbsolutePath()+ " "+result);
								if (result) {
									reload = true;
								}
							}
						}

					} 

			
				}

				return reload;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread. A false result shows the cached root again, and a null result
			// shows the no-info page.
			loadOffline(result);

		
			// Cleanup runs only after a successful update, once the new files are in place.
			if (result != null && result) {
				new DeleteFilesTask().execute();
			}

		}

	}

	private void loadOffline(Boolean result) {
		if (result != null && currentStructure != null && currentStructure.getRoot()!= null) {
			File rootHtml = new File(baseDir+currentStructure.getRoot());

			if (rootHtml != null && rootHtml.exists()) {
				if (disclaimerMode == DISCLAIMER_MODE_BLOCK && buttonsContainer != null) {
					buttonsContainer.setVisibility(View.VISIBLE);
				}
			
	
				myWebView.loadUrl("file://"+rootHtml.getAbsolutePath());
			}
		} else {
			if (disclaimerMode == DISCLAIMER_MODE_BLOCK && buttonsContainer != null) {
				buttonsContainer.setVisibility(View.GONE);
			}
			String summary = "<html><body><center><h1 style='font-size:50px'>"+getString(R.string.no_info)+"</h1></center></body></html>";
			myWebView.loadData(summary, "text/html", "UTF-8");
		}
	}


	/**
	 * Deletes each entry of baseDir that is not referenced. Kept are every .xml file, plus the
	 * root and resources named by each one that parses. Leftover .tmp files, including the index's
	 * .xml.tmp, are therefore removed.
	 */
	private class DeleteFilesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			File baseDirFile = new File(baseDir);

			List<File> structures = new ArrayList<File>();
			List<String> list = new ArrayList<String>();
			DM_OfflineWebContentStructure ws;

			if (baseDirFile != null && baseDirFile.exists() && baseDirFile.isDirectory()) {
				File[] files = baseDirFile.listFiles(); 
				if (files != null) {
					for (File f : files) {
						if (f != null && f.exists() && f.getAbsolutePath().endsWith(".xml")) {
							structures.add(f);
							list.add(f.getAbsolutePath());
						}
					}

					if (!structures.isEmpty()) {
						for (File ds : structures) {
							try {
								FileInputStream fis = new FileInputStream(ds);
								ws = sp.parse(fis);

								if (ws == null) {
									continue;
								} else {
									list.add(baseDir+ws.getRoot());

									ArrayList<String> resources = ws.getResources();

									if (resources != null) {
										for (String res : resources) {
											list.add(baseDir+res);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}


						}
					}

					for (File f : files) {
						if (f != null && f.exists()) {
							// The comparison is on absolute paths, which match because baseDir is
							// itself an absolute path ending in a separator.
							if (!list.contains(f.getAbsolutePath())) {
								f.delete();
							}
						}
					}
				}
			}

			return null;
		}

	}

	class MyClient extends WebViewClient {


		/**
		 * Asks for credentials in a dialog and passes them to the handler, or cancels the request.
		 */
		@Override
		public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {


			HttpAuthenticationDialog dialog = new HttpAuthenticationDialog(context, host, realm);

			dialog.setOkListener(new HttpAuthenticationDialog.OkListener() {

				@Override
				public void onOk(String host, String realm, String username, String password) {
					handler.proceed(username, password);

				}
			});

			dialog.setCancelListener(new HttpAuthenticationDialog.CancelListener() {

				@Override
				public void onCancel() {
					handler.cancel();
				}
			});

			dialog.show();

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {

			// Addresses starting with http, which includes https, open in an external app, and
			// mailto opens a mail chooser. Other addresses load in this WebView. Returning true
			// means the WebView never loads the address by itself.
			if (urlNewString.startsWith("http")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
				startActivity(intent);
			} else if (urlNewString.startsWith("mailto:")) {
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
				intent.setData(Uri.parse(urlNewString));

				startActivity(Intent.createChooser(intent, getString(R.string.send_mail)));	
			} else {
				// A new load requested before the previous one finished is treated as a redirect.
				if (!loadingFinished) {
					redirect = true;
				}

				loadingFinished = false;


				myWebView.loadUrl(urlNewString);
			}

			return true;
		} 

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loadingFinished = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// A finish that belongs to a redirect only clears the flag. The progress bar is hidden
			// on the finish of the final page.
			if(!redirect){
				loadingFinished = true;
			}

			if(loadingFinished && !redirect){
				progress.setVisibility(View.GONE); 
			} else {
				redirect = false;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e(TAG, "-------------------");
			Log.e(TAG, "ERROR LOADING  "+failingUrl);
			Log.e(TAG, "-------------------");
			String errors = "";
			// Known codes get a label. The four codes at the end return without logging, and other
			// codes log an empty string.
			switch (errorCode) {
			case ERROR_AUTHENTICATION:
				// User authentication failed on server

				errors = "ERROR AUTHENTICATION";
				break;
			case ERROR_BAD_URL:
				// Malformed URL
				errors = "ERROR BAD URL";
				break;
			case ERROR_CONNECT:
				// Failed to connect to the server
				errors = "ERRORCONNECT";
				break;

			case ERROR_PROXY_AUTHENTICATION:
				// User authentication failed on proxy
				errors = "ERROR PROXY AUTHENTICATION";
				break;

			case ERROR_REDIRECT_LOOP:
				// Too many redirects
				errors = "ERROR REDIRECT LOOP";
				break;
			case ERROR_TIMEOUT:
				// Connection timed out
				errors = "ERROR TIMEOUT";
				break;

			case ERROR_TOO_MANY_REQUESTS:
				// Too many requests during this load
				errors = "ERROR TOO MANY REQUESTS";
				break;

			case ERROR_UNKNOWN:
				// Generic error
				errors = "ERROR UNKNOWN";
				break;

			case ERROR_FAILED_SSL_HANDSHAKE:
			case ERROR_UNSUPPORTED_SCHEME:
			case ERROR_UNSUPPORTED_AUTH_SCHEME:
			case ERROR_HOST_LOOKUP:
				// not logged
				return;
			}

			Log.e(TAG, errors);

		}

	}



	class MyChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}

		/**
		 * Creates the Pictures/<app name> directory if missing. Builds one explicit capture intent
		 * for each camera app, so each appears beside the picker.
		 */
		private List<Intent> getCameraIntents() {
			final File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
			if (!f.exists()) {
				f.mkdirs();
			}
			List<Intent> cameraIntents= new ArrayList<Intent>();

			final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			final PackageManager packageManager = getPackageManager();
			final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
			for(ResolveInfo res : listCam) {
				final String packageName = res.activityInfo.packageName;
				final Intent intent = new Intent(captureIntent);
				intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
				intent.setPackage(packageName);
				cameraIntents.add(intent);
			}

			return cameraIntents;
		}



		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;  
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
			i.addCategory(Intent.CATEGORY_OPENABLE);  
			i.setType("image/*");  

			Intent chooserIntent = Intent.createChooser(i, getString(R.string.choose_file));            
			List<Intent> intents = getCameraIntents();
			if (intents != null && !intents.isEmpty()) {
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));  
			}

			startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
			mUploadMessage = uploadMsg;  
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
			i.addCategory(Intent.CATEGORY_OPENABLE);  
			i.setType("image/*");  
			
            Intent chooserIntent = Intent.createChooser(i, getString(R.string.choose_file));
            List<Intent> intents = getCameraIntents();
			if (intents != null && !intents.isEmpty()) {
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));  
			}


			startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE );  
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
			mUploadMessage = uploadMsg;  
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
			i.addCategory(Intent.CATEGORY_OPENABLE);  
			i.setType("image/*"); 
           Intent chooserIntent = Intent.createChooser(i, getString(R.string.choose_file));
           List<Intent> intents = getCameraIntents();
			if (intents != null && !intents.isEmpty()) {
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray());  
			}

			startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE );  

		}  
	}

	
	/**
	 * Chooses labels and message by type; an unknown type uses string resources. The dialog cannot
	 * be dismissed by back, and its negative button leaves the user on the page.
	 */
	private void showDisclaimerAlert(final int type, final ArrayList<KeyValue> segmentation) {
		String confirm = null;
		String cancel = null;
		String message = null;
		
		switch (type) {
		case TYPE_DISCLAIMER_ACCEPT:
			confirm = buttonOkConfirmLabel;
			cancel = buttonOkCancelLabel;
			message = alertOkText;
			
			break;
		case TYPE_DISCLAIMER_DECLINE:
			confirm = buttonKoConfirmLabel;
			cancel = buttonKoCancelLabel;
			message = alertKoText;
			
			break;
		default:
			confirm = getString(R.string.continue_label);
			cancel = getString(R.string.cancel);
			message = getString(R.string.disclaimer_message_prefix);
			
			break;
		}
		
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(confirm, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (type) {
				case TYPE_DISCLAIMER_ACCEPT:
					acceptDisclaimer(segmentation);
					
					break;
				case TYPE_DISCLAIMER_DECLINE:
					declineDiclaimer(segmentation);
					
					break;

				default:
					break;
				}
			}
		})
		.setNegativeButton(cancel, new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which) {
				// nothing
			}
		}).setCancelable(false).show();
		
	}


	/**
	 * Stores serviceVersion under the skip key, so later launches with a version less than or
	 * equal to it count as accepted. It then tracks Agree, notifies the module and closes. If any
	 * step throws, the later steps are skipped and the activity stays open.
	 */
	private void acceptDisclaimer(ArrayList<KeyValue> segmentation) {
		// this disclaimer will no more shown
		try {
			sharedPreferences.edit().putFloat(KEY_SKIP_DISCLAIMER+"_"+disclaimerFolderName, serviceVersion).commit();
		
			
			DM_AbstractActivity.getInstance().tracker.traceCustom(DM_Config.DMA_CATEGORIES.Agreement.name(),DM_Config.DMA_ACTIONS.Choice.name(), serviceId, DM_Config.DMA_LABELS.Agree.name(), null, null, segmentation);
	
			module.doNotifyEventComplete();

			finish();
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Tracks Disagree, posts APP_QUIT and closes. No version is stored, so the disclaimer is shown
	 * again next time.
	 */
	private void declineDiclaimer(ArrayList<KeyValue> segmentation) {
		// user declined. quit app!
		try {
		
			DM_AbstractActivity.getInstance().tracker.traceCustom(DM_Config.DMA_CATEGORIES.Agreement.name(), DM_Config.DMA_ACTIONS.Choice.name(), serviceId, DM_Config.DMA_LABELS.Disagree.name(), null, null, segmentation);

			
			EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.APP_QUIT.ordinal(), null));
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
