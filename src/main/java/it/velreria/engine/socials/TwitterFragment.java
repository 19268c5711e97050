/*
 * Runs a three-legged OAuth 1.0a login against Twitter inside an embedded WebView using the Scribe
 * library, passing each step along as a String event on EventBus. init reads the key and secret
 * from the arguments, builds the OAuth service and starts InitTask, which fetches a request token
 * and authorization URL off the main thread and posts "auth_url" or "error". onEventMainThread
 * loads that URL; when the WebView reaches the callback URL, the client captures oauth_verifier
 * and posts "oauth_verifier", which starts GetDataTask to exchange it for an access token. On
 * "loggedin" the token goes to the host's SocialLoginCallback if there is one, otherwise out as a
 * SocialLoginEvent before the activity finishes.
 */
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
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class TwitterFragment extends Fragment{

	ImageView profileImage;
	TextView profileDetail;  // il body
	View profileContainer;
	WebView webview;
	ProgressBar progressBar;
	
	String TWITTER_KEY_PREF = "twitter";
	String APIKEY = null;
	String APISECRET= null;
	/**
	 * The WebView client matches navigations against this prefix, so it must stay identical to the
	 * callback given to the service builder.
	 */
	String CALLBACK = "http://twt.callback/";
	
	/**
	 * Shared between background tasks and the main-thread handler; GetDataTask resets it to an
	 * empty string before each exchange and getUserInfo stores a response body here.
	 */
	String body = null;
	
	OAuthService service;
	
	/**
	 * Written by InitTask and read again by getAccessToken, so InitTask must finish before the
	 * verifier exchange starts.
	 */
	Token requestToken;
	/**
	 * Stays null until the exchange succeeds; once set, getAccessToken skips the network call, so
	 * a repeated verifier event reuses the first token.
	 */
	Token accessToken;
	
	String authURL = null;
	String oauth_verifier = null;
	
	private static final String TAG = TwitterFragment.class.getSimpleName();
	
	SocialLoginCallback callback;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement SocialLoginCallback the cast throws, the exception is
		// swallowed and callback stays null, which switches onEventMainThread to the
		// EventBus-and-finish path.
		try{
			callback = (SocialLoginCallback)activity;
		}catch(Exception err) {
			err.printStackTrace();
		}
	}
	
	ImageLoader imgLoader;
	DisplayImageOptions options;
	/**
	 * Initializes the process-wide ImageLoader singleton with an LRU memory cache of 2 * 1024 *
	 * 1024 = 2,097,152 bytes, and builds options that cache in memory and on disk, decode as
	 * RGB_565 (2 bytes per pixel) and fade in over 300 ms.
	 */
	void initImageLoader(Context c) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c)
        .threadPriority(Thread.NORM_PRIORITY - 1)
        .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
        .build();
		ImageLoader.getInstance().init(config);
		imgLoader = ImageLoader.getInstance();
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
		// Registration lets onEventMainThread receive the events posted by the tasks and the
		// WebView client; the matching unregister happens in onDestroy.
		EventBus.getDefault().register(this);
		initImageLoader(getActivity());
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout=null;
		// With no container, null is returned and every view field stays unset.
		if (container != null) {
			layout=inflater.inflate(R.layout.fragment_auth, container, false);
			webview=(WebView)layout.findViewById(it.velreria.mdm.R.id.webview);
			profileImage = (ImageView)layout.findViewById(R.id.profileImage);
			profileDetail= (TextView)layout.findViewById(R.id.profileDetail);
			progressBar = (ProgressBar)layout.findViewById(R.id.progressbar);
			profileContainer = layout.findViewById(R.id.profileContainer);
		}
		return layout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init runs only after the views are bound because it configures the WebView and uses the
		// progress bar.
		init();
	}
	
	void readParams() {
		Bundle args = getArguments();
		if (args!=null) {
			try {
				// Missing keys leave APIKEY and APISECRET null, and they go to the service builder
				// unchanged.
				if (args.containsKey("tw_id")) APIKEY = args.getString("tw_id");
				if (args.containsKey("tw_secret")) APISECRET = args.getString("tw_secret");
			}catch(Exception err) {err.printStackTrace();}
		}
	}
	
	public void init() {
		readParams();
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret=false;
				if (url.startsWith(CALLBACK)) {
					Log.wtf(TAG,"CHANGE URL = " + url);
					Uri uri = Uri.parse(url);
					oauth_verifier = uri.getQueryParameter("oauth_verifier");
					Log.wtf(TAG,"verifier = " + oauth_verifier);
					// Only the event name is posted; the handler path reads the verifier from the
					// field.
					EventBus.getDefault().post("oauth_verifier");
					ret=true;
				}
				else
					ret=super.shouldOverrideUrlLoading(view, url);
				return ret;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		// TwitterApi.SSL selects the provider's HTTPS endpoints.
		service = new ServiceBuilder()
		.provider(TwitterApi.SSL.class)
		.apiKey(APIKEY)
		.apiSecret(APISECRET)
		.callback(CALLBACK)
		.build();
		new InitTask().execute();
	}

	public void clearCoockies()
	{
		// Removes every cookie from the WebView cookie store, so the next authorization page opens
		// without a stored session.
		CookieManager.getInstance().removeAllCookie();
	}
	
	/**
	 * EventBus calls this on the main thread for each posted String; the events arrive in the
	 * order auth_url, oauth_verifier, then loggedin or error.
	 */
	public void onEventMainThread(String event) {
		if (event=="auth_url") { // trovo auth_url
			Log.wtf(TAG,"AUTH URL = " + authURL);
			webview.loadUrl(authURL);
		} else
		if (event=="oauth_verifier") { // trovo oauth_verifier
			new GetDataTask().execute();
		}
		else
		if (event.equals("loggedin")) {
			Log.i(TAG, body);
			progressBar.setVisibility(View.GONE);
			webview.setVisibility(View.GONE);
			
			if (callback!=null) { 
				callback.onAccesstoken("twitter", accessToken);
			}else {
				// Token and secret are joined with one space, e.g. token "abc" and secret "xyz"
				// give "abc xyz".
				EventBus.getDefault().post(new SocialLoginEvent(
						accessToken.getCreatedAt(), 
						"twitter", 
						accessToken.getToken()+" "+accessToken.getSecret()
						,accessToken.getExpiresInMillis()));
				getActivity().finish();
				
			}
		}
		else
		if (event.equals("error")) {
			progressBar.setVisibility(View.GONE);
			webview.setVisibility(View.GONE);
			String error = "Error message : " + body;
			if (callback!=null) { 
				callback.onError(error);
			}else {
				profileDetail.setVisibility(View.VISIBLE);
				profileDetail.setText(error);
			}
		}
		
	}
	
	/* 1) prendo l'authorization URL */
	class InitTask extends AsyncTask<String, Integer, String> {
		/**
		 * Both network calls run here; any exception becomes a null result, which onPostExecute
		 * turns into "error".
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				requestToken = service.getRequestToken();
				authURL = service.getAuthorizationUrl(requestToken);
				return authURL;
			} catch (Exception err) {
				err.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// mando post con esito
			if (result != null)
				EventBus.getDefault().post("auth_url");
			else
				EventBus.getDefault().post("error");
			
		}
	}
	void getAccessToken() throws Exception {
		// The guard makes the exchange happen at most once per fragment instance.
		if (accessToken==null) {
			Verifier v = new Verifier(oauth_verifier);
			accessToken = service.getAccessToken(requestToken, v);
		}
		Log.wtf(TAG, "ACCESSTOKEN = " + (accessToken != null ? "obtained" : "null"));
	}
	
	/**
	 * Signs a GET to the verify_credentials endpoint with the access token, so accessToken must
	 * already be set, and stores the raw response text in body.
	 */
	void getUserInfo() throws Exception {
		OAuthRequest request = new OAuthRequest(Verb.GET, PROTECTED_RESOURCE_URL);
		service.signRequest(accessToken, request);
		Response response = request.send();
		body = response.getBody();
	}
	
	private static final String PROTECTED_RESOURCE_URL = "https://api.twitter.com/1.1/account/verify_credentials.json"; 
	
	class GetDataTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			body = "";
			boolean ret;
			try
			{
				getAccessToken();
				ret=true;
			}
			catch(Exception err)
			{
				err.printStackTrace();
				ret=false;
			}
			
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A true result means the token exchange did not throw.
			if (result)
				EventBus.getDefault().post("loggedin");
			else
				EventBus.getDefault().post("error");
		}
	}
	
}
