// Stands in for the DM server: the "statement" servlet the engine calls at
// https://<server>/services-post/statement?<op> (it.velreria.app.engine.service.DM_ServerCalls), with the
// result in the dm-result / dm-returnCode / dm-returnMessage headers and XML in the body, and the files its
// menu items point at (https://localhost:8443/dm/...). Each answer is computed from the dm-* request headers,
// the data in stubs/servers/data/dm and the state kept below; tests drive that state with the public methods.
package server;

import static server.StandIns.children;
import static server.StandIns.newDocument;
import static server.StandIns.send;
import static server.StandIns.sendFile;
import static server.StandIns.xml;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DmServer implements HttpHandler {

	public static final String STATEMENT = "/services-post/statement";
	public static final String FILES = "/dm/";

	private static final File DATA = new File("stubs/servers/data/dm");
	private static final long DAY = 24L * 60 * 60 * 1000;

	// shipped data
	private Element group;
	private Element users;
	private Document services;
	private Document menu;
	private Document packages;
	private Element push;
	private Document analyticsConf;
	private final Map<String, Document> themes = new HashMap<String, Document>();
	private final Map<String, String[]> shippedStatus = new LinkedHashMap<String, String[]>();

	// state
	private final List<String> requests = new ArrayList<String>();
	private final Map<String, String> clientIds = new HashMap<String, String>();
	private final Set<String> codeRequired = new HashSet<String>();
	private final Set<String> registered = new HashSet<String>();
	private final Map<String, String> enrolled = new HashMap<String, String>();
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	private final Map<String, String> facebookTokens = new HashMap<String, String>();
	private final Map<String, String> pushTokens = new HashMap<String, String>();
	private final List<Element> pushMessages = new ArrayList<Element>();
	private final Map<Element, String> pushTargets = new HashMap<Element, String>();
	private final List<String> pushAcks = new ArrayList<String>();
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private final Map<String, Map<String, String[]>> status = new HashMap<String, Map<String, String[]>>();
	private final Map<String, String> activationCodes = new HashMap<String, String>();
	private int menuNumber;
	private String appVersion, appUrl;
	private boolean appMandatory, maintenance;

	public DmServer() {
		reset();
	}

	// =================================================================================================
	// STATE FOR TESTS
	// =================================================================================================

	/** Back to the shipped data: forgets every device, token, code, ack and click. */
	public synchronized void reset() {
		try {
			group = load("instances.xml").getDocumentElement();
			users = load("users.xml").getDocumentElement();
			services = load("services.xml");
			menu = load("menu.xml");
			packages = load("packages.xml");
			push = load("push.xml").getDocumentElement();
			analyticsConf = load("analytics.xml");
			themes.clear();
			for (File f : new File(DATA, "themes").listFiles()) {
				Document theme = load("themes/" + f.getName());
				themes.put(theme.getDocumentElement().getAttribute("id"), theme);
			}
			shippedStatus.clear();
			for (Element s : children(load("status.xml").getDocumentElement(), "service"))
				shippedStatus.put(s.getAttribute("id"), new String[] {s.getAttribute("expire_date"), s.getAttribute("credits")});
		} catch (Exception e) {
			throw new IllegalStateException("DM stand-in data not readable in " + DATA.getAbsolutePath(), e);
		}
		requests.clear();
		clientIds.clear();
		codeRequired.clear();
		for (Element i : children(group, "instance"))
			if ("1".equals(i.getAttribute("registration_code_required")))
				codeRequired.add(i.getAttribute("code"));
		registered.clear();
		enrolled.clear();
		accessTokens.clear();
		facebookTokens.clear();
		for (Element u : children(users, "user"))
			if (u.hasAttribute("facebook_token"))
				facebookTokens.put(u.getAttribute("facebook_token"), u.getAttribute("username"));
		pushTokens.clear();
		pushMessages.clear();
		pushTargets.clear();
		pushMessages.addAll(children(push, "message"));
		pushAcks.clear();
		feedback.clear();
		status.clear();
		activationCodes.clear();
		menuNumber = Integer.parseInt(menu.getDocumentElement().getAttribute("number"));
		appVersion = null;
		appUrl = null;
		appMandatory = false;
		maintenance = false;
	}

	/** The ops received so far (the query up to the first '&'), oldest first. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The unique client id given to a device id (dm-generatedId, dm-imei...), or null. */
	public synchronized String clientIdOf(String deviceId) {
		return clientIds.get(deviceId);
	}

	/** Whether the device passed registration-check (or registration, or MDM enrollment) on the instance. */
	public synchronized boolean isRegistered(String clientId, String instanceCode) {
		return registered(clientId, instanceCode);
	}

	/** Makes devices not yet registered on the instance give one of its registration codes first. */
	public synchronized void requireRegistrationCode(String instanceCode, boolean required) {
		if (required)
			codeRequired.add(instanceCode);
		else
			codeRequired.remove(instanceCode);
	}

	/** A bought activation code, good once for the renewal (packages.xml renewal id). */
	public synchronized void registerActivationCode(String renewalId, String code) {
		activationCodes.put(code, renewalId);
	}

	/** Changes a premium service's status for every device (expireDate as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'). */
	public synchronized void setServiceStatus(String serviceId, String expireDate, int credits) {
		shippedStatus.put(serviceId, new String[] {expireDate, "" + credits});
		for (Map<String, String[]> device : status.values())
			device.put(serviceId, new String[] {expireDate, "" + credits});
	}

	/** {expire_date, expired, credits} of a premium service for a device, or null. */
	public synchronized String[] serviceStatus(String clientId, String serviceId) {
		String[] s = statusOf(clientId).get(serviceId);
		return s == null ? null : new String[] {s[0], expired(s) ? "1" : "0", s[1]};
	}

	/** Queues a push message (a <message> element as in push.xml) for a device, or for every device if clientId is null. */
	public synchronized void addPushMessage(String clientId, String messageXml) {
		try {
			Element message = parse(messageXml).getDocumentElement();
			pushMessages.add(message);
			if (clientId != null)
				pushTargets.put(message, clientId);
		} catch (Exception e) {
			throw new IllegalArgumentException(messageXml, e);
		}
	}

	/** The push acks a device sent, as "messageId ackType", oldest first. */
	public synchronized List<String> pushAcks(String clientId) {
		List<String> acks = new ArrayList<String>();
		for (String ack : pushAcks)
			if (ack.startsWith(clientId + " "))
				acks.add(ack.substring(clientId.length() + 1));
		return acks;
	}

	/** The push token a device registered, or null. */
	public synchronized String pushToken(String clientId) {
		return pushTokens.get(clientId);
	}

	/** The feedback clicks received: the attributes of each <service>, plus "count" (its text) and "client". */
	public synchronized List<Map<String, String>> feedbackClicks() {
		return new ArrayList<Map<String, String>>(feedback);
	}

	/** Publishes a new menu: its number goes up by one, so checkUpdate answers update. Returns the number. */
	public synchronized int publishMenu() {
		return ++menuNumber;
	}

	/** Publishes a changed menu: the given <menu_item> elements are added to it, under a new number. */
	public synchronized int publishMenu(String... menuItemsXml) {
		try {
			Element menuElement = children(menu.getDocumentElement(), "menu").get(0);
			for (String itemXml : menuItemsXml)
				menuElement.appendChild(menu.importNode(parse(itemXml).getDocumentElement(), true));
		} catch (Exception e) {
			throw new IllegalArgumentException(Arrays.toString(menuItemsXml), e);
		}
		return publishMenu();
	}

	/** Takes an instance off the group's list, as if the server had never offered it. */
	public synchronized void withdrawInstance(String instanceCode) {
		for (Element instance : children(group, "instance"))
			if (instance.getAttribute("code").equals(instanceCode))
				group.removeChild(instance);
	}

	public synchronized int menuNumber() {
		return menuNumber;
	}

	/** Offers a new app version in the checkUpdate answers (dm-dmVersion, dm-dmUrl, dm-dmMandatory). */
	public synchronized void offerAppVersion(String version, String url, boolean mandatory) {
		appVersion = version;
		appUrl = url;
		appMandatory = mandatory;
	}

	/** Makes a Facebook access token (dm-token of sso-login-facebook) log the user in. */
	public synchronized void addFacebookToken(String token, String username) {
		facebookTokens.put(token, username);
	}

	/** The access tokens issued by the logins and not logged out, with their usernames. */
	public synchronized Map<String, String> accessTokens() {
		return new HashMap<String, String>(accessTokens);
	}

	/** Drops every access token: the next checkUpdate that sends one answers doLogout. */
	public synchronized void revokeAccessTokens() {
		accessTokens.clear();
	}

	/** The instance a device is enrolled in through mdm-enrollment, or null. */
	public synchronized String enrolledInstance(String clientId) {
		return enrolled.get(clientId);
	}

	/** Sets a value of the analytics configuration that registration-check answers (an element of analytics.xml, e.g. dma-enable-gps-events). */
	public synchronized void setAnalyticsConf(String name, String value) {
		children(analyticsConf.getDocumentElement(), name).get(0).setTextContent(value);
	}

	/** Enrolls a device in an instance's MDM, as mdm-enrollment with one of the instance's tickets does. */
	public synchronized void enroll(String clientId, String instanceCode) {
		enrolled.put(clientId, instanceCode);
	}

	/** Sets a param of a service's module, as getServices then serves it. */
	public synchronized void setServiceParam(String serviceId, String name, String value) {
		for (Element service : children(services.getDocumentElement(), "service"))
			if (service.getAttribute("id").equals(serviceId)) {
				NodeList params = service.getElementsByTagName("param");
				for (int i = 0; i < params.getLength(); i++)
					if (((Element) params.item(i)).getAttribute("name").equals(name))
						params.item(i).setTextContent(value);
			}
	}

	/** Makes getServices list these services as the pre-start steps (the on-start steps before the menu). */
	public synchronized void preStart(String... serviceIds) {
		Element list = children(services.getDocumentElement(), "pre_start").get(0);
		while (list.hasChildNodes())
			list.removeChild(list.getFirstChild());
		for (String id : serviceIds) {
			Element item = services.createElement("item");
			item.setAttribute("id", id);
			list.appendChild(item);
		}
	}

	/** While on, every op is answered "manteinance". */
	public synchronized void setMaintenance(boolean on) {
		maintenance = on;
	}

	// =================================================================================================
	// HTTP
	// =================================================================================================

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(FILES)) {
				file(ex, path.substring(FILES.length()));
				return;
			}
			String query = ex.getRequestURI().getRawQuery();
			String op = query == null ? "" : query.split("&")[0];
			byte[] body = readAll(ex.getRequestBody());
			synchronized (this) {
				requests.add(op);
				if ("GET".equals(ex.getRequestMethod()) && op.equals("downloadImage"))
					imageGet(ex, query);
				else if (!"POST".equals(ex.getRequestMethod()))
					send(ex, 405, null, null);
				else
					statement(ex, op, new String(body, "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, null, null);
		} finally {
			ex.close();
		}
	}

	private void statement(HttpExchange ex, String op, String body) throws Exception {
		if (maintenance) {
			reply(ex, "manteinance", "503", "Server in manutenzione", null);
			return;
		}
		if (!group.getAttribute("code").equalsIgnoreCase(nn(h(ex, "dm-groupCode")))) {
			reply(ex, "error", "404", "Gruppo sconosciuto", null);
			return;
		}
		if (op.equals("getUniqueClientId"))
			uniqueClientId(ex);
		else if (op.equals("instanceGroupList"))
			reply(ex, "ok", null, null, instances(null, null));
		else if (op.equals("registration-check"))
			registrationCheck(ex);
		else if (op.equals("registration"))
			registration(ex);
		else if (op.equals("checkUpdate") || op.equals("getServices") || op.equals("getMenu"))
			content(ex, op);
		else if (op.equals("downloadTheme"))
			downloadTheme(ex);
		else if (op.equals("downloadImage"))
			downloadImage(ex);
		else if (op.equals("sso-login") || op.equals("sso-login-facebook"))
			login(ex, op);
		else if (op.equals("sso-logout"))
			logout(ex);
		else if (!clientIds.containsValue(nn(h(ex, "dm-clientId"))))
			reply(ex, "badDevice", "404", "Dispositivo sconosciuto", null);
		else if (op.equals("servicesStatus"))
			servicesStatus(ex, body);
		else if (op.equals("renewalPackages"))
			renewalPackages(ex);
		else if (op.equals("activationCode"))
			activationCode(ex);
		else if (op.equals("push-registration"))
			pushRegistration(ex);
		else if (op.equals("push-tail"))
			pushTail(ex);
		else if (op.equals("push-ack"))
			pushAck(ex);
		else if (op.equals("sendFeedbackData"))
			feedbackData(ex, body);
		else if (op.equals("mdm-enrollment"))
			mdmEnrollment(ex);
		else if (op.equals("mdm-retire"))
			mdmRetire(ex);
		else
			reply(ex, "error", "404", "Operazione sconosciuta: " + op, null);
	}

	// =================================================================================================
	// OPS
	// =================================================================================================

	private void uniqueClientId(HttpExchange ex) throws IOException {
		String[] headers = {"dm-generatedId", "dm-universalId", "dm-imei", "dm-serialNumber", "dm-wifi", "dm-bluetooth", "dm-ethernet"};
		List<String> ids = new ArrayList<String>();
		String clientId = null;
		for (String header : headers) {
			String id = h(ex, header);
			if (id != null && id.length() > 0) {
				ids.add(id);
				if (clientId == null)
					clientId = clientIds.get(id);
			}
		}
		if (ids.isEmpty()) {
			reply(ex, "error", "400", "Nessun identificativo del dispositivo", null);
			return;
		}
		if (clientId == null)
			clientId = String.format("DMC%06d", new HashSet<String>(clientIds.values()).size() + 1);
		for (String id : ids)
			clientIds.put(id, clientId);
		ex.getResponseHeaders().set("dm-uniqueClientId", clientId);
		reply(ex, "ok", null, null, null);
	}

	private void registrationCheck(HttpExchange ex) throws Exception {
		String client = h(ex, "dm-clientId");
		String instance = h(ex, "dm-instanceCode");
		if (!clientIds.containsValue(nn(client)))
			reply(ex, "badDevice", "404", "Dispositivo sconosciuto", null);
		else if (instance(instance) == null)
			reply(ex, "noInstance", "404", "Istanza sconosciuta", null);
		else if (!registered(client, instance) && codeRequired.contains(instance))
			reply(ex, "requiredCode", "403", "Codice di registrazione richiesto", null);
		else {
			registered.add(client + "|" + instance);
			reply(ex, "ok", null, null, xml(analyticsConf.getDocumentElement()));
		}
	}

	private void registration(HttpExchange ex) throws IOException {
		String client = h(ex, "dm-clientId");
		String code = h(ex, "dm-registrationCode");
		Element instance = instance(h(ex, "dm-instanceCode"));
		if (!clientIds.containsValue(nn(client)))
			reply(ex, "badDevice", "404", "Dispositivo sconosciuto", null);
		else if (instance == null)
			reply(ex, "noInstance", "404", "Istanza sconosciuta", null);
		else if (code == null || code.length() == 0)
			reply(ex, "requiredCode", "403", "Codice di registrazione richiesto", null);
		else if (!texts(instance, "registration_code").contains(code))
			reply(ex, "badCode", "403", "Codice di registrazione non valido", null);
		else {
			registered.add(client + "|" + instance.getAttribute("code"));
			ex.getResponseHeaders().set("dm-registrationCode", code);
			reply(ex, "ok", null, null, null);
		}
	}

	/** checkUpdate, getServices and getMenu: only for devices registered on the instance. */
	private void content(HttpExchange ex, String op) throws Exception {
		String client = h(ex, "dm-clientId");
		String instance = h(ex, "dm-instanceCode");
		String token = h(ex, "dm-accessToken");
		if (instance(instance) == null) {
			reply(ex, "noInstance", "404", "Istanza sconosciuta", null);
		} else if (!registered(client, instance)) {
			reply(ex, "registrationCheck", null, null, null);
		} else if (op.equals("getServices")) {
			reply(ex, "ok", null, null, xml(services.getDocumentElement()));
		} else if (op.equals("getMenu")) {
			Element root = (Element) menu.getDocumentElement().cloneNode(true);
			root.setAttribute("number", "" + menuNumber);
			for (Element menuNode : children(root, "menu"))
				for (Element item : children(menuNode, "menu_item")) {
					if (item.hasAttribute("instance") && !item.getAttribute("instance").equals(instance))
						menuNode.removeChild(item);
					item.removeAttribute("instance");
				}
			reply(ex, "ok", null, null, xml(root));
		} else if (token != null && token.length() > 0 && !accessTokens.containsKey(token)) {
			reply(ex, "doLogout", "401", "Sessione scaduta", null);
		} else {
			if (appVersion != null) {
				ex.getResponseHeaders().set("dm-dmVersion", appVersion);
				ex.getResponseHeaders().set("dm-dmUrl", URLEncoder.encode(appUrl, "UTF-8"));
				ex.getResponseHeaders().set("dm-dmMandatory", appMandatory ? "1" : "0");
			}
			reply(ex, ("" + menuNumber).equals(h(ex, "dm-menuNumber")) ? "noUpdate" : "update", null, null, null);
		}
	}

	private void downloadTheme(HttpExchange ex) throws Exception {
		Document theme = themes.get(nn(h(ex, "dm-themeId")));
		if (theme == null) {
			reply(ex, "error", "404", "Tema sconosciuto", null);
			return;
		}
		Element root = (Element) theme.getDocumentElement().cloneNode(true);
		if (root.getAttribute("number").equals(h(ex, "dm-themeNumber"))) {
			reply(ex, "noUpdate", null, null, null);
			return;
		}
		if (h(ex, "dm-screenResolution") != null)
			root.setAttribute("screen_resolution", h(ex, "dm-screenResolution"));
		reply(ex, "update", null, null, xml(root));
	}

	private void downloadImage(HttpExchange ex) throws IOException {
		byte[] png = image(h(ex, "dm-imageId"), h(ex, "dm-width"), h(ex, "dm-height"));
		if (png == null) {
			reply(ex, "error", "404", "Immagine sconosciuta", null);
			return;
		}
		ex.getResponseHeaders().set("dm-result", "ok");
		ex.getResponseHeaders().set("dm-returnCode", "0");
		ex.getResponseHeaders().set("Content-Type", "image/png");
		send(ex, 200, png, null);
	}

	/** The GET form of downloadImage: DM_ServerCalls.getImageUrl, loaded by Universal Image Loader. */
	private void imageGet(HttpExchange ex, String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		byte[] png = null;
		if (group.getAttribute("code").equalsIgnoreCase(nn(params.get("groupCode"))))
			png = image(params.get("imageId"), params.get("width"), params.get("height"));
		if (png == null) {
			send(ex, 404, null, null);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "image/png");
		send(ex, 200, png, null);
	}

	private void login(HttpExchange ex, String op) throws Exception {
		Element user = null;
		if (op.equals("sso-login")) {
			user = user(h(ex, "dm-username"));
			if (user != null && !user.getAttribute("password").equals(h(ex, "dm-password")))
				user = null;
		} else {
			user = user(facebookTokens.get(nn(h(ex, "dm-token"))));
		}
		if (user == null) {
			reply(ex, "error", "401", op.equals("sso-login") ? "Username o password non validi" : "Token Facebook non valido", null);
			return;
		}
		String token = UUID.randomUUID().toString();
		accessTokens.put(token, user.getAttribute("username"));
		ex.getResponseHeaders().set("dm-accessToken", token);
		ex.getResponseHeaders().set("dm-userToken", "UT-" + user.getAttribute("username"));
		ex.getResponseHeaders().set("dm-organization", user.getAttribute("organization"));
		Document doc = newDocument();
		Element sso = doc.createElement("sso");
		doc.appendChild(sso);
		if ("1".equals(h(ex, "dm-userInfo")))
			sso.appendChild(doc.importNode(children(user, "user-info").get(0), true));
		if ("1".equals(h(ex, "dm-tokenInfo"))) {
			Element tokenInfo = (Element) doc.importNode(children(user, "token-info").get(0), true);
			Element expires = doc.createElement("expires");
			expires.setTextContent(iso(System.currentTimeMillis() + DAY));
			tokenInfo.insertBefore(expires, tokenInfo.getFirstChild());
			sso.appendChild(tokenInfo);
		}
		reply(ex, "ok", null, null, xml(sso));
	}

	private void logout(HttpExchange ex) throws IOException {
		String token = h(ex, "dm-accessToken");
		if (token == null || token.length() == 0) {
			reply(ex, "error", "400", "Token mancante", null);
			return;
		}
		accessTokens.remove(token);
		reply(ex, "ok", null, null, null);
	}

	private void servicesStatus(HttpExchange ex, String body) throws Exception {
		Map<String, String[]> device = statusOf(h(ex, "dm-clientId"));
		if (body.trim().length() > 0) {
			for (Element s : children(parse(body).getDocumentElement(), "service")) {
				String[] st = device.get(s.getAttribute("id"));
				int used = toInt(s.getAttribute("credits_used"));
				if (st != null && used > 0)
					st[1] = "" + (toInt(st[1]) - used);
			}
		}
		Document doc = newDocument();
		Element root = doc.createElement("services_status");
		doc.appendChild(root);
		for (Map.Entry<String, String[]> e : device.entrySet()) {
			Element s = doc.createElement("service");
			s.setAttribute("id", e.getKey());
			s.setAttribute("expire_date", e.getValue()[0]);
			s.setAttribute("expired", expired(e.getValue()) ? "1" : "0");
			s.setAttribute("credits", e.getValue()[1]);
			s.setAttribute("credits_used", "0");
			root.appendChild(s);
		}
		reply(ex, "ok", null, null, xml(root));
	}

	private void renewalPackages(HttpExchange ex) throws Exception {
		Element root = (Element) packages.getDocumentElement().cloneNode(false);
		for (Element p : children(packages.getDocumentElement(), "package"))
			if (packageServices(p).contains(h(ex, "dm-serviceId")))
				root.appendChild(p.cloneNode(true));
		if (!root.hasChildNodes())
			reply(ex, "error", "404", "Nessun rinnovo per questo servizio", null);
		else
			reply(ex, "ok", null, null, xml(root));
	}

	private void activationCode(HttpExchange ex) throws IOException {
		String renewalId = h(ex, "dm-renewalId");
		String code = h(ex, "dm-activationCode");
		if (renewalId == null || !renewalId.equals(activationCodes.get(nn(code)))) {
			reply(ex, "error", "403", "Codice di attivazione non valido", null);
			return;
		}
		activationCodes.remove(code);
		Map<String, String[]> device = statusOf(h(ex, "dm-clientId"));
		for (Element p : children(packages.getDocumentElement(), "package"))
			for (Element renewals : children(p, "renewals"))
				for (Element r : children(renewals, "renewal"))
					if (r.getAttribute("id").equals(renewalId))
						for (String serviceId : packageServices(p)) {
							String[] st = device.get(serviceId);
							if (st == null)
								device.put(serviceId, st = new String[] {iso(System.currentTimeMillis()), "0"});
							int value = toInt(r.getAttribute("value"));
							String type = r.getAttribute("value_type").trim().toLowerCase();
							if (type.startsWith("giorn") || type.startsWith("day"))
								st[0] = iso(Math.max(System.currentTimeMillis(), millis(st[0])) + value * DAY);
							else
								st[1] = "" + (Math.max(0, toInt(st[1])) + value);
						}
		reply(ex, "ok", null, "Codice di attivazione accettato", null);
	}

	private void pushRegistration(HttpExchange ex) throws IOException {
		String action = nn(h(ex, "dm-pushAction"));
		String token = h(ex, "dm-pushToken");
		if (action.equals("delete")) {
			pushTokens.remove(h(ex, "dm-clientId"));
		} else if ((action.equals("registration") || action.equals("refresh")) && token != null && token.length() > 0) {
			pushTokens.put(h(ex, "dm-clientId"), token);
		} else {
			reply(ex, "error", "400", "Registrazione push non valida", null);
			return;
		}
		reply(ex, "ok", null, null, null);
	}

	private void pushTail(HttpExchange ex) throws Exception {
		String client = h(ex, "dm-clientId");
		Document doc = newDocument();
		Element root = doc.createElement("messages");
		doc.appendChild(root);
		for (Element m : pushMessages) {
			String target = pushTargets.get(m);
			if ((target == null || target.equals(client)) && !pushAcks.contains(client + " " + m.getAttribute("id") + " ack-engine")
					&& millis(m.getAttribute("expires_on")) > System.currentTimeMillis())
				root.appendChild(doc.importNode(m, true));
		}
		reply(ex, "ok", null, null, xml(root));
	}

	private void pushAck(HttpExchange ex) throws IOException {
		Set<String> known = new HashSet<String>();
		for (Element m : pushMessages)
			known.add(m.getAttribute("id"));
		String[] ids = nn(h(ex, "dm-messageId")).split(",");
		String type = h(ex, "dm-ackType");
		for (String id : ids)
			if (!known.contains(id.trim()) || type == null) {
				reply(ex, "error", "404", "Messaggio sconosciuto: " + id, null);
				return;
			}
		for (String id : ids)
			pushAcks.add(h(ex, "dm-clientId") + " " + id.trim() + " " + type);
		reply(ex, "ok", null, null, null);
	}

	private void feedbackData(HttpExchange ex, String body) throws IOException {
		List<Map<String, String>> clicks = new ArrayList<Map<String, String>>();
		try {
			for (Element list : children(parse(body).getDocumentElement(), "services"))
				for (Element s : children(list, "service")) {
					Map<String, String> click = new LinkedHashMap<String, String>();
					for (int i = 0; i < s.getAttributes().getLength(); i++)
						click.put(s.getAttributes().item(i).getNodeName(), s.getAttributes().item(i).getNodeValue());
					click.put("count", s.getTextContent().trim());
					click.put("client", h(ex, "dm-clientId"));
					clicks.add(click);
				}
		} catch (Exception e) {
			reply(ex, "error", "400", "Dati di feedback non leggibili", null);
			return;
		}
		feedback.addAll(clicks);
		reply(ex, "saved", null, null, null);
	}

	private void mdmEnrollment(HttpExchange ex) throws Exception {
		String instance = null;
		for (Element t : children(group, "mdm_ticket"))
			if (t.getTextContent().trim().equals(h(ex, "dm-ticket")))
				instance = t.getAttribute("instance");
		if (instance == null) {
			reply(ex, "error", "403", "Ticket MDM non valido", null);
			return;
		}
		enrolled.put(h(ex, "dm-clientId"), instance);
		reply(ex, "ok", null, null, instances(instance, null));
	}

	private void mdmRetire(HttpExchange ex) throws Exception {
		String client = h(ex, "dm-clientId");
		String instance = enrolled.remove(client);
		if (instance == null) {
			reply(ex, "error", "404", "Il dispositivo non è iscritto all'MDM", null);
			return;
		}
		registered.remove(client + "|" + instance);
		reply(ex, "ok", null, null, instances(null, instance));
	}

	// =================================================================================================
	// FILES (the pages, offline content and APK the menu items point at)
	// =================================================================================================

	private void file(HttpExchange ex, String rel) throws IOException {
		sendFile(ex, new File(DATA, "files"), rel);
	}

	// =================================================================================================
	// HELPERS
	// =================================================================================================

	private void reply(HttpExchange ex, String result, String code, String message, String body) throws IOException {
		ex.getResponseHeaders().set("dm-result", result);
		ex.getResponseHeaders().set("dm-returnCode", code == null ? "0" : code);
		if (message != null)
			ex.getResponseHeaders().set("dm-returnMessage", encodedWord(message));
		send(ex, 200, body == null ? null : body.getBytes("UTF-8"), body == null ? null : "text/xml; charset=UTF-8");
	}

	/** The dm-returnMessage is read through mime4j's DecoderUtil.decodeEncodedWords: non-ASCII goes as an RFC 2047 word. */
	private static String encodedWord(String s) throws IOException {
		for (char c : s.toCharArray())
			if (c > 126)
				return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(s.getBytes("UTF-8")) + "?=";
		return s;
	}

	private static String h(HttpExchange ex, String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	private static String nn(String s) {
		return s == null ? "" : s;
	}

	private Element instance(String code) {
		for (Element i : children(group, "instance"))
			if (i.getAttribute("code").equals(code))
				return i;
		return null;
	}

	/** An instance list (DM_InstanceListParser) with the instance `only`, or with every instance but `except`. */
	private String instances(String only, String except) throws Exception {
		Document doc = newDocument();
		Element root = doc.createElement("instances");
		doc.appendChild(root);
		for (Element i : children(group, "instance")) {
			String code = i.getAttribute("code");
			if ((only == null || only.equals(code)) && !code.equals(except)) {
				Element instance = doc.createElement("instance");
				instance.setAttribute("code", code);
				Element name = doc.createElement("name");
				name.setTextContent(texts(i, "name").get(0));
				instance.appendChild(name);
				root.appendChild(instance);
			}
		}
		return xml(root);
	}

	private boolean registered(String client, String instance) {
		return registered.contains(client + "|" + instance) || (instance != null && instance.equals(enrolled.get(client)));
	}

	private Element user(String username) {
		for (Element u : children(users, "user"))
			if (u.getAttribute("username").equals(username))
				return u;
		return null;
	}

	private Map<String, String[]> statusOf(String client) {
		Map<String, String[]> device = status.get(client);
		if (device == null) {
			device = new LinkedHashMap<String, String[]>();
			for (Map.Entry<String, String[]> e : shippedStatus.entrySet())
				device.put(e.getKey(), e.getValue().clone());
			status.put(client, device);
		}
		return device;
	}

	private static boolean expired(String[] st) {
		return millis(st[0]) < System.currentTimeMillis() || toInt(st[1]) <= 0;
	}

	private static List<String> packageServices(Element p) {
		List<String> ids = new ArrayList<String>();
		for (Element list : children(p, "services"))
			for (Element s : children(list, "service"))
				ids.add(s.getAttribute("id"));
		return ids;
	}

	private static byte[] image(String id, String width, String height) throws IOException {
		File f = new File(new File(DATA, "images"), id + ".png");
		if (id == null || !id.matches("[A-Za-z0-9_-]+") || !f.isFile())
			return null;
		byte[] png = Files.readAllBytes(f.toPath());
		if (width == null || height == null)
			return png;
		int w = toInt(width), hgt = toInt(height);
		if (w <= 0 || hgt <= 0)
			return null;
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(png));
		BufferedImage dst = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, hgt, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(dst, "png", out);
		return out.toByteArray();
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static SimpleDateFormat isoFormat() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	private static String iso(long millis) {
		return isoFormat().format(new Date(millis));
	}

	/** An ISO date in millis; empty or unreadable = never. */
	private static long millis(String iso) {
		try {
			return isoFormat().parse(iso).getTime();
		} catch (ParseException e) {
			return Long.MAX_VALUE;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** A data file, without the whitespace between elements. */
	private static Document load(String name) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DATA, name));
		trim(doc.getDocumentElement());
		return doc;
	}

	private static void trim(Node node) {
		NodeList list = node.getChildNodes();
		for (int i = list.getLength() - 1; i >= 0; i--) {
			Node child = list.item(i);
			if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().trim().length() == 0 && list.getLength() > 1)
				node.removeChild(child);
			else if (child.getNodeType() == Node.COMMENT_NODE)
				node.removeChild(child);
			else
				trim(child);
		}
	}

	private static List<String> texts(Element parent, String name) {
		List<String> list = new ArrayList<String>();
		for (Element e : children(parent, name))
			list.add(e.getTextContent().trim());
		return list;
	}

}
