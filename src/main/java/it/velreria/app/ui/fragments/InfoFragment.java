/*
 * Builds the about screen by reading an HTML template from the app's assets, swapping its
 * placeholder tokens for the app name, versions, device id and instance code, and loading the
 * result into a WebView, with all substitution done in memory before the page is shown.
 */
package it.velreria.app.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import it.velreria.app.DM_App;
import it.velreria.app.utils.DM_Utils;
import it.velreria.pedemontana.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InfoFragment extends Fragment {
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // no container to attach to, so no view hierarchy is created
            return null;
        }

		final RelativeLayout layout 	= (RelativeLayout) inflater.inflate(R.layout.fragment_info, container, false);
		WebView contentWebView 			= (WebView) layout.findViewById(R.id.infoWebView);

		try {
			String fileName 		= "about/about.html";
			// Any failure opening or reading the asset is caught below, so the layout is still
			// returned but the WebView stays empty.
			InputStream is 			= getActivity().getResources().getAssets().open(fileName, 0);
			InputStreamReader isr 	= new InputStreamReader(is);
			BufferedReader br 		= new BufferedReader(isr);

			StringBuffer sb 		= new StringBuffer();
			String eachLine 		= br.readLine();

			while (eachLine != null) {
				// readLine strips line terminators, so each one is put back as a newline to keep
				// the template's line structure.
				sb.append(eachLine).append("\n");
				eachLine = br.readLine();
			}
			String html 			= sb.toString();

			// Each replace swaps every occurrence of its literal token, and any token the template
			// lacks is simply left alone.
			html 					= html.replace("#app_name", getResources().getString(it.velreria.mdm.R.string.app_name));
			html 					= html.replace("#app_version", DM_Utils.getAppVersion(getActivity()));
			html 					= html.replace("#engine_version", getString(R.string.engine_version));
			html 					= html.replace("#device_id", DM_App.dmData.getData().info.getUniqueId());
			// A null instance is turned into an empty string because String.replace throws
			// NullPointerException on a null replacement.
			html 					= html.replace("#instance_code", DM_App.dmData.getData().info.getInstance() != null ? DM_App.dmData.getData().info.getInstance() : "");
			
			String mime 			= "text/html";
			String encoding 		= "utf-8";

			// The asset base URL lets relative images, styles and links in the template resolve
			// from the about folder.
			contentWebView.loadDataWithBaseURL("file:///android_asset/about/", html, mime, encoding, "");
		}catch (Exception e){
			e.printStackTrace();
		}


		return layout;
	}
}
