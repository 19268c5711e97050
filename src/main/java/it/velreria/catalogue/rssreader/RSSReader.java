/*
 * Fetches feed XML over HTTP or from the local database and passes it on for parsing. readRemote
 * reads the whole stream into a string, parses it, and then saves the raw XML into the matching
 * row of the feed table, which readLocal later reads back for parsing. readSection fetches the
 * same way but parses with RSSArticleParser. Errors are caught and logged, and the methods then
 * return null or whatever result was already set.
 */
package it.velreria.catalogue.rssreader;

import android.content.ContentValues;
import android.util.Log;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.db.CatalogueDBHelper;
import it.velreria.catalogue.parsers.RSSArticleParser;
import it.velreria.catalogue.parsers.RSSNewsParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

import org.xml.sax.InputSource;

public class RSSReader {

	private static String TAG = RSSReader.class.getSimpleName();

	/**
	 * Collects the custom date, image and content tag names stored in the database for this URL
	 * into a table keyed by RSSNewsParser's key constants.
	 */
	private static RSSFeed parseFeed(String xml, String urlString){
		Log.w(TAG, "--------------------------------------");	
		Log.w(TAG, "PARSE FEED ");
		Log.w(TAG, "--------------------------------------");		
		try{
			Hashtable <String,String> tagsRule = new Hashtable<>();
			String customDateTag = CatalogueDBHelper.getInstance().getCustomDateTag(urlString);
			// Only non-null names are put, since Hashtable throws NullPointerException on a null
			// value.
			if(customDateTag !=null){
				tagsRule.put(RSSNewsParser.TAG_DATE_KEY, customDateTag);
			}
			String customImageTag = CatalogueDBHelper.getInstance().getCustomImageTag(urlString);	
			if(customImageTag !=null){
				tagsRule.put(RSSNewsParser.TAG_IMAGE_KEY, customImageTag);
			}
			String customContentTag = CatalogueDBHelper.getInstance().getCustomContentTag(urlString);
			if(customContentTag !=null){
				tagsRule.put(RSSNewsParser.TAG_CONTENT_KEY, customContentTag);
			}
			new RSSNewsParser();
			
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return null;
	}

	public static RSSFeed readRemote(final String urlString){

		RSSFeed msgFeed = null;
		Log.w(TAG, "START READ FEED FROM URL = "+urlString);
		try{

			URL url = new URL(urlString);
			InputSource input2 = new InputSource(url.openStream());
			String xml = convertStreamToString(input2.getByteStream());
			// Parsing runs before the save, so a failure while fetching or reading skips both
			// steps, while a failed update still returns the parse result.
			msgFeed = parseFeed(xml, urlString);

			ContentValues contentValue = new ContentValues();
			contentValue.put("feed_xml_string", xml);
			// Matches rows whose url column equals urlString, and if none matches, the XML is
			// stored nowhere.
			String selection = "feed" + ".url == ?";
			MainApplication.getRepository().getWritableDatabase().update("feed", contentValue, selection, new String[]{urlString});

		}catch (Exception e) {
			e.printStackTrace();
		}
		return msgFeed;
	}
	public static RSSFeed readLocal(final String urlString){
		RSSFeed msgFeed = null;
		try{
			String xml = CatalogueDBHelper.getInstance().getNewsXmlFeedString(urlString);
			msgFeed = parseFeed(xml, urlString);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return msgFeed;

	}

	// PARSING SEZIONI
	private static RSSFeed parseSection(String xml, String urlString){
		Log.w(TAG,"--------------------------------------");	
		Log.w(TAG, "PARSE SECTION ");
		Log.w(TAG,"--------------------------------------");

		RSSFeed parsedRSS = null;

		try {
			RSSArticleParser parser = new RSSArticleParser();
			// Any exception here is only logged, which leaves null for the caller.
			parsedRSS = parser.doParse(xml, MainApplication.getAppContext());

		} catch (Exception e) {
			Log.e(TAG, "PARSE SECTION "+e.getMessage());  
		}

		return parsedRSS;
	}

	public static RSSFeed readSection(final String urlString, final boolean isNewsToRead, String bookId){
		RSSFeed msgFeed = null;

		try {
			URL url = new URL(urlString);
			InputSource input2 = new InputSource(url.openStream());

			String xml = convertStreamToString(input2.getByteStream());

			msgFeed = parseSection(xml, urlString);

		} catch (Exception e) {
			Log.e(TAG, "READ SECTION = "+e.getMessage());
		}

		return msgFeed;
	}

	public static String convertStreamToString(InputStream is)
			throws IOException {
		String str = "";

		// A null stream yields an empty string.
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;

			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));

				// Decodes as UTF-8 and ends each line with "\n", so "a\r\nb" becomes "a\nb\n". The
				// finally block closes the stream even when reading throws, and the exception
				// still propagates.
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			}
			finally {
				is.close();
			}

			str = sb.toString();
		}
		return str;
	}
}
