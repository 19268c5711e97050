/*
 * Shows one article from the shared RSS item list in CurrentState, chosen by the "position" extra,
 * with title and date in text views and the body as multi-column HTML in a WebView. A cached copy
 * of the article image is used when present; otherwise it is downloaded on a worker thread, saved
 * as JPEG in the cache directory, and the page is rebuilt on the UI thread. The image path and
 * current font size are fields shared by that worker, the font-size button and the initial render.
 * Previous/next clicks start a fresh instance at the neighbouring index, wrapping at both ends,
 * and close this one.
 */
package it.velreria.catalogue.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.R;
import it.velreria.catalogue.commons.TopBar;
import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.controller.CurrentState;
import it.velreria.catalogue.dialogs.CustomMessageAlertDialog;
import it.velreria.catalogue.rssreader.RSSItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class InsideArticlesActivity extends ActionBarActivity implements OnClickListener {

	private WebView contentWebView;
	private TextView titleTextView;
	private TextView dateTextView;
	private TopBar topBar;
	/**
	 * Index into CurrentState.sectionArticlesRssItems; stays 0 when the intent carries no extras.
	 */
	private int position = 0;
	/**
	 * The three sizes form a cycle; currentFontSize always equals one of them, so the exact float
	 * comparisons in the button listener match.
	 */
	private float initialFontSize, currentFontSize, mediumFontSize, largeFontSize;
	/**
	 * Absolute path of the cached image, or null; written by the download thread and read on the
	 * UI thread when the page is rebuilt.
	 */
	private String imageUri;

	/**
	 * Reads the article index, fills title and date, resolves the image, picks a font size from
	 * the screen's shorter side and wires the font-size and share buttons.
	 */
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			/**
			 * article position passed by the caller or by next/prev buttons click
			 */
			position = extras.getInt("position", 0);
		}

		setContentView(R.layout.news_inside_layout);
		topBar = new TopBar(this);

		// get the view
		titleTextView = (TextView) findViewById(R.id.news_title);
		dateTextView = (TextView) findViewById(R.id.news_date);
		contentWebView = (WebView) findViewById(R.id.__webview);

		// set attributes to webView
		contentWebView.getSettings().setJavaScriptEnabled(true);

		// title and date

		final RSSItem rssItem = CurrentState.sectionArticlesRssItems.get(position);
		titleTextView.setText(rssItem.getTitle());
		titleTextView.setTypeface(Utils.loadFont(this, "georgiab.ttf"));
		dateTextView.setText(rssItem.getPubDate());
		dateTextView.setTypeface(Utils.loadFont(this, "georgia.ttf"));

		// image and text

		try {

			// An article without an image URL skips the cache and download entirely and is shown
			// text-only.
			if (rssItem.getImageUrl() != null && rssItem.getImageUrl().length() > 0) {

				// get name of the file to store
				String[] splitResult = rssItem.getImageUrl().split("/");
				String fileName = splitResult[splitResult.length - 1];

				// check if file that should contain the image exists
				if (fileName.compareTo("") != 0 && new File(getCacheDir(), "ArticlesImages/" + fileName).exists()) {

					// file exists => don't download the image
					imageUri = new File(getCacheDir(), "ArticlesImages/" + fileName).getAbsolutePath();

				} else {

					// file doesn't exists => have to download the image before
					// use it (if network is available)

					if (Utils.isNetworkAvailable(this, null)) {
						// the main thread refuses network calls: the image is fetched beside it and shown once saved
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									InputStream is = (InputStream) new URL(rssItem.getImageUrl()).getContent();
									// The stream is decoded into a Drawable so it can be
									// re-encoded below rather than copied byte for byte.
									Drawable icon = Drawable.createFromStream(is, "src");

									try {
										// The cast fails if the content was not a bitmap or could
										// not be decoded, which lands in the catch and leaves
										// imageUri null.
										Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();

										File folder = new File(getCacheDir(), "ArticlesImages");
										folder.mkdirs();
										new File(folder, fileName).createNewFile();
										FileOutputStream fOut = new FileOutputStream(new File(folder, fileName));
										// Every image is stored as JPEG at quality 90 under its
										// original file name, whatever its source format.
										bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
										fOut.flush();
										fOut.close();
										imageUri = new File(folder, fileName).getAbsolutePath();
									} catch (Exception e) {
										imageUri = null;
										Log.e("ERROR", "" + e.getMessage());
									}
								} catch (MalformedURLException e1) {
									e1.printStackTrace();
								} catch (IOException e1) {
									e1.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Runs whether or not the download succeeded, so the page is
								// rebuilt at the current font size, with the image only if
								// imageUri was set.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										setWebViewContent(rssItem.getText(), "", currentFontSize, imageUri);
									}
								});
							}
						}).start();
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Calculate smallest screen side and set initial font size

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// densityDpi holds the height in pixels here, so the minimum below is the shorter screen
		// side.
		int densityDpi = dm.heightPixels;
		int largestResolution = dm.widthPixels;
		double smallestResolution = Math.min(densityDpi, largestResolution);
		// Example: a 720x1280 screen has a shorter side of 720, giving 19, then medium 22 and
		// large 26.
		if (smallestResolution >= 800) {
			initialFontSize = 21.0f;
		} else if (smallestResolution < 800 && smallestResolution >= 600) {
			initialFontSize = 19.0f;
		} else {
			initialFontSize = 18.0f;
		}

		currentFontSize = initialFontSize;
		mediumFontSize = initialFontSize + 3.0f;
		largeFontSize = mediumFontSize + 4.0f;

		// First render; if the image is still downloading, imageUri is null here and the worker
		// thread redraws the page later.
		setWebViewContent(rssItem.getText(), "", initialFontSize, imageUri);

		// Set font dim change
		ImageButton fontSize = (ImageButton) findViewById(R.id.font_size_button);
		fontSize.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Each click moves one step through initial, medium, large and back to initial,
				// rebuilding the whole page each time.
				if (currentFontSize == initialFontSize) {
					setWebViewContent(rssItem.getText(), rssItem.getPubDate(), mediumFontSize, imageUri);
					currentFontSize = mediumFontSize;
				} else if (currentFontSize == mediumFontSize) {
					setWebViewContent(rssItem.getText(), rssItem.getPubDate(), largeFontSize, imageUri);
					currentFontSize = largeFontSize;
				} else if (currentFontSize == largeFontSize) {
					setWebViewContent(rssItem.getText(), rssItem.getPubDate(), initialFontSize, imageUri);
					currentFontSize = initialFontSize;
				}
			}

		});

		// Set sharing event
		ImageButton share = (ImageButton) findViewById(R.id.share_button);
		// Captured once so the share listener sends the same article even after later clicks.
		final String titleToShare = rssItem.getTitle();
		final String dateToShare = rssItem.getPubDate();
		final String textToShare = rssItem.getText();
		final String linkToShare = rssItem.getLink();
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showShareDialog(titleToShare, dateToShare, textToShare, linkToShare);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the top bar and registers this activity with the controller each time it comes
		// to the foreground.
		topBar.populate();

		MainApplication.getController().setCurrentActivity(this);

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.nav_left) {
			Bundle bundle = new Bundle();
			// In Java, -1 % n is -1, so stepping back from index 0 is caught below and wrapped to
			// the last item; e.g. with 5 items, 0 goes to 4.
			int newPos = (position - 1) % CurrentState.sectionArticlesRssItems.size();
			if (newPos == -1)
				newPos = CurrentState.sectionArticlesRssItems.size() - 1;
			bundle.putInt("position", newPos);
			Intent intent = new Intent(this, InsideArticlesActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing keeps only one article screen on the back stack while paging.
			finish();
		} else if (view.getId() == R.id.nav_right) {
			Bundle bundle = new Bundle();
			// Forward wraps with the modulo, e.g. with 5 items, 4 goes to 0.
			bundle.putInt("position", Math.abs((position + 1) % CurrentState.sectionArticlesRssItems.size()));
			Intent intent = new Intent(this, InsideArticlesActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Builds a full HTML page around the article text with inline CSS for font, image limits and
	 * column count, then loads it into the WebView.
	 */
	public void setWebViewContent(String content, String date, float fontSize, String imageUri) {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int largestResolution = dm.widthPixels;
		int densityDpi = dm.heightPixels;
		double smallestResolution = Math.min(densityDpi, largestResolution);
		int columnsNumber = 1;

		// Screens whose shorter side is under 600 px get one column; larger ones get 2 in portrait
		// and 3 in landscape, e.g. 1200x1920 in landscape gives 3.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (smallestResolution >= 600) {
				columnsNumber = 2;
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (smallestResolution >= 600) {
				columnsNumber = 3;
			}
		}

		// Images are capped at half the screen width and height; the relative font URL resolves
		// against the asset base URL given when loading.
		final String style = "<style>" + "@font-face { " + "\tfont-family: 'custom';" + "\tsrc: url('georgia.ttf'); } " + "img { " + "\tmargin:0 auto;"
				+ "\tmax-width:" + largestResolution / 2 + "px;" + "\tmax-height:" + densityDpi / 2 + "px;} " + "body{ " + "\tfont-family: 'custom', serif; "
				+ "font-size:" + fontSize + "; }" + "</style>";
		final String html = "<html><head><meta name='viewport' content='target-densitydpi=device-dpi,initial-scale=1.0,minimum-scale=1.0,user-scalable=yes'/>"
				+ style + "</head><body>";
		final String html2 = "</body></html>";

		if (imageUri == null) {
			// Text-only layout: the same column container, without the image paragraph.
			final String myHtml = new StringBuilder().append(html).append("<div style=\"-webkit-column-count: " + columnsNumber
																									+ "; -webkit-column-gap: 20px; height: auto; \"><p>").append(content).append("</p>")
																								.append("<p style=\"font-style: italic; color:#999999\"><br>").append("</p></div>")
																								.append(html2).toString();

			final String mimeType = "text/html";
			final String encoding = "utf-8";

			// Using the asset folder as base lets 'georgia.ttf' in the style load from the app's
			// assets.
			contentWebView.loadDataWithBaseURL("file:///android_asset/", myHtml, mimeType, encoding, null);
		} else {

			final String myHtml = new StringBuilder().append(html).append("<div style=\"-webkit-column-count: " + columnsNumber
																									+ "; -webkit-column-gap: 20px; height: auto;\"><p><img src=\"" + imageUri + "\" ></p>")
																						.append("<p>").append(content).append("</p>")
																						.append("<p style=\"font-style: italic; color:#999999\"><br>")
																						.append("</p></div>")
																						.append(html2).toString();

			final String mimeType = "text/html";
			final String encoding = "utf-8";

			contentWebView.loadDataWithBaseURL("file://" + imageUri, myHtml, mimeType, encoding, "");
			contentWebView.loadDataWithBaseURL("file:///android_asset/", myHtml, mimeType, encoding, "");

			// Forces the WebView to redraw with the newly loaded content.
			contentWebView.invalidate();
		}
	}

	/**
	 * Offers three share targets; the two web targets check the network first and show the
	 * no-network dialog otherwise, and every button closes the dialog after acting.
	 */
	private void showShareDialog(final String title, final String date, final String text, final String link) {

		final AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this);
		choiceDialog.setTitle(getString(R.string.dialog_share_title)).setMessage(title).setCancelable(true)
				.setPositiveButton(getString(R.string.twitter), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (Utils.isNetworkAvailable(InsideArticlesActivity.this, null)) {
							// Title and link are URL-encoded so spaces and '&' in them do not
							// break the query string.
							Uri uri = Uri.parse("http://twitter.com/share?url=" + Uri.encode(link) + "&text=" + Uri.encode(title));
							Intent twitterIntent = (new Intent(Intent.ACTION_VIEW, uri));
							startActivity(twitterIntent);
						} else {
							CustomMessageAlertDialog.showNoNetworkDialog(InsideArticlesActivity.this);
						}
						dialog.cancel();
					}
				}).setNeutralButton(getString(R.string.facebook), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (Utils.isNetworkAvailable(InsideArticlesActivity.this, null)) {
							// Opens the Facebook feed dialog in the browser with the encoded link
							// and title in touch display mode.
							Uri uri = Uri.parse("http://www.facebook.com/dialog/feed?" + "app_id=" + "YOUR_FACEBOOK_APP_ID" + "&link=" + Uri.encode(link) + "&name="
																	+ Uri.encode(title) + "&redirect_uri=" + "https://www.facebook.com" + "&to=" + "&display=" + "touch");
							Intent twitterIntent = (new Intent(Intent.ACTION_VIEW, uri));
							startActivity(twitterIntent);
						} else {
							CustomMessageAlertDialog.showNoNetworkDialog(InsideArticlesActivity.this);
						}
						dialog.cancel();
					}
				}).setNegativeButton(getString(R.string.other), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/html");
						// Html.fromHtml turns the assembled markup into styled text, so receiving
						// apps get bold title, date, body and link instead of raw tags.
						sharingIntent.putExtra(Intent.EXTRA_TEXT,
																	Html.fromHtml("<p><b>" + title + "</b><br>" + date + "</p><p>" + text + "</p><br>"
																									+ link));
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
						startActivity(Intent.createChooser(sharingIntent, (getResources().getString(R.string.share_using))));
						dialog.cancel();
					}
				});
		final AlertDialog alertProgress = choiceDialog.create();
		alertProgress.show();

	}

	/**
	 * Exposes the index of the article being shown.
	 */
	public int getArticlePosition() {
		return position;
	}

}
