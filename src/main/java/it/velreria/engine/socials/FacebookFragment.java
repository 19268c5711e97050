package it.velreria.engine.socials;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.greenrobot.event.EventBus;

import it.velreria.pedemontana.R;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.FacebookApi;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Login flow runs in this order: build the authorization URL, load it in the WebView, catch the
 * redirect to CALLBACK, then exchange the code for a token. Each step is announced by a String
 * event on the default EventBus.
 */
public class FacebookFragment extends Fragment {

	private static final String TAG= FacebookFragment.class.getSimpleName();

	WebView webview;
	TextView profileDetail;
	ImageView profileImage;
	ProgressBar progressBar;
	View profileContainer;
	SocialLoginCallback callback;
	Token accessToken;

	ImageLoader imgLoader;

	DisplayImageOptions options;


	// Protected resource url
	private static final String PROTECTED_RESOURCE_URL = "https://graph.facebook.com/me";
	//SCOPE detta anche permissions sono i permessi che richiedo all'account dell'utente come ad esempio 
	// consenti alla mia app di avere i permessi di email

	String SCOPES = "email";

	String APIKEY = null;
	String APISECRET = null;
	String CALLBACK = "http://fb.callback/";

	OAuthService service;
	String body = null;
	String authURL = null;
	String oauth_verifier = null;

	String FACEBOOK_KEY_PREF = "facebook";



	/**
	 * Diciamo che l'onAttach viene chiamata quando il fragment passa da FragmentManager
	 * alla MAinActivity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement SocialLoginCallback, callback stays null. Results
			// are then posted as a SocialLoginEvent and the activity is finished.
			callback = (SocialLoginCallback)activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	void initImageLoader(Context context) {

		// Thread priority is 5 - 2 = 3, and the memory cache holds 2 * 1024 * 1024 = 2,097,152
		// bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
		.build();
		ImageLoader.getInstance().init(config);
		imgLoader = ImageLoader.getInstance();

		// RGB_565 stores 2 bytes per pixel, half of ARGB_8888. The fade-in lasts 300 ms.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	}
	
	/**
	 * Registers on the default bus here and unregisters in onDestroy, so events reach this
	 * fragment only while it exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Register
		EventBus.getDefault().register(this);
		
		initImageLoader(getActivity());
	}

	@Override
	public void onDestroy() {
		 // Unregister
        EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * onCreateView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			// We have different layouts, and in one of them this
			// fragment's containing frame doesn't exist.  The fragment
			// may still be created from its saved state, but there is
			// no reason to try to create its view hierarchy because it
			// won't be displayed.  Note this is not needed -- we could
			// just run the code below, where we would create and return
			// the view hierarchy; it would just never be used.
			return null;
		}

		View layout = inflater.inflate(R.layout.fragment_auth, container, false);
		webview = (WebView) layout.findViewById(it.velreria.mdm.R.id.webview);
		profileImage = (ImageView)layout.findViewById(R.id.profileImage);
		profileDetail = (TextView) layout.findViewById(R.id.profileDetail);
		progressBar = (ProgressBar)layout.findViewById(R.id.progressbar);
		profileContainer = layout.findViewById(R.id.profileContainer);

		return layout;
	}

	/**
	 * onViewCreated
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Needs the views from onCreateView. Android calls this only when that method returned a
		// non-null view.
		init();
	}

	/**
	 * Legge id e secret dell'app dagli argomenti
	 */
	void readParams() {
		Bundle args = getArguments();
		// A missing key leaves APIKEY or APISECRET null, and that null is passed to the
		// ServiceBuilder.
		if (args != null) {
			try {
				if (args.containsKey("fb_id")){
					APIKEY = args.getString("fb_id");
				}
				if (args.containsKey("fb_secret")){
					APISECRET = args.getString("fb_secret");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prepara la webview e il servizio OAuth e avvia la richiesta dell'url di autorizzazione
	 */
	public void init(){
		readParams();
		//Bro dico al webview come intepretare i parametri restituiti.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			/**
			 * Quando la webview arriva all'url di callback ne leggo il code
			 * e notifico l'evento oauth_verifier
			 */
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.wtf(TAG, "CHANGE URL = " +  url);
				// CALLBACK must match the value given to the ServiceBuilder, because the provider
				// redirects there with the code.
				if(url.startsWith(CALLBACK)){

					Uri uri = Uri.parse(url);
					//Il pararamaetro che mi viene passato dal web è code
					oauth_verifier = uri.getQueryParameter("code");
					Log.wtf(TAG, "verifier received");

					// dopo l'arrivo del verifier ,chiamo l'evento.
					EventBus.getDefault().post("oauth_verifier");
					// Returning true stops the WebView from loading the callback URL itself.
					return true;

				}else
					return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

		});


		//Creo un servizio che mi setta una serie di informazinoi relative all'app;
		//in particolare i scope mi dice quali sono i dati che vado a chiedere.
		service = new ServiceBuilder()
		.provider(FacebookApi.class)
		.apiKey(APIKEY)
		.apiSecret(APISECRET)
		.scope(SCOPES)
		.callback(CALLBACK)
		.build();


		// The authorization URL is built off the main thread. The WebView loads it only when
		// "auth_url" arrives.
		new FBInitTask().execute();
	}

	/**
	 * Mi cancella tutti i cookie
	 */
	public void clearCoockies() {
		CookieManager.getInstance().removeAllCookie();
	}


    public void onEventMainThread(String event) {
    	
		// This compares references, so it matches only the same string literal instance that this
		// class posts.
		if(event==("auth_url")){
			Log.i(TAG, "AUTH URL = "+authURL);
			webview.loadUrl(authURL);

		}else if(event==("oauth_verifier")){

			progressBar.setVisibility(View.VISIBLE);
			new FBGetDataTask().execute();

		}else if(event.equals("loggedin")){
			progressBar.setVisibility(View.GONE);
			webview.setVisibility(View.GONE);

			Log.i(TAG, body);
			// accessToken is set here, because "loggedin" is posted only after getAccessToken
			// returned without throwing.
			if (callback != null)
				callback.onAccesstoken("facebook", accessToken);
			else{
				EventBus.getDefault().post(new SocialLoginEvent(accessToken.getCreatedAt(), SocialLoginEvent.FACEBOOK,  accessToken.getToken(), accessToken.getExpiresInMillis()));
				getActivity().finish();
			}
		}else if(event.equals("error")){
			progressBar.setVisibility(View.GONE);
			webview.setVisibility(View.GONE);

			// body was reset to "" before the token exchange, so this usually reads "Error message
			// : ".
			String error = "Error message : " + body;

			if (callback != null )
				callback.onError(error);
			else{
				profileDetail.setVisibility(View.VISIBLE);
				profileDetail.setText(error);
			}

		}
	}


	/**
	 * Task di inizio
	 */
	class FBInitTask extends AsyncTask<String, Integer, String> {
		/*
		 **********************************************************************
		 * background thread.
		 **********************************************************************
		 */
		@Override
		protected String doInBackground(String... params) {
			//cancello tutti i cookie 
			clearCoockies();
			// Cookies were cleared first, so the login page opens with no earlier session cookies.
			authURL = service.getAuthorizationUrl(null);	
			return authURL;
		}
		/*
		 **********************************************************************
		 * main thread.
		 **********************************************************************
		 */
		@Override
		protected void onPostExecute(String result) {
			
			EventBus.getDefault().post("auth_url");

		}
	}


	class FBGetDataTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean result = false;
			// Every exception from the token exchange becomes an "error" event.
			body = "";

			try {
				getAccessToken();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}

			return result;

		}
		/*
		 **********************************************************************
		 * main thread.
		 **********************************************************************
		 */
		@Override
		protected void onPostExecute(Boolean result) {

			if(result){

				EventBus.getDefault().post("loggedin");

			}else{
				EventBus.getDefault().post("error");
			}
		}
	}



	@SuppressWarnings("unused")
	void getAccessToken() throws Exception{

		// The token is fetched once. A later verifier reuses the cached token instead of
		// exchanging the new code.
		if( accessToken == null ){
			Verifier v = new Verifier(oauth_verifier);	
			accessToken = service.getAccessToken(null, v);
		}
		Log.wtf(TAG, "ACCESSTOKEN obtained");
	}

}
