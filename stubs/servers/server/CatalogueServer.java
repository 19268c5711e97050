// Stands in for the catalogue server (the bookshelf's publishing server): the operations the catalogue
// posts to https://localhost:8443/catalogue/<op> (it.velreria.catalogue.connections.ServerCalls), with their
// parameters in the PENEM_* request headers and the result in the penem-result / penem-returncode /
// penem-returnmessage response headers and XML in the body; and the files its answers point at
// (https://localhost:8443/catalogue/files/...: covers, PDFs, page thumbnails, links XML, RSS feeds,
// news images, photos). Each answer is computed from the request, the catalogue in
// stubs/servers/data/catalogue and the state kept below; tests read that state with the public methods.
package server;

import static server.StandIns.children;
import static server.StandIns.newDocument;
import static server.StandIns.send;
import static server.StandIns.sendFile;
import static server.StandIns.xml;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CatalogueServer implements HttpHandler {

	public static final String PATH = "/catalogue/";
	public static final String FILES_URL = StandIns.URL + PATH + "files/";

	/** Search results given by one answer; PENEM_SEARCHSTART asks for the next ones. */
	public static final int RESULTS_PER_ANSWER = 5;

	private static final File DATA = new File("stubs/servers/data/catalogue");
	private static final File DM_USERS = new File("stubs/servers/data/dm/users.xml");

	// penem-returnmessage values (ServerCalls.ERROR_MSG_*)
	private static final String BAD_CREDENTIALS = "Bad Credentials";
	private static final String NOT_FOUND = "Resource Not Found";
	private static final String WRONG_PARAMETERS = "Wrong Parameters";

	// shipped data
	private Element catalogue;
	private Element users;

	// state
	private final List<String> requests = new ArrayList<String>();
	private final Map<String, Map<String, String>> lastHeaders = new HashMap<String, Map<String, String>>();
	private final List<Map<String, String>> sentPages = new ArrayList<Map<String, String>>();
	private boolean filesDown;

	public CatalogueServer() {
		reset();
	}

	// =================================================================================================
	// STATE FOR TESTS
	// =================================================================================================

	/** Back to the shipped catalogue: forgets the requests and the pages sent. */
	public synchronized void reset() {
		try {
			catalogue = load(new File(DATA, "catalogue.xml"));
			users = load(DM_USERS);
		} catch (Exception e) {
			throw new IllegalStateException("catalogue stand-in data not readable in " + DATA.getAbsolutePath(), e);
		}
		requests.clear();
		lastHeaders.clear();
		sentPages.clear();
		filesDown = false;
	}

	/** The requests received, oldest first: the op of a POST, "files/<path>" of a file fetched. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The PENEM_* headers (names in capitals) of the last request for an op, or null. */
	public synchronized Map<String, String> lastHeaders(String op) {
		return lastHeaders.get(op);
	}

	/** The pages sent by e-mail (sendBookPages), oldest first: book, pages (numbers, "all" if none chosen), to, from, notes. */
	public synchronized List<Map<String, String>> sentPages() {
		return new ArrayList<Map<String, String>>(sentPages);
	}

	/** While on, every file (cover, PDF, thumbnail, feed...) is answered 503: downloads fail. */
	public synchronized void setFilesDown(boolean down) {
		filesDown = down;
	}

	// =================================================================================================
	// HTTP
	// =================================================================================================

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String rel = ex.getRequestURI().getPath().substring(PATH.length());
			synchronized (this) {
				if (rel.startsWith("files/")) {
					requests.add(rel);
					file(ex, rel.substring("files/".length()));
					return;
				}
				requests.add(rel);
				Map<String, String> headers = penemHeaders(ex);
				lastHeaders.put(rel, headers);
				DmServer.readAll(ex.getRequestBody());
				if (!"POST".equals(ex.getRequestMethod()))
					send(ex, 405, null, null);
				else
					operation(ex, rel, headers);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, null, null);
		} finally {
			ex.close();
		}
	}

	private void operation(HttpExchange ex, String op, Map<String, String> h) throws Exception {
		if (op.equals("checkCredentials")) {
			checkCredentials(ex, h);
			return;
		}
		Element producer = producer(h.get("PENEM_BOOKPRODUCERID"));
		if (producer == null)
			reply(ex, "ko", "404", NOT_FOUND, null);
		else if (op.equals("getFeedlist"))
			reply(ex, "ok", "200", null, feedlist(producer));
		else if (op.equals("getBooklist"))
			reply(ex, "ok", "200", null, booklist(producer));
		else if (op.equals("getBookPages"))
			bookPages(ex, producer, h);
		else if (op.equals("search"))
			search(ex, producer, h);
		else if (op.equals("sendBookPages"))
			sendBookPages(ex, producer, h);
		else
			reply(ex, "ko", "404", NOT_FOUND, null);
	}

	// =================================================================================================
	// OPERATIONS
	// =================================================================================================

	/** Good when PENEM_SSO_TOKEN is a token the DM stand-in issued, or PENEM_USER / PENEM_PASS are a DM user's. */
	private void checkCredentials(HttpExchange ex, Map<String, String> h) throws Exception {
		boolean good = h.get("PENEM_SSO_TOKEN") != null && StandIns.dm.accessTokens().containsKey(h.get("PENEM_SSO_TOKEN"));
		for (Element u : children(users, "user"))
			if (u.getAttribute("username").equals(h.get("PENEM_USER")) && u.getAttribute("password").equals(h.get("PENEM_PASS")))
				good = true;
		if (good)
			reply(ex, "ok", "200", null, null);
		else
			reply(ex, "ko", "401", BAD_CREDENTIALS, null);
	}

	/** The feeds by section (FeedlistParser); a feed's url is its RSS file. */
	private String feedlist(Element producer) throws Exception {
		Document doc = newDocument();
		Element root = add(doc, doc, "feedlist", null);
		for (Element s : children(child(producer, "feeds"), "section")) {
			Element section = add(doc, root, "section", null);
			section.setAttribute("name", s.getAttribute("name"));
			for (Element info : children(s, "defaultParserInfo"))
				section.appendChild(doc.importNode(info, true));
			Element feeds = add(doc, section, "feeds", null);
			for (Element f : children(s, "feed")) {
				Element feed = add(doc, feeds, "feed", null);
				feed.setAttribute("id", f.getAttribute("id"));
				add(doc, feed, "title", f.getAttribute("title"));
				add(doc, feed, "url", FILES_URL + f.getAttribute("rss"));
				for (Element info : children(f, "parserInfo"))
					feed.appendChild(doc.importNode(info, true));
			}
		}
		return xml(root);
	}

	/** The books on sale, the showcase and the folder tree (BooklistfoldersParser). */
	private String booklist(Element producer) throws Exception {
		Document doc = newDocument();
		Element root = add(doc, doc, "booklist", null);
		Element books = add(doc, root, "books", null);
		for (Element b : children(child(producer, "books"), "book")) {
			if ("1".equals(b.getAttribute("withdrawn")))
				continue;
			Element book = add(doc, books, "book", null);
			book.setAttribute("id", b.getAttribute("id"));
			book.setAttribute("id_parent", "0");
			book.setAttribute("style", b.getAttribute("style"));
			add(doc, book, "title", text(b, "title"));
			add(doc, book, "imageUrl", FILES_URL + text(b, "cover"));
			add(doc, book, "pubDate", b.getAttribute("pubDate"));
			add(doc, book, "modDate", b.getAttribute("modDate"));
		}
		Element showcase = add(doc, add(doc, root, "showcase", null), "bookitems", null);
		for (Element item : children(child(producer, "showcase"), "bookitem"))
			add(doc, showcase, "bookitem", null).setAttribute("id", item.getAttribute("id"));
		Element folders = add(doc, root, "folders", null);
		for (Element f : children(child(producer, "folders"), "folder"))
			folder(doc, folders, f);
		return xml(root);
	}

	private void folder(Document doc, Element parent, Element f) {
		Element folder = add(doc, parent, "folder", null);
		add(doc, folder, "caption", f.getAttribute("caption"));
		if (f.hasAttribute("image"))
			add(doc, folder, "imageUrl", FILES_URL + f.getAttribute("image"));
		List<Element> items = children(f, "bookitem");
		if (!items.isEmpty()) {
			Element bookitems = add(doc, folder, "bookitems", null);
			for (Element item : items)
				add(doc, bookitems, "bookitem", null).setAttribute("id", item.getAttribute("id"));
		}
		List<Element> subfolders = children(f, "folder");
		if (!subfolders.isEmpty()) {
			Element sub = add(doc, folder, "subfolders", null);
			for (Element s : subfolders)
				folder(doc, sub, s);
		}
	}

	/** The pages of PENEM_BOOKID (BookpagesParser): thumbnails, the PDF and the links XML. */
	private void bookPages(HttpExchange ex, Element producer, Map<String, String> h) throws Exception {
		Element b = book(producer, h.get("PENEM_BOOKID"));
		if (b == null || "1".equals(b.getAttribute("withdrawn"))) {
			reply(ex, "ko", "404", NOT_FOUND, null);
			return;
		}
		if (!"pdf".equals(h.get("PENEM_BOOKTYPE"))) {
			reply(ex, "ko", "400", WRONG_PARAMETERS, null);
			return;
		}
		String id = b.getAttribute("id");
		Document doc = newDocument();
		Element root = add(doc, doc, "book", null);
		root.setAttribute("id", id);
		root.setAttribute("style", b.getAttribute("style"));
		add(doc, root, "created", b.getAttribute("created"));
		if (child(b, "sections") != null)
			add(doc, root, "sectionsUrl", FILES_URL + text(b, "sections"));
		add(doc, root, "linksUrl", FILES_URL + text(b, "links"));
		add(doc, root, "fullDocumentUrl", FILES_URL + text(b, "pdf"));
		Element pages = add(doc, root, "pages", null);
		int number = 0;
		for (Element p : children(b, "page")) {
			number++;
			Element page = add(doc, pages, "page", null);
			page.setAttribute("id", p.getAttribute("id"));
			page.setAttribute("number", "" + number);
			page.setAttribute("caption", p.getAttribute("caption"));
			add(doc, page, "thumb", FILES_URL + "books/" + id + "/thumbs/" + number + ".png");
			add(doc, page, "url", FILES_URL + text(b, "pdf") + "#page=" + number);
		}
		reply(ex, "ok", "200", null, xml(root));
	}

	/**
	 * The pages whose text holds PENEM_SEARCHTEXT (any case), withdrawn books too, in catalogue order:
	 * RESULTS_PER_ANSWER of them from PENEM_SEARCHSTART, with the total (SearchResponseParser).
	 */
	private void search(HttpExchange ex, Element producer, Map<String, String> h) throws Exception {
		String keyword = h.get("PENEM_SEARCHTEXT");
		int start = 0;
		try {
			if (h.get("PENEM_SEARCHSTART") != null)
				start = Integer.parseInt(h.get("PENEM_SEARCHSTART").trim());
		} catch (NumberFormatException e) {
			start = -1;
		}
		if (keyword == null || keyword.trim().length() == 0 || start < 0) {
			reply(ex, "ko", "400", WRONG_PARAMETERS, null);
			return;
		}
		keyword = keyword.trim().toLowerCase(Locale.ITALIAN);
		List<String[]> hits = new ArrayList<String[]>();
		for (Element b : children(child(producer, "books"), "book")) {
			int number = 0;
			for (Element p : children(b, "page")) {
				number++;
				if (p.getTextContent().toLowerCase(Locale.ITALIAN).contains(keyword))
					hits.add(new String[] {b.getAttribute("id"), "" + number, text(b, "title"), p.getTextContent().trim()});
			}
		}
		Document doc = newDocument();
		Element root = add(doc, doc, "search", null);
		root.setAttribute("numberOfResults", "" + hits.size());
		root.setAttribute("start", "" + start);
		for (int i = start; i < hits.size() && i < start + RESULTS_PER_ANSWER; i++) {
			Element result = add(doc, root, "result", null);
			add(doc, result, "id_book", hits.get(i)[0]);
			add(doc, result, "page_number", hits.get(i)[1]);
			add(doc, result, "title", hits.get(i)[2]);
			add(doc, result, "text", hits.get(i)[3]);
		}
		reply(ex, "ok", "200", null, xml(root));
	}

	/** Sends pages of PENEM_SENDBOOKID (PENEM_SENDBOOKPAGES page ids, all if absent) to PENEM_SENDBOOKEMAILTO: kept in sentPages(). */
	private void sendBookPages(HttpExchange ex, Element producer, Map<String, String> h) throws Exception {
		Element b = book(producer, h.get("PENEM_SENDBOOKID"));
		if (b == null) {
			reply(ex, "ko", "404", NOT_FOUND, null);
			return;
		}
		String to = h.get("PENEM_SENDBOOKEMAILTO");
		String from = h.get("PENEM_SENDBOOKFROM");
		List<String> numbers = new ArrayList<String>();
		if (h.get("PENEM_SENDBOOKPAGES") != null) {
			for (String id : h.get("PENEM_SENDBOOKPAGES").split(",")) {
				int number = 0, found = 0;
				for (Element p : children(b, "page")) {
					number++;
					if (p.getAttribute("id").equals(id.trim()))
						found = number;
				}
				if (found == 0) {
					reply(ex, "ko", "400", WRONG_PARAMETERS, null);
					return;
				}
				numbers.add("" + found);
			}
		}
		if (to == null || !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || from == null || from.trim().length() == 0) {
			reply(ex, "ko", "400", WRONG_PARAMETERS, null);
			return;
		}
		Map<String, String> mail = new LinkedHashMap<String, String>();
		mail.put("book", b.getAttribute("id"));
		mail.put("pages", numbers.isEmpty() ? "all" : String.join(",", numbers));
		mail.put("to", to);
		mail.put("from", from);
		mail.put("notes", h.get("PENEM_SENDBOOKNOTES"));
		sentPages.add(mail);
		Document doc = newDocument();
		Element root = add(doc, doc, "sendBookPages", null);
		root.setAttribute("sent", numbers.isEmpty() ? "" + children(b, "page").size() : "" + numbers.size());
		reply(ex, "ok", "200", null, xml(root));
	}

	// =================================================================================================
	// FILES
	// =================================================================================================

	private void file(HttpExchange ex, String rel) throws IOException {
		if (filesDown)
			send(ex, 503, null, null);
		else
			sendFile(ex, new File(DATA, "files"), rel);
	}

	// =================================================================================================
	// HELPERS
	// =================================================================================================

	private void reply(HttpExchange ex, String result, String code, String message, String body) throws IOException {
		ex.getResponseHeaders().set("penem-result", result);
		ex.getResponseHeaders().set("penem-returncode", code);
		if (message != null)
			ex.getResponseHeaders().set("penem-returnmessage", message);
		send(ex, 200, body == null ? null : body.getBytes("UTF-8"), body == null ? null : "text/xml; charset=UTF-8");
	}

	private static Map<String, String> penemHeaders(HttpExchange ex) {
		Map<String, String> headers = new HashMap<String, String>();
		for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet())
			if (e.getKey().toUpperCase(Locale.ROOT).startsWith("PENEM_") && !e.getValue().isEmpty())
				headers.put(e.getKey().toUpperCase(Locale.ROOT), e.getValue().get(0));
		return headers;
	}

	private Element producer(String id) {
		for (Element p : children(catalogue, "producer"))
			if (p.getAttribute("id").equals(id))
				return p;
		return null;
	}

	private static Element book(Element producer, String id) {
		for (Element b : children(child(producer, "books"), "book"))
			if (b.getAttribute("id").equals(id))
				return b;
		return null;
	}

	private static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	private static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? "" : e.getTextContent().trim();
	}

	private static Element add(Document doc, Node parent, String name, String text) {
		Element e = doc.createElement(name);
		if (text != null)
			e.setTextContent(text);
		parent.appendChild(e);
		return e;
	}

	private static Element load(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
	}

}
