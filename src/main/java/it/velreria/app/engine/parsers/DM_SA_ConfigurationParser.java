/*
 * Builds a DM_Analytics_Conf from a flat XML answer. The constructor parses the string into a DOM
 * and throws on malformed XML. getConf then collects each root child element's name and trimmed
 * text into a map and lets Jackson turn that map into the configuration object, building it anew
 * on each call.
 */
package it.velreria.app.engine.parsers;

import it.velreria.app.engine.model.DM_Analytics_Conf;
import it.velreria.app.utils.DM_Utils;
import it.velreria.app.utils.LogUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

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
 * Parses the analytics configuration of the registration-check answer: the root children are named
 * as the DM_Analytics_Conf JSON properties (dma-trace-activate, dma-trace-id, ...), their text is the value.
 */
public class DM_SA_ConfigurationParser {

	private static final String TAG = LogUtils.makeLogTag(DM_SA_ConfigurationParser.class);

	private String xml;
	private Element root;
	private Document dom;

	public DM_SA_ConfigurationParser(String xml) throws ParserConfigurationException, SAXException, IOException {
		super();
		this.xml = xml;
		loadDom();
	}

	private void loadDom() throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		dom = builder.parse(is);
		root = dom.getDocumentElement();
	}

	public DM_Analytics_Conf getConf() {
		HashMap<String, String> values = new HashMap<String, String>();
		NodeList tags = root.getChildNodes();
		for (int i = 0; i < tags.getLength(); i++) {
			Node node = tags.item(i);
			// Only element nodes count, and a repeated element name overwrites the earlier value;
			// leading and trailing spaces or newlines are trimmed from each value.
			if (node.getNodeType() == Node.ELEMENT_NODE)
				values.put(node.getNodeName(), node.getTextContent().trim());
		}

		DM_Analytics_Conf conf = null;
		try {
			// convertValue maps the keys onto the properties by their JSON names; a failed
			// conversion throws IllegalArgumentException, which is logged, and null is returned.
			conf = DM_Utils.getJacksonMapper().convertValue(values, DM_Analytics_Conf.class);
		} catch (IllegalArgumentException e) {
			LogUtils.e(TAG, e.getMessage());
		}
		return conf;
	}
}
