/*
 * Tests the catalogue reached from the app's menu. The news feed is checked with its section
 * switch, detail page, link and share. The newsstand search is checked with paging and with
 * opening a book at a found page. Screens that are delivered directly as intents are also checked:
 * the photo gallery, the photo spots, sending pages by e-mail, a video download, the inner screen
 * and a section's articles. Helpers start the app and pick the instance, give the catalogue cache
 * folder, and find the pager page whose web view holds a text.
 */
package it.velreria.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.artifex.mupdf.MuPDFActivity;

import it.velreria.catalogue.activities.InsideArticlesActivity;
import it.velreria.catalogue.activities.PagedNewsActivity;
import it.velreria.catalogue.activities.VideoActivity;
import it.velreria.catalogue.activities.WebViewActivity;
import it.velreria.catalogue.controller.CurrentState;
import it.velreria.catalogue.db.CatalogueDBHelper;
import it.velreria.catalogue.fragments.HomeFragment;
import it.velreria.catalogue.fragments.NewsFragment;
import it.velreria.catalogue.fragments.WebContentFragment;
import it.velreria.catalogue.model.NewsSectionBean;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import host.AppTest;
import server.CatalogueServer;
import server.StandIns;

/** News, search, and the catalogue screens that no line of the code starts. */
public class CatalogueNewsSearchTest extends AppTest {

	/**
	 * Starts the app, picks the instance and dismisses the dialog that follows, the common start
	 * of each test here.
	 */
	private void startAndPick() {
		start();
		host.click("Pedemontana");
		host.click("OK");
	}

	/**
	 * Cache paths below are built from this folder plus a book id, such as 102/102.pdf.
	 */
	private static String cache() {
		return MainApplication.getInstance().getCacheFolder();
	}

	/** The page of the pager whose web view shows the text. */
	private static View page(ViewPager pager, String text) {
		// Only the pager's current child views are searched, so the wanted page must be one the
		// pager has already built.
		for (int i = 0; i < pager.getChildCount(); i++) {
			WebView web = (WebView) pager.getChildAt(i).findViewById(R.id.__webview);
			// A page matches when the data last loaded into its web view contains the text; null
			// comes back when none does.
			if (shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text))
				return pager.getChildAt(i);
		}
		return null;
	}

	@Test
	public void newsListsAFeedSwitchesSectionOpensDetailLinkAndShares() {
		startAndPick();
		host.click("Services");
		host.click("Local news");
		assertTrue(host.fragments().get("target_layout") instanceof NewsFragment);
		// Both titles from the default feed must be listed before any section is picked.
		assertTrue(host.texts().containsAll(Arrays.asList("Aperto il casello di Lentate", "Una ciclabile lungo il tracciato")));

		host.menu(R.id.action_news_section);
		// The section list lives in a popup window, so it is found through the latest popup, not
		// through the activity.
		ListView sections = (ListView) shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		assertEquals("Eventi", ((NewsSectionBean) sections.getAdapter().getItem(2)).getTitle());
		// The view argument is null; position 2 selects the Eventi section checked just above.
		sections.performItemClick(null, 2, 2);
		host.settle();
		assertTrue(host.texts().containsAll(Arrays.asList("Concerto al parco di Lomazzo", "Mostra fotografica sul cantiere")));
		// Picking the section fetches its own feed, files/rss/eventi.xml, from StandIns.catalogue.
		assertTrue(StandIns.catalogue.requests().contains("files/rss/eventi.xml"));

		host.click("Mostra fotografica sul cantiere");
		assertTrue(host.activity() instanceof PagedNewsActivity);
		ViewPager pager = (ViewPager) host.activity().findViewById(R.id.news_pager);
		// The tapped article opens at its own index in the pager, 1 here, not at the first page.
		assertEquals(1, pager.getCurrentItem());
		// The detail page is found by its content because a ViewPager's child order need not match
		// the item order.
		View detail = page(pager, "Mostra fotografica sul cantiere");
		detail.findViewById(R.id.detail_link).performClick();
		host.settle();
		assertTrue(host.activity() instanceof WebViewActivity);
		WebView web = (WebView) host.activity().findViewById(R.id.webview_compontent);
		assertEquals(CatalogueServer.FILES_URL + "web/mostra.html", shadowOf(web).getLastLoadedUrl());
		// Back returns to the pager, so the share button on the same detail page can still be
		// used.
		host.back();

		detail.findViewById(R.id.share_button).performClick();
		host.settle();
		// The dialog shown after tapping share is answered with its negative button before the
		// chooser is checked.
		host.dialogButton(AlertDialog.BUTTON_NEGATIVE);
		List<Intent> elsewhere = host.outside();
		// The last intent sent out is the chooser, which wraps the ACTION_SEND intent whose
		// subject is the article title.
		Intent chooser = elsewhere.get(elsewhere.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Mostra fotografica sul cantiere", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void searchCountsShowsMoreAndOpensTheBookAtItsPage() {
		startAndPick(); // a fresh install: the Newsstand was never opened
		host.click("Services");
		host.click("Search the newsstand");
		host.type(R.id.search_edit_text, "autostrada");
		host.click("Search");
		// The first search page shows the total and the first batch: 6 found, 5 shown.
		assertTrue(host.texts().contains("6 results found\n5 results shown"));
		// PENEM_SEARCHSTART is the offset sent as a header: 0 for the first page, and 5 after Show
		// more, once five results are already shown.
		assertEquals("0", StandIns.catalogue.lastHeaders("search").get("PENEM_SEARCHSTART"));

		host.click("Show more");
		assertTrue(host.texts().contains("6 results found\n6 results shown"));
		assertEquals("5", StandIns.catalogue.lastHeaders("search").get("PENEM_SEARCHSTART"));

		host.click("Pedemontana Notizie - Febbraio 2024");
		// An edition not available for reading gives a toast instead of opening.
		assertTrue(host.toasts().contains("This edition is not available."));

		host.click("Pedemontana Notizie - Aprile 2024");
		assertTrue(host.activity() instanceof MuPDFActivity);
		// The PDF path is the cache folder, then the book id as a folder and the book id as the
		// file name, here 102/102.pdf.
		assertEquals(cache() + "102/102.pdf", host.activity().getIntent().getData().getPath());
		assertTrue(host.activity().getIntent().getBooleanExtra("WITH_PAGE", false));
		// The reader opens at the found page, index 2, and that page is also stored as the book's
		// last page.
		assertEquals(2, CurrentState.currentPageIndex);
		assertEquals("2", CatalogueDBHelper.getInstance().getBook("102").getLast_page());
	}

	@Test
	public void theScreensNothingStartsOpenWithTheirData() {
		startAndPick();
		host.click("Newsstand");
		host.click("Pedemontana Notizie - Marzo 2024");

		// the reader's links: a page's photo gallery, both ways
		host.deliver(new Intent().setClassName(host.app, "it.velreria.catalogue.activities.PhotogalleryActivity")
				.putExtra("bookReference", "101").putExtra("pageId", "p101-1").putExtra("left", "40").putExtra("top", "120"));
		// The gallery lists a Photo row for each photo of page p101-1 in book 101.
		assertTrue(host.texts().containsAll(Arrays.asList("Photo Lo svincolo di Lomazzo", "Photo Il viadotto verso Lentate")));
		host.back();
		host.deliver(new Intent().setClassName(host.app, "it.velreria.catalogue.views.PhotoSpotsViewPagerActivity")
				.putExtra("bookReference", "101").putExtra("pageId", "p101-1").putExtra("left", "40").putExtra("top", "120"));
		// The photo pager is taken as the first child of the activity's content view.
		ViewPager photos = (ViewPager) ((ViewGroup) host.activity().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, photos.getAdapter().getCount());
		// Building the pager fetches the second photo's image from StandIns.catalogue.
		assertTrue(StandIns.catalogue.requests().contains("files/photos/lomazzo-2.png"));
		host.back();

		// sending pages by e-mail
		host.deliver(new Intent().setClassName(host.app, "it.velreria.catalogue.activities.SendPagesActivity")
				.putExtra("book_id", "101").putExtra("current_page", "2").putExtra("total_pages", "3"));
		host.type(R.id.emailTo, "anna");
		host.click("Send");
		// "anna" is not accepted as an address: a message appears and the screen stays open.
		assertTrue(host.texts().contains("Please enter a valid e-mail address."));
		host.click("OK");
		host.type(R.id.emailTo, "anna.bianchi@example.org");
		host.type(R.id.sentBy, "Mario Rossi");
		((SeekBar) host.activity().findViewById(R.id.seekBarTo)).setProgress(2);
		host.click("Send");
		assertTrue(host.activity() instanceof MuPDFActivity);
		// The first mail recorded by StandIns.catalogue carries the book, the pages, the recipient
		// and the sender.
		Map<String, String> mail = StandIns.catalogue.sentPages().get(0);
		assertEquals(Arrays.asList("101", "2,3", "anna.bianchi@example.org", "Mario Rossi"),
				Arrays.asList(mail.get("book"), mail.get("pages"), mail.get("to"), mail.get("from")));

		// a page's movie: downloaded, then played
		host.deliver(new Intent().setClassName(host.app, "it.velreria.catalogue.activities.DownoadFileActivity")
				.putExtra("url", CatalogueServer.FILES_URL + "video/cantiere.mp4").putExtra("destinationFolder", cache() + "101/")
				.putExtra("fileName", "cantiere.mp4"));
		// Once the file is saved into destinationFolder, the download screen goes on to the video
		// player.
		assertTrue(host.activity() instanceof VideoActivity);
		// The movie must exist on disk in the book's cache folder, named by fileName.
		assertTrue(new File(cache() + "101/cantiere.mp4").exists());
		host.back();

		// the inner screen with web content, then with the home
		host.deliver(new Intent().setClassName(host.app, "it.velreria.catalogue.activities.InnerActivity")
				.putExtra("fragment_to_attach_key", WebContentFragment.class.getName())
				.putExtra("web_content_url_key", CatalogueServer.FILES_URL + "web/tariffe.html"));
		WebView web = (WebView) host.activity().findViewById(R.id.webview_compontent);
		assertEquals(CatalogueServer.FILES_URL + "web/tariffe.html", shadowOf(web).getLastLoadedUrl());
		host.back();
		host.deliver(new Intent().setClassName(host.app, "it.velreria.catalogue.activities.InnerActivity")
				.putExtra("fragment_to_attach_key", HomeFragment.class.getName()));
		// The inner screen attaches the HomeFragment in inner_activity_container, which lists the
		// catalogue's items.
		assertTrue(host.fragments().get("inner_activity_container") instanceof HomeFragment);
		assertTrue(host.texts().containsAll(Arrays.asList("Pedemontana Notizie - Aprile 2024", "Guida ai cantieri")));
		host.back();

		// a book section's articles
		MainApplication.getController().loadArticlesSection(host.app, CatalogueServer.FILES_URL + "books/101/articles.xml", "101");
		// Runs the pending loading work before the articles screen is opened.
		host.settle();
		host.deliver(new Intent().setClassName(host.app, "it.velreria.catalogue.activities.InsideArticlesActivity").putExtra("position", 1));
		assertTrue(host.activity() instanceof InsideArticlesActivity);
		assertTrue(host.texts().contains("Lavori notturni sulla tratta D"));
	}
}
