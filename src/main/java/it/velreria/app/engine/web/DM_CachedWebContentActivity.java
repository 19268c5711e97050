package it.velreria.app.engine.web;

import android.webkit.WebSettings;

/**
 * DM_WebContentActivity with the WebView's cache: the page and its resources are kept
 * and reused as their HTTP headers allow.
 */
public class DM_CachedWebContentActivity extends DM_WebContentActivity {

	public DM_CachedWebContentActivity() {
		// Set in the constructor, so it is in place before the base onCreate applies it and before
		// onDestroy checks it.
		cacheMode = WebSettings.LOAD_DEFAULT;
	}
}
