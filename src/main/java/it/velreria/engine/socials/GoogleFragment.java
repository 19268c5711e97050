/*
 * Runs a Google OAuth 2 login inside a WebView and hands the resulting access token back. Creation
 * registers the fragment on the default EventBus. Once the view exists, init builds the scribe
 * service and InitTask fetches the authorization URL off the main thread. Each later step posts a
 * String event that onEventMainThread turns into the next step: load the URL, catch the redirect,
 * exchange the code in GetDataTask, then report "loggedin" or "error". The steps share authURL,
 * oauth_verifier, accessToken and body through fields written on background threads and read on
 * the main thread after the matching event.
 */
package it.velreria.engine.socials;

import android.annotation.SuppressLint;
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
import org.scribe.builder.api.Google2Api;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

@SuppressLint("SetJavaScriptEnabled") public class GoogleFragment extends Fragment{

	private final static String TAG = GoogleFragment.class.getSimpleName();

	WebView webview;
	TextView profileDetail;
	ImageView profileImage;
	ProgressBar progressBar;
	View profileContainer;
	/**
	 * Stays null when the host activity does not implement SocialLoginCallback. The results are
	 * then posted as a SocialLoginEvent instead.
	 */
	SocialLoginCallback callback;

	ImageLoader imgLoader;

	DisplayImageOptions options;

	String GOOGLE_KEY_PREF = "google";

	// Protected resource url
	// esempio di richiesta per Picasa
	// https://picasaweb.google.com/data/feed/api/user/userID?kind=album&access=visible&alt=json
	private static final String PROTECTED_RESOURCE_URL = "https://www.googleapis.com/oauth2/v1/userinfo?alt=json";
	/**
	 * Two space-separated scopes, passed to the service as one scope string.
	 */
	private static final String SCOPE = "https://mail.google.com/ https://www.googleapis.com/auth/userinfo.email";

	/**
	 * Once set, it is reused by getAccessToken, so the code exchange runs at most once per
	 * fragment instance.
	 */
	Token accessToken;

	String APIKEY = null;
	String APISECRET = null;

	/**
	 * The same value is given to the service as the redirect and used as the prefix match in
	 * shouldOverrideUrlLoading, so the two must stay identical.
	 */
	String CALLBACK = "http://google.callback/";

	OAuthService service;
	String body = null;
	String authURL = null;
	String oauth_verifier = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A non-implementing activity throws ClassCastException here, which is caught and leaves
		// callback null.
		try {
			callback = (SocialLoginCallback)activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void initImageLoader(Context context) {

		// Lowers image threads to priority 3 (NORM_PRIORITY 5 minus 2) and caps the memory cache
		// at 2 * 1024 * 1024 = 2,097,152 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
		.build();
		// Configures the process-wide ImageLoader singleton, not a per-fragment instance.
		ImageLoader.getInstance().init(config);
		imgLoader = ImageLoader.getInstance();

		// RGB_565 stores 2 bytes per pixel, and images fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	}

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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Returning null here means onViewCreated is not called, so init never runs without a
		// webview.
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
		// JavaScript is enabled, which the WebView otherwise leaves off, for the sign-in pages
		// loaded below.
		webview.getSettings().setJavaScriptEnabled(true);

		profileImage = (ImageView)layout.findViewById(R.id.profileImage);
		profileDetail = (TextView) layout.findViewById(R.id.profileDetail);
		progressBar = (ProgressBar)layout.findViewById(R.id.progressbar);
		profileContainer = layout.findViewById(R.id.profileContainer);

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	public void init() {
		// readParams must run before the ServiceBuilder call, which reads APIKEY and APISECRET.
		readParams();
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.wtf(TAG, "CHANGE URL = " + url);
				if(url.startsWith(CALLBACK)){

					Uri uri = Uri.parse(url);
					//Dal tocken mi faccio restituire il code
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

				// Runs for every finished page, so the bar hides once the sign-in page appears.
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

		});


		service = new ServiceBuilder()
		.provider(Google2Api.class)
		.apiKey(APIKEY)
		.apiSecret(APISECRET)
		.callback(CALLBACK)
		.scope(SCOPE)
		.build();

		// Getting the URL happens off the main thread, and the result comes back through the
		// "auth_url" event.
		new InitTask().execute();
	}

	/**
	 * Rimuovo tutti i cookie
	 */
	public void clearCoockies() {
		// Clears every cookie in the app's WebView cookie store, not only Google's.
		CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * Cerco il GOOGLE key
	 */
	void readParams() {
		Bundle args = getArguments();
		// A key that is absent leaves its field null, and the null values are passed on to the
		// ServiceBuilder.
		if (args != null) {
			try {
				if (args.containsKey("gplus_id")){
					APIKEY = args.getString("gplus_id");
				}
				if (args.containsKey("gplus_secret")){
					APISECRET = args.getString("gplus_secret");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//EVENT LISTENER 
	public void onEventMainThread(String event) {

		// The two reference comparisons match only the literal strings posted by this class, which
		// are interned. An equal string built at runtime falls through to the equals checks below.
		// Any String posted on the default bus reaches this method.
		if(event==("auth_url")){
			Log.wtf(TAG, "AUTH URL = "+authURL);
			webview.loadUrl(authURL);

		}else if(event==("oauth_verifier")){
			//cerco l'authotrazation token in background.
			new GetDataTask().execute();

		}else if(event.equals("loggedin")){


			Log.i(TAG, body);

			progressBar.setVisibility(View.GONE);
			webview.setVisibility(View.GONE);

			// With a callback, the activity decides what to do with the token. Without one, the
			// fragment posts the event itself and closes its activity.
			if (callback != null)
				callback.onAccesstoken("google", accessToken);
			else{
				EventBus.getDefault().post(new SocialLoginEvent(accessToken.getCreatedAt(), SocialLoginEvent.GOOGLE,  accessToken.getToken(), accessToken.getExpiresInMillis()));
				getActivity().finish();
			}

		}else if(event.equals("error")){
			progressBar.setVisibility(View.GONE);
			webview.setVisibility(View.GONE);

			// GetDataTask resets body to "", so the text is just the prefix unless something else
			// has filled body.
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
	 * Uno dei primi oggetti che invoco è il servizio inizzlizato
	 */
	class InitTask extends AsyncTask<String, Integer, String> {

		/*
		 **********************************************************************
		 * background thread.
		 **********************************************************************
		 */
		@Override
		protected String doInBackground(String... params) {
			//Passo 1 :chiedo autorizzazione
			authURL = service.getAuthorizationUrl(null);

			// authURL is written before onPostExecute posts the event, so the handler reads the
			// finished value.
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

	class GetDataTask extends AsyncTask<String, Integer, Boolean> {

		/*
		 **********************************************************************
		 * background thread.
		 **********************************************************************
		 */
		@Override
		protected Boolean doInBackground(String... params) {

			Boolean result = false;
			// Clears any previous body before each exchange attempt.
			body = "";

			try {
				// Any exception from the network exchange, or from a null service or verifier,
				// becomes false and therefore an "error" event.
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


	//GET TOKEn
	@SuppressWarnings("unused")

	void getAccessToken() throws Exception{

		// A token that is already held skips the network call. A repeated "oauth_verifier" event
		// still ends in "loggedin".
		if( accessToken == null ){
			Verifier v = new Verifier(oauth_verifier);	
			// In OAuth 2 the request token argument is null, and the verifier carries the
			// authorization code.
			accessToken = service.getAccessToken(null, v);
		}
		Log.wtf(TAG, "ACCESSTOKEN obtained");
	}


	@SuppressWarnings("unused")
	void getUserInfo() throws Exception{

		// Requires accessToken to be set first, because the request is signed with it. The JSON
		// response is stored in body.
		OAuthRequest request = new OAuthRequest(Verb.GET, PROTECTED_RESOURCE_URL);
		service.signRequest(accessToken, request);
		Response response = request.send();
		body = response.getBody();
	}

}
