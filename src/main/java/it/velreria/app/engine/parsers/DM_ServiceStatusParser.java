/*
 * Parses a services-status XML answer held in memory into DM_ServiceStatus objects. The
 * constructor parses the whole string at once, so malformed XML fails there with the parser's
 * exception, and root is set before getStatus can run. getStatus then walks the root's direct
 * children, and getAttribute reads each attribute of a service element, giving null where one is
 * absent.
 */
package it.velreria.app.engine.parsers;

import it.velreria.app.engine.model.DM_ServiceStatus;

import java.io.IOException;
import java.io.StringReader;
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

/**
 * Parses the servicesStatus answer:
 * &lt;services_status&gt;&lt;service id expire_date expired credits credits_used/&gt;&lt;/services_status&gt;
 */
public class DM_ServiceStatusParser {

	/**
	 * The text given to the constructor; only loadDom reads it.
	 */
	private String xml;
	private Element root;
	private Document dom;

	public DM_ServiceStatusParser(String xml) throws ParserConfigurationException, SAXException, IOException {
		super();
		this.xml = xml;
		loadDom();
	}

	private void loadDom() throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With entity reference expansion off, the builder keeps entity references as
		// EntityReference nodes instead of replacing them with their text.
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		dom = builder.parse(is);
		root = dom.getDocumentElement();
	}

	public ArrayList<DM_ServiceStatus> getStatus() {
		ArrayList<DM_ServiceStatus> status = new ArrayList<DM_ServiceStatus>();
		// Only the root's direct children are scanned, so service elements nested deeper are not
		// found; whitespace and text nodes between tags are named "#text" and fail the name check,
		// and a root with no service child yields an empty list.
		NodeList tags = root.getChildNodes();
		for (int i = 0; i < tags.getLength(); i++) {
			Node node = tags.item(i);
			if (node.getNodeName().equals("service")) {
				status.add(new DM_ServiceStatus(getAttribute(node, "id"), getAttribute(node, "expire_date"), getAttribute(node, "expired"),
						getAttribute(node, "credits"), getAttribute(node, "credits_used")));
			}
		}
		return status;
	}

	private static String getAttribute(Node node, String name) {
		Node attr = node.getAttributes().getNamedItem(name);
		// getAttributes is non-null here because only element nodes named service reach this
		// method.
		return (attr != null) ? attr.getNodeValue() : null;
	}
}
