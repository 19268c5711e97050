package it.velreria.catalogue.parsers;

import android.content.ContentValues;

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

/**
 * Reads a book-sections XML string and inserts each section not yet stored for the book into the
 * "section" table. Parse state lives in fields, so one instance serves one parse at a time.
 */
public class BooksectionsParser {

	private DocumentBuilderFactory factory;
	private DocumentBuilder builder; 
	private Document dom; 
	private Element root;

	//database TAGS
	private final String TAG_CREATED = "created";
	private final String TAG_SECTION = "section";
	private final String TAG_CAPTION = "caption";
	private final String TAG_PAGENUMBERS = "pageNumbers";
	private final String TAG_PAGEIDS = "pageIds";
	private final String TAG_FEEDURL = "feedUrl";
	
	//attributes
	private final String TAG_ATT_ID= "id";

	
	/**
	 * Parse errors are only printed. dom and root are cleared first, so after a failure root is
	 * null instead of the previous document, and doParser relies on that.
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
	 * Needs a successful initXmlParser, because a null root throws NullPointerException. Matches
	 * descendants at any depth.
	 */
	public NodeList getNodeListByTag(String Tag){
		return root.getElementsByTagName(Tag);
	}

	// I take a xml string in input and I parse it
	/*Metodo principale per iniziare il parser*/
	public void doParser(String myXmlString, int bookReference) throws ParserConfigurationException, SAXException,
	IOException {
		/*
		 * Info generali letture
		 * 
		 * node.getNodeValue(); //method gives the value of a given node: because the value of an Element
		 * node is null, and the value of its Text node child is the one that we want. 
		 */
		
		BooksectionsParser parserXml = this;
		parserXml.initXmlParser(myXmlString);
		if (root == null)
			throw new SAXException("Unable to parse book sections XML");
		//so I first get the root of my XML file:
		///Get the document's root XML node


		if (root != null) {
			// now I can get the nodes I mean using the getElementsByTagName method or other methods
			NodeList items = root.getChildNodes(); 		

			String sectionId="";
			String sectionCaption="";
			String sectionPageNumbers="";
			String sectionPageIds="";
			String sectionFeedUrl="";
			int sectionCounter=1;


			for (int i = 0; i < items.getLength(); i++) {
				// Only direct "section" children of the root produce rows. "created", text nodes
				// and any other element are passed over.
				if((items.item(i).getNodeName().compareToIgnoreCase(TAG_CREATED)!=0)){

					if((items.item(i).getNodeName().compareToIgnoreCase(TAG_SECTION)==0)){
						/*
						 * Prima di inserire la sezione la valorizzo con i dati provenienti dal xml
						 */
						NodeList itemsSections = items.item(i).getChildNodes();
						// Reset for every section so values from the previous section never carry
						// into this row. A child that is absent leaves its column out of the
						// insert.
						sectionId=null;
						sectionCaption=null;
						sectionPageNumbers=null;
						sectionPageIds=null;
						sectionFeedUrl=null;
						sectionCounter++;

						//attributo id della section
						for(int j=0; j<items.item(i).getAttributes().getLength(); j++){
							// The attribute name is trimmed and compared case-insensitively, and
							// the last matching attribute wins.
							if((items.item(i).getAttributes().item(j).getNodeName().trim().compareToIgnoreCase(TAG_ATT_ID)==0)){
								sectionId = items.item(i).getAttributes().item(j).getNodeValue().trim();
							}
						}
						for(int j=0; j<itemsSections.getLength(); j++){

							// Child names match case-insensitively and a repeated child overwrites
							// the earlier one. getTextContent joins the text of all nested
							// descendants.
							if((itemsSections.item(j).getNodeName().compareToIgnoreCase(TAG_CAPTION)==0)){
								sectionCaption = itemsSections.item(j).getTextContent().trim();
							}
							else if((itemsSections.item(j).getNodeName().compareToIgnoreCase(TAG_PAGENUMBERS)==0))
								sectionPageNumbers = itemsSections.item(j).getTextContent().trim();

							else if((itemsSections.item(j).getNodeName().compareToIgnoreCase(TAG_PAGEIDS)==0))
								sectionPageIds = itemsSections.item(j).getTextContent().trim();

							else if((itemsSections.item(j).getNodeName().compareToIgnoreCase(TAG_FEEDURL)==0))
								sectionFeedUrl = itemsSections.item(j).getTextContent().trim();
						}

						// Scrivo la sezione nel database, se non c'è già

						CatalogueDBHelper database = CatalogueDBHelper.getInstance();

						// Duplicates are checked by the pair (bookReference, sectionId). sectionId
						// is null when the section element has no id attribute.
						if (!database.isSectionYetInDb(bookReference, sectionId)) {
							ContentValues sectionContentValue = new ContentValues();
							
							// book_reference is always written. The other columns are put only
							// when found, so absent ones take whatever the table supplies.
							sectionContentValue.put("book_reference", bookReference);
							
							if (sectionId != null)
								sectionContentValue.put("id", sectionId);
							
							if (sectionCaption != null)
								sectionContentValue.put("caption", sectionCaption);
							
							if (sectionPageNumbers != null)
								sectionContentValue.put("page_numbers", sectionPageNumbers);
							
							if (sectionPageIds != null)
								sectionContentValue.put("page_ids", sectionPageIds);
							
							if (sectionFeedUrl != null)
								sectionContentValue.put("feed_url", sectionFeedUrl);
							
							MainApplication.getRepository().getWritableDatabase().insert("section", null, sectionContentValue);
						}
					}
				}
			}
		}
	}
}
