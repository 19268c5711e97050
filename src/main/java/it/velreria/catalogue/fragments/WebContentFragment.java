/*
 * Shows a web page in a WebView with JavaScript and plugins enabled, loading a packaged asset page
 * unless the fragment's arguments give another URL under WEB_CONTENT_URL_KEY.
 */
package it.velreria.catalogue.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import it.velreria.catalogue.R;

public class WebContentFragment extends Fragment {

    /**
     * Argument key whose string value replaces the default URL.
     */
    public static final String WEB_CONTENT_URL_KEY = "web_content_url_key";

    private String url;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout webContentLayout=null;

        // With no container nothing is inflated or loaded, and null is returned.
        if (container == null) {
            webContentLayout = null;
        } else {
            // Default page, used when there are no arguments or they lack the key.
            this.url = "file:///android_asset/index.html";
            Bundle args = getArguments();
            if (args != null && args.containsKey(WEB_CONTENT_URL_KEY))
                this.url = args.getString(WEB_CONTENT_URL_KEY);
            webContentLayout=(LinearLayout)inflater.inflate(R.layout.webcontent_fragment_layout, container, false);
            this.webView = (WebView)webContentLayout.findViewById(R.id.webview_compontent);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            this.webView.loadUrl(this.url);
        }

        return webContentLayout;
    }
}
