/*
 * Parses an XML instance list into DM_InstanceListElement objects and can pass itself through an
 * Android Parcel. The constructor parses the XML string into a DOM at once, so malformed XML fails
 * there. getInstances then reads each direct instance child of the root, taking its code attribute
 * and name child. Only the raw XML string is parcelled, and CREATOR reparses it on the receiving
 * side.
 */
package it.velreria.app.engine.parsers;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import it.velreria.app.utils.LogUtils;
import it.velreria.engine.shared.model.DM_InstanceListElement;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DM_InstanceListParser implements Parcelable {

	private static final String TAG = LogUtils.makeLogTag(DM_InstanceListParser.class);
    private String xml = null;
    private Element root;
    private Document dom;

    public DM_InstanceListParser(String xml) throws ParserConfigurationException, SAXException, IOException {
	super();
	this.xml= xml;
	loadDom();
    }

    private void loadDom() throws ParserConfigurationException, SAXException, IOException {
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	DocumentBuilder builder = factory.newDocumentBuilder();
	InputSource is = new InputSource(new StringReader(xml));
	dom = builder.parse(is);
	root = dom.getDocumentElement();
    }
    
    public ArrayList<DM_InstanceListElement> getInstances() {
		ArrayList<DM_InstanceListElement> instances = new ArrayList<DM_InstanceListElement>();
    	NodeList instanceTags = root.getChildNodes();
    	// Only direct children of the root are checked, so nested instance elements are not found.
    	for (int i = 0; i < instanceTags.getLength(); i++) {

    		Node node = instanceTags.item(i);
    		if (node.getNodeName().equals("instance")) {
	    		DM_InstanceListElement instance = new DM_InstanceListElement();
				String code = null;
				String name = null;
	    		try {
		    		NamedNodeMap attributes = node.getAttributes();
		    		// A missing code attribute makes getNamedItem return null; the resulting
		    		// NullPointerException is caught, so code stays null and the instance is still
		    		// added.
		    		Node codeAttr = attributes.getNamedItem("code");
		    		code = codeAttr.getNodeValue();
				} catch (NullPointerException npe) {
					
				}
	    		try {
	    			name = getInstanceName(node.getChildNodes());
	    		} catch (NullPointerException npe) {
	    		}
	    		
	    		instance.code = code;
	    		instance.name = name;
	    		instances.add(instance);
    		}
    	}
    	
        return instances;
    }
    
    
	/**
	 * Returns the text of the last name element among tags, or null if there is none.
	 */
	public String getInstanceName(NodeList tags) {
    	String name = null;
		for (int i = 0; i < tags.getLength(); i++) {
			Node node = tags.item(i);
			if (node.getNodeName().equals("name")) {
				try {
					name = node.getTextContent();
				} catch (NullPointerException npe) {
					
				}
				
				// Overwrites the getTextContent result with the first child's value; for an empty
				// name element getFirstChild is null, so the caught exception leaves the text
				// content in place.
				try {
					name = node.getFirstChild().getNodeValue();
				} catch (NullPointerException npe) {
					
				}
			}
		}
		return name;
	}


	public String getXml() {
		return xml;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.xml);
	}
	
	/**
	 * Marshals the parcel form, which holds only the XML string, into bytes; the flags value 1 is
	 * ignored by writeToParcel.
	 */
	public static byte [] serialize(DM_InstanceListParser zoneListParser) {
		Parcel p = Parcel.obtain();
		zoneListParser.writeToParcel(p,1);
		byte[] serializedClass = p.marshall();
		return serializedClass;		
	}

	public static DM_InstanceListParser deSerialize (byte [] serializedClass) {
		Parcel p2 = Parcel.obtain();
		p2.unmarshall(serializedClass, 0, serializedClass.length);
		// Rewinds so that createFromParcel reads the XML string from the beginning.
		p2.setDataPosition(0);
		DM_InstanceListParser zlp = CREATOR.createFromParcel(p2);
		return zlp;
	}
	
	
    public static Parcelable.Creator<DM_InstanceListParser> CREATOR = new Parcelable.Creator<DM_InstanceListParser>() {

	@Override
	public DM_InstanceListParser createFromParcel(Parcel source) {
	    DM_InstanceListParser zlp = null;
	    try {
		// Reparses the XML; on any parse error the message is logged and null is returned instead
		// of a parser.
		zlp = new DM_InstanceListParser(source.readString());
	    } catch (ParserConfigurationException e) {
			Log.e(TAG,e.getMessage());
	    } catch (SAXException e) {
			Log.e(TAG,e.getMessage());
	    } catch (IOException e) {
			Log.e(TAG,e.getMessage());
	    }
	    return zlp;
	}

	@Override
	public DM_InstanceListParser[] newArray(int size) {
		return new DM_InstanceListParser[size];
	}
    };
}
