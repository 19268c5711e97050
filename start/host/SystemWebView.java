/*
 * The WebView, a renderer, played by the host (robolectric.properties names it as a shadow): Robolectric's
 * WebView keeps the last url it was asked to load; this one also keeps the last url a form was posted to,
 * with the body posted.
 */
package host;

import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class SystemWebView extends ShadowWebView {

	/**
	 * Only the last post is kept; each postUrl overwrites both fields.
	 */
	private String postedUrl;
	private String postedData;

	/**
	 * Nothing is loaded. The body is read as UTF-8, so a body "a=1&b=2" reads back the same; a
	 * null body throws.
	 */
	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = new String(postData, StandardCharsets.UTF_8);
	}

	public String getLastPostedUrl() {
		return postedUrl;
	}

	public String getLastPostedData() {
		return postedData;
	}
}
