/*
 * Shows one item of CurrentState.currentFeed, chosen by the position argument, as an HTML page in
 * a WebView. Action buttons cycle the font size, open a three-way share dialog, and optionally
 * open the item's link in WebViewActivity. newInstance stores the arguments, onCreateView reads
 * them and configures the WebView, and populate then fills the page and wires up the buttons.
 * onConfigurationChanged calls populate again for the same position.
 */
package it.velreria.catalogue.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import it.velreria.catalogue.R;
import it.velreria.catalogue.activities.WebViewActivity;
import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.controller.CurrentState;
import it.velreria.catalogue.dialogs.MyAlertDialogFragment;
import it.velreria.catalogue.rssreader.RSSItem;
import it.velreria.commonlib.imgs.FileCache;
import it.velreria.commonlib.imgs.ImageLoader;

import java.io.File;

public class NewsDetailFragment extends Fragment{

	private static final String EXTRA_SHOW_DETAIL_LINK = "show_detail_link";

	private int position = 0;	
	/**
	 * Static and created lazily with the application context, so one loader is shared by every
	 * instance of this fragment.
	 */
	private static ImageLoader imageLoader = null;
	private WebView contentWebView;
	private String date;
	private String htmlText;
	private String htmlTitle;
	/**
	 * Baseline font size, read from the WebView's default before any change; the medium and large
	 * sizes below are derived from it.
	 */
	private int initialFontSize;

	private int currentFontSize;

	private int mediumFontSize;

	private int largeFontSize;
	private ImageButton fontSizeButton;
	private ImageButton shareButton;
	private ImageButton detailLink;
	/**
	 * True only when the argument string is exactly "1".
	 */
	private boolean showDetailLink = false; 


	/**
	 * Passing "1" as showDetail enables the link button; any other value, including null, hides
	 * it.
	 */
	public static NewsDetailFragment newInstance(String showDetail, int position) {

		NewsDetailFragment f = new NewsDetailFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putString(EXTRA_SHOW_DETAIL_LINK, showDetail);
		args.putInt("position", position);

		f.setArguments(args);

		return f;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		View view = inflater.inflate(R.layout.inside_news_fragment_layout, container, false);

		if(imageLoader==null)
			imageLoader = new ImageLoader(getActivity().getApplicationContext());

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		if(getArguments()!=null) {
			position = getArguments().getInt("position");
			// Calling equals on the literal makes a missing argument count as false rather than
			// throw.
			showDetailLink = "1".equals(getArguments().getString(EXTRA_SHOW_DETAIL_LINK)) ? true : false;						 
		}
		position = getArguments() != null ? getArguments().getInt("position") :  0;

		contentWebView = (WebView) view.findViewById(R.id.__webview);


		contentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		contentWebView.getSettings().setSupportZoom(true);
		contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Captured right after the settings are configured and before any button press, so it is
		// the fixed baseline for the size cycle.
		initialFontSize = contentWebView.getSettings().getDefaultFontSize();
		fontSizeButton = (ImageButton) view.findViewById(R.id.font_size_button);
		shareButton = (ImageButton) view.findViewById(R.id.share_button);
		detailLink = (ImageButton) view.findViewById(R.id.detail_link);


		populate(position);	


		return view;
	}


	public void populate(int pos) {

		// Reads the item at the position field taken from the arguments, so that index must lie
		// within the feed's item list.
		final RSSItem rssItem = CurrentState.currentFeed.getRssItems().get(position);
		if(rssItem != null) {

			// The link button appears only when the flag is set and the link is non-null and
			// non-empty; otherwise it is removed from the layout.
			if(showDetailLink && rssItem.getLink()!=null && !"".equals(rssItem.getLink())) {
				detailLink.setVisibility(View.VISIBLE);
				detailLink.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						intent.putExtra("url", rssItem.getLink());
						intent.putExtra("web_view_title", rssItem.getTitle());
						startActivity(intent);
					}
				});
			} else {
				detailLink.setVisibility(View.GONE);
			}

			FileCache fc = new FileCache(getActivity());
			File img = fc.getFile(rssItem.getImageUrl(), "news");

			String imageFilePath = img == null ? null : ("file:///" + img.getAbsolutePath());
			imageFilePath = img.exists() ? imageFilePath : rssItem.getImageUrl();

			// Converting to Spanned and back normalises the title and body into the HTML form that
			// Android's Html class produces.
			Spanned title_to_text = Html.fromHtml(rssItem.getTitle());
			htmlTitle = Html.toHtml(title_to_text);

			Spanned html_to_text = Html.fromHtml(rssItem.getCleanHtml());
			htmlText = Html.toHtml(html_to_text);
			date = rssItem.getPubDate();

			// Each populate restarts the cycle at the baseline; with a baseline of 16, medium is
			// 20 and large is 24.
			currentFontSize = initialFontSize; 
			mediumFontSize = initialFontSize + 4;
			largeFontSize = initialFontSize + 8;


			setWebViewContent(htmlTitle, htmlText,date, initialFontSize, imageFilePath );

			fontSizeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Each press steps initial, then medium, then large, then back to initial;
					// with a baseline of 16 the sizes go 16, 20, 24, 16.
					if (currentFontSize == initialFontSize) {

						currentFontSize = mediumFontSize;

					} else if (currentFontSize == mediumFontSize) {

						currentFontSize = largeFontSize;

					} else if (currentFontSize == largeFontSize) {

						currentFontSize = initialFontSize;

					}

					contentWebView.getSettings().setDefaultFontSize(currentFontSize);

				}
			});

			// Share values are plain text taken from the raw item, not the normalised HTML used on
			// the page.
			final String titleToShare =  Html.fromHtml(rssItem.getTitle()).toString();

			final String dateToShare = rssItem.getPubDate();

			final String textToShare =  Html.fromHtml(rssItem.getText()).toString();
			final String linkToShare = rssItem.getLink();
			shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					showShareDialog(titleToShare, dateToShare, textToShare, linkToShare);					
				}

			});
		}
	}


	/**
	 * Builds a complete HTML page and loads it into the WebView. The date and image URI are
	 * escaped, while the title and textContent are inserted as raw HTML. The body is split into
	 * the number of columns given by the webview_columns integer resource.
	 */
	public void setWebViewContent(String title,  String textContent, String date, float textSize, String imageUri) {

		String style = "<style>body{ font-family: 'Helvetica', 'Arial', serif; } img { \tmargin:0 auto;\tmax-width:100%} .{margin:0 auto; text-align:center; }.date{ color: #666; font-size: 14px }</style>";
		String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />"+style+"</head><body>";
		//chiudo  l,HTML 
		String foot = "</body></html>";

		String imageDiv = "";

		if(imageUri!=null) {
			// The URI is escaped because it goes inside a quoted src attribute.
			imageDiv  = "<img src=\""+TextUtils.htmlEncode(imageUri)+"\">";
		}
		String dataToLoad =  
				head +
				"<p><span class='date'>" + TextUtils.htmlEncode(String.valueOf(date)) + "</span></p>" +
				"<b>"+title+"</b>"+
				"<p class=\"center\">"+imageDiv+"</p>"+
				// La colonna centrale con il contenuto
				"<div style=\"-webkit-column-count: "+getResources().getInteger(R.integer.webview_columns)+"; -webkit-column-gap: 20px; height: auto; margin: 0 auto;\">" +			
				textContent +		
				"<p style=\"font-style: italic; color:#999999\"><br></p>"+			 
				"</div>" +
				foot; 


		String mime = "text/html";
		String encoding = "utf-8";

		Log.e("InsideNews", String.valueOf(imageUri));
		// When there is an image, the base URL is built from its URI; otherwise the assets folder
		// is the base, so that relative references resolve there.
		if(imageUri!=null) {			
			contentWebView.loadDataWithBaseURL("file://" + imageUri, dataToLoad, mime, "image/png", "");				
		} else {
			contentWebView.loadDataWithBaseURL("file:///android_asset/", dataToLoad, mime, encoding, "");	

		}


		contentWebView.invalidate();

	}

	/**
	 * The positive button shares to Twitter, the neutral button to Facebook, and the negative
	 * button opens the system chooser. Only the first two check the network before launching.
	 */
	private void showShareDialog(final String title, final String date, final String text, final String link) {

		AlertDialog.Builder choiceDialog = new AlertDialog.Builder(getActivity());

		choiceDialog.setTitle(getString(R.string.dialog_share_title))
		.setMessage(title)
		.setCancelable(true)
		.setPositiveButton(getString(R.string.twitter), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if(Utils.isNetworkAvailable(getActivity(), null)) {
					// The link and the title are URL-encoded so that spaces and ampersands do not
					// break the query string.
					Uri uri = Uri.parse("http://twitter.com/share?" + "url=" + Uri.encode(link) + "&text=" + Uri.encode(title));
					Intent twitterIntent = new Intent(Intent. ACTION_VIEW, uri);
					startActivity(twitterIntent);
				} else {
					// With no network, a message dialog is shown instead of the browser intent.
					MyAlertDialogFragment c = MyAlertDialogFragment.newInstance(1234, null, null);
					c.show(getActivity().getSupportFragmentManager(), "DIALOG_NO_NETWORK");
				}
				dialog.cancel();

			} 
		})
		.setNeutralButton(getString(R.string.facebook), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(Utils.isNetworkAvailable(getActivity(), null)) {					

					Uri uri = Uri.parse("http://www.facebook.com/dialog/feed?" + 
							"app_id=YOUR_FACEBOOK_APP_ID"+
							"&link="+Uri.encode(link)+
							"&name=" + Uri.encode(title) +
							"&redirect_uri=https://www.facebook.com" +
							"&to=" +
							"&display=touch");
					Intent twitterIntent = new Intent(Intent. ACTION_VIEW, uri);
					startActivity(twitterIntent);
				} else {
					MyAlertDialogFragment c = MyAlertDialogFragment.newInstance(1234, null, null);
					c.show(getActivity().getSupportFragmentManager(), "DIALOG_NO_NETWORK");
				}
				dialog.cancel();

			} 
		})
		.setNegativeButton(getString(R.string.other), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/html");
				// EXTRA_TEXT carries styled text built from an HTML snippet, with the title in
				// bold, the date on the next line, then the text and the link.
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
						Html.fromHtml("<p><b>"+title+"</b><br>" +
								date+"</p>"+
								"<p>"+text+"</p>"+
								"<br>"+link)
						);
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
						title);

				startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
				dialog.cancel();

			} 
		});

		// create alert dialog
		AlertDialog alertDialog = choiceDialog.create();

		// show it
		alertDialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Rebuilds the page for the same position after a configuration change; any exception is
		// printed and not passed on.
		try {
			populate(position);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
