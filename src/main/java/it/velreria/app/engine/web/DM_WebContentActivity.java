/*
 * Activity that shows a web page in a WebView, chosen by the launching intent's extras: a title,
 * the url, an optional navigation menu and an optional HTTP method. onCreate sets up the view and
 * loads the page, either as a plain load, as a POST carrying the access token and extra attributes
 * as a form body, or as a GET with them appended to the query. The inner client handles HTTP
 * authentication through HttpAuthenticationDialog, hands mailto links to a mail app and shows the
 * progress bar while a page loads. The cache mode is a protected field a subclass sets, and
 * onDestroy clears the cache only in no-cache mode.
 */
package it.velreria.app.engine.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import it.velreria.app.ui.activities.DM_ModalActivity;
import it.velreria.app.ui.dialogs.HttpAuthenticationDialog;
import it.velreria.pedemontana.R;

import org.apache.http.util.EncodingUtils;

/**
 * Shows the web page of a WEBVIEW service (extra "url") without the WebView's cache
 * (module param disable_cache "1"). With extra "http_method" POST or GET the page is asked with
 * the access token and the "custom_sso_attribute" values.
 */
public class DM_WebContentActivity extends DM_ModalActivity {

	/**
	 * Read in onCreate, so a subclass must assign it in its constructor, before onCreate runs;
	 * DM_CachedWebContentActivity sets LOAD_DEFAULT.
	 */
	protected int cacheMode = WebSettings.LOAD_NO_CACHE;

	private WebView myWebView;
	private ProgressBar progress;
	private Context context;
	/**
	 * Also the target of the home menu item; on a GET request it holds the URL with the parameters
	 * appended.
	 */
	private String url;
	private boolean navBar = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webcontent_layout);

		myWebView = (WebView) findViewById(R.id.webview_compontent);
		progress = (ProgressBar) findViewById(R.id.progress);
		context = this;

		Bundle args = getIntent().getExtras();
		if (args == null) {
			// An empty bundle lets the lookups below return null instead of failing when the
			// intent has no extras.
			args = new Bundle();
		}

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (args.containsKey("srvice_title")) {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			CharSequence title = args.getString("srvice_title");
			getSupportActionBar().setTitle(title != null ? title : "");
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		url = args.getString("url");
		// Only the exact string "1" turns the navigation menu on.
		navBar = "1".equals(args.getString("navigation_toolbar"));

		// WebView settings
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.getSettings().setCacheMode(cacheMode);

		myWebView.setWebChromeClient(new WebChromeClient());
		myWebView.setWebViewClient(new MyClient());

		// With no URL, a local page with the no_info message is shown and nothing is fetched.
		if (url == null || "".equals(url)) {
			String summary = "<html><body><center><h1 style='font-size:50px'>"+getString(R.string.no_info)+"</h1></center></body></html>";
			myWebView.loadData(summary, "text/html", "UTF-8");
			return;
		}

		String sendMethod = args.getString("http_method");

		if (sendMethod != null) {
			// Form encoding: each name and value goes through Uri.encode, e.g. token "a b" and
			// attribute city=Roma give "access_token=a%20b&city=Roma".
			String postData = "access_token=" + Uri.encode(args.getString("access_token"));

			Bundle extras = args.getBundle("custom_sso_attribute");
			if (extras != null) {
				for (String key : extras.keySet()) {
					postData += "&" + Uri.encode(key) + "=" + Uri.encode(extras.getString(key));
				}
			}

			// Any method other than POST, in any letter case, is treated as GET: the parameters
			// are appended after "?", or after "&" when the URL already has a query.
			if (sendMethod.equalsIgnoreCase("POST")) {
				myWebView.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));
				return;
			}

			// GET
			url += (url.contains("?") ? "&" : "?") + postData;
		}

		myWebView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and leaves the activity only when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true only when navBar is set makes the navigation menu appear; otherwise the
		// superclass decides.
		if (navBar) {
			getMenuInflater().inflate(R.menu.webview_nav, menu);
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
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
			// Reloads the starting URL, including any GET parameters, but a POST page is fetched
			// again without its body.
			myWebView.loadUrl(url);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		setCompleted();
		// Only the no-cache mode wipes the cache; the cached subclass keeps its entries for later
		// visits.
		if (cacheMode == WebSettings.LOAD_NO_CACHE) {
			myWebView.clearCache(true);
		}
		myWebView.destroy();
		super.onDestroy();
	}

	class MyClient extends WebViewClient {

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
			// mailto links open a chooser of mail apps; returning false lets the WebView load
			// every other URL itself.
			if (urlNewString.startsWith("mailto:")) {
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse(urlNewString));
				startActivity(Intent.createChooser(intent, getString(R.string.send_mail)));
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);
		}
	}
}
