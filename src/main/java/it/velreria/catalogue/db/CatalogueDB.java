/*
 * Defines the SQLite helper that builds and manages the app's local catalogue database of 17
 * tables: books, showcase and folder listings, per-user book ownership, a general links table,
 * typed page-link tables, gallery photos, list products, sections and feeds. The caller picks the
 * file location, since the constructor prepends a path to the fixed file name. SQLiteOpenHelper
 * calls onCreate to create every table on a fresh file, and calls onUpgrade when
 * REPOSITORY_VERSION changes, which drops every table and rebuilds it. The constructor stores
 * itself in a static field that getInstance returns, so a helper must be constructed before that
 * accessor is used. The clear methods empty rows but keep the schema.
 */
package it.velreria.catalogue.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Only one instance is remembered at a time: each construction replaces the static INSTANCE, so
 * getInstance returns whichever helper was built last.
 */
public class CatalogueDB extends SQLiteOpenHelper {
	/**
	 * 
	 * database interface for getting, creating and updating db info about catalogue
	 * or going hypertext stuff or product link :-)
	 *
	 */
	
	//Static stuff
	private static CatalogueDB INSTANCE;
	//Generic
	public static final String DEFAULT_STRING = "_DEFAULT_";
	//End generic
	//Database version
	private static final int REPOSITORY_VERSION = 2;
	//End database version
	//Repository name
	private static final String REPOSITORY_NAME = "catalogue.sqlite";
	//End repository name
	//Tables
	public static final String TABLE_BOOKS = "books";
	public static final String TABLE_SHOWCASE_BOOKITEMS = "showcase";
	public static final String TABLE_FOLDERS = "folders";
	public static final String TABLE_BOOKITEMS = "bookitems";
	public static final String TABLE_BOOK_FOR_USER = "bookUser";
	public static final String TABLE_GENERAL_LINKS = "links";
	public static final String TABLE_MOVIE = "movie";
	public static final String TABLE_WEBPAGE = "webpage";
	public static final String TABLE_AUDIO = "audio";
	public static final String TABLE_PHOTOGALLERY = "photogallery";
	public static final String TABLE_PHOTOGALLERY_PHOTO = "photogalleryPhoto";
	public static final String TABLE_ARTICLE = "article";
	public static final String TABLE_PRODUCT_LINK = "productLink";
	public static final String TABLE_PRODUCT_LIST_LINK = "productlistLink";
	public static final String TABLE_PRODUCT_LIST_LINK_PRODUCT = "productlistLinkProduct";
	public static final String TABLE_SECTION = "section";
	public static final String TABLE_FEED = "feed";
	//End tables

	//ORIENTATION CODES
	public static final int ORIENTATION_CODE_NULL = 0;
	public static final int ORIENTATION_CODE_PORTRAIT = 1;
	public static final int ORIENTATION_CODE_LANDSCAPE = 2;

	//TABLE-CREATION
	private static final String CREATE_TABLE_BOOKS = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOKS +
			" (book_id TEXT PRIMARY KEY, book_id_parent TEXT, book_style TEXT, book_title TEXT, " +
			"book_image_url TEXT, book_pub_date TEXT, book_mod_date TEXT," +
			" book_is_downloaded TEXT, book_sections_url TEXT, book_links_url TEXT, book_last_page TEXT, book_last_orientation TEXT, bookpages_xml TEXT, last_section_xml TEXT);";

	private static final String CREATE_TABLE_SHOWCASE_BOOKITEMS = "CREATE TABLE IF NOT EXISTS " + TABLE_SHOWCASE_BOOKITEMS +
			" (showcase_bookitem_id TEXT PRIMARY KEY);";

	private static final String CREATE_TABLE_FOLDERS = "CREATE TABLE IF NOT EXISTS " + TABLE_FOLDERS +
			" (folder_caption TEXT PRIMARY KEY, image_url TEXT);";

	/**
	 * folder_caption has the same name as the key of the folders table, but no foreign key is
	 * declared, so nothing stops a row from naming a folder that does not exist.
	 */
	private static final String CREATE_TABLE_BOOKITEMS = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOKITEMS +
			" (id TEXT PRIMARY KEY, folder_caption TEXT);";

	/**
	 * Only the generated id is unique, so the same user and book_id pair can be inserted more than
	 * once unless callers check first.
	 */
	private static final String CREATE_TABLE_BOOK_FOR_USER = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOK_FOR_USER +
			" (id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, book_id TEXT);";
	
	/**
	 * The positions left and top are stored as TEXT in this and the typed link tables, so numeric
	 * comparisons or ordering in SQL need a CAST.
	 */
	private static final String CREATE_TABLE_GENERAL_LINKS = "CREATE TABLE IF NOT EXISTS " + TABLE_GENERAL_LINKS +
			" (id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_links_table INTEGER, book_reference TEXT, type INTEGER, page_id TEXT, page_number TEXT, left TEXT, top TEXT);";
	
	private static final String CREATE_TABLE_MOVIE = "CREATE TABLE IF NOT EXISTS " + TABLE_MOVIE +
			" (id INTEGER PRIMARY KEY AUTOINCREMENT, book_reference TEXT, page_id TEXT, page_number TEXT, left TEXT, top TEXT, source_type TEXT, title TEXT, url TEXT);";
	
	private static final String CREATE_TABLE_WEBPAGE = "CREATE TABLE IF NOT EXISTS " + TABLE_WEBPAGE +
			" (id INTEGER PRIMARY KEY AUTOINCREMENT, book_reference TEXT, page_id TEXT, page_number TEXT, left TEXT, top TEXT, title TEXT, url TEXT);";
	
	private static final String CREATE_TABLE_AUDIO = "CREATE TABLE IF NOT EXISTS " + TABLE_AUDIO +
			" (id INTEGER PRIMARY KEY AUTOINCREMENT, book_reference TEXT, page_id TEXT, page_number TEXT, left TEXT, top TEXT, source_type TEXT, title TEXT, url TEXT);";
	
	private static final String CREATE_TABLE_PHOTOGALLERY = "CREATE TABLE IF NOT EXISTS " + TABLE_PHOTOGALLERY +
			" (id INTEGER PRIMARY KEY AUTOINCREMENT, book_reference TEXT, page_id TEXT, page_number TEXT, left TEXT, top TEXT, title TEXT);";
	
	/**
	 * Has no primary key, so duplicate rows are accepted; photos are tied to a gallery only
	 * through the page_id value.
	 */
	private static final String CREATE_TABLE_PHOTOGALLERY_PHOTO = "CREATE TABLE IF NOT EXISTS " + TABLE_PHOTOGALLERY_PHOTO +
			" (caption TEXT, url TEXT, page_id TEXT);";
	
	private static final String CREATE_TABLE_ARTICLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ARTICLE +
			" (id INTEGER PRIMARY KEY AUTOINCREMENT, book_reference TEXT, page_id TEXT, page_number TEXT, left TEXT, top TEXT, title TEXT, booksection_id TEXT, booksection_article_number TEXT, poly_coords TEXT);";

	private static final String CREATE_TABLE_PRODUCT_LINK = "CREATE TABLE IF NOT EXISTS " + TABLE_PRODUCT_LINK +
			" (id INTEGER PRIMARY KEY AUTOINCREMENT, book_reference TEXT, page_id TEXT, page_number TEXT, left TEXT, top TEXT, poly_coords TEXT, product_id TEXT, product_caption TEXT, product_qrcode TEXT);";
	
	private static final String CREATE_TABLE_PRODUCT_LIST_LINK = "CREATE TABLE IF NOT EXISTS " + TABLE_PRODUCT_LIST_LINK +
			" (id INTEGER PRIMARY KEY AUTOINCREMENT, book_reference TEXT, page_id TEXT, page_number TEXT, left TEXT, top TEXT, poly_coords TEXT, title TEXT);";
	
	/**
	 * Like the photo table, it has no key, so the id column may repeat and rows are grouped only
	 * by page_id.
	 */
	private static final String CREATE_TABLE_PRODUCT_LIST_LINK_PRODUCT = "CREATE TABLE IF NOT EXISTS " + TABLE_PRODUCT_LIST_LINK_PRODUCT +
			" (id TEXT, caption TEXT, qrcode TEXT, page_id TEXT);";
	
	/**
	 * id is unique across the whole table, not per book_reference, so a plain insert of an
	 * existing section id fails even when it belongs to another book.
	 */
	private static final String CREATE_TABLE_SECTION = "CREATE TABLE IF NOT EXISTS " + TABLE_SECTION +
			" (book_reference TEXT, id TEXT PRIMARY KEY, caption TEXT, page_numbers TEXT, page_ids TEXT, feed_url TEXT, feed_xml_string TEXT);";
	
	private static final String CREATE_TABLE_FEED = "CREATE TABLE IF NOT EXISTS " + TABLE_FEED +
			" (id TEXT PRIMARY KEY, section TEXT, title TEXT, url TEXT, date_tag TEXT, content_tag TEXT, image_url_location TEXT, author_tag TEXT, feed_xml_string TEXT);";
	//END TABLE CREATION

	//EMBEDDED DB FOR LINKS TABLE
	public static final int PAGELINK_MOVIE_TYPE = 0;
	/**
	 * The codes run from 0 to 6 in the same order as the typed link table constants above, from
	 * movie to productlistLink; a new link type would take the next free value.
	 */
	public static final int PAGELINK_WEBPAGE_TYPE = 1;
	public static final int PAGELINK_AUDIO_TYPE = 2;
	public static final int PAGELINK_PHOTOGALLERY_TYPE = 3;
	public static final int PAGELINK_ARTICLE_TYPE = 4;
	public static final int PAGELINK_PRODUCTLINK_TYPE = 5;
	public static final int PAGELINK_PRODUCTLISTLINK_TYPE = 6;



	/**
	 * dbPath is joined to the file name as is, so it must end with a separator: "/data/x/" gives
	 * "/data/x/catalogue.sqlite", while "/data/x" gives "/data/xcatalogue.sqlite". The file is
	 * opened only on the first getWritableDatabase or getReadableDatabase call, not here.
	 */
	public CatalogueDB(Context context, String dbPath) {
		super(context, dbPath + REPOSITORY_NAME , null, REPOSITORY_VERSION);
		INSTANCE = this;
	}

	/**
	 * IF NOT EXISTS in every statement lets onUpgrade call this again after its drops, and lets a
	 * partly built schema be completed without an error.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(CREATE_TABLE_BOOKS);
		db.execSQL(CREATE_TABLE_SHOWCASE_BOOKITEMS);
		db.execSQL(CREATE_TABLE_FOLDERS);
		db.execSQL(CREATE_TABLE_BOOKITEMS);
		db.execSQL(CREATE_TABLE_BOOK_FOR_USER);
		db.execSQL(CREATE_TABLE_GENERAL_LINKS);
		db.execSQL(CREATE_TABLE_MOVIE);
		db.execSQL(CREATE_TABLE_WEBPAGE);
		db.execSQL(CREATE_TABLE_AUDIO);
		db.execSQL(CREATE_TABLE_PHOTOGALLERY);
		db.execSQL(CREATE_TABLE_PHOTOGALLERY_PHOTO);
		db.execSQL(CREATE_TABLE_ARTICLE);
		db.execSQL(CREATE_TABLE_PRODUCT_LINK);
		db.execSQL(CREATE_TABLE_PRODUCT_LIST_LINK);
		db.execSQL(CREATE_TABLE_PRODUCT_LIST_LINK_PRODUCT);
		db.execSQL(CREATE_TABLE_SECTION);
		db.execSQL(CREATE_TABLE_FEED);
	}

	/**
	 * Any version change, for example from 1 to REPOSITORY_VERSION 2, discards all stored
	 * catalogue data, because nothing is migrated. A table added later must be listed here, in
	 * onCreate and in clearAllTables, and REPOSITORY_VERSION must be raised so that existing
	 * installs rebuild their schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Drop tables
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKS );
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOWCASE_BOOKITEMS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOLDERS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKITEMS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_FOR_USER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GENERAL_LINKS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOVIE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEBPAGE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUDIO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTOGALLERY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTOGALLERY_PHOTO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT_LINK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT_LIST_LINK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT_LIST_LINK_PRODUCT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SECTION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEED);

		//Create all
		onCreate(db);
	}
	
	/**
	 * Deletes every row of the named table. The name is not checked against the constants above,
	 * so an unknown name makes SQLite throw instead of doing nothing.
	 */
	public void clearOneTables(String tableName){
		
		getWritableDatabase().delete(tableName, null, null);
	}
	
	/**
	 * getWritableDatabase opens the file on its first call and then returns the same handle, so
	 * the repeated calls do not reopen it. The deletes run as separate statements with no
	 * transaction, so a failure partway through leaves the earlier tables empty and the later ones
	 * full. DELETE does not reset the AUTOINCREMENT counters, so new ids keep counting from their
	 * old maximum.
	 */
	public void clearAllTables(){
		getWritableDatabase().delete(TABLE_BOOKS, null, null);
		getWritableDatabase().delete(TABLE_SHOWCASE_BOOKITEMS, null, null);
		getWritableDatabase().delete(TABLE_FOLDERS, null, null);
		getWritableDatabase().delete(TABLE_BOOKITEMS, null, null);
		getWritableDatabase().delete(TABLE_BOOK_FOR_USER, null, null);
		getWritableDatabase().delete(TABLE_GENERAL_LINKS, null, null);
		getWritableDatabase().delete(TABLE_MOVIE, null, null);
		getWritableDatabase().delete(TABLE_WEBPAGE, null, null);
		getWritableDatabase().delete(TABLE_AUDIO, null, null);
		getWritableDatabase().delete(TABLE_PHOTOGALLERY, null, null);
		getWritableDatabase().delete(TABLE_PHOTOGALLERY_PHOTO, null, null);
		getWritableDatabase().delete(TABLE_ARTICLE, null, null);
		getWritableDatabase().delete(TABLE_PRODUCT_LINK, null, null);
		getWritableDatabase().delete(TABLE_PRODUCT_LIST_LINK, null, null);
		getWritableDatabase().delete(TABLE_PRODUCT_LIST_LINK_PRODUCT, null, null);
		getWritableDatabase().delete(TABLE_SECTION, null, null);
		getWritableDatabase().delete(TABLE_FEED, null, null);
	}
	
	
	
	//Get instance
	public static CatalogueDB getInstance() {
		// Returns null if no CatalogueDB has been constructed yet in this process.
		return INSTANCE;
	}
	
}
