/*
 * Wraps an XML string, parses it once into a DOM when constructed, and pulls zone entries out of
 * it on demand. The constructor stores the raw text and builds the document, so getZones reads the
 * cached root element without parsing again. Parceling carries only the raw XML string, and the
 * creator and deSerialize rebuild the object by parsing that string again. serialize and
 * deSerialize turn that parcel form into a byte array and back.
 */
package it.velreria.app.engine.parsers;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import it.velreria.app.engine.model.DM_ZoneList;
import it.velreria.app.utils.LogUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DM_ZoneListParser implements Parcelable {

	private static String TAG = LogUtils.makeLogTag(DM_ZoneListParser.class);
		
	private Document dom;
	private Element root;
	private String xml;
	
	public String getXml() {
		return xml;
	}
	
	/**
	 * Rebuilds an instance from the single string written by writeToParcel; if parsing it again
	 * fails, the error is logged and null is returned instead of an exception being thrown.
	 */
	public static Parcelable.Creator<DM_ZoneListParser> CREATOR = new Parcelable.Creator<DM_ZoneListParser>() {

		@Override
		public DM_ZoneListParser createFromParcel(Parcel source) {
			DM_ZoneListParser zlp = null;
			try {
				zlp = new DM_ZoneListParser(source.readString());
			} catch (ParserConfigurationException e) {
				Log.e(TAG, e.getMessage());
			} catch (SAXException e) {
				Log.e(TAG, e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
			return zlp;
		}

		@Override
		public DM_ZoneListParser[] newArray(int size) {
			return new DM_ZoneListParser[size];
		}
	};
	
	/**
	 * Parsing happens right away, so malformed XML fails here with the declared exceptions rather
	 * than later in getZones.
	 */
	public DM_ZoneListParser(String xml) 
										throws ParserConfigurationException, 
												SAXException, IOException {
		this.xml=xml;
		loadDom();
	}
	
	private void loadDom() 
							throws ParserConfigurationException, 
									SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setExpandEntityReferences(false);
		// A parser that does not recognise these feature names throws, and the swallowed exception
		// lets parsing go on with only the setting above applied.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
	
		InputSource is = new InputSource(new StringReader(xml));
		dom = builder.parse(is);
		root = dom.getDocumentElement();
	}

	public ArrayList<DM_ZoneList> getZones() {
		ArrayList<DM_ZoneList>zones = new ArrayList<DM_ZoneList>();
		
		// Matches zones elements at any depth below the root, then only their direct children
		// named zone, compared case-insensitively. For example, <zones><zone code="A"
		// selected="1">North</zone></zones> yields one entry with code A, selected 1 and text
		// North.
		NodeList zonesTag = root.getElementsByTagName("zones");
		for(int i=0; i<zonesTag.getLength();i++){
			NodeList childs_zonesTagNodeList = zonesTag.item(i).getChildNodes();
			for(int j=0; j<childs_zonesTagNodeList.getLength();j++){
				
				if (childs_zonesTagNodeList.item(j).getNodeName().compareToIgnoreCase("zone")==0){
					DM_ZoneList zone = new DM_ZoneList();
					String selected=null,code=null,interTagValue=null;
					// An absent attribute makes getNamedItem return null, and the caught
					// NullPointerException leaves that field null rather than skipping the zone.
					try{
						selected = childs_zonesTagNodeList.item(j).getAttributes().getNamedItem("selected").getNodeValue();	
					}catch (NullPointerException e) {
					}
					try{
						code = childs_zonesTagNodeList.item(j).getAttributes().getNamedItem("code").getNodeValue();
					}catch (NullPointerException e) {
					}
					try {
						interTagValue = childs_zonesTagNodeList.item(j).getTextContent();
					} catch (NullPointerException e) {
					}
					
					zone.setSelected(selected);
					zone.setCode(code);
					zone.setInterTagValue(interTagValue);
					
					zones.add(zone);
				}
			}
		}
		return zones;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(xml);
	}

	public static byte[] serialize(DM_ZoneListParser zoneListParser){
		Parcel p = Parcel.obtain();
		zoneListParser.writeToParcel(p, 1);
		byte[] serializedClass = p.marshall();
		
		return serializedClass;
	}
	
	public static DM_ZoneListParser deSerialize(byte[] serializedClass){
		Parcel p = Parcel.obtain(); 
		p.unmarshall(serializedClass, 0, serializedClass.length);
		// unmarshall leaves the read position at the end of the data, so it is rewound before the
		// creator reads the string back.
		p.setDataPosition(0); 
		DM_ZoneListParser zlp;
			zlp = CREATOR.createFromParcel(p);
		
		return zlp;
	}

}
