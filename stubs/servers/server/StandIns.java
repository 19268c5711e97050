// Stands in for the hosts the app reaches over HTTPS: one local host, https://localhost:8443, with a
// context per stand-in (the DM server, its analytics collector, the catalogue server, later the MDM server).
// Its certificate (CN=localhost) is in stubs/servers/tls/standins.p12; the test JVM trusts it through
// the truststore stubs/servers/tls/truststore.p12 (surefire argLine).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandIns {

	public static final int PORT = 8443;
	public static final String URL = "https://localhost:" + PORT;

	private static final String KEYSTORE = "stubs/servers/tls/standins.p12";
	private static final char[] KEYSTORE_PASSWORD = "standins".toCharArray();

	/** The DM server, on /services-post/statement and /dm/ (files its menu items point at). */
	public static final DmServer dm = new DmServer();
	/** The analytics collector, on /1/tm. */
	public static final AnalyticsServer analytics = new AnalyticsServer();
	/** The MDM server, on /mdm/ (base_url of the "Device status" item). */
	public static final MdmServer mdm = new MdmServer();
	/** The catalogue server, on /catalogue/ (its operations and the files its answers point at). */
	public static final CatalogueServer catalogue = new CatalogueServer();

	// Robolectric loads this class once per sandbox: the host is kept JVM-wide, and the stand-ins of the
	// class loader that last called start() serve it.
	private static final String HOST_KEY = "server.StandIns.host";
	private static final String OWNER_KEY = "server.StandIns.owner";

	/** Starts the host (once per JVM) and has it served by this class loader's stand-ins. */
	public static synchronized void start() {
		try {
			HttpsServer host = (HttpsServer) System.getProperties().get(HOST_KEY);
			if (host == null) {
				host = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
				host.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
				host.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "stand-ins");
						t.setDaemon(true);
						return t;
					}
				}));
				host.start();
				System.getProperties().put(HOST_KEY, host);
			}
			String owner = String.valueOf(System.identityHashCode(StandIns.class));
			if (!owner.equals(System.getProperty(OWNER_KEY))) {
				context(host, DmServer.STATEMENT, dm);
				context(host, DmServer.FILES, dm);
				context(host, AnalyticsServer.PATH, analytics);
				context(host, MdmServer.PATH, mdm);
				context(host, CatalogueServer.PATH, catalogue);
				System.setProperty(OWNER_KEY, owner);
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-ins host not started", e);
		}
	}

	/** Puts every stand-in back to its shipped data. */
	public static synchronized void reset() {
		dm.reset();
		analytics.reset();
		mdm.reset();
		catalogue.reset();
	}

	private static void context(HttpsServer host, String path, HttpHandler handler) {
		try {
			host.removeContext(path);
		} catch (IllegalArgumentException e) {
			// not there yet
		}
		host.createContext(path, handler);
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(KEYSTORE);
		try {
			ks.load(in, KEYSTORE_PASSWORD);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	// =================================================================================================
	// WHAT THE STAND-INS SHARE
	// =================================================================================================

	static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0)
			ex.getResponseBody().write(body);
	}

	/** Serves the file at the relative path rel of a stand-in's files folder. */
	static void sendFile(HttpExchange ex, File files, String rel) throws IOException {
		File f = new File(files, rel);
		if (rel.contains("..") || !f.isFile()) {
			send(ex, 404, null, null);
			return;
		}
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(200, -1);
			return;
		}
		String ext = rel.substring(rel.lastIndexOf('.') + 1);
		String type = TYPES.containsKey(ext) ? TYPES.get(ext) : "application/octet-stream";
		send(ex, 200, Files.readAllBytes(f.toPath()), type);
	}

	private static final Map<String, String> TYPES = new HashMap<String, String>();
	static {
		TYPES.put("html", "text/html; charset=UTF-8");
		TYPES.put("xml", "text/xml; charset=UTF-8");
		TYPES.put("css", "text/css; charset=UTF-8");
		TYPES.put("png", "image/png");
		TYPES.put("pdf", "application/pdf");
		TYPES.put("mp4", "video/mp4");
		TYPES.put("apk", "application/vnd.android.package-archive");
	}

	static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		if (parent != null)
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
					list.add((Element) n);
		return list;
	}

	static Document newDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	static String xml(Element root) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter out = new StringWriter();
		t.transform(new DOMSource(root), new StreamResult(out));
		return out.toString();
	}
}
