/*
 * Opens one web page in a WebView with JavaScript on, taking the url and the action bar title from
 * intent extras. The Up button finishes the activity.
 */
package it.velreria.catalogue.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.velreria.catalogue.R;

/**
 * Shows the web page of extra "url", titled with extra "web_view_title"
 */
public class WebViewActivity extends ActionBarActivity {

	private static final String EXTRA_URL = "url";
	private static final String EXTRA_TITLE = "web_view_title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webcontent_fragment_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		// A missing title extra shows an empty title rather than the activity's default label.
		getSupportActionBar().setTitle((title == null) ? "" : title);

		WebView webView = (WebView) findViewById(R.id.webview_compontent);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, tapped links load inside this WebView instead of being handed
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
