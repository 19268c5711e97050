/*
 * Turns the search answer xml into a list of maps, one per result element in document order, then
 * records the total count: the root's numberOfResults attribute when present, else the number of
 * maps read. doParser must run before getNumberOfResults, which returns 0 until then.
 */
package it.velreria.catalogue.parsers;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the answer of the search call:
 * &lt;search numberOfResults="N"&gt;&lt;result&gt;&lt;id_book/&gt;&lt;page_number/&gt;&lt;title/&gt;&lt;/result&gt;...&lt;/search&gt;.
 * Each result gives a map of its child tags to their text.
 */
public class SearchResponseParser {

	private static final String TAG_RESULT = "result";
	private static final String TAG_ATT_NUMBER_OF_RESULTS = "numberOfResults";

	private int numberOfResults;

	public ArrayList<HashMap<String, String>> doParser(String myXmlString) throws ParserConfigurationException, SAXException, IOException {
		ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations so no external entities get resolved
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(myXmlString))).getDocumentElement();

		// getElementsByTagName finds result elements at any depth below the root, not only its
		// direct children.
		NodeList resultList = root.getElementsByTagName(TAG_RESULT);
		for (int i = 0; i < resultList.getLength(); i++) {
			HashMap<String, String> result = new HashMap<String, String>();
			NodeList fields = resultList.item(i).getChildNodes();
			for (int j = 0; j < fields.getLength(); j++) {
				// Only element children become entries, so whitespace text between tags is
				// skipped. A repeated child tag keeps the text of its last occurrence, since put
				// overwrites: <result><title>A</title><title>B</title></result> gives {title=B}.
				if (fields.item(j).getNodeType() == Node.ELEMENT_NODE)
					result.put(fields.item(j).getNodeName(), fields.item(j).getTextContent().trim());
			}
			results.add(result);
		}

		// The attribute can differ from the number of maps, for example numberOfResults="40" with
		// 10 result elements read. A non-numeric value makes parseInt throw NumberFormatException,
		// and numberOfResults then keeps the value from any earlier call.
		if (root.hasAttribute(TAG_ATT_NUMBER_OF_RESULTS))
			numberOfResults = Integer.parseInt(root.getAttribute(TAG_ATT_NUMBER_OF_RESULTS).trim());
		else
			numberOfResults = results.size();
		return results;
	}

	public int getNumberOfResults() {
		return numberOfResults;
	}
}
