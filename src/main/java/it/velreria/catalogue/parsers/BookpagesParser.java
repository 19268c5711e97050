/*
 * Parses a book's pages XML, records its sections and links URLs through CatalogueDBHelper, and
 * returns one BookPageModel per page element that has children. doParser stores the raw XML first,
 * then calls initXmlParser, then walks the root's direct children in document order.
 * fullDocumentUrl is left in a public field for the caller to read after the call.
 */
package it.velreria.catalogue.parsers;

import android.util.Log;

import it.velreria.catalogue.db.CatalogueDBHelper;
import it.velreria.catalogue.model.BookPageModel;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BookpagesParser {

	private static String TAG = BookpagesParser.class.getSimpleName();
	private Document dom;
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private Element root;
	/**
	 * Assigned only when a fullDocumentUrl element is present. After a document without one, it
	 * still holds what an earlier call on this instance set, or null.
	 */
	public String fullDocumentUrl = null;


	/**
	 * Matched case-insensitively, and only among direct children.
	 */
	private final String TAG_CREATED = "created";
	private final String TAG_SECTIONS_URL = "sectionsUrl";
	private final String TAG_LINKS_URL = "linksUrl";
	private final String TAG_FULL_DOCUMENT_URL = "fullDocumentUrl";
	private final String TAG_PAGES = "pages";
	private final String TAG_PAGE = "page";
	private final String TAG_THUMB = "thumb";
	private final String TAG_URL = "url";
	
	private final String TAG_ATT_STYLE = "style";
	private final String TAG_ATT_CAPTION = "caption";
	private final String TAG_ATT_NUMBER = "number";
	private final String TAG_ATT_ID = "id";


	/**
	 * dom and root are cleared before parsing, so a failed parse leaves both null instead of
	 * keeping an earlier document's tree. doParser relies on that null to detect failure.
	 */
	public void initXmlParser(String stringFile) {
		factory = DocumentBuilderFactory.newInstance();

		// refuse DOCTYPE declarations so no external entities get resolved
		try {
			// With this feature, XML containing a DOCTYPE declaration fails in parse and leaves
			// root null.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		dom = null;
		root = null;
		try {
			builder = factory.newDocumentBuilder();

			InputSource is = new InputSource(new StringReader(stringFile));
			dom = builder.parse(is);
			root = dom.getDocumentElement();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();

		} catch (SAXException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	public Document getDom() {
		return dom;
	}

	public Element getRootElement() {
		return root;
	}

	/**
	 * Searches all descendants of root in document order, and throws NullPointerException when the
	 * last parse failed.
	 */
	public NodeList getNodeListByTag(String Tag) {
		return root.getElementsByTagName(Tag);
	}

	/**
	 * Returns pages in document order. The list is empty when the pages element is missing or
	 * holds no page with children.
	 */
	public ArrayList<BookPageModel> doParser(int bookId, String myXmlString) throws ParserConfigurationException, SAXException, IOException {
		ArrayList<BookPageModel> results = new ArrayList<BookPageModel>();
		Log.w("XML",  myXmlString);
		// The raw XML is saved before parsing, so it is stored even when the parse fails and this
		// method then throws.
		CatalogueDBHelper.getInstance().updateBookPagesXml(bookId, myXmlString);
		initXmlParser(myXmlString);
		// initXmlParser prints parse failures instead of throwing them, so this check turns a null
		// root into a SAXException for the caller.
		if (root == null) {
			throw new SAXException("Unable to parse book pages XML");
		}

		if (root != null) {
			NodeList rootChilds = root.getChildNodes();
			
			for(int i=0;i<root.getAttributes().getLength(); i++) {	
				if (root.getAttributes().item(i).getNodeName().trim().compareToIgnoreCase(TAG_ATT_STYLE) == 0) {
				}					
			}
			for (int i=0;i<rootChilds.getLength(); i++) {

				//manage CREATED DATE section
				if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_CREATED) == 0) {
					// The creation date is only logged, never stored.
					Log.i(TAG,"CREATION DATE" + rootChilds.item(i).getNodeName() + " = " + rootChilds.item(i).getTextContent().trim());
				} 

				//manage SECTIONS
				else if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_SECTIONS_URL) == 0) {
					Log.d(TAG, "FOUND BOOKCONTENT CHILD " + rootChilds.item(i).getNodeName() + " = " + rootChilds.item(i).getTextContent().trim());
					String bookSectionsUrl = rootChilds.item(i).getTextContent().trim();
					// The sections and links URLs are written straight to the database as they are
					// found. The returned list carries neither of them.
					CatalogueDBHelper.getInstance().updateDbForSections(bookId, bookSectionsUrl);
				} 
				//manage LINKS
				else if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_LINKS_URL) == 0) {
					String bookLinksUrl = rootChilds.item(i).getTextContent().trim();
					CatalogueDBHelper.getInstance().updateDbForLinks(bookId, bookLinksUrl);
				} 
				//manage FULL DOCUMENT
				else if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_FULL_DOCUMENT_URL) == 0) {
					fullDocumentUrl = rootChilds.item(i).getTextContent().trim();
				} 
				//manage pages
				else if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_PAGES) == 0) {
					
					NodeList pagesNodeList = rootChilds.item(i).getChildNodes();
					
					int pageCounter = 1;
					for (int j=0;j<pagesNodeList.getLength(); j++) {
						if (pagesNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_PAGE) == 0) {
							pageCounter++;

							// A page element with no child nodes produces no model, even if it has
							// attributes.
							if(pagesNodeList.item(j).hasChildNodes()) {
								
								//read info of current page
								String caption = null;
								// Values absent from the XML reach BookPageModel as null. number
								// stays a string, exactly as trimmed from the attribute.
								String number = null;
								String id = null;
								String thumbUrl = null;
								String url = null;
								
								//attributes
								for (int k=0; k < pagesNodeList.item(j).getAttributes().getLength(); k++) {
									if (pagesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_CAPTION) == 0) {
										caption = pagesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									} else if (pagesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_NUMBER) == 0) {
										number = pagesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									} else if (pagesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_ID) == 0) {
										id = pagesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
								}
								//tags
								NodeList pageNodeList = pagesNodeList.item(j).getChildNodes();
								// When thumb or url appears more than once, the last occurrence
								// wins.
								for (int k=0;k<pageNodeList.getLength(); k++) {
									if (pageNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_THUMB) == 0) {
										thumbUrl = pageNodeList.item(k).getTextContent().trim();
									} else if (pageNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_URL) == 0) {
										url = pageNodeList.item(k).getTextContent().trim();
									} 
								}
								
								BookPageModel bookPageModel = new BookPageModel(bookId, caption, number, id, thumbUrl, url);
								results.add(bookPageModel);
			
							}

						}
					}
				}
			}
		} 
		return results;
	}

}
