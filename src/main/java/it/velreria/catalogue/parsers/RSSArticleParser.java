/*
 * Turns an RSS XML string into an RSSFeed of RSSItem objects. doParse builds the DOM through
 * initXmlParser, gathers every item element at any depth and hands each item's children to
 * parseItem, which fills in the title, link, description, image URL and a reformatted publication
 * date. Items whose parsing throws or that end up with no title are left out, and a string that
 * fails to parse yields null instead of a feed.
 */
package it.velreria.catalogue.parsers;

import android.content.Context;
import android.util.Log;

import it.velreria.catalogue.rssreader.RSSFeed;
import it.velreria.catalogue.rssreader.RSSItem;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RSSArticleParser {
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder; 
	private Document dom; 
	private Element root;
	private RSSFeed _rssfeed;
	private static String TAG_TITLE = "title";
	private static String TAG_DESCRIPTION = "description";
	private static String TAG_LINK = "link";
	private static String DEFAULT_DATE = "pubDate";
	private static String DEFAULT_IMAGE = "enclosure";
	private static String TAG_ATTR_URL = "url";

	/**
	 * Element names that parseItem matches for content, date and image, initialised to description
	 * and to the standard RSS pubDate and enclosure.
	 */
	private static String TAG_CONTENT = TAG_DESCRIPTION;
	private static String TAG_DATE = DEFAULT_DATE;
	private static String TAG_IMAGE = DEFAULT_IMAGE;
	
	public static String TAG_CONTENT_KEY = "CUSTOM_DESCR";
	public static String TAG_DATE_KEY = "CUSTOM_DATE";
	public static String TAG_IMAGE_KEY = "CUSTOM_IMAGE";

	private static String TAG=RSSNewsParser.class.getSimpleName();
	
	/**
	 * Parse errors are printed and swallowed here; doParse detects failure by checking root
	 * afterwards.
	 */
	public void initXmlParser(String stringFile){
		factory = DocumentBuilderFactory.newInstance();

		try {

			// usando factory get an instance of document builder
			builder = factory.newDocumentBuilder();

			InputSource is = new InputSource(new StringReader(stringFile));
			// parse using builder to get DOM representation of the XML file
			dom = builder.parse(is);
			root = dom.getDocumentElement();

		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * @return the dom
	 */
	public Document getDom() {
		return dom;
	}



	/**
	 * @return the rootElement
	 */
	public Element getRootElement() {
		return root;
	}

	public NodeList getNodeListByTag(String Tag){
		return root.getElementsByTagName(Tag);
	}

	public RSSFeed doParse(String myXmlString, Context catalogueContext) throws ParserConfigurationException, SAXException,
	IOException {

		// Feed con gli articoli da parserizzare
		_rssfeed = new RSSFeed();

		Log.w("XML", myXmlString);


		initXmlParser(myXmlString);
		//so I first get the root of my XML file:
		///Get the document's root XML node

		if (root == null)
			return null;
		else {
			//the root is RSS	
			NodeList item_list = getNodeListByTag("item"); 
			if(_rssfeed.getRssItems() != null)
				_rssfeed.getRssItems().clear();
			// getElementsByTagName returns items at any depth in document order, so a channel
			// wrapper does not have to be walked by hand.
			for(int i=0; i<item_list.getLength(); i++){
				Node current = item_list.item(i);
				if((current.getNodeName().compareToIgnoreCase("item")==0)){
					NodeList item_child_list = current.getChildNodes(); 
					RSSItem rssItem = null;
					// A failure inside one item is logged and only that item is dropped; the loop
					// carries on with the next.
					try{
						rssItem = parseItem(item_child_list);
					}catch (Exception e) {
						Log.w(TAG,e.getMessage()+"");
					}
					// An item without a title element is discarded.
					if(rssItem!=null && rssItem.getTitle()!=null)
						_rssfeed.addRssItem(rssItem);
				}

			}

			return _rssfeed;
		}
	}

	public RSSItem parseItem(NodeList child_list) {

		RSSItem rssItem = new RSSItem();
		for(int j=0; j<child_list.getLength(); j++){
			// Only element children count; whitespace text between tags is skipped.
			if (child_list.item(j).getNodeType() == Element.ELEMENT_NODE) {
				Log.d(TAG, "TAG = " + child_list.item(j).getNodeName());

				if((child_list.item(j).getNodeName().compareToIgnoreCase(TAG_IMAGE)==0)){   
					Log.i(TAG, "IMAGE TAG = " + child_list.item(j).getNodeName());
					try{

						// The image URL comes from the url attribute of the element named by
						// TAG_IMAGE; if that attribute is absent, no image is set.
						if( child_list.item(j).hasAttributes()   
								&& child_list.item(j).getAttributes().getNamedItem(TAG_ATTR_URL)!=null
								&& child_list.item(j).getAttributes().getNamedItem(TAG_ATTR_URL).getNodeValue()!=null){
							String text = child_list.item(j).getAttributes().getNamedItem(TAG_ATTR_URL).getNodeValue();
							
							rssItem.setImageUrl(text);
						}
					}catch(Exception e){
						
						Log.e(TAG, "" + e.getMessage());
					}
				}

				else if((child_list.item(j).getNodeName().compareToIgnoreCase(TAG_DESCRIPTION)==0)){
					try{
						rssItem.setDescription(child_list.item(j).getTextContent().trim());
																
						if(TAG_CONTENT.equalsIgnoreCase("descriptionEncoded"))
							Log.w(TAG, "DESCRIPTION IS ENCODED");
						
						// Senza enclosure, l'immagine è l'ultima <img> presente nella descrizione
						if(rssItem.getImageUrl()==null || rssItem.getImageUrl().length()==0)
							try{
								// Used only when no earlier sibling set an image: jsoup parses the
								// description as HTML and the loop keeps the last img, so with two
								// images the second one's src is used. With no base URI given,
								// absUrl returns an empty string for a relative src. An enclosure
								// that comes later still overwrites this value.
								String text = child_list.item(j).getTextContent().trim();
								if(text.contains("src=")){
									Log.w("IN CUSTOM IMAGE", ""+text);
									org.jsoup.nodes.Document bodyJsoup = Jsoup.parse(text);
									Elements results = bodyJsoup.select("img");
									String imageUrl = "";
									for (org.jsoup.nodes.Element element : results) {
										imageUrl = element.absUrl("src");
									}
									rssItem.setImageUrl(imageUrl);
								}
								
							}catch(Exception e){
								Log.e(TAG, "" + e.getMessage());
							}

					}catch(Exception e){
						
						Log.e(TAG, "" + e.getMessage());
					}

				}

				else if((child_list.item(j).getNodeName().compareToIgnoreCase(TAG_DATE)==0)){   
					
					try{
						
						// Read with an English pattern of weekday, day, month, year, time with
						// seconds and zone, then rewritten as day, Italian month abbreviation,
						// year and hours:minutes in the device's default time zone, which drops
						// the weekday and the seconds.
						String date = child_list.item(j).getTextContent().trim();
						String date_string_input_format = "";

						/*
						 * Da americano
						 */
						try{
							Date params=null;
							SimpleDateFormat readFormat =new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ",Locale.ENGLISH);  
							params = readFormat.parse(date);  
							SimpleDateFormat writeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm",Locale.ITALIAN) ;
							date = writeFormat.format(params);

						}catch (Exception e) {
							date_string_input_format = date_string_input_format + date;
							try{
								Date params=null;
								SimpleDateFormat readFormat =new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ",Locale.ENGLISH);  
								params = readFormat.parse(date_string_input_format);  
								SimpleDateFormat writeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm",Locale.ITALIAN) ;
								date = writeFormat.format(params);

							}catch(Exception myexp){
								Log.e("", ""+e.getMessage());
							}
						}

						// date holds either the reformatted value or, when both parse attempts
						// failed, the original trimmed text, which is stored unchanged.
						rssItem.setPubDate(date);
					}catch(Exception e){
						
						Log.e(TAG, "" + e.getMessage());
					}
				}

				else if((child_list.item(j).getNodeName().compareToIgnoreCase(TAG_TITLE)==0))    { 
					try{
						rssItem.setTitle(child_list.item(j).getTextContent().trim());
					}catch(Exception e){
						
						Log.e(TAG, "" + e.getMessage());
					}
				}

				else if((child_list.item(j).getNodeName().compareToIgnoreCase(TAG_LINK)==0))    { 
					try{
						rssItem.setLink(child_list.item(j).getTextContent().trim());
					} catch(Exception e){
						
						Log.e(TAG, "" + e.getMessage());
					}
				}
			}
		}
		// Returned even when no field was set; doParse then drops it for lacking a title.
		return rssItem;
	}
}
