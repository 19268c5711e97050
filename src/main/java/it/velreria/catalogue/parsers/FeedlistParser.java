/*
 * Reads a feed-list XML string into a DOM and inserts one row into the feed table for each feed
 * element found under a root-level section's feeds element, skipping ids that the database helper
 * reports as already present. doParser drives the whole flow: initXmlParser builds the document
 * and root, which the accessors and getNodeListByTag then read, so those return null or fail until
 * a parse succeeds. Each row carries the section's name attribute, the feed's id, title and url,
 * and four parser tags, where a feed's own parserInfo value wins over the section's
 * defaultParserInfo value. Sections are handled one at a time, and the defaults of one section are
 * never carried into the next.
 */
package it.velreria.catalogue.parsers;

import android.content.ContentValues;
import android.util.Log;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.db.CatalogueDBHelper;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FeedlistParser {
	
	/**
	 * Parser state rebuilt by each initXmlParser call; dom and root stay null after a failed
	 * parse.
	 */
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder; 
	private Document dom; 
	private Element root;
	
	
	//Nodi a livello di root
	
	private final String TAG_SECTION= "section";
	/**
	 * Child of a section whose date, content, image and author tags act as fallbacks for the feeds
	 * of that section read after it.
	 */
	private final String TAG_DEFAULT_PARSER_INFO= "defaultParserInfo";
	/**
	 * Attribute of a section element whose value is written to the section column of each of its
	 * feed rows.
	 */
	private final String TAG_ATT_NAME= "name";
	
	/**
	 * Element names looked up inside both defaultParserInfo and a feed's parserInfo; all matching
	 * here ignores case.
	 */
	private final String TAG_DATE_TAG= "dateTag";
	private final String TAG_CONTENT_TAG= "contentTag";
	private final String TAG_IMAGE_URL_LOCATION = "imageUrlLocation";
	private final String TAG_AUTHOR_TAG = "authorTag";
	
	/**
	 * Expected nesting is section > feeds > feed, where a feed carries an id attribute and title,
	 * url and parserInfo children.
	 */
	private final String TAG_FEEDS = "feeds";
	private final String TAG_FEED = "feed";
	private final String TAG_ATT_ID = "id";
	private final String TAG_TITLE = "title";
	private final String TAG_URL ="url";
	private final String TAG_PARSER_INFO = "parserInfo";
	
	/**
	 * Parses the whole string with a fresh default DocumentBuilder. dom and root are cleared
	 * first, so a parse that throws leaves both null rather than holding the previous document;
	 * exceptions are only printed, so callers must check root.
	 */
	public void initXmlParser(String stringFile){
		factory = DocumentBuilderFactory.newInstance();
		dom = null;
		root = null;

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

	/**
	 * Searches every descendant of root, not only its direct children, and needs a prior
	 * successful parse because root is null otherwise.
	 */
	public NodeList getNodeListByTag(String Tag){
		return root.getElementsByTagName(Tag);
	}

	// I take a xml string in input and I parse it
	/*Metodo principale per iniziare il parser*/
	public void doParser(String myXmlString ) throws ParserConfigurationException, SAXException,
	IOException {

		/*
		 * Info generali letture
		 * 
		 * node.getNodeValue(); //method gives the value of a given node: because the value of an Element
		 * node is null, and the value of its Text node child is the one that we want. 
		 */

		FeedlistParser parserXml = this;

		// Writes the full raw XML to the log at error level before any parsing.
		Log.e("FEED LIST XML", myXmlString);
		
		parserXml.initXmlParser(myXmlString);
		// initXmlParser swallows parse errors, so a null root is turned back into an exception
		// here and nothing is inserted.
		if (root == null) {
			throw new SAXException("Feed list XML could not be parsed");
		}
		//so I first get the root of my XML file:
		///Get the document's root XML node


		if (root != null) {
			// now I can get the nodes I mean using the getElementsByTagName method or other methods
			NodeList lastUpdateRoot = root.getChildNodes(); 		

			// Only direct children of root are checked; text and comment nodes never match because
			// their node names are not section.
			for (int i = 0; i < lastUpdateRoot.getLength(); i++) {

				/*
				 * Per trovare le section
				 */

				if((lastUpdateRoot.item(i).getNodeName().compareToIgnoreCase(TAG_SECTION)==0)){

					NodeList itemsFeeds = lastUpdateRoot.item(i).getChildNodes();
					// Stays null when the section has no name attribute, and the section column is
					// then left out of every row for that section.
					String sectionName = null;
					
					/*
					 * Mi trovo il nome della section
					 */
					for(int j=0; j<lastUpdateRoot.item(i).getAttributes().getLength(); j++){
						if((lastUpdateRoot.item(i).getAttributes().item(j).getNodeName().trim().compareToIgnoreCase(TAG_ATT_NAME)==0)){
							sectionName = lastUpdateRoot.item(i).getAttributes().item(j).getNodeValue().trim();
						}
					}
					
					// Each flag records that the matching defaultParserInfo child was seen, so a
					// default that trims to an empty string still counts as set and is written.
					boolean dateTag_defaultParserInfo_set = false;
					String dateTag_defaultParserInfo_value = null;
					boolean contentTag_defaultParserInfo_set = false;
					String contentTag_defaultParserInfo_value = null;
					boolean imageUrlLocation_defaultParserInfo_set = false;
					String imageUrlLocation_defaultParserInfo_value = null;
					boolean authorTag_defaultParserInfo_set = false;
					String authorTag_defaultParserInfo_value = null;
					
					/*
					 * Estraggo i contenuti della section e li inserisco nel db
					 */
					for(int j=0; j<itemsFeeds.getLength(); j++){
						
						//defaultParserInfo ed i suoi fratelli
						
						if((itemsFeeds.item(j).getNodeName().compareToIgnoreCase(TAG_DEFAULT_PARSER_INFO)==0)){
							// Only the default values are captured here; each feed is inserted as
							// soon as it is read, so a defaultParserInfo placed after the feeds
							// element gives nothing to the feeds read before it.
							NodeList itemsDefaultParserInfo = itemsFeeds.item(j).getChildNodes();
							for(int k=0; k<itemsDefaultParserInfo.getLength(); k++){
								if((itemsDefaultParserInfo.item(k).getNodeName().compareToIgnoreCase(TAG_DATE_TAG)==0)){
									Log.w("", "FOUND DEFAULT PARSER INFO DATE "+itemsDefaultParserInfo.item(k).getNodeName()+" = "+itemsDefaultParserInfo.item(k).getTextContent().trim());
									dateTag_defaultParserInfo_value= itemsDefaultParserInfo.item(k).getTextContent().trim();
									dateTag_defaultParserInfo_set = true;
								}
								else if((itemsDefaultParserInfo.item(k).getNodeName().compareToIgnoreCase(TAG_CONTENT_TAG)==0)){
									Log.w("", "FOUND DEFAULT PARSER INFO CONTENT "+itemsDefaultParserInfo.item(k).getNodeName()+" = "+itemsDefaultParserInfo.item(k).getTextContent().trim());
									contentTag_defaultParserInfo_value =  itemsDefaultParserInfo.item(k).getTextContent().trim();
									contentTag_defaultParserInfo_set = true;
								}
								else if((itemsDefaultParserInfo.item(k).getNodeName().compareToIgnoreCase(TAG_IMAGE_URL_LOCATION)==0)){
									Log.w("", "FOUND DEFAULT PARSER INFO IMAGE "+itemsDefaultParserInfo.item(k).getNodeName()+" = "+itemsDefaultParserInfo.item(k).getTextContent().trim());
									imageUrlLocation_defaultParserInfo_value =  itemsDefaultParserInfo.item(k).getTextContent().trim();
									imageUrlLocation_defaultParserInfo_set = true;
								}
								else if((itemsDefaultParserInfo.item(k).getNodeName().compareToIgnoreCase(TAG_AUTHOR_TAG)==0)){
									Log.w("", "FOUND DEFAULT PARSER INFO AUTHOR "+itemsDefaultParserInfo.item(k).getNodeName()+" = "+itemsDefaultParserInfo.item(k).getTextContent().trim());
									authorTag_defaultParserInfo_value =  itemsDefaultParserInfo.item(k).getTextContent().trim();
									authorTag_defaultParserInfo_set = true;
								}
							}
						}
						
						/*
						 * Per trovare i feed 
						 */
						else if((itemsFeeds.item(j).getNodeName().compareToIgnoreCase(TAG_FEEDS)==0)){
							// Each feed element under feeds leads to at most one insert, done
							// immediately while walking, in document order.
							NodeList itemsFeed = itemsFeeds.item(j).getChildNodes();
							for(int k=0; k<itemsFeed.getLength(); k++){
								if((itemsFeed.item(k).getNodeName().compareToIgnoreCase(TAG_FEED)==0)){
									//Trovo il feed e le sue info
									String feedId=null;
									// Reset for every feed so no value leaks from the previous
									// feed; a child missing from the XML leaves its value null.
									String feedTitle=null;
									String feedUrl=null;
									String feedDateTag=null;
									String feedContentTag=null;
									String feedImageUrlLocation=null;
									String feedAtuhorTag=null;

									// itemsFeeds.item(j).getChildNodes().item(k) is the same feed
									// node as itemsFeed.item(k); the attribute name is trimmed and
									// compared ignoring case.
									for(int l=0; l<itemsFeeds.item(j).getChildNodes().item(k).getAttributes().getLength(); l++){
										if((itemsFeeds.item(j).getChildNodes().item(k).getAttributes().item(l).getNodeName().trim().compareToIgnoreCase(TAG_ATT_ID)==0)){
											feedId= itemsFeeds.item(j).getChildNodes().item(k).getAttributes().item(l).getNodeValue().trim();

										}
									}
									
									//Devo trovare titolo,url e parser info (se ci sono)
									NodeList itemstitleUrlParserInfo = itemsFeeds.item(j).getChildNodes().item(k).getChildNodes();
									
									// When title, url or a parserInfo tag appears more than once,
									// the last occurrence wins, because each match overwrites the
									// variable.
									for(int l=0; l<itemstitleUrlParserInfo.getLength(); l++){
										if((itemstitleUrlParserInfo.item(l).getNodeName().compareToIgnoreCase(TAG_TITLE)==0)){
											Log.d("", "FOUND FEED TITLE "+itemstitleUrlParserInfo.item(l).getNodeName()+" = "+itemstitleUrlParserInfo.item(l).getTextContent().trim());

											feedTitle=itemstitleUrlParserInfo.item(l).getTextContent().trim();

										}
										else if((itemstitleUrlParserInfo.item(l).getNodeName().compareToIgnoreCase(TAG_URL)==0)){
											Log.d("", "FOUND FEED URL "+itemstitleUrlParserInfo.item(l).getNodeName()+" = "+itemstitleUrlParserInfo.item(l).getTextContent().trim());

											feedUrl=itemstitleUrlParserInfo.item(l).getTextContent().trim();

										}
										
										//i parserInfo del feed hanno precedenza su quelli di default
										else if((itemstitleUrlParserInfo.item(l).getNodeName().compareToIgnoreCase(TAG_PARSER_INFO)==0)){
											
											NodeList parserInfoList =itemstitleUrlParserInfo.item(l).getChildNodes();
											
											for(int m=0; m<parserInfoList.getLength(); m++){
												if((parserInfoList.item(m).getNodeName().compareToIgnoreCase(TAG_DATE_TAG)==0)){
													Log.i("", "FOUND PARSER INFO DATE "+parserInfoList.item(m).getNodeName()+" = "+parserInfoList.item(m).getTextContent().trim());

													feedDateTag=parserInfoList.item(m).getTextContent().trim();

												}
												else if((parserInfoList.item(m).getNodeName().compareToIgnoreCase(TAG_CONTENT_TAG)==0)){
													Log.i("", "FOUND PARSER INFO CONTENT "+parserInfoList.item(m).getNodeName()+" = "+parserInfoList.item(m).getTextContent().trim());
													feedContentTag=parserInfoList.item(m).getTextContent().trim();
												}
												else if((parserInfoList.item(m).getNodeName().compareToIgnoreCase(TAG_IMAGE_URL_LOCATION)==0)){
													Log.i("", "FOUND PARSER INFO IMAGE"+parserInfoList.item(m).getNodeName()+" = "+parserInfoList.item(m).getTextContent().trim());
													feedImageUrlLocation=parserInfoList.item(m).getTextContent().trim();

												}
												else if((parserInfoList.item(m).getNodeName().compareToIgnoreCase(TAG_AUTHOR_TAG)==0)){
													Log.i("", "FOUND PARSER INFO AUTHOR "+parserInfoList.item(m).getNodeName()+" = "+parserInfoList.item(m).getTextContent().trim());
													feedAtuhorTag=parserInfoList.item(m).getTextContent().trim();
												}
											}
										}
									}
									

									// Built before the duplicate check, but filled and inserted
									// only when the id is not yet stored.
									ContentValues feedContentValue = new ContentValues();
									
									// The check uses the id alone: a feed whose id is already
									// known is skipped entirely even if its title, url or tags
									// differ, so an existing row is never updated from newer XML.
									if (!CatalogueDBHelper.getInstance().isFeedYetInDb(feedId)) {

										// Columns without a value are omitted from the row rather
										// than written as empty strings.
										if (feedId != null)
											feedContentValue.put("id",feedId);

										if(sectionName!=null)
											feedContentValue.put("section",sectionName);

										if(feedTitle!=null)
											feedContentValue.put("title",feedTitle);

										if(feedUrl!=null)
											feedContentValue.put("url",feedUrl);	

										// Fallback rule, repeated for all four tags: a non-null
										// feed value wins, otherwise the section default if one
										// was set, otherwise the column is omitted. For example, a
										// feed parserInfo dateTag that trims to empty is non-null
										// and therefore still overrides a section default.
										if(feedDateTag != null) {
											feedContentValue.put("date_tag",feedDateTag);
										} else if (dateTag_defaultParserInfo_set) {
											feedContentValue.put("date_tag", dateTag_defaultParserInfo_value);
										}

										if(feedContentTag!= null) {
											feedContentValue.put("content_tag",feedContentTag);
										} else if (contentTag_defaultParserInfo_set) {
											feedContentValue.put("content_tag", contentTag_defaultParserInfo_value);
										}

										if(feedImageUrlLocation!=null) {
											feedContentValue.put("image_url_location",feedImageUrlLocation);
										} else if (imageUrlLocation_defaultParserInfo_set) {
											feedContentValue.put("image_url_location", imageUrlLocation_defaultParserInfo_value);
										}

										if(feedAtuhorTag!=null) {
											feedContentValue.put("author_tag",feedAtuhorTag);
										} else if (authorTag_defaultParserInfo_set) {
											feedContentValue.put("author_tag", authorTag_defaultParserInfo_value);
										}
									
										MainApplication.getRepository().getWritableDatabase().insert("feed", null, feedContentValue);
										
									} else {
										Log.d("","No insert of feed with id = "+ feedId + ". Yet in db!");
									}
									
								}
							}
						}
					}
				}
			}
		}
	}
	
}
