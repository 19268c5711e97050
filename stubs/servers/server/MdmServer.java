// Stands in for the MDM server that commands the devices: the agent (it.velreria.mdm) POSTs to
// {base_url}/api/device/info, infoUpdate, checkCompliance (MDMDeviceInfoFragment, MDMComplianceService) and
// operations (ProcessMessage), with "Authorization: Bearer <app_key>" and the JSON body
// {"deviceId","instanceCode"} ("results" too for operations), and reads the answer in the envelope
// {"status":{"returnCode","returnMessage"},"payload":{...}}. A device is known from its first call and managed
// until it applies an UNENROLL operation; the device info, the compliance policy and the operations queued for
// a new device come from stubs/servers/data/mdm/mdm.json; tests drive the state with the public methods.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class MdmServer implements HttpHandler {

	public static final String PATH = "/mdm/";
	private static final String API = PATH + "api/device/";

	private static final File DATA = new File("stubs/servers/data/mdm/mdm.json");
	private static final ObjectMapper JSON = new ObjectMapper();

	private static class Device {
		String registered, checkin, infoChecked;
		boolean unmanaged;
		int alertsSent;
		final List<ObjectNode> queued = new ArrayList<ObjectNode>();
		final List<String> results = new ArrayList<String>();
	}

	// shipped data
	private JsonNode data;

	// state
	private final List<String> requests = new ArrayList<String>();
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private List<String> violations;
	private String enforcementAction;
	private int operationIds;

	public MdmServer() {
		reset();
	}

	// =================================================================================================
	// STATE FOR TESTS
	// =================================================================================================

	/** Back to the shipped data: forgets every device, its operations and alerts. */
	public synchronized void reset() {
		try {
			data = JSON.readTree(DATA);
		} catch (IOException e) {
			throw new IllegalStateException("MDM stand-in data not readable in " + DATA.getAbsolutePath(), e);
		}
		requests.clear();
		devices.clear();
		violations = new ArrayList<String>();
		for (JsonNode v : data.path("compliance").path("violations"))
			violations.add(v.asText());
		enforcementAction = data.path("compliance").path("enforcementAction").asText();
		operationIds = 0;
	}

	/** The calls received so far (info, infoUpdate, checkCompliance, operations), oldest first. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The ids of the devices that called, in the order they first did. */
	public synchronized List<String> devices() {
		return new ArrayList<String>(devices.keySet());
	}

	/** Queues an operation (code, data as JSON) for a device that called already; returns its id. */
	public synchronized String queueOperation(String deviceId, String code, String dataJson) {
		try {
			return queue(devices.get(deviceId), code, JSON.readTree(dataJson));
		} catch (IOException e) {
			throw new IllegalArgumentException(dataJson, e);
		}
	}

	/** The results a device sent for its operations, as "id code status", oldest first. */
	public synchronized List<String> results(String deviceId) {
		return new ArrayList<String>(devices.get(deviceId).results);
	}

	/** The violations of every managed device (none: compliant). */
	public synchronized void setViolations(String... list) {
		violations = new ArrayList<String>(Arrays.asList(list));
	}

	/** What the server does to a device that stays not compliant: NONE, QUARANTINE, UNENROLLED or WIPE. */
	public synchronized void setEnforcementAction(String action) {
		enforcementAction = action;
	}

	// =================================================================================================
	// HTTP
	// =================================================================================================

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body = new String(DmServer.readAll(ex.getRequestBody()), "UTF-8");
			synchronized (this) {
				String call = path.startsWith(API) ? path.substring(API.length()) : path;
				requests.add(call);
				if (!"POST".equals(ex.getRequestMethod()))
					send(ex, 405, 405, "Method not allowed", null);
				else if (!isAppKey(ex.getRequestHeaders().getFirst("Authorization")))
					send(ex, 401, 401, "Unauthorized", null);
				else
					call(ex, call, JSON.readTree(body.isEmpty() ? "{}" : body));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, 500, String.valueOf(e), null);
		} finally {
			ex.close();
		}
	}

	private boolean isAppKey(String authorization) {
		for (JsonNode key : data.path("appKeys"))
			if (("Bearer " + key.asText()).equals(authorization))
				return true;
		return false;
	}

	private void call(HttpExchange ex, String call, JsonNode request) throws IOException {
		String deviceId = request.path("deviceId").asText();
		if (deviceId.isEmpty()) {
			send(ex, 200, 400, "deviceId missing", null);
			return;
		}
		Device device = device(deviceId);
		if (call.equals("info"))
			send(ex, 200, 0, "OK", JSON.createObjectNode().set("deviceInfo", info(deviceId, device)));
		else if (call.equals("infoUpdate")) {
			device.infoChecked = now();
			send(ex, 200, 0, "OK", JSON.createObjectNode());
		} else if (call.equals("checkCompliance"))
			send(ex, 200, 0, "OK", compliance(device));
		else if (call.equals("operations"))
			send(ex, 200, 0, "OK", operations(device, request));
		else
			send(ex, 404, 404, "Unknown call: " + call, null);
	}

	// =================================================================================================
	// CALLS
	// =================================================================================================

	/** The device known by the id, or a new one with the shipped operations queued. */
	private Device device(String deviceId) {
		Device device = devices.get(deviceId);
		if (device == null) {
			device = new Device();
			device.registered = now();
			device.infoChecked = device.registered;
			for (JsonNode op : data.path("operations"))
				queue(device, op.path("code").asText(), op.path("data"));
			devices.put(deviceId, device);
		}
		return device;
	}

	private String queue(Device device, String code, JsonNode opData) {
		ObjectNode op = JSON.createObjectNode();
		op.put("id", "OP" + (++operationIds));
		op.put("code", code);
		op.set("data", opData);
		device.queued.add(op);
		return op.path("id").asText();
	}

	/** The shipped device info with what the server knows of this device. */
	private ObjectNode info(String deviceId, Device device) {
		ObjectNode info = (ObjectNode) data.path("device").deepCopy();
		info.put("deviceId", deviceId);
		info.put("udid", deviceId);
		info.put("registrationDate", device.registered);
		info.put("enrolledAt", device.registered);
		info.put("lastTurnedUpDate", device.registered);
		info.put("lastCheckDeviceInformation", device.infoChecked);
		if (device.checkin != null)
			info.put("mdmCheckin", device.checkin);
		info.put("mdmEnrolled", !device.unmanaged);
		List<String> list = violations(device);
		info.put("violations", list.size());
		ArrayNode violationList = info.putArray("violationList");
		for (String v : list)
			violationList.add(v);
		info.put("compliance", device.unmanaged ? "UNMANAGED" : list.isEmpty() ? "COMPLIANT" : "NOT_COMPLIANT");
		return info;
	}

	private List<String> violations(Device device) {
		return device.unmanaged ? new ArrayList<String>() : violations;
	}

	/** The compliance of the device; each answer to a device not compliant counts as an alert sent. */
	private ObjectNode compliance(Device device) {
		int total = data.path("compliance").path("alertsTotal").asInt();
		ObjectNode compliance = JSON.createObjectNode();
		compliance.put("unmanaged", device.unmanaged);
		compliance.put("violations", violations(device).size());
		compliance.put("alertsTotal", total);
		compliance.put("alertsSent", device.alertsSent);
		compliance.put("enforcementAction", enforcementAction);
		if (!violations(device).isEmpty() && device.alertsSent < total)
			device.alertsSent++;
		return compliance;
	}

	/** Keeps the results sent, then hands over the operations queued (none to an unmanaged device). */
	private ObjectNode operations(Device device, JsonNode request) throws IOException {
		device.checkin = now();
		if (request.has("results"))
			for (JsonNode result : JSON.readTree(request.path("results").asText())) {
				device.results.add(result.path("id").asText() + " " + result.path("code").asText() + " " + result.path("status").asText());
				if ("UNENROLL".equals(result.path("code").asText()) && "OK".equals(result.path("status").asText()))
					device.unmanaged = true;
			}
		ObjectNode payload = JSON.createObjectNode();
		ArrayNode operations = payload.putArray("operations");
		if (!device.unmanaged)
			operations.addAll(device.queued);
		device.queued.clear();
		return payload;
	}

	// =================================================================================================
	// HELPERS
	// =================================================================================================

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	private static void send(HttpExchange ex, int httpCode, int returnCode, String returnMessage, JsonNode payload) throws IOException {
		ObjectNode envelope = JSON.createObjectNode();
		ObjectNode status = envelope.putObject("status");
		status.put("returnCode", returnCode);
		status.put("returnMessage", returnMessage);
		if (payload != null)
			envelope.set("payload", payload);
		byte[] out = JSON.writeValueAsBytes(envelope);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(httpCode, out.length);
		ex.getResponseBody().write(out);
	}
}
