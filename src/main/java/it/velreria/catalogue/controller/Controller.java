/*
 * Coordinates the catalogue's data and downloads: it fetches the book list and feeds, parses them
 * into the database and folder tree, and downloads a book's PDF, links and thumbnails before
 * opening it in the PDF viewer. Network replies arrive through CallHelper callbacks. Results reach
 * the UI through statusHandler, or through a reply Handler that receives progress messages tagged
 * with a timestamp. Shared state lives in static fields (caller, currentDownload,
 * downloadFileAsync) and in CurrentState. A Controller must be constructed before any static path
 * helper is used, because the constructor sets MAIN_FOLDER.
 */
package it.velreria.catalogue.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFActivity;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.R;
import it.velreria.catalogue.asyncs.DownloadThumbAsync;
import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.connections.CallHelper;
import it.velreria.catalogue.connections.Operation;
import it.velreria.catalogue.db.CatalogueDBHelper;
import it.velreria.catalogue.downloader.Downloader;
import it.velreria.catalogue.fragments.EditionsGridFragment;
import it.velreria.catalogue.fragments.HomeFragment;
import it.velreria.catalogue.fragments.SearchFragment;
import it.velreria.catalogue.model.ActivityMessageReceiverInterface;
import it.velreria.catalogue.model.Book;
import it.velreria.catalogue.model.BookPageModel;
import it.velreria.catalogue.parsers.BooklinksParser;
import it.velreria.catalogue.parsers.BooklistfoldersParser;
import it.velreria.catalogue.parsers.BookpagesParser;
import it.velreria.catalogue.parsers.FeedlistParser;
import it.velreria.catalogue.rssreader.RSSFeed;
import it.velreria.catalogue.rssreader.RSSReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@SuppressLint({"NewApi", "NewApi"})
public class Controller {
	public static final String TAG = Controller.class.getSimpleName();

	// Static but assigned by the constructor; every local path is built by plain string
	// concatenation onto it, for example MAIN_FOLDER + 42 + "/" for book 42, with no separator
	// added in between.
	private static String MAIN_FOLDER;
	// Holds the raw book-list XML from the most recent parseBookList call, with apostrophes
	// already removed.
	public static String booklistfolderxml = null;
	// Holds the running PDF task, so that the static cancelDownload can reach it.
	public static DownloadFileAsync downloadFileAsync;
	// Describes the download in progress; it is cleared on cancel, on success for the same book,
	// or when starting the task throws.
	public static DownloadBean currentDownload;
	public boolean isDownloaded = false;

	public static enum StatusMessages {
		UPDATE_APP, UPDATE_NEWS, UPDATE_SALES;
	};

	private boolean showProgressWheel = false;
	// Shared by every startBookPagesElaboration call, so each call cancels the pending pages
	// request and replaces the callback.
	public static CallHelper caller = new CallHelper();
	private boolean isActivityChanged = true;
	// Cached values() array, indexed by ordinal.
	public static StatusMessages[] sMgs = StatusMessages.values();
	private ProgressBar downloadsProgress;
	// Bound to the looper of the thread that loads the class. It forwards only msg.what and the
	// flag msg.arg1 == 1 to CurrentState.currentUpdate, and only when that object implements
	// ActivityMessageReceiverInterface; otherwise the message is dropped.
	static Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "XXX if (msg.what < sMgs.length) { XXX");
			if (CurrentState.currentUpdate != null
					&& CurrentState.currentUpdate instanceof ActivityMessageReceiverInterface) {
				((ActivityMessageReceiverInterface) CurrentState.currentUpdate)
						.onMessageReceiver(msg.what, msg.arg1 == 1);
			}
			Log.i(TAG, "XXX XXX");
		}
	};

	// Packs the values as what = messageType, arg1 = success, arg2 = intValue and obj =
	// stringValue. statusHandler reads only what and arg1, so a success of 1 arrives as true and
	// any other value as false.
	public void notifyUpdate(int messageType, int success, String stringValue,
			int intValue) {
		statusHandler.sendMessage(statusHandler.obtainMessage(messageType,
				success, intValue, stringValue));
	}

	public Controller() {
		MAIN_FOLDER = MainApplication.getInstance().getCacheFolder();
	}

	public String getMAIN_FOLDER() {
		return MAIN_FOLDER;
	}

	// The return value reflects only the main folder: true if it already existed or mkdir
	// succeeded. The results of the three cache subfolders' mkdir calls are ignored.
	public boolean createMainDirectory() {
		Log.w(TAG, "FOLDER = " + MAIN_FOLDER);
		boolean res = true;
		File folder = new File(MAIN_FOLDER);
		if (!folder.exists())
			res = folder.mkdir();
		File image = new File(MainApplication.getAppContext().getCacheDir(), "news");
		image.mkdir();
		File articlesimage = new File(MainApplication.getAppContext().getCacheDir(), "ArticlesImages");
		articlesimage.mkdir();
		File imagefolder = new File(MainApplication.getAppContext().getCacheDir(), "folders");
		imagefolder.mkdir();
		return res;
	}

	// Deletes depth first, because a directory can only be removed once it is empty. The result is
	// that of the final dir.delete(), so a directory that does not exist yields false.
	public boolean deleteDirectory(File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory())
					deleteDirectory(files[i]);
				else
					files[i].delete();
			}
		}
		return (dir.delete());
	}

	public void updateAppData(final Context context) {

		// A local helper that shadows the static caller, so setting this callback does not replace
		// the one used by startBookPagesElaboration.
		CallHelper caller = new CallHelper();
		caller.setCallBack(new CallHelper.NotifyCompletionCallback() {

			@Override
			public void operationCompleted(Operation operation) {

				// A null operation or a recorded exception means the call failed: the wheel is
				// hidden and a toast is shown, and no status message is sent.
				if (operation == null || operation.getE() != null) {
					MainApplication.getController().setShowProgressWheel(false);
					Toast.makeText(context, R.string.connection_error, 0)
							.show();
					return;
				}

				String returnCode = operation.getResults().get("penem-returncode");
				String resultValue = operation.getResults().get("penem-result");
				String returnMessage = operation.getResults().get(
						"penem-returnmessage");

				if (resultValue != null && resultValue.equals("ok")) {

					int ret = parseBookList(context, operation.getResults());

					Log.w(TAG, "GET BOOK LIST CALLBACK END");

					// The parse result becomes the success flag, so listeners get true only when
					// parseBookList returned 1.
					notifyUpdate(StatusMessages.UPDATE_APP.ordinal(), ret, "",
							0);

				} else {
					// A reply that is not "ok" is only logged; no UPDATE_APP message is sent, so
					// listeners get no notification in this case.
					Log.e("GET BOOK LIST ERROR", returnCode + " - "
							+ resultValue + ": " + returnMessage);

				}
			}
		});
		caller.getBookList();

	}

	// Returns 1 only when the whole sequence finishes without an exception, and 0 otherwise.
	public int parseBookList(Context context, HashMap<String, String> xml) {
		int ret = 0;
		booklistfolderxml = xml.get("entity-data");

		if (booklistfolderxml != null)
			booklistfolderxml = booklistfolderxml.replaceAll("'", "");

		try {

			// The existing books are snapshotted before clean() empties the tables, so that
			// updateDb_test can receive the pre-refresh list after the parser has refilled them.
			ArrayList<Book> old_bookArrayList = CatalogueDBHelper.getInstance()
					.getBooks();

			CatalogueDBHelper.getInstance().clean();
			BooklistfoldersParser bparser = new BooklistfoldersParser();
			bparser.doParser(booklistfolderxml, context);

			CatalogueDBHelper.getInstance().updateDb_test(old_bookArrayList);

			// Runs after the parse so that it sees the freshly stored folders.
			createFoldersStructure();
			ret = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// The feed table is cleared before parsing, so on a parse failure (return 0) the table may be
	// left empty or partly filled.
	public int parseFeeds(HashMap<String, String> xml) {
		int ret = 0;
		MainApplication.getRepository().clearOneTables("feed");
		String feedlistxmlstring = xml.get("entity-data");
		FeedlistParser feedparser = new FeedlistParser();
		try {
			feedparser.doParser(feedlistxmlstring);
			ret = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// Creates one single-level directory per folder_caption directly under MAIN_FOLDER;
	// directories that already exist are left alone.
	public void createFoldersStructure() {
		Cursor c = CatalogueDBHelper.getInstance().getAllFolders();
		if (c != null && c.moveToFirst()) {

			do {

				String nomecartellalivello1 = c.getString((c
						.getColumnIndex("folder_caption")));
				File folder1 = new File(MAIN_FOLDER + nomecartellalivello1);
				if (!folder1.exists()) {
					folder1.mkdir();
				}

			} while (c.moveToNext());
		}
		c.close();
	}

	public void startBookPagesElaboration(final Activity activity,
			final Handler handler, final int bookId, final int timestamp) {

		// A download of a different book is cancelled. A download of the same book keeps running
		// and is not restarted.
		if (currentDownload != null) {
			if (currentDownload.bookId != bookId) {
				cancelDownload();
			}
		}
		if (caller != null)
			caller.cancelBookPagesCurrentTask();
		String[] params = { bookId + "" };
		caller.setCallBack(new CallHelper.NotifyCompletionCallback() {

			@Override
			public void operationCompleted(Operation operation) {

				if (operation == null || operation.getE() != null) {
					MainApplication.getController().setShowProgressWheel(false);
					Toast.makeText(activity, R.string.connection_error, 0)
							.show();
					setShowProgressWheel(false);
					return;
				}

				String returnCode = operation.getResults().get("penem-returncode");
				String resultValue = operation.getResults().get("penem-result");
				String returnMessage = operation.getResults().get(
						"penem-returnmessage");

				if (resultValue != null && resultValue.equals("ok")) {

					// Apostrophes are stripped here as in the other XML paths before the parser
					// sees the string.
					String bookPagesXml = operation.getResults().get("entity-data");
					bookPagesXml = bookPagesXml.replaceAll("'", "");
					// The Downloader service's queue is cleared for this timestamp before the new
					// book's folders and download are set up.
					eraseQueue(activity, handler, timestamp);
					createBookFolderStructure(bookId);
					ArrayList<BookPageModel> bookPagesArray = new ArrayList<BookPageModel>();

					BookpagesParser bparser = new BookpagesParser();
					try {
						// On a parse exception the list stays empty, so no thumbnails are queued
						// and CurrentState gets an empty page list.
						bookPagesArray = bparser.doParser(bookId, bookPagesXml);
					} catch (Exception e) {
						e.printStackTrace();
					}

					ArrayList<String> miniaturesArray = new ArrayList<String>();

					for (int i = 0; i < bookPagesArray.size(); i++)
						miniaturesArray.add(bookPagesArray.get(i).getThumbUrl());

					CurrentState.currentBookPagesList = bookPagesArray;
					// Resets the shared progress bar to 0 for the new book; this requires
					// setDownloadsProgress to have been called first.
					initCounters();

					Book bookitem = CatalogueDBHelper.getInstance().getBook(
							bookId + "");
					String pubDate = bookitem.getPubDate();
					String bookman = bookitem.getImageUrlRemote();

					String postfix = null;
					Date date;
					// The publish date is reformatted as a compact yyyyMMdd postfix for the
					// fallback PDF name. If parsing fails, postfix stays null and the fallback
					// name contains "null".
					try {
						date = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ssZZZZ").parse(pubDate);
						postfix = new SimpleDateFormat("yyyyMMdd").format(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					String booklinkUrl = CatalogueDBHelper.getInstance()
							.getBookLinksUrl(bookId + "");

					// The links URL is only logged here; DownloadFileAsync looks it up again and
					// downloads the links in the background.
					Log.e(TAG, "BOOK LINKS XML URL = " + booklinkUrl);

					String localBookPagesUrl = MAIN_FOLDER + bookId + "/";
					String localBookFile = bookId + ".pdf";
					File pdfLocal = new File(localBookPagesUrl + localBookFile);

					boolean fileExist = pdfLocal.exists();

					// A missing PDF triggers a full download; an existing one is opened straight
					// away.
					if (!fileExist) {

						// Must be set before DownloadFileAsync is constructed, because its
						// download_timestamp field copies timestamp at construction, and
						// downloadsHandler compares incoming arg2 against this value.
						Controller.this.timestamp = timestamp;

						try {

							String bookfullurl = bparser.fullDocumentUrl;

							Log.e(TAG, "BOOK PDF URL =" + bookfullurl);
							// When the pages XML gave no full document URL, the name is derived
							// from the cover URL: "a/b/cover.jpg" becomes "a/b/gazette-" + postfix
							// + ".pdf".
							if (bookfullurl == null) {
								final int indiceultimoslash = bookman
										.lastIndexOf("/");
								bookfullurl = bookman.substring(0,
										indiceultimoslash)
										+ "/gazette-"
										+ postfix
										+ ".pdf";
							}
							currentDownload = new DownloadBean(bookId, handler,
									timestamp, pdfLocal);

							downloadFileAsync = new DownloadFileAsync(
									miniaturesArray);
							// The three parameters are read by index in doInBackground: 0 is the
							// remote PDF URL, 1 is the local PDF path, and 2 is the book id as a
							// string.
							downloadFileAsync
									.execute(new String[] {
											bookfullurl,
											localBookPagesUrl + localBookFile,
											bookId + "" });
						} catch (Exception e) {
							currentDownload = null;
						}

					} else {
						// The book is marked as downloaded before it is opened, because the PDF is
						// already on disk.
						Utils.freeMemory();
						CatalogueDBHelper.getInstance().setBookDownloaded(
								bookId);
						openSelectedBook(bookId);
						return;
					}

				} else {
					Log.e("GET BOOK PAGES ERROR", returnCode + " - "
							+ resultValue + ": " + returnMessage);
				}
			}
		});
		caller.getBookPages(params);

	}

	@SuppressLint("NewApi")
	public static void cancelDownload() {
		try {
			if (downloadFileAsync != null) {
				// Sets the flag that doInBackground polls between reads, and also asks AsyncTask
				// to interrupt the worker.
				downloadFileAsync.cancel = true;
				downloadFileAsync.cancel(true);
			}
		} catch (Exception e) {

		}

		try {

			File downloadTargetFolder = new File(MainApplication.getInstance()
					.getCacheFolder() + currentDownload.bookId);
			Utils.deleteDirectory(downloadTargetFolder);

		} catch (Exception e) {

		}

		// Tells the waiting handler that progress is back to 0, tagged with the download's
		// timestamp so that the handler can match it to this download.
		try {
			Messenger serviceMessenger = new Messenger(currentDownload.handler);
			final Message msg = Message.obtain();
			msg.arg1 = 0;
			msg.arg2 = currentDownload.timestamp;
			serviceMessenger.send(msg);
		} catch (Exception e) {

		}

		currentDownload = null;

	}

	// Copies the URL body to localFile in 32 KB chunks. Returns true only if the whole copy
	// completed; an IOException is printed and yields false.
	boolean downloadFile(String remoteFile, String localFile) {
		boolean downloaded = false;

		URL url;
		try {
			// create the new connection
			url = new URL(remoteFile);
			URLConnection urlConnection = url.openConnection();

			// Open The InputStream From The URL Connection
			InputStream in = urlConnection.getInputStream();
			BufferedInputStream bufferinstream = new BufferedInputStream(in,
					32768);

			// Image File Name
			String imageName = localFile;

			// this will be useful to save the image
			FileOutputStream writer = new FileOutputStream(imageName);
			byte[] buffer = new byte[32768];
			int bytesRead = 0;

			while ((bytesRead = bufferinstream.read(buffer, 0, buffer.length)) != -1) {
				writer.write(buffer, 0, bytesRead);
			}
			writer.close();
			downloaded = true;

		} catch (IOException e) {
			e.printStackTrace();
		}

		return downloaded;
	}

	// open the book if it is already downloaded
	public void startBookPagesElaborationOffline(int book_id) {

		openSelectedBook(book_id);

	}

	// Starts the Downloader service with a single request. The handler is wrapped in a Messenger
	// so that the service can send replies back to it.
	public void sendDownloadMessage(Activity activity, Handler handler,

	String url, String localPath, int dimension_type, int requested_operation,
			int priority, int timestamp) {

		Intent i = new Intent(activity, Downloader.class);
		i.setData(Uri.parse(url));

		i.putExtra("it.velreria.catalogue.EXTRA_FOLDER", localPath);
		i.putExtra("it.velreria.catalogue.EXTRA_PAGE_INDEX", dimension_type);
		i.putExtra("it.velreria.catalogue.OPERATION", requested_operation);
		i.putExtra("it.velreria.catalogue.PRIORITY", priority);
		i.putExtra("it.velreria.catalogue.EXTRA_TIMESTAMP", timestamp);
		i.putExtra("it.velreria.catalogue.EXTRA_MESSENGER", new Messenger(handler));

		activity.startService(i);
	}

	// Operation code 100 with priority 1 and no data URI; startBookPagesElaboration sends it
	// before it queues a new book.
	public void eraseQueue(Activity activity, Handler handler, int timestamp) {
		Intent i = new Intent(activity, Downloader.class);
		i.putExtra("it.velreria.catalogue.OPERATION", 100);
		i.putExtra("it.velreria.catalogue.PRIORITY", 1);
		i.putExtra("it.velreria.catalogue.EXTRA_TIMESTAMP", timestamp);
		i.putExtra("it.velreria.catalogue.EXTRA_MESSENGER", new Messenger(handler));

		activity.startService(i);
	}

	private void startMiniaturesDownload(Activity activity,
			ArrayList<String> miniatureList, Handler handler, int bookId,
			int timestamp) {

		// Starts one DownloadThumbAsync per thumbnail URL, all writing into the book's miniatures
		// folder.
		for (String bookmin : miniatureList) {

			DownloadThumbAsync downloathumb = new DownloadThumbAsync(
					MAIN_FOLDER + bookId + "/miniatures/");

			downloathumb.execute(new String[] { bookmin });

		}
	}

	// download and parse the book links
	public void startBookLinksDownload(String booklinkUrl, String bookId) {
		// Runs the network fetch synchronously on the calling thread; DownloadFileAsync calls it
		// from its background thread. If the fetch fails, the parser receives an empty string.
		String booklinksXmlstring = "";
		try {

			booklinksXmlstring = Utils.getXmlStringFromXmlUrl(booklinkUrl);
			booklinksXmlstring = booklinksXmlstring.replaceAll("'", "");

		} catch (IOException e1) {
			e1.printStackTrace();

		}

		BooklinksParser bparser = new BooklinksParser();
		try {
			bparser.doParser(booklinksXmlstring, bookId);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// load the articles of a feed section
	public void loadArticlesSection(Context context,
			final String singleFeedURL, final String bookId) {

		// A worker thread keeps the RSS read off the caller's thread. The result is reported
		// through notifyUpdate, so receivers run on statusHandler's thread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				RSSFeed sectionsArticles = RSSReader.readSection(singleFeedURL,
						false, bookId);

				if (sectionsArticles == null)
					notifyUpdate(StatusMessages.UPDATE_NEWS.ordinal(), 0, "", 0);
				else {
					// The articles are stored in CurrentState before the success message is
					// posted, so a receiver reading them on notification finds them already set.
					CurrentState.sectionArticlesRssItems = sectionsArticles
							.getRssItems();
					notifyUpdate(StatusMessages.UPDATE_NEWS.ordinal(), 1, "", 0);
				}
			}

		}).start();

	}

	// get local book url path from bookman url
	public static String getLocalUrl(String bookmanUrl, int bookId) {

		// Keeps only the last path segment: "x/y/p1.jpg" with book 7 becomes MAIN_FOLDER +
		// "7/p1.jpg".
		String[] splits = bookmanUrl.split("/");
		return MAIN_FOLDER + bookId + "/"
				+ splits[(splits.length - 1)].toString();

	}

	// get local miniature url path from remote miniature url

	public static String getMiniatureLocalUrl(String remoteBookThumb, int bookId) {

		// Yields the same path that DownloadFileAsync writes thumbnails to: "x/y/p1.jpg" with book
		// 7 becomes MAIN_FOLDER + "7/miniatures/p1.jpg".
		String[] splits = remoteBookThumb.split("/");
		return MAIN_FOLDER + bookId + "/miniatures/"
				+ splits[(splits.length - 1)].toString();

	}

	// create the book folder and its miniatures folder
	public static void createBookFolderStructure(int bookId) {

		// mkdirs also creates missing parent directories; calling it for the miniatures folder
		// alone would create the book folder too.
		File folderIssue = new File(MAIN_FOLDER + bookId + "/");
		if (!folderIssue.exists()) {
			folderIssue.mkdirs();
		}

		File folderIssueThumbnail = new File(MAIN_FOLDER + bookId
				+ "/miniatures/");
		if (!folderIssueThumbnail.exists()) {
			folderIssueThumbnail.mkdirs();
		}
	}

	public ProgressBar getDownloadsProgress() {

		return downloadsProgress;
	}

	public void setDownloadsProgress(ProgressBar downloadsProgress) {
		this.downloadsProgress = downloadsProgress;
	}

	// Requires setDownloadsProgress to have been called first, since downloadsProgress starts as
	// null.
	public void updateProgress(int val) {
		downloadsProgress.setProgress(val);
	}

	public void openSelectedBook(int bookId) {

		String file = MAIN_FOLDER + bookId + "/"
				+ bookId + ".pdf";
		Uri uri = Uri.parse(file);
		Log.w("", "OPEN BOOK : " + file);

		File pdf = new File(file);
		// The book opens only when the PDF exists and is not empty; otherwise its record and
		// folder are removed.
		if (pdf != null && pdf.exists() && pdf.length() != 0) {
			ArrayList<BookPageModel> bookPagesList = new ArrayList<BookPageModel>();

			BookpagesParser bparser = new BookpagesParser();

			try {
				// The page list is rebuilt from the pages XML stored in the database, so opening
				// works offline.
				String bookPagesXmlstring = CatalogueDBHelper.getInstance()
						.getBookpagesXml(bookId + "");

				bookPagesList = bparser.doParser(bookId, bookPagesXmlstring);
			} catch (Exception e) {
				e.printStackTrace();
			}

			CurrentState.currentBookPagesList = bookPagesList;
			Intent intent = new Intent(MainApplication.getAppContext(),
					MuPDFActivity.class);

			intent.setAction(Intent.ACTION_VIEW);
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(uri);
			// The WITH_PAGE extra is added only while a SearchFragment instance exists.
			if (SearchFragment.getInstance() != null) {
				intent.putExtra("WITH_PAGE", true);
				SearchFragment.getInstance().findAdapter.notifyDataSetChanged();
			}
			MainApplication.getAppContext().startActivity(intent);

		} else {
			// The error is reported on the UI thread because it shows a message. The catch block
			// repeats the cleanup so that the database record, the folder and the wheel are still
			// handled if showing the message throws.
			CurrentState.currentActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						Utils.showMessage(
								getCurrentActivity(),
								getCurrentActivity().getResources().getString(
										R.string.file_error), false);
						CatalogueDBHelper.getInstance().deleteUpdateDB(
								bookId);
						Utils.deleteDirectory(new File(MAIN_FOLDER
								+ bookId));
						MainApplication.getController().setShowProgressWheel(
								false);
					} catch (Exception e) {
						Log.e(TAG, "" + e.getMessage());
						CatalogueDBHelper.getInstance().deleteUpdateDB(
								bookId);
						Utils.deleteDirectory(new File(MAIN_FOLDER
								+ bookId));
						MainApplication.getController().setShowProgressWheel(
								false);
					}

				}
			});

		}

	}

	public void initCounters() {
		updateProgress(0);
	}

	// The timestamp of the download started most recently; it filters stale progress messages in
	// downloadsHandler.
	private int timestamp;

	private Handler downloadsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages from an older download carry a different arg2 and are ignored. Codes 100 to
			// 102 are skipped; every other what, including 0 from onProgressUpdate and
			// cancelDownload, sets the bar to arg1.
			if (msg.arg2 == timestamp)
				switch (msg.what) {
				case 100:
				case 101:
				case 102:
					break;

				default:
					updateProgress(msg.arg1);
					break;
				}

		}

	};

	public Handler getHandler() {
		return downloadsHandler;
	}

	public Activity getCurrentActivity() {
		return CurrentState.currentActivity;
	}

	// A new activity marks the state as changed; setSelectedBook clears the flag again.
	public void setCurrentActivity(Activity currentActivity) {
		CurrentState.currentActivity = currentActivity;

		isActivityChanged = true;
	}

	public void setSelectedBook(int selectedBookId, String title) {
		isActivityChanged = false;
		CurrentState.currentBookId = selectedBookId;
		CurrentState.currentBookTitle = title;
		// Newspaper mode is looked up from the database on each selection.
		CurrentState.isNewsPaperMode = CatalogueDBHelper.getInstance()
				.isBookStyleNewspaper(selectedBookId);
	}

	public boolean getShowProgressWheel() {
		return showProgressWheel;
	}

	public boolean isActivityChanged() {
		return isActivityChanged;
	}

	// The two adapters are refreshed so that grid and search items redraw with the new wheel
	// state.
	public void setShowProgressWheel(boolean showProgressWheel) {
		this.showProgressWheel = showProgressWheel;
		if (EditionsGridFragment.getInstance() != null)
			EditionsGridFragment.getInstance().gridAdapter
					.notifyDataSetChanged();

		if (SearchFragment.getInstance() != null) {
			SearchFragment.getInstance().findAdapter.notifyDataSetChanged();
		}

	}

	// Tracks whether one page and its thumbnail have been downloaded, identified by page index.
	public class Download {
		public boolean isMiniatureDownloaded;

		public boolean isPageDownloaded;
		public int pageIndex;

		public Download(int pageIndex) {
			super();
			this.pageIndex = pageIndex;
			this.isMiniatureDownloaded = false;
			this.isPageDownloaded = false;
		}

	}

	// Downloads the book links, then the PDF (0 to 70 percent of progress), then the thumbnails
	// (70 to 100 percent). Returns the book id on success and null on failure or cancellation.
	public class DownloadFileAsync extends
			AsyncTask<String, Integer, String> {

		/**
		 * Volatile because it is set on the UI thread (cancelDownload, onCancelled) and read by
		 * the worker loop.
		 */
		volatile boolean cancel = false;
		int progressValue = 0;
		/**
		 * Copies the controller's timestamp when the task is constructed, so its progress messages
		 * keep their own tag after a later download replaces timestamp.
		 */
		int download_timestamp = timestamp;
		ArrayList<String> miniatureList = new ArrayList<String>();
		String bookId;
		InputStream input;
		OutputStream output;

		public DownloadFileAsync(ArrayList<String> miniatureList) {
			this.miniatureList = miniatureList;
		}

		@Override
		protected String doInBackground(String... download_url) {

			// book links

			try {

				// A failure while loading links is only logged; the PDF download still goes ahead.
				bookId = download_url[2];

				Log.e(TAG, "book_id_inlinks " + download_url[2]);
				startBookLinksDownload(
						CatalogueDBHelper.getInstance().getBookLinksUrl(
								bookId), bookId);
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
			}
			publishProgress(0);
			int miniature_max_progress = 0;
			Log.e(TAG, "book_id_inlinks " + download_url[2] + " OK");
			try {
				URL url = new URL(download_url[0]);

				URLConnection conexion = url.openConnection();
				conexion.connect();

				int lenghtOfFile = conexion.getContentLength();
				Log.i("ANDRO_ASYNC",
						"Length of file: " + lenghtOfFile);

				// input stream to read file
				int count;
				byte data[] = new byte[1024 * 5];
				long total = 0;
				if (cancel)
					return null;
				try {
					input = new BufferedInputStream(url.openStream());
					// Output stream to write file
					 output = new FileOutputStream(download_url[1]);
				} catch (IOException e) {
					return null;
				}

				// the pdf covers the first 70% of the progress
				while (!cancel && (count = input.read(data)) != -1) {
					total += count;

					// The long division runs first and is then scaled: with 500 of 1000 bytes
					// read, 500 * 100 / 1000 = 50, and 50 * 0.7 = 35. The complete file gives 70.
					miniature_max_progress = (int) ((total * 100 / lenghtOfFile) * 0.7);

					publishProgress(miniature_max_progress);

					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				
				// A cancellation during the copy leaves a partial file, so the whole book folder
				// is deleted and null is returned.
				if (cancel){
					deleteDirectory(new File(MAIN_FOLDER
							+ bookId));
					return null;
				}

			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
				return null;
			}

			//book thumbs

			int miniature_max_count = miniatureList.size();
			int miniature_count = 0;

			try{
			String folderurl = MAIN_FOLDER + bookId + "/miniatures/";
			File folder = new File(folderurl);
			if (!folder.exists())
				folder.mkdirs();

			// The cancel flag is checked before each thumbnail, and any failed thumbnail aborts
			// the task with null.
			while (miniature_count < miniature_max_count) {
				if(cancel)return null;
				String[] splits = miniatureList.get(miniature_count).split("/");
				String fileName = splits[splits.length - 1].toString();
				String localImageURL = folderurl + fileName;

				if(!downloadFile(miniatureList.get(miniature_count), localImageURL))return null;

				// Each thumbnail adds its share of the last 30 percent: with 3 thumbnails and PDF
				// progress of 70, the first gives 1 * 100 / 3 = 33, 33 * 0.3 = 9.9, truncated to
				// 9, for a total of 79.
				int percent = miniature_max_progress + ((int) (((miniature_count + 1) * 100 / miniature_max_count) * 0.3));
				publishProgress(percent);
				miniature_count++;
			}
			}catch(Exception e){
			e.printStackTrace();
			}

			return download_url[2];
		}

		@Override
		protected void onCancelled() {
			cancel = true;
			try {
				if(output!=null)output.close();
			} catch (IOException e) {
			}

			try {
				if(input!=null)input.close();
			} catch (IOException e) {
			}
			deleteDirectory(new File(MAIN_FOLDER
					+ bookId));
			super.onCancelled();
		}

		/**
		 * Forwards each value to the reply handler of currentDownload, tagged with this task's
		 * timestamp. If currentDownload is already null, the exception is swallowed and the update
		 * is lost.
		 */
		protected void onProgressUpdate(Integer... progress) {

			progressValue = progress[0];
			try {
				Messenger serviceMessenger = new Messenger(
						currentDownload.handler);
				final Message msg = Message.obtain();
				msg.arg1 = progressValue;
				msg.arg2 = download_timestamp;
				serviceMessenger.send(msg);
			} catch (Exception e) {

			}
		}

		@Override
		protected void onPostExecute(String fileloaded_bookid) {

			// A null result means failure or cancellation: the folder is removed and the wheel
			// hidden.
			if (fileloaded_bookid == null) {
				deleteDirectory(new File(MAIN_FOLDER
						+ bookId));
				setShowProgressWheel(false);
			} else {

				CatalogueDBHelper.getInstance().setBookDownloaded(
						Integer.parseInt(fileloaded_bookid));
				// currentDownload is cleared only if it still refers to this book, so a newer
				// download started meanwhile is left untouched.
				if (currentDownload != null
						&& currentDownload.bookId == Integer.parseInt(fileloaded_bookid))
					currentDownload = null;
				// The book is opened only if it still appears in the home showcases, the search
				// results or the editions grid, checked in that order. The first two branches
				// return without hiding the wheel.
				if (HomeFragment.getInstance() != null
						&& CurrentState.showcasesList != null) {
					for (int i = 0; i < CurrentState.showcasesList.size(); i++) {
						if (CurrentState.showcasesList.get(i).getId() == Integer
								.parseInt(fileloaded_bookid)) {
							openSelectedBook(Integer
									.parseInt(fileloaded_bookid));

							return;
						}
					}
				}

				if (SearchFragment.getInstance() != null
						&& SearchFragment.getInstance().getSearchResult() != null) {
					for (int i = 0; i < SearchFragment.getInstance()
							.getSearchResult().size(); i++) {
						if (SearchFragment.getInstance().getSearchResult()
								.get(i).get("id_book")
								.equals(fileloaded_bookid)) {
							openSelectedBook(Integer
									.parseInt(fileloaded_bookid));

							return;
						}
					}
				}

				// The grid branch hides the wheel whether or not the book was found in it.
				if (EditionsGridFragment.getInstance() != null
						&& EditionsGridFragment.getInstance().items != null) {
					for (int i = 0; i < EditionsGridFragment.getInstance().items
							.size(); i++) {
						if (EditionsGridFragment.getInstance().items.get(i)
								.getId() == Integer
								.parseInt(fileloaded_bookid)) {
							openSelectedBook(Integer
									.parseInt(fileloaded_bookid));
							break;
						}
					}
					setShowProgressWheel(false);
					return;
				}

				setShowProgressWheel(false);
			}
		}
	}

	// Links a running download to its book, the handler that receives its progress, its timestamp
	// and the target PDF file.
	public class DownloadBean {
		public int bookId;
		public int timestamp;
		public Handler handler;
		public File pdf;

		DownloadBean(int bookId, Handler handler, int timestamp, File pdf) {
			this.bookId = bookId;
			this.pdf = pdf;
			this.handler = handler;
			this.timestamp = timestamp;

		}
	}
}
