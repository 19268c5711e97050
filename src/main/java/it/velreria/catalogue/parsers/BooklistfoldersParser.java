/*
 * Imports a catalogue XML string into the local database in one pass over the root's direct
 * children. Book entries go to the books and bookUser tables, and showcase entries go to the
 * showcase table. The folder tree is walked recursively by parseSubFolders and parseFolder, which
 * build Folder and BookItem objects and save each through its own save method. Every insert is
 * guarded by an existence check on CatalogueDBHelper, and a row is written only when that check
 * returns false. doParser calls initXmlParser itself, and the accessors need a parse to have run
 * first.
 */
package it.velreria.catalogue.parsers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.db.CatalogueDBHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BooklistfoldersParser {

	/**
	 * dom and root hold the parsed tree and are read by the accessors and by doParser.
	 */
	private Document dom;
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private Element root;

	/**
	 * The upper-cased fully qualified class name, used as the log tag.
	 */
	private static final String TAG = BooklistfoldersParser.class.getName().toUpperCase();
	
	/**
	 * The element and attribute names below are matched case-insensitively, and only among the
	 * direct children of the element being read.
	 */
	private final String TAG_BOOKS = "books";
	private final String TAG_BOOK = "book";

	private final String TAG_ATT_ID = "id";
	private final String TAG_ATT_IDPARENT = "id_parent";
	private final String TAG_ATT_STYLE = "style";

	private final String TAG_TITLE = "title";
	private final String TAG_IMAGEURL = "imageUrl";
	private final String TAG_PUBDATE = "pubDate";
	private final String TAG_MODDATE = "modDate";

	private final String TAG_SHOWCASE = "showcase";
	private final String TAG_BOOKITEMS = "bookitems";
	private final String TAG_BOOKITEM = "bookitem";
	
	private final String TAG_FOLDERS = "folders";
	private final String TAG_FOLDER = "folder";
	private final String TAG_CAPTION = "caption";
	private final String TAG_SUBFOLDERS = "subfolders";

	//get preferences
	private SharedPreferences sharedPreferences;

	/**
	 * Parses the whole string in memory into dom and root. Any configuration or parse failure is
	 * only printed, not rethrown, and in that case this call does not assign dom or root.
	 */
	public void initXmlParser(String stringFile) {
		factory = DocumentBuilderFactory.newInstance();

		// refuse DOCTYPE declarations so no external entities get resolved
		try {
			// With this feature set, a document containing a DOCTYPE fails in parse below. If the
			// factory does not support the feature, the error is printed and parsing goes on
			// without it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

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
	 * Searches all descendants of root in document order, not only its direct children. root must
	 * have been set by a successful parse, or this throws NullPointerException.
	 */
	public NodeList getNodeListByTag(String Tag) {
		return root.getElementsByTagName(Tag);
	}

	/**
	 * Reads the preferences first because the username is needed for every book. Root children
	 * named books, showcase and folders are handled in document order. Any other child is ignored,
	 * including whitespace text nodes, whose name is "#text".
	 */
	public void doParser(String myXmlString, Context context) throws ParserConfigurationException, SAXException, IOException {

		//get preferences
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		System.out.println(myXmlString);
		initXmlParser(myXmlString);

		if (root != null) {
			NodeList rootChilds = root.getChildNodes();
			
			for (int i=0;i<rootChilds.getLength(); i++) {
				//manage "books"
				if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_BOOKS) == 0) {
					
					NodeList booksNodeList = rootChilds.item(i).getChildNodes();

					//manage "books"
					for (int j=0;j<booksNodeList.getLength(); j++) {
						//Individuo i registri "book"
						if (booksNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_BOOK) == 0) {

							// Each field starts as null and stays null when its attribute or tag
							// is absent. Null fields are left out of the row rather than stored.
							String bookIdAttribute = null;
							String bookIdParentAttribute = null;
							String bookStyleAttribute = null;
							String bookTitle = null;
							String bookImageUrl = null;
							String bookPubDate = null;
							String bookModDate = null;
							
							// A book element with no child nodes skips both reading loops. All its
							// fields, including the id, stay null, but it still reaches the
							// database checks below.
							if(booksNodeList.item(j).hasChildNodes()) {

								//read info of current book
								//attributes
								for (int k=0;k<booksNodeList.item(j).getAttributes().getLength(); k++) {
									if (booksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_ID) == 0) {
										bookIdAttribute = booksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									} else if (booksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_IDPARENT) == 0) {
										bookIdParentAttribute = booksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									} else if (booksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_STYLE) == 0) {
										bookStyleAttribute = booksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
								}
								//tags
								NodeList bookNodeList = booksNodeList.item(j).getChildNodes();
								// When a tag is repeated, the last occurrence wins. For example,
								// two title children leave bookTitle holding the trimmed text of
								// the second.
								for (int k=0;k<bookNodeList.getLength(); k++) {
									if (bookNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_TITLE) == 0) {
										bookTitle = bookNodeList.item(k).getTextContent().trim();
									} else if (bookNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_IMAGEURL) == 0) {
										bookImageUrl = bookNodeList.item(k).getTextContent().trim();
									} else if (bookNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_PUBDATE) == 0) {
										bookPubDate = bookNodeList.item(k).getTextContent().trim();
									} else if (bookNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_MODDATE) == 0) {
										bookModDate = bookNodeList.item(k).getTextContent().trim();
									} 
								}
							}

							if (!CatalogueDBHelper.getInstance().isBookYetInDb(bookIdAttribute)){
								ContentValues bookContentValue = new ContentValues();
								if (bookIdAttribute != null) bookContentValue.put("book_id", bookIdAttribute);
								if (bookIdParentAttribute != null) bookContentValue.put("book_id_parent", bookIdParentAttribute);
								if (bookStyleAttribute != null) bookContentValue.put("book_style", bookStyleAttribute);
								if (bookTitle != null) bookContentValue.put("book_title", bookTitle);
								if (bookImageUrl != null) bookContentValue.put("book_image_url", bookImageUrl);
								if (bookPubDate != null) bookContentValue.put("book_pub_date", bookPubDate);
								if (bookModDate != null) bookContentValue.put("book_mod_date", bookModDate);
								// Each new book row starts as not downloaded, stored as the string
								// "false". Rows for books already present are not touched, so
								// their fields and download flag stay as they were.
								bookContentValue.put("book_is_downloaded", "false");
								long insert = MainApplication.getRepository().getWritableDatabase().insert("books", null, bookContentValue);
								// insert returns the new row id, or -1 on failure, and that result
								// is only logged.
								Log.i(TAG, "INSERT " + bookTitle + " ID = " + bookIdAttribute + " result = "+ insert);
							} else {
								Log.w(TAG, "SKIPPED " + bookTitle + " ID = " + bookIdAttribute);								
							}

							// The bookUser link is checked and written even when the book row was
							// skipped above, so a book already in the table is still tied to the
							// current user. An empty or missing username is stored as _DEFAULT_.
							String currentUsername = sharedPreferences.getString("username_key", "");
							if (currentUsername == null || currentUsername.compareTo("") == 0) {
								currentUsername = "_DEFAULT_";
							}
							if (!CatalogueDBHelper.getInstance().isUserAndBookYetInDb(bookIdAttribute, currentUsername)) {
								ContentValues bookUserContentValue = new ContentValues();
								bookUserContentValue.put("book_id", bookIdAttribute);
								bookUserContentValue.put("user", currentUsername);
								MainApplication.getRepository().getWritableDatabase().insert("bookUser", null, bookUserContentValue);
							}
						}
					}
				}
				//manage showcase
				else if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_SHOWCASE) == 0) {
					
					NodeList bookitemsNodeList = rootChilds.item(i).getChildNodes();

					//manage "bookitems"
					for (int j=0;j<bookitemsNodeList.getLength(); j++) {
					  // Only the bookitems children of showcase are read, and each bookitem
					  // contributes just its id attribute.
					  if (bookitemsNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_BOOKITEMS) == 0) {
						  
						  NodeList bookitemNodeList = bookitemsNodeList.item(j).getChildNodes();

						  //manage "bookitem"
						  for(int k=0; k<bookitemNodeList.getLength();k++) {
							  if (bookitemNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_BOOKITEM) == 0) {
								  
								  String showcaseBookItemId = null;
								  
								  for (int l=0;l<bookitemNodeList.item(k).getAttributes().getLength(); l++) {
										if (bookitemNodeList.item(k).getAttributes().item(l).getNodeName().trim().compareToIgnoreCase(TAG_ATT_ID) == 0) {
											showcaseBookItemId = bookitemNodeList.item(k).getAttributes().item(l).getNodeValue().trim();
										}
									}
								  
								  if (!CatalogueDBHelper.getInstance().isShowcaseBookitemYetInDb(showcaseBookItemId)){
									  ContentValues showcaseBookitemContentValue = new ContentValues();
									  // Without an id attribute, the row is built with no values
									  // at all.
									  if (showcaseBookItemId != null) showcaseBookitemContentValue.put("showcase_bookitem_id", showcaseBookItemId);
									  MainApplication.getRepository().getWritableDatabase().insert("showcase", null, showcaseBookitemContentValue);
									}
							  }
						  }
					  }
					}
				}
				//manage "folders"
				else if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_FOLDERS) == 0) {
					
					NodeList foldersNodeList = rootChilds.item(i).getChildNodes();

					try{
						// An exception anywhere in the folder tree stops the rest of that tree and
						// is only logged. The outer loop then moves on to the next root child.
						parseSubFolders(foldersNodeList, i, "");
					}catch(Exception e){
						Log.e(TAG, e.getMessage());
					}
				}
			}
		} 
	}
	
	/**
	 * One book reference inside a folder, keyed by the pair of book id and the folder's full path
	 * held in caption.
	 */
	public class BookItem {

		public String caption;
		public String id;

		/**
		 * Inserts an id and folder_caption row into bookitems unless that pair is already present.
		 */
		public void save(){
			if (!CatalogueDBHelper.getInstance().isBookitemYetInDb(id, caption))
			{
				ContentValues bookitemContentValue = new ContentValues();
				bookitemContentValue.put("id", id);
				bookitemContentValue.put("folder_caption", caption);
				MainApplication.getRepository().getWritableDatabase().insert("bookitems", null, bookitemContentValue);
			}

		}
		@Override
		public String toString() {
			return "CAPTION = " + caption + " ID = " + id;
		}
	}
	
	/**
	 * One folder node: caption holds its full quoted path, and image holds its imageUrl text. Both
	 * lists start empty, so size checks work without a null test.
	 */
	public class Folder {
		public ArrayList<BookItem> bookItems;
		public ArrayList<Folder> subfolders;
		public String caption;
		public String image;
		
		public Folder() {
			bookItems = new ArrayList<BookItem>();
			subfolders = new ArrayList<BooklistfoldersParser.Folder>();
		}
		
		/**
		 * Writes the caption and image URL to folders unless a row with the same caption exists.
		 * image is stored even when it is null.
		 */
		public void save(){
			if (!CatalogueDBHelper.getInstance().isFolderYetInDb(caption))
			{
				ContentValues folderCaptionContentValue = new ContentValues();
				folderCaptionContentValue.put("folder_caption", caption);
				folderCaptionContentValue.put("image_url", image);
				MainApplication.getRepository().getWritableDatabase().insert("folders", null, folderCaptionContentValue);
			}

		}
		
		@Override
		public String toString() {
			return "CAPTION = " + caption + " books = " + bookItems.size()
					+ " subbfolders = " + subfolders.size() + " IMAGE = " + image;
		}
	}

	/**
	 * Returns a Folder for each folder child in document order, after each has been parsed and,
	 * where it has contents, saved. The parent path in folder is handed down so that every nested
	 * caption carries its full path.
	 */
	public ArrayList<Folder> parseSubFolders(NodeList foldersNodeList, int level, String folder){
		ArrayList<Folder> folders = new ArrayList<Folder>();
		for (int i = 0; i < foldersNodeList.getLength(); i++) {
			if(foldersNodeList.item(i).getNodeName().compareToIgnoreCase(TAG_FOLDER) == 0) {
				Node n = foldersNodeList.item(i);
				Folder f = parseFolder(n, level, folder);
				if(f != null)
					folders.add(f);
			}
		}
		return folders;
	}
	
	/**
	 * Each bookitem that has an id is saved at once, before the enclosing folder is saved, and is
	 * also returned in document order. Items without an id are dropped.
	 */
	public ArrayList<BookItem> parseBooks(NodeList bookList, String caption) {
		ArrayList<BookItem> books = new ArrayList<BooklistfoldersParser.BookItem>();
		for (int i = 0; i < bookList.getLength(); i++) {
			if(bookList.item(i).getNodeName().compareToIgnoreCase(TAG_BOOKITEM) == 0){
				Node n = bookList.item(i);
				BookItem item =  parseBook(n, caption);
				if(item != null){
					item.save();
					books.add(item);
				}
			}
		}
		return books;
	}
	
	public BookItem parseBook(Node book, String caption){
		try
		{
			// Only elements carrying an id attribute yield an item, and the id is taken as is,
			// without trimming. Any exception is logged and null is returned.
			if(book.hasAttributes() && book.getAttributes().getNamedItem(TAG_ATT_ID) != null){
				BookItem item = new BookItem();
				item.caption = caption;
				item.id = book.getAttributes().getNamedItem(TAG_ATT_ID).getNodeValue();
				return item;
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
		return null;
	}
	
	/**
	 * Builds one folder in two passes over its children. The first pass finds the caption, which
	 * every later step needs as the path key. The second pass reads the image, the book items and
	 * the subfolders.
	 */
	public Folder parseFolder(Node folder, int level, String caption) {
		NodeList childList = folder.getChildNodes();
		Folder currentFolder = new Folder();
		// prendiamo per primo l'elemeno caption
		if(!caption.endsWith("/") && caption.length() > 0) caption = caption + "/";
		for (int i = 0; i < childList.getLength(); i++) {
			Node child = childList.item(i);
			if (child.getNodeName().compareToIgnoreCase(TAG_CAPTION) == 0) {
				try{
					currentFolder.caption = caption + child.getTextContent().trim();
					// The quoted form is what gets stored and what children receive as their
					// parent path. Nested paths are therefore built from the parent's quoted
					// caption.
					currentFolder.caption = CatalogueDBHelper.getInstance().quote(currentFolder.caption);
					// break keeps the first caption child and ignores any later ones.
					break;
				}catch(Exception e){
					Log.e(TAG, "CAPTION TAG :: " + e.getMessage());
				}
			}
		} 
		
		// A folder without a caption is returned with empty lists, and nothing below it is parsed
		// or saved.
		if (currentFolder.caption == null) {
			return currentFolder;
		}

		for (int i = 0; i < childList.getLength(); i++) {
			Node child = childList.item(i);
			if (child.getNodeName().compareToIgnoreCase(TAG_IMAGEURL) == 0) {
				try{
					currentFolder.image = child.getTextContent().trim();
				}catch(Exception e){
					Log.e(TAG, "IMAGE URL TAG :: " + e.getMessage());
				}
			} else {

				if (child.getNodeName().compareToIgnoreCase(TAG_BOOKITEMS) == 0) {
					try{
						// A second bookitems child would replace this list with its own items,
						// although the first child's items are already saved by then.
						currentFolder.bookItems = parseBooks(child.getChildNodes(), currentFolder.caption);
					}catch(Exception e){
						Log.e(TAG, "BOOKS ITEMS:: " + e.getMessage());
					}
				}
				else if (child.getNodeName().compareToIgnoreCase(TAG_SUBFOLDERS) == 0) {
					try{
						NodeList childNodes = child.getChildNodes();
						level++;
						// Recurses with this folder's caption as the parent path, so subfolders
						// are saved before this folder is.
						currentFolder.subfolders = parseSubFolders(childNodes, level, currentFolder.caption);
					}catch(Exception e){
						Log.e(TAG, "BOOKS ITEMS:: " + e.getMessage());
					}
				} 
			}
		}
		// A folder is saved only when it has at least one book item or subfolder. An empty folder
		// is returned but never written. A subfolder that was itself empty and unsaved still
		// counts toward its parent's list.
		if(currentFolder.bookItems.size() > 0 || currentFolder.subfolders.size() > 0)
			currentFolder.save();
		return currentFolder;
	}

}
