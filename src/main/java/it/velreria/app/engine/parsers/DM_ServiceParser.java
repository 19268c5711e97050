/*
 * Turns the getServices XML into DM_Service objects plus three lists of item ids: context menu,
 * pre-start and post-start. The constructor parses the string into a DOM and walks it at once,
 * throwing on malformed XML, so a built parser already holds every result. Each service takes its
 * flags, its localized titles and one module with its params. Missing attributes become null or
 * false, and a module type that is missing or not a number leaves -1. As a Parcelable it writes
 * only the raw XML and re-parses it when read back.
 */
package it.velreria.app.engine.parsers;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import it.velreria.app.engine.model.DM_Module;
import it.velreria.app.engine.model.DM_Service;
import it.velreria.app.engine.model.KeyValueLangParam;
import it.velreria.app.engine.model.LangTitle;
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
 * Parses the getServices answer:
 * <pre>
 * &lt;services&gt;
 *   &lt;service id uid notifiable manage_subscription configurable on_demand subscription_required&gt;
 *     &lt;titles&gt;&lt;title lang="xx"&gt;text&lt;/title&gt;&lt;/titles&gt;
 *     &lt;module name url version type&gt;&lt;params&gt;&lt;param name lang&gt;value&lt;/param&gt;&lt;/params&gt;&lt;/module&gt;
 *   &lt;/service&gt;
 *   &lt;context_menu&gt;&lt;item id/&gt;&lt;/context_menu&gt;
 *   &lt;pre_start&gt;&lt;item id/&gt;&lt;/pre_start&gt;
 *   &lt;post_start&gt;&lt;item id/&gt;&lt;/post_start&gt;
 * &lt;/services&gt;
 * </pre>
 */
public class DM_ServiceParser implements Parcelable {

	private static final String TAG = LogUtils.makeLogTag(DM_ServiceParser.class);

	private static final String TAG_SERVICE = "service";
	private static final String TAG_TITLES = "titles";
	private static final String TAG_TITLE = "title";
	private static final String TAG_MODULE = "module";
	private static final String TAG_PARAMS = "params";
	private static final String TAG_PARAM = "param";
	private static final String TAG_CONTEXT_MENU = "context_menu";
	private static final String TAG_PRE_START = "pre_start";
	private static final String TAG_POST_START = "post_start";
	private static final String TAG_ITEM = "item";

	private String xml;
	private Element root;
	private Document dom;

	/**
	 * Services accumulate in document order, one per service element.
	 */
	private ArrayList<DM_Service> services = new ArrayList<DM_Service>();
	/**
	 * The three id lists start empty and are each replaced whole by their matching element, so a
	 * repeated element keeps only its last item list.
	 */
	private ArrayList<String> contextMenuItems = new ArrayList<String>();
	private ArrayList<String> preStartList = new ArrayList<String>();
	private ArrayList<String> postStartList = new ArrayList<String>();

	public DM_ServiceParser(String xml) throws ParserConfigurationException, SAXException, IOException {
		super();
		this.xml = xml;
		// loadDom must run before parse, which reads the root that loadDom sets.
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
		NodeList tags = root.getChildNodes();
		for (int i = 0; i < tags.getLength(); i++) {
			Node node = tags.item(i);
			// Skips whitespace text, comments and any other non-element nodes between the
			// elements.
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;

			if (node.getNodeName().equals(TAG_SERVICE)) {
				services.add(parseService(node));
			} else if (node.getNodeName().equals(TAG_CONTEXT_MENU)) {
				contextMenuItems = parseItems(node);
			} else if (node.getNodeName().equals(TAG_PRE_START)) {
				preStartList = parseItems(node);
			} else if (node.getNodeName().equals(TAG_POST_START)) {
				postStartList = parseItems(node);
			}
		}
	}

	private DM_Service parseService(Node node) {
		DM_Service service = new DM_Service();
		service.setId(getAttribute(node, "id"));
		service.setUid(getAttribute(node, "uid"));
		// A flag is true only for the exact string 1; "true", "01" or a missing attribute all give
		// false, and the comparison is null-safe.
		service.setNotifiable("1".equals(getAttribute(node, "notifiable")));
		service.setManage_subscription("1".equals(getAttribute(node, "manage_subscription")));
		service.setConfigurable("1".equals(getAttribute(node, "configurable")));
		service.setOn_demand("1".equals(getAttribute(node, "on_demand")));
		service.setSubscription_required("1".equals(getAttribute(node, "subscription_required")));

		NodeList tags = node.getChildNodes();
		for (int i = 0; i < tags.getLength(); i++) {
			Node tag = tags.item(i);
			// titles and module are looked up only among the direct children of service.
			if (tag.getNodeName().equals(TAG_TITLES)) {
				NodeList titles = tag.getChildNodes();
				for (int j = 0; j < titles.getLength(); j++) {
					if (titles.item(j).getNodeName().equals(TAG_TITLE)) {
						LangTitle title = new LangTitle();
						title.setLang(getAttribute(titles.item(j), "lang"));
						title.setTitle(titles.item(j).getTextContent());
						// Every title is kept, one per language, in document order.
						service.addTitle(title);
					}
				}
			} else if (tag.getNodeName().equals(TAG_MODULE)) {
				// A second module element replaces the first.
				service.setModule(parseModule(tag));
			}
		}
		return service;
	}

	private DM_Module parseModule(Node node) {
		DM_Module module = new DM_Module();
		module.setName(getAttribute(node, "name"));
		module.setUrl(getAttribute(node, "url"));
		module.setVersion(getAttribute(node, "version"));
		try {
			// A missing type gives null, and the resulting exception, like one for a non-number,
			// is only logged, which leaves type at -1; a padded " 1 " parses to 1.
			module.setType(Integer.parseInt(getAttribute(node, "type").trim()));
		} catch (Exception e) {
			Log.e(TAG, "module without a valid type");
		}

		NodeList tags = node.getChildNodes();
		for (int i = 0; i < tags.getLength(); i++) {
			if (tags.item(i).getNodeName().equals(TAG_PARAMS)) {
				NodeList params = tags.item(i).getChildNodes();
				for (int j = 0; j < params.getLength(); j++) {
					Node param = params.item(j);
					if (param.getNodeName().equals(TAG_PARAM)) {
						// The param value is the element's text content; name and lang are null
						// when absent.
						module.addParam(new KeyValueLangParam(getAttribute(param, "name"), param.getTextContent(), getAttribute(param, "lang")));
					}
				}
			}
		}
		return module;
	}

	private ArrayList<String> parseItems(Node node) {
		ArrayList<String> ids = new ArrayList<String>();
		NodeList items = node.getChildNodes();
		for (int i = 0; i < items.getLength(); i++) {
			if (items.item(i).getNodeName().equals(TAG_ITEM)) {
				// An item with no id attribute adds null to the list.
				ids.add(getAttribute(items.item(i), "id"));
			}
		}
		return ids;
	}

	/**
	 * Returns null when the attribute is absent, which the callers above turn into null strings,
	 * false flags or the -1 type.
	 */
	private static String getAttribute(Node node, String name) {
		Node attr = node.getAttributes().getNamedItem(name);
		return (attr != null) ? attr.getNodeValue() : null;
	}

	public ArrayList<DM_Service> getServices() {
		return services;
	}

	/**
	 * Returns the live lists, not copies, so changes made by a caller are seen by the parser.
	 */
	public ArrayList<String> getContextMenuItems() {
		return contextMenuItems;
	}

	public ArrayList<String> getPreStartList() {
		return preStartList;
	}

	public ArrayList<String> getPostStartList() {
		return postStartList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the source XML is written; the reader rebuilds every list by parsing it again.
		dest.writeString(this.xml);
	}

	public static final Parcelable.Creator<DM_ServiceParser> CREATOR = new Parcelable.Creator<DM_ServiceParser>() {

		@Override
		public DM_ServiceParser createFromParcel(Parcel source) {
			// Stays null when re-parsing throws, since the checked exceptions are only logged; a
			// reader of the parcel must handle a null parser.
			DM_ServiceParser parser = null;
			try {
				parser = new DM_ServiceParser(source.readString());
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
		public DM_ServiceParser[] newArray(int size) {
			return new DM_ServiceParser[size];
		}
	};
}
