// Stands in for the DM analytics collector (DMA): the engine's DM_Tracker POSTs gzipped JSON traces to
// <dma-analytics-url-secure>/1/tm (the DM stand-in's registration-check configuration points it here).
// It keeps every body it receives, unzipped, and answers 200.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class AnalyticsServer implements HttpHandler {

	public static final String PATH = "/1/tm";

	private final List<String> received = new ArrayList<String>();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			int code = 405;
			if ("POST".equals(ex.getRequestMethod())) {
				code = 400;
				byte[] body = DmServer.readAll(ex.getRequestBody());
				if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
					String json = new String(DmServer.readAll(new GZIPInputStream(new ByteArrayInputStream(body))), "UTF-8");
					synchronized (this) {
						received.add(json);
					}
					code = 200;
				}
			}
			ex.sendResponseHeaders(code, -1);
		} finally {
			ex.close();
		}
	}

	/** The JSON bodies received so far, oldest first. */
	public synchronized List<String> received() {
		return new ArrayList<String>(received);
	}

	/** The data of the events of a type (view, custom, app, location, adv) in every body received, oldest first. */
	public synchronized List<JsonNode> events(String type) throws IOException {
		List<JsonNode> events = new ArrayList<JsonNode>();
		for (String json : received)
			for (JsonNode trace : new ObjectMapper().readTree(json).path("traces"))
				for (JsonNode event : trace.path("events"))
					if (type.equals(event.path("type").asText()))
						events.add(event.path("data"));
		return events;
	}

	public synchronized void reset() {
		received.clear();
	}
}
