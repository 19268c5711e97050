/*
 * Robolectric tests of the newsstand: the bookshelf and its folder from the catalogue server's
 * feed and book lists, refresh online and offline, downloading a book's PDF, links and thumbnails
 * into the cache and then opening it with no further requests, interrupting a download from its
 * wait dialog, a finished download opening its own book, and the archive with deletion.
 * StandIns.catalogue records every request; file fetches start with "files/". The download tests
 * read Controller's currentDownload and downloadFileAsync to time their steps.
 */
package it.velreria.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.artifex.mupdf.MuPDFActivity;

import it.velreria.catalogue.controller.Controller;
import it.velreria.catalogue.db.CatalogueDBHelper;
import it.velreria.catalogue.fragments.ArchiveFragment;
import it.velreria.catalogue.fragments.EditionsGridFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import host.AppTest;
import server.StandIns;

/** The Newsstand menu item's bookshelf (editions), opening a book, the archive. */
public class CatalogueTest extends AppTest {

	private static final String MARCH = "Pedemontana Notizie - Marzo 2024";
	private static final String APRIL = "Pedemontana Notizie - Aprile 2024";

	private void openNewsstand() {
		start();
		host.click("Pedemontana");
		host.click("OK");
		host.click("Newsstand");
	}

	/**
	 * Drops file fetches so only the API operations remain, in the order sent.
	 */
	private static List<String> operations() {
		List<String> ops = new ArrayList<String>();
		for (String r : StandIns.catalogue.requests())
			if (!r.startsWith("files/"))
				ops.add(r);
		return ops;
	}

	/**
	 * Ends with a separator, since book paths are built as cache() + "101/101.pdf".
	 */
	private static String cache() {
		return MainApplication.getInstance().getCacheFolder();
	}

	@Test
	public void editionsFromTheServerFolderRefreshAndNoNetwork() {
		openNewsstand();
		assertTrue(host.fragments().get("target_layout") instanceof EditionsGridFragment);
		assertTrue(host.texts().containsAll(Arrays.asList("Supplementi", MARCH, APRIL)));
		assertEquals(Arrays.asList("getFeedlist", "getBooklist"), operations());
		assertEquals("pedemontana", StandIns.catalogue.lastHeaders("getBooklist").get("PENEM_BOOKPRODUCERID"));

		// Supplementi is a folder: its books replace the shelf, and back brings the shelf again.
		host.click("Supplementi");
		assertTrue(host.texts().containsAll(Arrays.asList("Guida ai cantieri", "Orari estivi 2024")));
		assertFalse(host.texts().contains(MARCH));
		host.back();
		assertTrue(host.texts().contains(MARCH));

		host.menu(R.id.action_refresh);
		assertEquals(Arrays.asList("getFeedlist", "getBooklist", "getFeedlist", "getBooklist"), operations());

		for (NetworkInfo network : ((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		host.menu(R.id.action_refresh);
		assertTrue(host.texts().contains("No connection"));
		// With every network disconnected the refresh shows the message and sends nothing, so the
		// count stays at the earlier four.
		assertEquals(4, operations().size());
	}

	@Test
	public void aBookIsDownloadedThenOpenedOfflineAndTheWaitDialogInterruptsADownload() {
		openNewsstand();
		host.click(MARCH);
		assertTrue(host.activity() instanceof MuPDFActivity);
		assertEquals(cache() + "101/101.pdf", host.activity().getIntent().getData().getPath());
		assertEquals("101", StandIns.catalogue.lastHeaders("getBookPages").get("PENEM_BOOKID"));
		assertTrue(StandIns.catalogue.requests().containsAll(Arrays.asList("files/books/101/links.xml", "files/books/101/101.pdf",
				"files/books/101/thumbs/3.png")));
		// The thumbnail fetched as thumbs/3.png is stored under miniatures.
		assertTrue(new File(cache() + "101/miniatures/3.png").exists());
		assertTrue(CatalogueDBHelper.getInstance().isBookYetDownloaded("101"));

		host.back();
		int requests = StandIns.catalogue.requests().size();
		host.click(MARCH);
		assertTrue(host.activity() instanceof MuPDFActivity);
		// A downloaded book opens offline: the request count is unchanged.
		assertEquals(requests, StandIns.catalogue.requests().size());
		host.back();

		// the files can't be had: the download of April fails and the book stays busy until interrupted
		StandIns.catalogue.setFilesDown(true);
		host.click(APRIL);
		// The first tap starts a download that fails; the second finds the book still busy and
		// shows the wait dialog.
		host.click(APRIL);
		assertTrue(host.texts().contains("Downloading"));
		host.dialogButton(AlertDialog.BUTTON_NEGATIVE);
		// Interrupting removes the book's partial folder.
		assertFalse(new File(cache() + "102").exists());
		StandIns.catalogue.setFilesDown(false);
		host.click(APRIL);
		assertTrue(host.activity() instanceof MuPDFActivity);
		assertEquals(cache() + "102/102.pdf", host.activity().getIntent().getData().getPath());
	}

	@Test
	public void aDownloadThatEndsAfterAnotherBookWasOpenedOpensItsOwnBook() throws Exception {
		openNewsstand();
		host.click(MARCH);
		host.back();

		// April's download ends while March is being opened: the app hears of it after the tap
		tapAprilUntilItsPagesAreAnswered();
		runUntilTheDownloadStarts();
		// Blocks until April's download has finished, before March is tapped.
		Controller.downloadFileAsync.get();
		host.click(MARCH);
		assertTrue(host.activity() instanceof MuPDFActivity);
		// The tap on March opens April, the book whose download just ended.
		assertEquals(cache() + "102/102.pdf", host.activity().getIntent().getData().getPath());
	}

	@Test
	public void anInterruptedDownloadFetchesNothingMore() throws Exception {
		openNewsstand();
		tapAprilUntilItsPagesAreAnswered();
		// the server holds the book's files until the wait dialog's Interrupt is tapped
		synchronized (StandIns.catalogue) {
			// While this block holds the catalogue's monitor the server can't send the book's
			// files, so the wait dialog is sure to be up when Interrupt is pressed.
			runUntilTheDownloadStarts();
			host.tap(APRIL);
			// The second tap finds April busy; idling the main looper brings up the wait dialog.
			shadowOf(Looper.getMainLooper()).idle();
			((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		host.settle();
		// the PDF was asked for its length only, and its body was not fetched
		assertEquals(StandIns.catalogue.requests().toString(), 1, Collections.frequency(StandIns.catalogue.requests(), "files/books/102/102.pdf"));
		assertFalse(new File(cache() + "102").exists());
	}

	/** Taps April and waits until the catalogue has answered for its pages. */
	private void tapAprilUntilItsPagesAreAnswered() throws InterruptedException {
		// Uses tap, not click, so no settle runs; polls up to 1000 × 5 ms, 5 s, for one more
		// getBookPages.
		int asked = Collections.frequency(StandIns.catalogue.requests(), "getBookPages");
		host.tap(APRIL);
		for (int i = 0; i < 1000 && Collections.frequency(StandIns.catalogue.requests(), "getBookPages") == asked; i++)
			Thread.sleep(5);
	}

	/** Lets the app run until April's download has started. */
	private void runUntilTheDownloadStarts() throws InterruptedException {
		// The download starts from main-looper tasks, so the looper is idled each round; gives up
		// after 1000 rounds.
		for (int i = 0; i < 1000 && Controller.currentDownload == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	@Test
	public void theArchiveListsDownloadedBooksByTitleOpensOfflineAndDeletes() {
		openNewsstand();
		host.click(MARCH);
		host.back();
		host.click(APRIL);
		host.back();
		host.menu(R.id.action_archive);
		assertTrue(host.fragments().get("target_layout") instanceof ArchiveFragment);
		List<String> texts = host.texts();
		// The archive sorts by title, and APRIL's title sorts before MARCH's though it was opened
		// later.
		assertTrue(texts.indexOf(APRIL) >= 0 && texts.indexOf(APRIL) < texts.indexOf(MARCH));

		int requests = StandIns.catalogue.requests().size();
		host.click(MARCH);
		assertEquals(cache() + "101/101.pdf", host.activity().getIntent().getData().getPath());
		assertEquals(requests, StandIns.catalogue.requests().size());
		host.back();

		// Child 1 is MARCH's row, following that sorted order.
		ListView list = (ListView) host.fragments().get("target_layout").getView().findViewById(R.id.list);
		list.getChildAt(1).findViewById(R.id.delete_button).performClick();
		host.settle();
		assertTrue(host.texts().contains("Do you want to delete this edition?"));
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.texts().contains(APRIL));
		assertFalse(host.texts().contains(MARCH));
		assertFalse(new File(cache() + "101").exists());
		assertFalse(CatalogueDBHelper.getInstance().isBookYetDownloaded("101"));
		// Sums the rows left for book 101 in links, photogallery and the page's photogalleryPhoto;
		// deletion must leave none.
		Cursor links = MainApplication.getRepository().getReadableDatabase().rawQuery(
				"SELECT (SELECT count(*) FROM links WHERE book_reference = '101') + (SELECT count(*) FROM photogallery WHERE book_reference = '101')"
						+ " + (SELECT count(*) FROM photogalleryPhoto WHERE page_id = 'p101-1')", null);
		links.moveToFirst();
		assertEquals(0, links.getInt(0));
		links.close();
		// Deleting one book leaves the other's file in place.
		assertTrue(new File(cache() + "102/102.pdf").exists());
	}
}
