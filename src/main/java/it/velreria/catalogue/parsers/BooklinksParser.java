/*
 * Reads an XML string that lists the links placed on a book's pages and stores each link in the
 * app's SQLite database. initXmlParser builds a DOM from the string and keeps it in the dom and
 * root fields, which the getters and doParser then read, so it must run before any of them.
 * doParser walks the root's direct children. For each recognised group element (movies, webpages,
 * audios, photogalleries, productLinks, productlistLinks) it collects each entry's attributes and
 * child texts and asks CatalogueDBHelper whether an equal entry is already stored. If not, it
 * inserts a row into that kind's table and a row into the shared links table that points back to
 * it by row id and a numeric type. Photos and the products of a product list go into their own
 * tables, keyed only by page id.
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

/**
 * Holds parse state between calls: one instance handles one string at a time, and each successful
 * initXmlParser call replaces dom and root. The tag and attribute names below are compared
 * case-insensitively by doParser, so <Movie> and <movie> are treated alike.
 */
public class BooklinksParser {
	
	/**
	 * Set by initXmlParser; dom and root stay null until a parse succeeds on this instance, and
	 * doParser reads root to decide whether there is anything to walk.
	 */
	private  DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private Document dom;
	private Element root;

	/**
	 * Names of the direct children of the root that doParser tests for; created and articles are
	 * matched but produce no rows.
	 */
	private final String TAG_CREATED = "created";
	private final String TAG_MOVIES = "movies";
	private final String TAG_MOVIE = "movie";
	private final String TAG_WEBPAGES = "webpages";
	private final String TAG_WEBPAGE = "webpage";
	private final String TAG_AUDIOS = "audios";
	private final String TAG_AUDIO = "audio";
	private final String TAG_PHOTOGALLERIES = "photogalleries";
	private final String TAG_PHOTOGALLERY = "photogallery";
	private final String TAG_ARTICLES = "articles";
	private final String TAG_PRODUCT_LINKS = "productLinks";
	private final String TAG_PRODUCT_LINK = "productLink";
	private final String TAG_PRODUCT_LIST_LINKS = "productlistLinks";
	private final String TAG_PRODUCT_LIST_LINK = "productlistLink";
	
	/**
	 * Names of the children inside a single entry, compared against getNodeName of each child
	 * node; whitespace between tags is a text node named #text in DOM, so it never matches and is
	 * passed over.
	 */
	private final String TAG_SOURCE_TYPE = "sourceType";
	private final String TAG_TITLE = "title";
	private final String TAG_URL = "url"; 
	private final String TAG_PHOTOS = "photos";
	private final String TAG_PHOTO = "photo";
	private final String TAG_CAPTION = "caption"; 
	private final String TAG_POLYCOORDS = "polyCoords";
	private final String TAG_PRODUCT = "product";
	private final String TAG_QRCODE = "qrcode";
	private final String TAG_PRODUCTS = "products";
	
	//attributes
	private final String TAG_ATT_PAGE_NUMBER = "pageNumber";
	/**
	 * pageNumber, pageId, left and top are read from each entry element's own attributes, while id
	 * is read from product elements. Attribute names are trimmed before the comparison and their
	 * values are trimmed before being stored.
	 */
	private final String TAG_ATT_PAGE_ID = "pageId";
	private final String TAG_ATT_LEFT = "left";
	private final String TAG_ATT_TOP = "top";
	private final String TAG_ATT_ID = "id";
	
	
	/**
	 * Does nothing; all parser objects are created later by initXmlParser.
	 */
	public BooklinksParser(){
		
	}
	
	/**
	 * Parses the whole string in memory through a StringReader. Any failure in building the parser
	 * or in parsing is caught and printed rather than thrown, so callers learn of it only through
	 * root: on a new instance root stays null and doParser then writes nothing.
	 */
	public void initXmlParser(String stringFile) {    
        
		factory = DocumentBuilderFactory.newInstance();
		
		//niente risoluzione di entità esterne
		try {
			// Turns off the SAX features for external general and parameter entities, so entity
			// references to outside resources are not resolved while parsing. A parser that
			// rejects these feature names throws ParserConfigurationException, which is ignored,
			// and parsing then goes on with the factory defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			//opzioni non supportate dal parser
		}
		
		try {
			builder = factory.newDocumentBuilder();
			
			InputSource is = new InputSource(new StringReader(stringFile));
			
        	// builder.parse reads the full document before returning; malformed XML raises
        	// SAXException here, which lands in the catch below without assigning dom or root.
        	dom = builder.parse(is);
        	
        	// The document element is the single top-level element enclosing groups such as movies
        	// and webpages; doParser looks only at its direct children.
        	root = dom.getDocumentElement();
        	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the Document from the last successful parse, or null if none has succeeded on this
	 * instance.
	 */
	public Document getDom(){
		return dom;
	}
	
	/**
	 * Returns null until a parse has succeeded on this instance.
	 */
	public Element getRootElement(){    	
		return root;
	}        
	
	//returns all the descendants of the root element with the given tag name
	public NodeList getNodeListByTag(String Tag){       

		NodeList returnedSubTree = root.getElementsByTagName(Tag);
		
		return returnedSubTree;
		
	}
	
	
	
	/**
	 * Parses myXmlString and inserts every entry not already stored, tagging rows with
	 * bookReference whenever that is not null. Each entry is checked against the database before
	 * it is written, so running this twice with the same string and book adds no second rows for
	 * entries that the helper's checks recognise. The method opens no transaction of its own; each
	 * insert is a separate call on the repository's writable database, so rows written before an
	 * exception remain.
	 */
	public void doParser(String myXmlString, String bookReference) throws ParserConfigurationException, SAXException, IOException {
		
		// i walks the root's children and j the entries inside the current group; k, l and m are
		// declared inside the nested loops that use them.
		int i,j;
		
		initXmlParser(myXmlString);
		
		// root is null when parsing failed on a fresh instance, and in that case nothing is
		// inserted.
		if (root!=null){
			
			// getChildNodes also returns whitespace text nodes between elements, so each child is
			// identified by its node name and anything unrecognised falls through every branch
			// without effect.
			NodeList rootChilds = root.getChildNodes();
			
			for (i=0;i<rootChilds.getLength();i++){				
				
				// A created element is matched here and left without effect, so it is never tested
				// against the later names.
				if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_CREATED)==0){
					
				} 				
				else if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_MOVIES)==0){					
					
					// Each movie entry becomes one row in the movie table and one in links with
					// type 0.
					NodeList moviesNodeList = rootChilds.item(i).getChildNodes();
					
					int moviesCounter=1; 
					
					for (j=0;j<moviesNodeList.getLength();j++){
						
						// Only children named movie count as entries; text nodes and other
						// elements inside movies are passed over.
						if (moviesNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_MOVIE)==0){
							
							moviesCounter++;
							
							// These start as null for every movie, so a value missing from this
							// entry is left out of its insert instead of being carried over from
							// the previous movie.
							String moviePageNumer = null;
				        	String moviePageId = null;
				        	String movieLeft = null;
				        	String movieTop = null;
				        	String movieSourceType = null;
				        	String movieTitle = null;
				        	String movieUrl = null;
				        	
							//controllo se ci sono sottotag solo se cè un nuovo movie
							if (moviesNodeList.item(j).hasChildNodes()){ 
								
								//estraggo gli attributi del multitag "pageNumber, pageId, left, top"
								for (int k=0; k<moviesNodeList.item(j).getAttributes().getLength(); k++){
									
									// Attribute order does not matter, because each attribute name
									// is compared against all four names, and well-formed XML
									// cannot repeat an attribute name on one element.
									if (moviesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_PAGE_NUMBER)==0){
										// Kept as the trimmed string; page_number, left and top
										// are never converted to numbers here, so ContentValues
										// receives them as strings.
										moviePageNumer = moviesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (moviesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_PAGE_ID)==0){
										moviePageId = moviesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (moviesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_LEFT)==0){
										movieLeft = moviesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (moviesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_TOP)==0){
										movieTop = moviesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}								
									
								}
								
								// The sourceType, title and url children supply the rest, as
								// trimmed text content; if a tag appears twice, the later one wins
								// because each match overwrites the variable.
								NodeList movieNodeList = moviesNodeList.item(j).getChildNodes();
								
								for (int k=0; k<movieNodeList.getLength(); k++){
									
									if (movieNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_SOURCE_TYPE)==0){
										movieSourceType = movieNodeList.item(k).getTextContent().trim();
									}
									else if (movieNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_TITLE)==0){
										movieTitle = movieNodeList.item(k).getTextContent().trim();
									} 
									else if (movieNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_URL)==0){
										movieUrl = movieNodeList.item(k).getTextContent().trim();
									} 
								}
							}
								
							//ATTENZIONE: Inserimento movie in db
							if (!CatalogueDBHelper.getInstance().isMovieYetInDb(bookReference, moviePageId, movieTitle)){
							
								// Runs whether or not the movie had children. An element without
								// child nodes never had its attributes read, so it yields a movie
								// row holding only book_reference and a links row with
								// book_reference and type. The check before this also runs with
								// null page id or title.
								ContentValues movieContentValue = new ContentValues();
								
								if (bookReference!=null){
									movieContentValue.put("book_reference", bookReference);
								}
						        if (moviePageId !=null){
						        	// page_id and title go through CatalogueDBHelper.quote before
						        	// storing, while page_number, left, top, source_type and url
						        	// are stored as read; the links row below quotes page_id the
						        	// same way, so both rows hold the same page_id form.
						        	movieContentValue.put("page_id", CatalogueDBHelper.getInstance().quote(moviePageId));
						        }							        
						        if (moviePageNumer !=null){
						        	movieContentValue.put("page_number", moviePageNumer);
						        }							        
						        if (movieLeft !=null){
						        	movieContentValue.put("left", movieLeft);
						        }							        
						        if (movieTop !=null){
						        	movieContentValue.put("top", movieTop);
						        }								        
						        if (movieSourceType !=null){
						        	movieContentValue.put("source_type", movieSourceType);
						        } 							        
						        if (movieTitle !=null){
						       		movieContentValue.put("title", CatalogueDBHelper.getInstance().quote(movieTitle));
							    }							        
						        if (movieUrl !=null){
						        	movieContentValue.put("url", movieUrl);
							    }
				    
						        // SQLiteDatabase.insert returns the new row id, or -1 when the
						        // insert fails, and that value is copied unchanged into
						        // id_on_links_table below; this is how a links row points to its
						        // movie row. Example: if this insert returns 42, the links row
						        // gets type 0 and id_on_links_table 42.
						        long movieRowId = MainApplication.getRepository().getWritableDatabase().insert("movie", null, movieContentValue);
						        
						        //Inserimento riga di riferimento per la tabella generale links
						        ContentValues generalContentValue = new ContentValues();
								
								if (bookReference!=null){
									generalContentValue.put("book_reference", bookReference);
								}
						        if (moviePageId !=null){
						        	generalContentValue.put("page_id", CatalogueDBHelper.getInstance().quote(moviePageId));
						        }							        
						        if (moviePageNumer !=null){
						        	generalContentValue.put("page_number", moviePageNumer);
						        }							        
						        if (movieLeft !=null){
						        	generalContentValue.put("left", movieLeft);
						        }							        
						        if (movieTop !=null){
						        	generalContentValue.put("top", movieTop);
						        }
						        // type tells which table id_on_links_table refers to; in this
						        // method 0 is movie, 1 webpage, 2 audio, 3 photogallery, 5
						        // productLink and 6 productlistLink.
						        generalContentValue.put("type", 0);
						        generalContentValue.put("id_on_links_table", movieRowId);
						        
						        //effettua inserimento nel db							        
						        MainApplication.getRepository().getWritableDatabase().insert("links", null, generalContentValue);
							}
						}
					}			
				}
				
				else if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_WEBPAGES)==0){					
					
					// Webpage entries follow the movie pattern without a sourceType, with their
					// own table and duplicate check, and type 1 in links.
					NodeList webpagesNodeList = rootChilds.item(i).getChildNodes();
					int webpagesCounter=1; 
					
					for (j=0;j<webpagesNodeList.getLength();j++){
						
						if (webpagesNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_WEBPAGE)==0){
							
							webpagesCounter++;							
				        	
							String webpagePageNumer = null;
				        	String webpagePageId = null;
				        	String webpageLeft = null;
				        	String webpageTop = null;
				        	String webpageTitle = null;
				        	String webpageUrl = null;
				        	
							//controllo se ci sono sottotag solo se cè un nuovo webpage
							if (webpagesNodeList.item(j).hasChildNodes()){ 
								
								//estraggo gli attributi del multitag "pageNumber, pageId, left, top"
								for (int k=0; k<webpagesNodeList.item(j).getAttributes().getLength(); k++){
									
									if (webpagesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_PAGE_NUMBER)==0){
										webpagePageNumer = webpagesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (webpagesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_PAGE_ID)==0){
										webpagePageId = webpagesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (webpagesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_LEFT)==0){
										webpageLeft = webpagesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (webpagesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_TOP)==0){
										webpageTop = webpagesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}								
									
								}
								
								NodeList webpageNodeList = webpagesNodeList.item(j).getChildNodes();
								
								for (int k=0; k<webpageNodeList.getLength(); k++){
									
									// Only title and url children are read; a sourceType child
									// under a webpage is ignored.
									if (webpageNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_TITLE)==0){
										webpageTitle = webpageNodeList.item(k).getTextContent().trim();
									} 
									else if (webpageNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_URL)==0){
										webpageUrl = webpageNodeList.item(k).getTextContent().trim();
									} 
								} 
							}
								
								
							//ATTENZIONE: Inserimento webpage in db
							if (!CatalogueDBHelper.getInstance().isWebpageYetInDb(bookReference, webpagePageId, webpageTitle)){								
								
								// The duplicate check before this uses book, page id and title, as
								// for movies.
								ContentValues webpageContentValue = new ContentValues();
								
								if (bookReference!=null){
									webpageContentValue.put("book_reference", bookReference);
								}
						        if (webpagePageId !=null){
						        	webpageContentValue.put("page_id", CatalogueDBHelper.getInstance().quote(webpagePageId));
						        }							        
						        if (webpagePageNumer !=null){
						        	webpageContentValue.put("page_number", webpagePageNumer);
						        }							        
						        if (webpageLeft !=null){
						        	webpageContentValue.put("left", webpageLeft);
						        }							        
						        if (webpageTop !=null){
						        	webpageContentValue.put("top", webpageTop);
						        }							        
						        if (webpageTitle !=null){
						        	// Unlike movie and audio titles, the webpage title is stored
						        	// as read, without quote.
						        	webpageContentValue.put("title", webpageTitle);
							    }							        
						        if (webpageUrl !=null){
						        	webpageContentValue.put("url", webpageUrl);
							    }
						  
						        // The returned row id, or -1 on failure, becomes id_on_links_table
						        // of the links row with type 1.
						        long webpageRowId = MainApplication.getRepository().getWritableDatabase().insert("webpage", null, webpageContentValue);
						        
						        //Inserimento riga di riferimento per la tabella generale links
						        ContentValues generalContentValue = new ContentValues();
								
								if (bookReference!=null){
									generalContentValue.put("book_reference", bookReference);
								}
						        if (webpagePageId !=null){
						        	generalContentValue.put("page_id", CatalogueDBHelper.getInstance().quote(webpagePageId));
						        }							        
						        if (webpagePageNumer !=null){
						        	generalContentValue.put("page_number", webpagePageNumer);
						        }							        
						        if (webpageLeft !=null){
						        	generalContentValue.put("left", webpageLeft);
						        }							        
						        if (webpageTop !=null){
						        	generalContentValue.put("top", webpageTop);
						        }
						        generalContentValue.put("type", 1);
						        generalContentValue.put("id_on_links_table", webpageRowId);
						        //effettua inserimento nel db							        
						        MainApplication.getRepository().getWritableDatabase().insert("links", null, generalContentValue);
							}
						}
					} 
				}
				
				else if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_AUDIOS)==0){					
					
					// Audio entries mirror movies field for field, with their own table, their own
					// duplicate check by book, page id and title, and type 2 in links.
					NodeList audiosNodeList = rootChilds.item(i).getChildNodes();
					
					int audiosCounter=1; 
					
					for (j=0;j<audiosNodeList.getLength();j++){
						
						if (audiosNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_AUDIO)==0){
							
							audiosCounter++;
							
							String audioPageNumer = null;
				        	String audioPageId = null;
				        	String audioLeft = null;
				        	String audioTop = null;
				        	String audioSourceType = null;
				        	String audioTitle = null;
				        	String audioUrl = null;
				        	
							//controllo se ci sono sottotag solo se cè un nuovo audio
							if (audiosNodeList.item(j).hasChildNodes()){ 
								
								//estraggo gli attributi del multitag "pageNumber, pageId, left, top"
								for (int k=0; k<audiosNodeList.item(j).getAttributes().getLength(); k++){
									
									if (audiosNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_PAGE_NUMBER)==0){
										audioPageNumer = audiosNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (audiosNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_PAGE_ID)==0){
										audioPageId = audiosNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (audiosNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_LEFT)==0){
										audioLeft = audiosNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (audiosNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_TOP)==0){
										audioTop = audiosNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}								
									
								}
								
								NodeList audioNodeList = audiosNodeList.item(j).getChildNodes();
								
								for (int k=0; k<audioNodeList.getLength(); k++){
									
									// Handles the same children as the movie case: sourceType,
									// title and url, each as trimmed text.
									if (audioNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_SOURCE_TYPE)==0){
										audioSourceType = audioNodeList.item(k).getTextContent().trim();
									}
									else if (audioNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_TITLE)==0){
										audioTitle = audioNodeList.item(k).getTextContent().trim();
									} 
									else if (audioNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_URL)==0){
										audioUrl = audioNodeList.item(k).getTextContent().trim();
									} 
								}
							}
								
								
							//ATTENZIONE: Inserimento audio in db 
							if (!CatalogueDBHelper.getInstance().isAudioYetInDb(bookReference, audioPageId, audioTitle)){
							
								ContentValues audioContentValue = new ContentValues();
								
								if (bookReference!=null){
									audioContentValue.put("book_reference", bookReference);
								}
						        if (audioPageId !=null){
						        	audioContentValue.put("page_id", CatalogueDBHelper.getInstance().quote(audioPageId));
						        }							        
						        if (audioPageNumer !=null){
						        	audioContentValue.put("page_number", audioPageNumer);
						        }							        
						        if (audioLeft !=null){
						        	audioContentValue.put("left", audioLeft);
						        }							        
						        if (audioTop !=null){
						        	audioContentValue.put("top", audioTop);
						        }								        
						        if (audioSourceType !=null){
						        	audioContentValue.put("source_type", audioSourceType);
						        } 							        
						        if (audioTitle !=null){
						        	audioContentValue.put("title", CatalogueDBHelper.getInstance().quote(audioTitle));
							    }							        
						        if (audioUrl !=null){
						        	audioContentValue.put("url", audioUrl);
							    }
				    
						        // The returned row id, or -1 on failure, is passed to the links
						        // row just as for movies.
						        long audioRowId = MainApplication.getRepository().getWritableDatabase().insert("audio", null, audioContentValue);
						        
						        //Inserimento riga di riferimento per la tabella generale links
						        ContentValues generalContentValue = new ContentValues();
								
								if (bookReference!=null){
									generalContentValue.put("book_reference", bookReference);
								}
						        if (audioPageId !=null){
						        	generalContentValue.put("page_id", CatalogueDBHelper.getInstance().quote(audioPageId));
						        }							        
						        if (audioPageNumer !=null){
						        	generalContentValue.put("page_number", audioPageNumer);
						        }							        
						        if (audioLeft !=null){
						        	generalContentValue.put("left", audioLeft);
						        }							        
						        if (audioTop !=null){
						        	generalContentValue.put("top", audioTop);
						        }
						        generalContentValue.put("type", 2);
						        generalContentValue.put("id_on_links_table", audioRowId);
						        //effettua inserimento nel db							        
						        MainApplication.getRepository().getWritableDatabase().insert("links", null, generalContentValue);
							}
						}
					}			
				}
				else if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_PHOTOGALLERIES)==0){					
					
					// A photogallery carries a title and a photos list. Its photos are written to
					// photogalleryPhoto while the children are being read, before the gallery row
					// itself is checked and written.
					NodeList photogalleriesNodeList = rootChilds.item(i).getChildNodes();
					int photogallerisCounter=1; 
					
					for (j=0;j<photogalleriesNodeList.getLength();j++){
						
						// Only elements named photogallery count as entries.
						if (photogalleriesNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_PHOTOGALLERY)==0){
							
							photogallerisCounter++;						
				        	
							// Reset for each gallery; a gallery has no url or source type of its
							// own.
							String photogalleryPageNumer = null;
				        	String photogalleryPageId = null;
				        	String photogalleryLeft = null;
				        	String photogalleryTop = null;
				        	String photogalleryTitle = null;
				        	
							//controllo se ci sono sottotag solo se cè una nuova photogallery
							if (photogalleriesNodeList.item(j).hasChildNodes()){ 
								
								//estraggo gli attributi del multitag "pageNumber, pageId, left, top"
								for (int k=0; k<photogalleriesNodeList.item(j).getAttributes().getLength(); k++){
									
									// Attributes are read before the children loop, so
									// photogalleryPageId is already set when each photo row below
									// takes its page_id from it.
									if (photogalleriesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_PAGE_NUMBER)==0){
										photogalleryPageNumer = photogalleriesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (photogalleriesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_PAGE_ID)==0){
										photogalleryPageId = photogalleriesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (photogalleriesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_LEFT)==0){
										photogalleryLeft = photogalleriesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (photogalleriesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_TOP)==0){
										photogalleryTop = photogalleriesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}								
									
								}
								
								NodeList photogalleryNodeList = photogalleriesNodeList.item(j).getChildNodes();

								
								for (int k=0; k<photogalleryNodeList.getLength(); k++){
									
									if (photogalleryNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_TITLE)==0){
										photogalleryTitle = photogalleryNodeList.item(k).getTextContent().trim();
									} 
									else if (photogalleryNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_PHOTOS)==0){
										
										// Each child of photos named photo yields at most one row;
										// whitespace text nodes fail the name test and are
										// skipped.
										NodeList photosNodeList = photogalleryNodeList.item(k).getChildNodes();
										
										for (int l=0;l<photosNodeList.getLength(); l++){
											
											if (photosNodeList.item(l).getNodeName().compareToIgnoreCase(TAG_PHOTO)==0){
												
												// Reset for each photo, so a photo without caption
												// or url never reuses another photo's value.
												String photogalleryPhotoCaption = null;
									        	String photogalleryPhotoUrl = null;
												
												NodeList photoNodeList = photosNodeList.item(l).getChildNodes();
												
												for (int m=0;m<photoNodeList.getLength(); m++){
													
													if (photoNodeList.item(m).getNodeName().compareToIgnoreCase(TAG_URL)==0){
														photogalleryPhotoUrl = photoNodeList.item(m).getTextContent().trim();
													}
													else if (photoNodeList.item(m).getNodeName().compareToIgnoreCase(TAG_CAPTION)==0){
														photogalleryPhotoCaption = photoNodeList.item(m).getTextContent().trim();
													}
												}
												
												// A photo is skipped when the helper already holds
												// one with this url and gallery page id, either of
												// which may be null. Photos are inserted even if the
												// gallery row is later found to exist, and they
												// relate to their gallery only through page_id,
												// since no book reference or gallery row id is
												// stored.
												if (!CatalogueDBHelper.getInstance().isPhotoYetInDb(photogalleryPhotoUrl, photogalleryPageId)){												
													//ATTENZIONE: Inserimento photogalleryPhoto in db - NON USO BOOK_REFERENCE
													ContentValues photoContentValue = new ContentValues();	
											        if (photogalleryPageId !=null){
											        	photoContentValue.put("page_id", CatalogueDBHelper.getInstance().quote(photogalleryPageId));
											        }								        
											        if (photogalleryPhotoCaption !=null){
											       		// The caption is quoted like page_id, while the url
											       		// is stored as read.
											       		photoContentValue.put("caption", CatalogueDBHelper.getInstance().quote(photogalleryPhotoCaption));
												    }							        
											        if (photogalleryPhotoUrl !=null){
											        	photoContentValue.put("url", photogalleryPhotoUrl);
												    }
											        
											        MainApplication.getRepository().getWritableDatabase().insert("photogalleryPhoto", null, photoContentValue);
												}											    
										        
											}
										}										
									}
								}
							}
								
							//ATTENZIONE: Inserimento photogallery in db
							
							if (!CatalogueDBHelper.getInstance().isPhotogalleryYetInDb(bookReference, photogalleryPageId, photogalleryTitle)){								
							
								// Reached when the helper finds no gallery for this book, page id
								// and title; the title is quoted when stored.
								ContentValues photogalleryContentValue = new ContentValues();
								
								if (bookReference!=null){
									photogalleryContentValue.put("book_reference", bookReference);
								}
						        if (photogalleryPageId !=null){
						        	photogalleryContentValue.put("page_id", CatalogueDBHelper.getInstance().quote(photogalleryPageId));
						        }							        
						        if (photogalleryPageNumer !=null){
						        	photogalleryContentValue.put("page_number", photogalleryPageNumer);
						        }							        
						        if (photogalleryLeft !=null){
						        	photogalleryContentValue.put("left", photogalleryLeft);
						        }							        
						        if (photogalleryTop !=null){
						        	photogalleryContentValue.put("top", photogalleryTop);
						        }								        
						        if (photogalleryTitle !=null){
						        	photogalleryContentValue.put("title", CatalogueDBHelper.getInstance().quote(photogalleryTitle));
							    }							        
						        
						        
						        // The returned row id goes to the links row with type 3.
						        long photogalleryRowId = MainApplication.getRepository().getWritableDatabase().insert("photogallery", null, photogalleryContentValue);
						        
						        //Inserimento riga di riferimento per la tabella generale links
						        ContentValues generalContentValue = new ContentValues();
								
								if (bookReference!=null){
									generalContentValue.put("book_reference", bookReference);
								}
						        if (photogalleryPageId !=null){
						        	generalContentValue.put("page_id", CatalogueDBHelper.getInstance().quote(photogalleryPageId));
						        }							        
						        if (photogalleryPageNumer !=null){
						        	generalContentValue.put("page_number", photogalleryPageNumer);
						        }							        
						        if (photogalleryLeft !=null){
						        	generalContentValue.put("left", photogalleryLeft);
						        }							        
						        if (photogalleryTop !=null){
						        	generalContentValue.put("top", photogalleryTop);
						        }
						        generalContentValue.put("type", 3);
						        generalContentValue.put("id_on_links_table", photogalleryRowId);
						        //effettua inserimento nel db							        
						        MainApplication.getRepository().getWritableDatabase().insert("links", null, generalContentValue);
							}
						}
					} 
				}
				else if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_ARTICLES)==0){					
					
					//NON DA SVILUPPARE
					
				}
				else if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_PRODUCT_LINKS)==0){					
					
					// A productLink holds polygon coordinates and a product with an id attribute,
					// a caption and a qrcode; it is stored in productLink and referenced from
					// links with type 5.
					NodeList productLinksNodeList = rootChilds.item(i).getChildNodes();
					
					int productLinksCounter=1; 
					
					for (j=0;j<productLinksNodeList.getLength();j++){
						
						if (productLinksNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_PRODUCT_LINK)==0){
							
							productLinksCounter++;
							
							// Reset for each productLink so that values never carry over between
							// entries.
							String productLinkPageNumer = null;
				        	String productLinkPageId = null;
				        	String productLinkLeft = null;
				        	String productLinkTop = null;
				        	String productLinkPolyCoords = null;
				        	String productLinkProductId = null;
				        	String productLinkProductCaption = null;
				        	String productLinkProductQrcode = null;
				        	

							//controllo se ci sono sottotag solo se cè un nuovo productLink
							if (productLinksNodeList.item(j).hasChildNodes()){ 
								
								//estraggo gli attributi del multitag "pageNumber, pageId, left, top"
								for (int k=0; k<productLinksNodeList.item(j).getAttributes().getLength(); k++){
									
									if (productLinksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_PAGE_NUMBER)==0){
										productLinkPageNumer = productLinksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (productLinksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_PAGE_ID)==0){
										productLinkPageId = productLinksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (productLinksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_LEFT)==0){
										productLinkLeft = productLinksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (productLinksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_TOP)==0){
										productLinkTop = productLinksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}								
									
								}
								
								NodeList productLinkNodeList = productLinksNodeList.item(j).getChildNodes();

								
								for (int k=0; k<productLinkNodeList.getLength(); k++){
									
									if (productLinkNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_POLYCOORDS)==0){
										productLinkPolyCoords = productLinkNodeList.item(k).getTextContent().trim();
									} 
									else if (productLinkNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_PRODUCT)==0){
										
										// The product's id attribute is matched by trimmed,
										// case-insensitive name. With several product children,
										// each one overwrites the values found so far, so the
										// stored id, caption and qrcode come from the later
										// product wherever it supplies them.
										for (int l=0; l<productLinkNodeList.item(k).getAttributes().getLength(); l++){
											
											if (productLinkNodeList.item(k).getAttributes().item(l).getNodeName().trim().compareToIgnoreCase(TAG_ATT_ID)==0){
												
												productLinkProductId = productLinkNodeList.item(k).getAttributes().item(l).getNodeValue().trim();
												
											}											
										}
										
										NodeList productNodeList = productLinkNodeList.item(k).getChildNodes();
										
										for (int l=0; l<productNodeList.getLength(); l++){
											
											// caption and qrcode are child elements of product,
											// read as trimmed text content.
											if (productNodeList.item(l).getNodeName().compareToIgnoreCase(TAG_CAPTION)==0){
												
												productLinkProductCaption = productNodeList.item(l).getTextContent().trim();
												
											}
											else if (productNodeList.item(l).getNodeName().compareToIgnoreCase(TAG_QRCODE)==0){
												
												productLinkProductQrcode = productNodeList.item(l).getTextContent().trim();
												
											}											
										}
									} 
								}
							}
								
							//ATTENZIONE: Inserimento productLink in db	
							if (!CatalogueDBHelper.getInstance().isProductLinkYetInDb(bookReference, productLinkPageId, productLinkProductId)){

								// The duplicate check before this is by book, page id and product
								// id rather than by title. Of the stored values only page_id goes
								// through quote; the product id, caption and qrcode are stored as
								// read.
								ContentValues productLinkContentValue = new ContentValues();
								
								if (bookReference!=null){
									productLinkContentValue.put("book_reference", bookReference);
								}
						        if (productLinkPageId !=null){
						        	productLinkContentValue.put("page_id", CatalogueDBHelper.getInstance().quote(productLinkPageId));
						        }							        
						        if (productLinkPageNumer !=null){
						        	productLinkContentValue.put("page_number", productLinkPageNumer);
						        }							        
						        if (productLinkLeft !=null){
						        	productLinkContentValue.put("left", productLinkLeft);
						        }							        
						        if (productLinkTop !=null){
						        	productLinkContentValue.put("top", productLinkTop);
						        }								        
						        if (productLinkPolyCoords !=null){
						        	// poly_coords is the trimmed text of polyCoords, stored as a
						        	// single string without parsing.
						        	productLinkContentValue.put("poly_coords", productLinkPolyCoords);
						        } 								        
						        if (productLinkProductId !=null){
						        	productLinkContentValue.put("product_id", productLinkProductId);
							    }							        
						        if (productLinkProductCaption !=null){
						        	productLinkContentValue.put("product_caption", productLinkProductCaption);
							    }
						        if (productLinkProductQrcode !=null){
						        	productLinkContentValue.put("product_qrcode", productLinkProductQrcode);
							    }
				    
						        // The returned row id goes to the links row with type 5.
						        long productLinkRowId = MainApplication.getRepository().getWritableDatabase().insert("productLink", null, productLinkContentValue);
						        
						        //Inserimento riga di riferimento per la tabella generale links
						        ContentValues generalContentValue = new ContentValues();
								
								if (bookReference!=null){
									generalContentValue.put("book_reference", bookReference);
								}
						        if (productLinkPageId !=null){
						        	generalContentValue.put("page_id", CatalogueDBHelper.getInstance().quote(productLinkPageId));
						        }							        
						        if (productLinkPageNumer !=null){
						        	generalContentValue.put("page_number", productLinkPageNumer);
						        }							        
						        if (productLinkLeft !=null){
						        	generalContentValue.put("left", productLinkLeft);
						        }							        
						        if (productLinkTop !=null){
						        	generalContentValue.put("top", productLinkTop);
						        }
						        generalContentValue.put("type", 5);
						        generalContentValue.put("id_on_links_table", productLinkRowId);
						        //effettua inserimento nel db							        
						        MainApplication.getRepository().getWritableDatabase().insert("links", null, generalContentValue);
							}
							
						}
						
					}			
				}
				else if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_PRODUCT_LIST_LINKS)==0){
					
					// A productlistLink holds coordinates, a title and a products list. Each
					// product becomes a productlistLinkProduct row, and the link itself becomes a
					// productlistLink row plus a links row with type 6.
					NodeList productListLinksNodeList = rootChilds.item(i).getChildNodes();
					
					int productListLinksCounter=1; 
					
					// These are declared once for the whole productlistLinks group and not reset
					// per entry, so each holds the last value read anywhere in this group.
					String productlistLinksPageNumer = null;
		        	String productlistLinksPageId = null;
		        	String productlistLinksLeft = null;
		        	String productlistLinksTop = null;
		        	String productlistLinksPolyCoords = null;
		        	String productlistLinksTitle = null;
					
					for (j=0;j<productListLinksNodeList.getLength();j++){
						
						if (productListLinksNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_PRODUCT_LIST_LINK)==0){
							
							// Logs the position of this productlistLink within the group at debug
							// level, starting from 1, before the counter is incremented.
							Log.d("", "*** PRODUCTLISTLINK NUMBER "+productListLinksCounter+" ***");
							
							productListLinksCounter++;							
				        	
							//controllo se ci sono sottotag solo se cè un nuovo productlistlink
							if (productListLinksNodeList.item(j).hasChildNodes()){ 
								
								//estraggo gli attributi del multitag "pageNumber, pageId, left, top"
								for (int k=0; k<productListLinksNodeList.item(j).getAttributes().getLength(); k++){
									
									// Same attribute handling as the other kinds; these values are
									// read before the children, so the product rows below can use
									// the page id.
									if (productListLinksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_PAGE_NUMBER)==0){
										productlistLinksPageNumer = productListLinksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (productListLinksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_PAGE_ID)==0){
										productlistLinksPageId = productListLinksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (productListLinksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_LEFT)==0){
										productlistLinksLeft = productListLinksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (productListLinksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_TOP)==0){
										productlistLinksTop = productListLinksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}								
									
								}
								
								NodeList productListLinkNodeList = productListLinksNodeList.item(j).getChildNodes();
								
								
								for (int k=0; k<productListLinkNodeList.getLength(); k++){
									
									// polyCoords and title are read as trimmed text, while
									// products holds the individual product entries.
									if (productListLinkNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_POLYCOORDS)==0){
										productlistLinksPolyCoords = productListLinkNodeList.item(k).getTextContent().trim();
									} 
									else if (productListLinkNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_TITLE)==0){
										productlistLinksTitle = productListLinkNodeList.item(k).getTextContent().trim();
									}
									else if (productListLinkNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_PRODUCTS)==0){
										
										NodeList productsNodeList = productListLinkNodeList.item(k).getChildNodes();
										
										// Declared once per products list and reset at every
										// product, so one product's id, caption or qrcode never
										// leaks into the next.
										String productlistLinksProductId = null;
							        	String productlistLinksProductCaption = null;
							        	String productlistLinksProductQrcode = null;
							        	
										for (int l=0; l<productsNodeList.getLength(); l++){											
											
											if (productsNodeList.item(l).getNodeName().compareToIgnoreCase(TAG_PRODUCT)==0){
												
												productlistLinksProductId = null;
												productlistLinksProductCaption = null;
												productlistLinksProductQrcode = null;
												
												// The product id comes from the id attribute,
												// matched by trimmed, case-insensitive name.
												for (int m=0; m<productsNodeList.item(l).getAttributes().getLength(); m++){
													
													if (productsNodeList.item(l).getAttributes().item(m).getNodeName().trim().compareToIgnoreCase(TAG_ATT_ID)==0){
														
														productlistLinksProductId = productsNodeList.item(l).getAttributes().item(m).getNodeValue().trim();
														
													}											
												}												
										
												NodeList productNodeList = productsNodeList.item(l).getChildNodes();
												
												
												for (int m=0; m<productNodeList.getLength(); m++){
													
													if (productNodeList.item(m).getNodeName().compareToIgnoreCase(TAG_CAPTION)==0){
														
														productlistLinksProductCaption = productNodeList.item(m).getTextContent().trim();
														
													}
													else if (productNodeList.item(m).getNodeName().compareToIgnoreCase(TAG_QRCODE)==0){
														
														productlistLinksProductQrcode = productNodeList.item(m).getTextContent().trim();
														
													}											
												}
										
										// A product is skipped when the helper already has one
										// with this caption and page id. Rows carry no book
										// reference and no link row id, so they relate to their
										// link only through page_id.
										if (!CatalogueDBHelper.getInstance().isProductListLinkProductYetInDb(productlistLinksProductCaption, productlistLinksPageId)){
											
											ContentValues productlistLinkProductContentValue = new ContentValues();
											//ATTENZIONE NON INSERISCO IL BOOK REFERENCE
											if (productlistLinksPageId !=null){
									        	productlistLinkProductContentValue.put("page_id", CatalogueDBHelper.getInstance().quote(productlistLinksPageId));
									        }	
											
											if (productlistLinksProductId !=null){
												Log.v("ID", "id: "+productlistLinksProductId);
									        	// The id attribute is stored in a column named id
									        	// and is also logged at verbose level.
									        	productlistLinkProductContentValue.put("id", productlistLinksProductId);
									        }	
											
											if (productlistLinksProductCaption !=null){
									        	// The caption is quoted, while the qrcode is stored
									        	// as read.
									        	productlistLinkProductContentValue.put("caption", CatalogueDBHelper.getInstance().quote(productlistLinksProductCaption));
									        }
											if (productlistLinksProductQrcode !=null){
									        	productlistLinkProductContentValue.put("qrcode", productlistLinksProductQrcode);
									        }
									        
											MainApplication.getRepository().getWritableDatabase().insert("productlistLinkProduct", null, productlistLinkProductContentValue);
										}
											}
										}												
										
									}									
								}								
								
								
								//ATTENZIONE: Inserimento productlistLink tag in db	
								if (!CatalogueDBHelper.getInstance().isProductListLinkYetInDb(bookReference, productlistLinksPageId, productlistLinksTitle)){
								
									// Unlike the other kinds, this insert sits inside the
									// hasChildNodes branch, so a productlistLink element without
									// child nodes writes no productlistLink row and no links row.
									// The duplicate check before this is by book, page id and
									// title.
									ContentValues productlistLinkContentValue = new ContentValues();
									
									if (bookReference!=null){
										productlistLinkContentValue.put("book_reference", bookReference);
									}
							        if (productlistLinksPageId !=null){
							        	productlistLinkContentValue.put("page_id", CatalogueDBHelper.getInstance().quote(productlistLinksPageId));
							        }							        
							        if (productlistLinksPageNumer !=null){
							        	productlistLinkContentValue.put("page_number", productlistLinksPageNumer);
							        }							        
							        if (productlistLinksLeft !=null){
							        	productlistLinkContentValue.put("left", productlistLinksLeft);
							        }							        
							        if (productlistLinksTop !=null){
							        	productlistLinkContentValue.put("top", productlistLinksTop);
							        }
							        if (productlistLinksPolyCoords !=null){
							        	productlistLinkContentValue.put("poly_coords", productlistLinksPolyCoords);
							        }
							        if (productlistLinksTitle !=null){
							        	// The title is stored without quote here, while page_id is
							        	// quoted.
							        	productlistLinkContentValue.put("title", productlistLinksTitle);
							        }
							        
							        
							        // The returned row id goes to the links row with type 6.
							        long productlistLinkRowId = MainApplication.getRepository().getWritableDatabase().insert("productlistLink", null, productlistLinkContentValue);
							        
							        //Inserimento riga di riferimento per la tabella generale links
							        ContentValues generalContentValue = new ContentValues();
									
									if (bookReference!=null){
										generalContentValue.put("book_reference", bookReference);
									}
							        if (productlistLinksPageId !=null){
							        	generalContentValue.put("page_id", CatalogueDBHelper.getInstance().quote(productlistLinksPageId));
							        }							        
							        if (productlistLinksPageNumer !=null){
							        	generalContentValue.put("page_number", productlistLinksPageNumer);
							        }							        
							        if (productlistLinksLeft !=null){
							        	generalContentValue.put("left", productlistLinksLeft);
							        }							        
							        if (productlistLinksTop !=null){
							        	generalContentValue.put("top", productlistLinksTop);
							        }
							        generalContentValue.put("type", 6);
							        generalContentValue.put("id_on_links_table", productlistLinkRowId);
							        //effettua inserimento nel db							        
							        MainApplication.getRepository().getWritableDatabase().insert("links", null, generalContentValue);
								}								

							}
						}
					}
				
				}
			}				
		
		}
	}	

}
