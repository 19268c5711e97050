/*
 * Turns the push-tail XML answer into DM_PushData objects. The constructor parses the string into
 * a DOM right away and throws if the XML is malformed. getMessages then walks the root's direct
 * message children on every call and returns a new list. Missing or bad attributes do not stop
 * parsing: strings stay null, numbers become 0, and a date whose parsing throws is logged and left
 * unset. The xml child's markup is written back out through XmlSerializer rather than parsed
 * further.
 */
package it.velreria.app.engine.parsers;

import android.util.Xml;

import it.velreria.app.engine.model.DM_PushData;
import it.velreria.app.utils.LogUtils;
import it.velreria.app.utils.TimeUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Parses the push-tail answer:
 * <pre>
 * &lt;messages&gt;
 *   &lt;message id to_notify target service_id token created_on expires_on read deleted&gt;
 *     &lt;notify_message&gt;text&lt;/notify_message&gt;
 *     &lt;xml&gt;&lt;cmd name="popup"&gt;&lt;arg name="text"&gt;text&lt;/arg&gt;&lt;/cmd&gt;&lt;/xml&gt;
 *   &lt;/message&gt;
 * &lt;/messages&gt;
 * </pre>
 * The &lt;xml&gt; element is kept as a string: it is the command read by DM_PushCommandHelper.
 */
public class DM_PushDataParser {

	private static final String TAG = LogUtils.makeLogTag(DM_PushDataParser.class);

	/** banner_v1 command args */
	public static final String PARAM_IMAGE = "image";
	public static final String PARAM_LINK = "link";

	private static final String TAG_MESSAGE = "message";
	private static final String TAG_NOTIFY_MESSAGE = "notify_message";
	private static final String TAG_XML = "xml";

	private String xml;
	private Element root;
	private Document dom;

	public DM_PushDataParser(String xml) throws ParserConfigurationException, SAXException, IOException {
		super();
		this.xml = xml;
		loadDom();
	}

	private void loadDom() throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Entity references are kept as reference nodes instead of being replaced by their text.
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		dom = builder.parse(is);
		root = dom.getDocumentElement();
	}

	public ArrayList<DM_PushData> getMessages() {
		ArrayList<DM_PushData> messages = new ArrayList<DM_PushData>();
		// Only direct children are read; whitespace between elements comes as #text nodes, whose
		// name never matches message.
		NodeList tags = root.getChildNodes();
		for (int i = 0; i < tags.getLength(); i++) {
			Node node = tags.item(i);
			if (node.getNodeName().equals(TAG_MESSAGE)) {
				DM_PushData message = new DM_PushData();
				message.id = getAttribute(node, "id");
				// getInt gives 0 for a missing or non-numeric value, so an absent to_notify, read
				// or deleted reads as 0.
				message.toNotify = getInt(node, "to_notify");
				message.target = getAttribute(node, "target");
				message.serviceId = getAttribute(node, "service_id");
				message.token = getAttribute(node, "token");
				message.read = getInt(node, "read");
				message.deleted = getInt(node, "deleted");
				try {
					// A date that fails to parse is logged with the message id and the field keeps
					// its default, while the other fields are still filled.
					message.createdOn = TimeUtils.parseIso6801DateTime(getAttribute(node, "created_on"));
				} catch (Exception e) {
					LogUtils.e(TAG, "bad created_on for message " + message.id);
				}
				try {
					message.expiresOn = TimeUtils.parseIso6801DateTime(getAttribute(node, "expires_on"));
				} catch (Exception e) {
					LogUtils.e(TAG, "bad expires_on for message " + message.id);
				}

				// If notify_message or xml appears more than once, the last one wins.
				NodeList children = node.getChildNodes();
				for (int j = 0; j < children.getLength(); j++) {
					Node child = children.item(j);
					if (child.getNodeName().equals(TAG_NOTIFY_MESSAGE)) {
						message.notifyMessage = child.getTextContent();
					} else if (child.getNodeName().equals(TAG_XML)) {
						// The element is re-serialized instead of read as text, so nested command
						// markup survives as XML.
						message.xml = nodeToString(child);
					}
				}
				messages.add(message);
			}
		}
		return messages;
	}

	private static String nodeToString(Node node) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			DM_FeedbackXmlCreator.nodeIntoSerializer(node, serializer);
			// Flushing pushes any buffered output into the writer before its content is read.
			serializer.flush();
		} catch (IOException e) {
			// On IOException the text written so far is returned, which may be an empty string.
			LogUtils.e(TAG, e.getMessage());
		}
		return writer.toString();
	}

	private static int getInt(Node node, String name) {
		try {
			// trim accepts padded numbers, so " 7 " gives 7; a missing attribute gives null, and
			// the resulting exception, like one for "abc", ends in 0.
			return Integer.parseInt(getAttribute(node, name).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String getAttribute(Node node, String name) {
		Node attr = node.getAttributes().getNamedItem(name);
		return (attr != null) ? attr.getNodeValue() : null;
	}
}
