/*
 * Wraps the application's writable SQLite database in a lazily created singleton. Private helpers
 * run parameterized queries and map rows to beans, and the public methods are thin per-table
 * lookups and updates built on them. A book-list refresh is meant to go in this order: read
 * getBooks(), call clean(), re-parse the list, then call updateDb_test with the books read first,
 * so local download and reading state survives.
 */
package it.velreria.catalogue.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.model.ArchiveItemBean;
import it.velreria.catalogue.model.Book;
import it.velreria.catalogue.model.NewsSectionBean;
import it.velreria.catalogue.model.Photo;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Reads and updates the catalogue tables created by {@link CatalogueDB}.
 * Values stored through quote() (page ids, titles, folder captions) are looked up through quote() too.
 */
public class CatalogueDBHelper {

	/**
	 * Created on the first getInstance() call; it holds no other state, since every method reaches
	 * the database through db().
	 */
	private static CatalogueDBHelper INSTANCE;

	/**
	 * Download state is stored as the text "true" or "false", not as an integer.
	 */
	private static final String BOOK_IS_DOWNLOADED = "true";
	private static final String BOOK_NOT_DOWNLOADED = "false";
	private static final String BOOK_STYLE_NEWSPAPER = "newspaper";

	/**
	 * SQL that counts the slashes in folder_caption by length difference. "Spring/Shoes/Men" is 16
	 * chars and 14 without slashes, so it is level 2, and a caption without slashes is level 0.
	 */
	private static final String SLASHES_IN_CAPTION = "(length(folder_caption) - length(replace(folder_caption, '/', '')))";

	public static CatalogueDBHelper getInstance() {
		if (INSTANCE == null)
			INSTANCE = new CatalogueDBHelper();
		return INSTANCE;
	}

	private SQLiteDatabase db() {
		return MainApplication.getRepository().getWritableDatabase();
	}

	/**
	 * Escapes a value for an SQL string literal (plain values stay unchanged)
	 */
	public String quote(String value) {
		if (value == null)
			return null;
		// Doubles single quotes, so "Men's" becomes "Men''s". A null stays null so that exists()
		// can still match NULL columns.
		return value.replace("'", "''");
	}

	// true if table has a row whose columns hold the values (a null value matches NULL)
	private boolean exists(String table, String[] columns, String... values) {
		StringBuilder selection = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0)
				selection.append(" AND ");
			// A null can't be matched with = ?, since NULL = NULL is not true in SQL. It becomes
			// IS NULL and adds no argument, which keeps placeholders and args aligned.
			if (values[i] == null) {
				selection.append("\"" + columns[i] + "\" IS NULL");
			} else {
				selection.append("\"" + columns[i] + "\" = ?");
				args.add(values[i]);
			}
		}
		Cursor c = db().query(table, new String[] { "rowid" }, selection.toString(), args.toArray(new String[args.size()]), null, null, null);
		// moveToFirst is true when at least one row matched, and the cursor is closed before
		// returning either way.
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	// first column of the first row, or null
	private String getString(String sql, String... args) {
		// Returns null both when no row matches and when the first column is NULL, so callers
		// can't tell the two apart.
		Cursor c = db().rawQuery(sql, args);
		String value = null;
		if (c.moveToFirst())
			value = c.getString(0);
		c.close();
		return value;
	}

	private ArrayList<String> getStrings(String sql, String... args) {
		ArrayList<String> values = new ArrayList<String>();
		Cursor c = db().rawQuery(sql, args);
		// Collects the first column of every row in query order; no rows give an empty list, never
		// null.
		while (c.moveToNext())
			values.add(c.getString(0));
		c.close();
		return values;
	}

	private void updateBook(int bookId, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		// Updates every row with this book_id, and inserts nothing when none exists.
		db().update(CatalogueDB.TABLE_BOOKS, values, "book_id = ?", new String[] { bookId + "" });
	}

	private Book bookFromCursor(Cursor c) {
		Book book = new Book();
		book.setId(Integer.parseInt(c.getString(c.getColumnIndex("book_id"))));
		try {
			// A NULL or non-numeric parent id makes parseInt throw NumberFormatException, and the
			// catch maps it to 0.
			book.setIdParent(Integer.parseInt(c.getString(c.getColumnIndex("book_id_parent"))));
		} catch (NumberFormatException e) {
			book.setIdParent(0);
		}
		book.setStyle(c.getString(c.getColumnIndex("book_style")));
		book.setTitle(c.getString(c.getColumnIndex("book_title")));
		book.setImageUrlRemote(c.getString(c.getColumnIndex("book_image_url")));
		book.setPubDate(c.getString(c.getColumnIndex("book_pub_date")));
		book.setMod_date(c.getString(c.getColumnIndex("book_mod_date")));
		// Only the exact text "true" counts as downloaded, so NULL or anything else reads as
		// false.
		book.setDownloaded(BOOK_IS_DOWNLOADED.equals(c.getString(c.getColumnIndex("book_is_downloaded"))));
		book.setSections_url(c.getString(c.getColumnIndex("book_sections_url")));
		book.setLinks_url(c.getString(c.getColumnIndex("book_links_url")));
		book.setLast_page(c.getString(c.getColumnIndex("book_last_page")));
		book.setLast_orientation(c.getString(c.getColumnIndex("book_last_orientation")));
		book.setBookpages_xml(c.getString(c.getColumnIndex("bookpages_xml")));
		book.setLast_section(c.getString(c.getColumnIndex("last_section_xml")));
		// The caption is set only when the cursor has a folder_caption column, as getBookData's
		// join provides; otherwise getColumnIndex gives -1 and the caption is left unset.
		int folderIndex = c.getColumnIndex("folder_caption");
		if (folderIndex >= 0)
			book.setFolderCaption(c.getString(folderIndex));
		return book;
	}

	private ArrayList<Book> getBooks(String sql, String... args) {
		ArrayList<Book> books = new ArrayList<Book>();
		Cursor c = db().rawQuery(sql, args);
		while (c.moveToNext())
			books.add(bookFromCursor(c));
		c.close();
		return books;
	}

	// BOOK LIST

	public ArrayList<Book> getBooks() {
		return getBooks("SELECT * FROM books");
	}

	/**
	 * Empties the catalogue tables (books, showcase, folders, bookitems) before the book list is parsed again
	 */
	public void clean() {
		// Only these four tables are emptied, so feed, user and page-link rows stay.
		db().delete(CatalogueDB.TABLE_BOOKS, null, null);
		db().delete(CatalogueDB.TABLE_SHOWCASE_BOOKITEMS, null, null);
		db().delete(CatalogueDB.TABLE_FOLDERS, null, null);
		db().delete(CatalogueDB.TABLE_BOOKITEMS, null, null);
	}

	/**
	 * Gives back to the freshly parsed books the local state they had before clean();
	 * a downloaded book the server no longer lists is kept, so it stays in the archive
	 */
	public void updateDb_test(ArrayList<Book> oldBooks) {
		for (Book old : oldBooks) {
			// At first values holds only the locally kept columns, so an update leaves the freshly
			// parsed title, image and dates untouched.
			ContentValues values = new ContentValues();
			values.put("book_is_downloaded", old.isDownloaded() ? BOOK_IS_DOWNLOADED : BOOK_NOT_DOWNLOADED);
			values.put("book_sections_url", old.getSections_url());
			values.put("book_links_url", old.getLinks_url());
			values.put("book_last_page", old.getLast_page());
			values.put("book_last_orientation", old.getLast_orientation());
			values.put("bookpages_xml", old.getBookpages_xml());
			values.put("last_section_xml", old.getLast_section());
			// Take three old books. Book 7, parsed again, gets its old state back. Book 9, gone
			// from the list but downloaded, is rebuilt from the old copy. Book 11, gone and not
			// downloaded, is left out.
			if (isBookYetInDb(old.getId() + "")) {
				db().update(CatalogueDB.TABLE_BOOKS, values, "book_id = ?", new String[] { old.getId() + "" });
			} else if (old.isDownloaded()) {
				values.put("book_id", old.getId() + "");
				// A parent that was missing became 0 in bookFromCursor, so it is stored back as
				// "0", not NULL.
				values.put("book_id_parent", old.getIdParent() + "");
				values.put("book_style", old.getStyle());
				values.put("book_title", old.getTitle());
				values.put("book_image_url", old.getImageUrlRemote());
				values.put("book_pub_date", old.getPubDate());
				values.put("book_mod_date", old.getMod_date());
				db().insert(CatalogueDB.TABLE_BOOKS, null, values);
			}
		}
	}

	public boolean isBookYetInDb(String bookId) {
		return exists(CatalogueDB.TABLE_BOOKS, new String[] { "book_id" }, bookId);
	}

	public boolean isUserAndBookYetInDb(String bookId, String user) {
		// True only when a single row has both this book id and this user.
		return exists(CatalogueDB.TABLE_BOOK_FOR_USER, new String[] { "book_id", "user" }, bookId, user);
	}

	public boolean isShowcaseBookitemYetInDb(String bookitemId) {
		return exists(CatalogueDB.TABLE_SHOWCASE_BOOKITEMS, new String[] { "showcase_bookitem_id" }, bookitemId);
	}

	public boolean isBookitemYetInDb(String bookitemId, String folderCaption) {
		// A null folderCaption matches a bookitem stored with no folder.
		return exists(CatalogueDB.TABLE_BOOKITEMS, new String[] { "id", "folder_caption" }, bookitemId, folderCaption);
	}

	public boolean isFolderYetInDb(String folderCaption) {
		return exists(CatalogueDB.TABLE_FOLDERS, new String[] { "folder_caption" }, folderCaption);
	}

	// FOLDERS AND GRID

	public Cursor getAllFolders() {
		// Returns an open cursor in insertion order, and the caller must close it.
		return db().rawQuery("SELECT folder_caption, image_url FROM folders ORDER BY rowid", null);
	}

	/**
	 * Ids of the books in the folders of a level (the number of "/" in the caption), in the given folder only if not null
	 */
	public ArrayList<String> getBookitemsOfLevel(int level, String folder) {
		// The level is an int, so it is written straight into the SQL, while the folder is bound.
		// With a folder given, both conditions must hold, so level 1 with "Spring/Shoes" returns
		// its book ids, but level 0 with it returns nothing.
		if (folder == null)
			return getStrings("SELECT id FROM bookitems WHERE " + SLASHES_IN_CAPTION + " = " + level + " ORDER BY rowid");
		return getStrings("SELECT id FROM bookitems WHERE " + SLASHES_IN_CAPTION + " = " + level + " AND folder_caption = ? ORDER BY rowid",
				quote(folder));
	}

	public ArrayList<String> getSubfoldersOfFolder(String folder) {
		// Filters in Java for direct children. For "Spring" the prefix is "Spring/", so
		// "Spring/Shoes" is kept, "Spring/Shoes/Men" is dropped because it has another slash after
		// the prefix, and "Springtime" is dropped because it lacks the prefix.
		String parent = quote(folder) + "/";
		ArrayList<String> subfolders = new ArrayList<String>();
		for (String caption : getStrings("SELECT folder_caption FROM folders ORDER BY rowid")) {
			if (caption.startsWith(parent) && caption.indexOf("/", parent.length()) < 0)
				subfolders.add(caption);
		}
		return subfolders;
	}

	public ArrayList<String> getSubfoldersOfLevel(int level) {
		return getStrings("SELECT folder_caption FROM folders WHERE " + SLASHES_IN_CAPTION + " = " + level + " ORDER BY rowid");
	}

	public String getFolderImageUrl(String folderCaption) {
		// Null when no folder has this caption or its image url is NULL.
		return getString("SELECT image_url FROM folders WHERE folder_caption = ?", quote(folderCaption));
	}

	public ArrayList<Book> getAllShowcases() {
		// The inner join drops showcase entries whose id has no books row, and the order follows
		// showcase insertion.
		return getBooks("SELECT books.* FROM showcase JOIN books ON books.book_id = showcase.showcase_bookitem_id ORDER BY showcase.rowid");
	}

	// BOOKS

	public Book getBook(String bookId) {
		ArrayList<Book> books = getBooks("SELECT * FROM books WHERE book_id = ?", bookId);
		// Returns the first match, or null when the id is unknown.
		return books.isEmpty() ? null : books.get(0);
	}

	/**
	 * The book row with the caption of its folder (column folder_caption)
	 */
	public Cursor getBookData(String bookId) {
		// The LEFT JOIN keeps a book that no bookitem refers to, with folder_caption NULL, while a
		// book in several bookitems rows yields one row for each. The caller must close the
		// cursor.
		return db().rawQuery("SELECT books.*, bookitems.folder_caption FROM books LEFT JOIN bookitems ON bookitems.id = books.book_id WHERE books.book_id = ?",
				new String[] { bookId });
	}

	public Book getBookFullInfo(String bookId) {
		Cursor c = getBookData(bookId);
		// Uses only the first joined row, so a book in several folders gets one of their captions.
		Book book = c.moveToFirst() ? bookFromCursor(c) : null;
		c.close();
		return book;
	}

	public boolean isBookAvailable(String bookId) {
		// Only checks that the row exists, not whether its files are downloaded.
		return isBookYetInDb(bookId);
	}

	public boolean isBookYetDownloaded(String bookId) {
		return BOOK_IS_DOWNLOADED.equals(getString("SELECT book_is_downloaded FROM books WHERE book_id = ?", bookId));
	}

	public void setBookDownloaded(int bookId) {
		updateBook(bookId, "book_is_downloaded", BOOK_IS_DOWNLOADED);
	}

	/**
	 * The book's files were deleted: its page links go and it is no longer downloaded
	 */
	public void deleteUpdateDB(int bookId) {
		String[] book = new String[] { bookId + "" };
		// Photo and product rows carry no book_reference, so they are found through their parent
		// tables' page ids. These deletes must run before the parents are removed below, or the
		// subqueries would find nothing.
		db().delete(CatalogueDB.TABLE_PHOTOGALLERY_PHOTO, "page_id IN (SELECT page_id FROM photogallery WHERE book_reference = ?)", book);
		db().delete(CatalogueDB.TABLE_PRODUCT_LIST_LINK_PRODUCT, "page_id IN (SELECT page_id FROM productlistLink WHERE book_reference = ?)", book);
		for (String table : new String[] { CatalogueDB.TABLE_GENERAL_LINKS, CatalogueDB.TABLE_MOVIE, CatalogueDB.TABLE_WEBPAGE, CatalogueDB.TABLE_AUDIO,
				CatalogueDB.TABLE_PHOTOGALLERY, CatalogueDB.TABLE_ARTICLE, CatalogueDB.TABLE_PRODUCT_LINK, CatalogueDB.TABLE_PRODUCT_LIST_LINK })
			db().delete(table, "book_reference = ?", book);
		// The row itself stays, keeping its title, last page, orientation and last section. Only
		// the download flag, the cached urls and the page XML are cleared.
		ContentValues values = new ContentValues();
		values.put("book_is_downloaded", BOOK_NOT_DOWNLOADED);
		values.putNull("bookpages_xml");
		values.putNull("book_links_url");
		values.putNull("book_sections_url");
		db().update(CatalogueDB.TABLE_BOOKS, values, "book_id = ?", book);
	}

	public boolean isBookStyleNewspaper(int bookId) {
		// Compared ignoring case; an unknown book or a NULL style gives false.
		return BOOK_STYLE_NEWSPAPER.equalsIgnoreCase(getString("SELECT book_style FROM books WHERE book_id = ?", bookId + ""));
	}

	public void updateToPage(int bookId, int page) {
		updateBook(bookId, "book_last_page", page + "");
	}

	public void updateBookPagesXml(int bookId, String xml) {
		updateBook(bookId, "bookpages_xml", xml);
	}

	public String getBookpagesXml(String bookId) {
		return getString("SELECT bookpages_xml FROM books WHERE book_id = ?", bookId);
	}

	public void updateDbForSections(int bookId, String url) {
		updateBook(bookId, "book_sections_url", url);
	}

	public void updateDbForLinks(int bookId, String url) {
		updateBook(bookId, "book_links_url", url);
	}

	public String getBookLinksUrl(String bookId) {
		return getString("SELECT book_links_url FROM books WHERE book_id = ?", bookId);
	}

	public ArrayList<ArchiveItemBean> getAllDownloadedBooks(String user) {
		ArrayList<ArchiveItemBean> items = new ArrayList<ArchiveItemBean>();
		// The inner join with bookUser limits results to books linked to this user, and DISTINCT
		// collapses duplicate links into one item. The column indexes below follow this select
		// list.
		Cursor c = db().rawQuery("SELECT DISTINCT books.book_id, book_title, book_image_url, book_pub_date, bookUser.user FROM books"
				+ " JOIN bookUser ON bookUser.book_id = books.book_id WHERE bookUser.user = ? AND books.book_is_downloaded = ?",
				new String[] { user, BOOK_IS_DOWNLOADED });
		while (c.moveToNext()) {
			ArchiveItemBean item = new ArchiveItemBean(Integer.parseInt(c.getString(0)));
			item.setBookTitle(c.getString(1));
			item.setBookImageUrl(c.getString(2));
			item.setBookPubDate(c.getString(3));
			item.setBookUser(c.getString(4));
			item.setBookIsDownloaded(true);
			items.add(item);
		}
		c.close();
		return items;
	}

	// FEEDS

	public boolean isFeedYetInDb(String feedId) {
		return exists(CatalogueDB.TABLE_FEED, new String[] { "id" }, feedId);
	}

	/**
	 * The feeds (all of them, or only feedId if it is set)
	 */
	public ArrayList<NewsSectionBean> getFeedList(String feedId) {
		ArrayList<NewsSectionBean> feeds = new ArrayList<NewsSectionBean>();
		Cursor c;
		// Null and empty feedId both mean all feeds; rows come in insertion order, and no match
		// gives an empty list.
		if (feedId == null || feedId.length() == 0)
			c = db().rawQuery("SELECT title, url FROM feed ORDER BY rowid", null);
		else
			c = db().rawQuery("SELECT title, url FROM feed WHERE id = ? ORDER BY rowid", new String[] { feedId });
		while (c.moveToNext())
			feeds.add(new NewsSectionBean(c.getString(0), c.getString(1)));
		c.close();
		return feeds;
	}

	/**
	 * Title and url of the first feed, as two tokens
	 */
	public StringTokenizer getFirstFeedUrl(String feedId) {
		ArrayList<NewsSectionBean> feeds = getFeedList(feedId);
		if (feeds.isEmpty())
			return null;
		// Returns null when no feed matches. Otherwise title and url are joined on '|' and split
		// again, so two nextToken() calls give "Sport" and then its url.
		return new StringTokenizer(feeds.get(0).getTitle() + "|" + feeds.get(0).getUrl(), "|");
	}

	/**
	 * These four lookups find a feed by its url and return null when no feed has it; if several
	 * rows share the url, the first row SQLite returns wins.
	 */
	public String getCustomDateTag(String url) {
		return getString("SELECT date_tag FROM feed WHERE url = ?", url);
	}

	public String getCustomImageTag(String url) {
		return getString("SELECT image_url_location FROM feed WHERE url = ?", url);
	}

	public String getCustomContentTag(String url) {
		return getString("SELECT content_tag FROM feed WHERE url = ?", url);
	}

	public String getNewsXmlFeedString(String url) {
		return getString("SELECT feed_xml_string FROM feed WHERE url = ?", url);
	}

	// SECTIONS AND PAGE LINKS

	public boolean isSectionYetInDb(int bookReference, String sectionId) {
		return exists(CatalogueDB.TABLE_SECTION, new String[] { "book_reference", "id" }, bookReference + "", sectionId);
	}

	public boolean isMovieYetInDb(String bookReference, String pageId, String title) {
		// Page id and title go through quote() before matching, while the book reference is bound
		// as given.
		return exists(CatalogueDB.TABLE_MOVIE, new String[] { "book_reference", "page_id", "title" }, bookReference, quote(pageId), quote(title));
	}

	public boolean isWebpageYetInDb(String bookReference, String pageId, String title) {
		return exists(CatalogueDB.TABLE_WEBPAGE, new String[] { "book_reference", "page_id", "title" }, bookReference, quote(pageId), title);
	}

	public boolean isAudioYetInDb(String bookReference, String pageId, String title) {
		return exists(CatalogueDB.TABLE_AUDIO, new String[] { "book_reference", "page_id", "title" }, bookReference, quote(pageId), quote(title));
	}

	public boolean isPhotogalleryYetInDb(String bookReference, String pageId, String title) {
		return exists(CatalogueDB.TABLE_PHOTOGALLERY, new String[] { "book_reference", "page_id", "title" }, bookReference, quote(pageId), quote(title));
	}

	public boolean isPhotoYetInDb(String url, String pageId) {
		return exists(CatalogueDB.TABLE_PHOTOGALLERY_PHOTO, new String[] { "url", "page_id" }, url, quote(pageId));
	}

	public boolean isProductLinkYetInDb(String bookReference, String pageId, String productId) {
		return exists(CatalogueDB.TABLE_PRODUCT_LINK, new String[] { "book_reference", "page_id", "product_id" }, bookReference, quote(pageId), productId);
	}

	public boolean isProductListLinkYetInDb(String bookReference, String pageId, String title) {
		return exists(CatalogueDB.TABLE_PRODUCT_LIST_LINK, new String[] { "book_reference", "page_id", "title" }, bookReference, quote(pageId), title);
	}

	public boolean isProductListLinkProductYetInDb(String caption, String pageId) {
		return exists(CatalogueDB.TABLE_PRODUCT_LIST_LINK_PRODUCT, new String[] { "caption", "page_id" }, quote(caption), quote(pageId));
	}

	public String getPhotogalleryTitle(String bookReference, String pageId, String left, String top) {
		// left and top are double-quoted as column names because LEFT is an SQL keyword, and the
		// position values are bound as text.
		return getString("SELECT title FROM photogallery WHERE book_reference = ? AND page_id = ? AND \"left\" = ? AND \"top\" = ?",
				bookReference, quote(pageId), left, top);
	}

	public ArrayList<Photo> getPhotogalleryPhotos(String pageId) {
		ArrayList<Photo> photos = new ArrayList<Photo>();
		Cursor c = db().rawQuery("SELECT url, caption FROM photogalleryPhoto WHERE page_id = ? ORDER BY rowid", new String[] { quote(pageId) });
		while (c.moveToNext())
			photos.add(new Photo(c.getString(0), c.getString(1)));
		c.close();
		return photos;
	}
}
