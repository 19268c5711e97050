package it.velreria.catalogue.rssreader;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSHandler extends DefaultHandler { 

	// RSS XML Tags
	private static String 	TAG_TITLE = "title",
			TAG_DESCRIPTION = "description",
			TAG_TEXT =  "text",
			TAG_PUB_DATE = "pubDate",
			TAG_LINK = "link",
			TAG_ENCLOSURE = "enclosure";

	// RSS XML Attribute Tags
	private static String TAG_ATTR_URL = "url",
			TAG_ATTR_LENGHT = "lenght",
			TAG_ATTR_TYPE = "type";

	// RSS XML Boolean flags
	private boolean  _inTitle = false, 
			_inDescription = false,
			_inText = false,
			_inPubDate = false,
			_inLink = false,
			_inCustomDate = false,
			_inCustomImage = false;

	public static String TAG_CONTENT = TAG_DESCRIPTION, 
			TAG_DATE = TAG_PUB_DATE,
			TAG_IMAGE= TAG_DESCRIPTION;
	
	// RSS Feed Object to populate
	public RSSFeed rssFeed;
	private RSSItem currentItem;
	private String _linkBuffer = "";
	private static String malformed_date = "";

	// Accessor 
	public RSSFeed getData() {
		return rssFeed;
	}

	// SAX DocumentHandler methods
	@Override
	public void startDocument() throws SAXException {
		// Start with an empty RSSFeed object
		rssFeed = new RSSFeed();
	} 


	@Override
	public void endDocument() throws SAXException {
		if (currentItem != null) {
			rssFeed.addRssItem(currentItem);
		}
	}
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException { 
		
		// Look for the 'item' tag since this implies a 
		// new item object to create and populate
		if (localName.equals("item")) {
			
			if (currentItem != null) {
				rssFeed.addRssItem(currentItem);
			}
			currentItem = new RSSItem();
		} else if (currentItem != null && localName.equals(TAG_IMAGE)) { //EXTRA TAG
			_inCustomImage = true;
			// the image is looked for in the description by default, and the description is kept as well
			_inDescription = localName.equals(TAG_DESCRIPTION);
		} else if (currentItem != null && localName.equals(TAG_DATE)) { //EXTRA TAG
			_inCustomDate = true;
		} else if (currentItem != null && localName.equals(TAG_TITLE)) {
			_inTitle = true;
		} else if (currentItem != null && localName.equals(TAG_DESCRIPTION)) {
			_inDescription = true;
		} else if (currentItem != null && localName.equals(TAG_TEXT)) {
			_inText = true;
		} else if (currentItem != null && localName.equals(TAG_PUB_DATE)) {
			_inPubDate = true;
		} else if (currentItem != null && localName.equals(TAG_LINK)) {
			_inLink = true;
			_linkBuffer = "";
		} else if (currentItem != null &&localName.equals(TAG_ENCLOSURE)) {
			currentItem.addEnclosure(new Enclosure(atts.getValue(TAG_ATTR_URL), atts.getValue(TAG_ATTR_LENGHT), atts.getValue(TAG_ATTR_TYPE)));
		} 
		
	}


	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// Check to see which tag we are ending
		if (localName.equals(TAG_TITLE))
			_inTitle = false;
		else if (localName.equals(TAG_IMAGE))
			_inCustomImage = _inDescription = false;
		else if (localName.equals(TAG_DATE)) 
			_inCustomDate = false;
		else if (localName.equals(TAG_DESCRIPTION))
			_inDescription = false;
		else if (localName.equals(TAG_TEXT))
			_inText = false;
		else if (localName.equals(TAG_PUB_DATE))
			_inPubDate = false;
		else if (localName.equals(TAG_LINK))
			_inLink = false;

	}


	@Override
	public void characters(char[] ch, int start, int length) {
		String chars = new String(ch, start, length);
		chars = chars.trim();


		// Add value to title of current item;
		// it might take more than one pass
		if (_inTitle){
			currentItem.setTitle(chars);
		}
		else if (_inCustomDate){
			try{
				Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.ENGLISH).parse(chars);
				chars = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ITALIAN).format(date);
			}	catch (Exception e) {
				// the date may arrive split over several passes: accumulate and retry
				malformed_date +=chars;
				try{
					Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.ENGLISH).parse(malformed_date);
					chars = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ITALIAN).format(date);
					malformed_date="";
				}catch(Exception xe){
					Log.e("","" + e.getMessage());
				}
			}
			currentItem.setPubDate(chars);
		}
		else if (_inCustomImage){ 
			Log.w("IN CUSTOM IMAGE",""+chars);
			String imageUrl = "";
			org.jsoup.nodes.Document doc = Jsoup.parse(chars);
			Elements results = doc.select("img");
			for (Element element : results) {
				String imgUrl = element.absUrl("src");
				imageUrl = imgUrl;
				Log.e("", "IMAGE URL = "+imageUrl);
			}
			if (!imageUrl.equals(""))
				currentItem.setImageUrl(imageUrl);
			if (_inDescription)
				currentItem.setDescription(chars);
		}
		// Add value to description of current item;
		// it might take more than one pass
		else if (_inDescription) 	{
			currentItem.setDescription(chars);
		}
		// Add value to text of current item;
		// it might take more than one pass
		else if (_inText) 	{
			currentItem.setText(chars);
		}
		// pubDate content is ignored here
		else if (_inPubDate)
			;
		// Add value to link of current item
		else if (_inLink) {
			_linkBuffer += new String(ch, start, length);
			currentItem.setLink(_linkBuffer.trim());
		}

	}


}
