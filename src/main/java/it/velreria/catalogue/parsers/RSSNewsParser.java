package it.velreria.catalogue.parsers;

import android.content.Context;
import android.util.Log;

import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.rssreader.RSSFeed;
import it.velreria.catalogue.rssreader.RSSItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the items of a news feed. The tags holding date, image and content may be changed per feed
 * (tagsRule, from the feed's parserInfo): the image tag gives its "url" attribute or, failing that,
 * the last &lt;img src&gt; of its text (of the description when the item has no image tag).
 */
public class RSSNewsParser {

	private static String TAG = RSSNewsParser.class.getSimpleName();

	private static String TAG_TITLE = "title";
	private static String TAG_DESCRIPTION = "description";
	private static String TAG_LINK = "link";
	private static String DEFAULT_DATE = "pubDate";
	private static String DEFAULT_IMAGE = "enclosure";
	private static String TAG_ATTR_URL = "url";

	public static String TAG_CONTENT_KEY = "CUSTOM_DESCR";
	public static String TAG_DATE_KEY = "CUSTOM_DATE";
	public static String TAG_IMAGE_KEY = "CUSTOM_IMAGE";

	/**
	 * Defaults used when tagsRule lacks a key. A rule changes these fields for later calls too,
	 * since doParse never resets them.
	 */
	private String tagContent = TAG_DESCRIPTION;
	private String tagDate = DEFAULT_DATE;
	private String tagImage = DEFAULT_IMAGE;

	public RSSFeed doParse(InputStream is, Context context, Hashtable<String, String> tagsRule) throws ParserConfigurationException, SAXException,
	IOException {

		// A null tagsRule keeps the current tags.
		if (tagsRule != null) {
			if (tagsRule.containsKey(TAG_CONTENT_KEY))
				tagContent = tagsRule.get(TAG_CONTENT_KEY);
			if (tagsRule.containsKey(TAG_DATE_KEY))
				tagDate = tagsRule.get(TAG_DATE_KEY);
			if (tagsRule.containsKey(TAG_IMAGE_KEY))
				tagImage = tagsRule.get(TAG_IMAGE_KEY);
		}

		RSSFeed rssFeed = new RSSFeed();
		// The text is kept on the feed and parsed from the same string, so the stream is read only
		// once.
		String xml = Utils.convertStreamToString(is);
		rssFeed.setXml(xml);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations so no external entities get resolved
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document dom = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

		// Matches item elements at any depth, in document order.
		NodeList itemList = dom.getDocumentElement().getElementsByTagName("item");
		for (int i = 0; i < itemList.getLength(); i++) {
			rssFeed.addRssItem(parseItem(itemList.item(i).getChildNodes()));
		}
		return rssFeed;
	}

	private RSSItem parseItem(NodeList childList) {
		RSSItem rssItem = new RSSItem();
		String imageText = null;

		for (int j = 0; j < childList.getLength(); j++) {
			Node child = childList.item(j);
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;

			String name = child.getNodeName();
			// Text content includes the text of nested elements.
			String text = child.getTextContent().trim();

			// Names match ignoring case, and one tag can fill several fields. With the defaults,
			// description sets both the description and textHtml.
			if (name.equalsIgnoreCase(tagImage)) {
				Node url = child.getAttributes().getNamedItem(TAG_ATTR_URL);
				// An empty url attribute is still stored, then replaced by the parsed img below
				// because its length is 0.
				if (url != null && url.getNodeValue() != null)
					rssItem.setImageUrl(url.getNodeValue());
				else
					imageText = text;
			}
			if (name.equalsIgnoreCase(TAG_DESCRIPTION))
				rssItem.setDescription(text);
			if (name.equalsIgnoreCase(tagContent))
				rssItem.setTextHtml(text);
			if (name.equalsIgnoreCase(tagDate))
				rssItem.setPubDate(formatDate(text));
			if (name.equalsIgnoreCase(TAG_TITLE))
				rssItem.setTitle(text);
			if (name.equalsIgnoreCase(TAG_LINK))
				rssItem.setLink(text);
		}

		// without an image url, the image is the last <img> in the image tag's text (or in the description)
		if (imageText == null)
			imageText = rssItem.getDescription();
		// Only without a usable url attribute, and only when the text has a src to look for.
		if ((rssItem.getImageUrl() == null || rssItem.getImageUrl().length() == 0) && imageText != null && imageText.contains("src=")) {
			Elements results = Jsoup.parse(imageText).select("img");
			// Each img overwrites the previous one, so the last wins. An item with no img ends
			// with an empty image url.
			String imageUrl = "";
			for (org.jsoup.nodes.Element element : results) {
				imageUrl = element.absUrl("src");
			}
			rssItem.setImageUrl(imageUrl);
		}
		return rssItem;
	}

	// "EEE, dd MMM yyyy HH:mm:ss ZZZ" (english) is shown as "dd MMM yyyy HH:mm" (italian); other dates stay as they are
	private String formatDate(String date) {
		try {
			// Any other layout, or a non-English day or month name, throws and is caught below.
			// The output uses the device's default time zone, so the shown hour can differ from
			// the feed's.
			Date parsed = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.ENGLISH).parse(date);
			return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ITALIAN).format(parsed);
		} catch (Exception e) {
			Log.w(TAG, "DATE " + date + ": " + e.getMessage());
			return date;
		}
	}
}
