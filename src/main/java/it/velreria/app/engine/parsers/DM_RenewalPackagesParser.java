/*
 * Turns the renewalPackages XML into a list of DM_Payment_Package objects, each with its services
 * and renewals, and each renewal with its pay modes. Parsing is eager: the constructor builds the
 * DOM and walks it once, so a malformed string throws there and a built parser already holds the
 * full result. As a Parcelable it writes only the raw XML; unparceling runs the constructor again,
 * rebuilding the list from scratch, and yields null if the XML no longer parses.
 */
package it.velreria.app.engine.parsers;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import it.velreria.app.engine.model.DM_Payment_Package;
import it.velreria.app.engine.model.DM_Payment_Paymode;
import it.velreria.app.engine.model.DM_Payment_Renewal;
import it.velreria.app.engine.model.DM_Payment_Service;
import it.velreria.app.utils.LogUtils;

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
 * Parses the renewalPackages answer:
 * <pre>
 * &lt;packages&gt;
 *   &lt;package id name&gt;
 *     &lt;title&gt;text&lt;/title&gt;
 *     &lt;services&gt;&lt;service id name&gt;text&lt;/service&gt;&lt;/services&gt;
 *     &lt;renewals&gt;&lt;renewal id code title value value_type amount&gt;
 *       &lt;paymodes&gt;&lt;paymode code currency/&gt;&lt;/paymodes&gt;
 *     &lt;/renewal&gt;&lt;/renewals&gt;
 *   &lt;/package&gt;
 * &lt;/packages&gt;
 * </pre>
 */
public class DM_RenewalPackagesParser implements Parcelable {

	private static final String TAG = LogUtils.makeLogTag(DM_RenewalPackagesParser.class);

	private String xml;
	private Element root;
	private Document dom;
	/**
	 * Filled once by parse; getRenewalOptions returns this live list, not a copy.
	 */
	private ArrayList<DM_Payment_Package> renewalOptions = new ArrayList<DM_Payment_Package>();

	public DM_RenewalPackagesParser(String xml) throws ParserConfigurationException, SAXException, IOException {
		super();
		this.xml = xml;
		// loadDom must run first, since parse reads the root that loadDom sets.
		loadDom();
		parse();
	}

	private void loadDom() throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		dom = builder.parse(is);
		root = dom.getDocumentElement();
	}

	private void parse() {
		NodeList packages = root.getChildNodes();
		for (int i = 0; i < packages.getLength(); i++) {
			Node packageTag = packages.item(i);
			// Whitespace text nodes and any element not named package are skipped.
			if (!packageTag.getNodeName().equals("package"))
				continue;

			DM_Payment_Package dmPackage = new DM_Payment_Package();
			dmPackage.setId(getAttribute(packageTag, "id"));
			dmPackage.setName(getAttribute(packageTag, "name"));

			NodeList tags = packageTag.getChildNodes();
			for (int j = 0; j < tags.getLength(); j++) {
				Node tag = tags.item(j);
				if (tag.getNodeName().equals("title")) {
					// The whole text content of title, including the text of any nested elements,
					// becomes the package title.
					dmPackage.setTitleInterTagValue(tag.getTextContent());
				} else if (tag.getNodeName().equals("services")) {
					// Services and renewals are matched only as direct children of their wrapper,
					// in document order.
					for (Node serviceTag : getChildren(tag, "service")) {
						DM_Payment_Service service = new DM_Payment_Service();
						service.setId(getAttribute(serviceTag, "id"));
						service.setName(getAttribute(serviceTag, "name"));
						service.setInterTagValue(serviceTag.getTextContent());
						dmPackage.addService(service);
					}
				} else if (tag.getNodeName().equals("renewals")) {
					for (Node renewalTag : getChildren(tag, "renewal")) {
						// Any missing attribute arrives as null in the renewal.
						DM_Payment_Renewal renewal = new DM_Payment_Renewal(getAttribute(renewalTag, "id"), getAttribute(renewalTag, "code"),
								getAttribute(renewalTag, "title"), getAttribute(renewalTag, "value"), getAttribute(renewalTag, "value_type"),
								getAttribute(renewalTag, "amount"));
						// Every paymodes wrapper is visited, so pay modes from several wrappers
						// are all appended to the same renewal.
						for (Node paymodes : getChildren(renewalTag, "paymodes"))
							for (Node paymodeTag : getChildren(paymodes, "paymode"))
								renewal.addPaymode(new DM_Payment_Paymode(getAttribute(paymodeTag, "code"), getAttribute(paymodeTag, "currency")));
						dmPackage.addRenewal(renewal);
					}
				}
			}
			// A package is added even when it has no title, services or renewals.
			renewalOptions.add(dmPackage);
		}
	}

	private static ArrayList<Node> getChildren(Node node, String name) {
		ArrayList<Node> children = new ArrayList<Node>();
		NodeList tags = node.getChildNodes();
		for (int i = 0; i < tags.getLength(); i++) {
			// Text nodes are named #text and so never match an element name.
			if (tags.item(i).getNodeName().equals(name))
				children.add(tags.item(i));
		}
		return children;
	}

	private static String getAttribute(Node node, String name) {
		Node attr = node.getAttributes().getNamedItem(name);
		return (attr != null) ? attr.getNodeValue() : null;
	}

	public ArrayList<DM_Payment_Package> getRenewalOptions() {
		return renewalOptions;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the source XML goes into the parcel; the parsed objects are rebuilt on the reading
		// side.
		dest.writeString(this.xml);
	}

	public static final Parcelable.Creator<DM_RenewalPackagesParser> CREATOR = new Parcelable.Creator<DM_RenewalPackagesParser>() {

		@Override
		public DM_RenewalPackagesParser createFromParcel(Parcel source) {
			// Stays null if re-parsing throws one of the three checked exceptions, which are only
			// logged, so a reader of the parcel must expect a null element.
			DM_RenewalPackagesParser parser = null;
			try {
				parser = new DM_RenewalPackagesParser(source.readString());
			} catch (ParserConfigurationException e) {
				Log.e(TAG, e.getMessage());
			} catch (SAXException e) {
				Log.e(TAG, e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
			return parser;
		}

		@Override
		public DM_RenewalPackagesParser[] newArray(int size) {
			return new DM_RenewalPackagesParser[size];
		}
	};
}
