/*
 * Parses a push command XML string as soon as the object is built. The name attribute of a cmd
 * element directly under the root sets the command type, and the arg children of that cmd supply
 * name/value pairs. Callers then read the outcome through getType and getParams. Any parsing
 * exception is printed and swallowed, so the fields keep whatever was set before the failure.
 */
package it.velreria.app.engine.helpers;

import it.velreria.app.utils.LogUtils;

import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DM_PushCommandHelper {

	private static final String TAG = LogUtils.makeLogTag(DM_PushCommandHelper.class);
	
	private static String TAG_CMD = "cmd";
	private static String TAG_ARG = "arg";
	private static String ATTRIBUTE_NAME = "name";
	
	/**
	 * Stays null unless a cmd element with a name attribute is found; with several such elements
	 * the last one wins.
	 */
	private CommandType type = null;
	/**
	 * Hashtable rejects null keys and values, which is why an arg is stored only when both its
	 * name and its value were found.
	 */
	private Hashtable<String, String> params = new Hashtable<String,String>();
	private String xml = null;
	
	public enum CommandType {
		popup,
		checkupdate,
		banner_v1,
		mdm_retire,
	}
	
	
	
	public DM_PushCommandHelper(String xml){
		this.xml = xml;
		LogUtils.wtf(TAG, "COMMAND XML = "+xml);
		parse();
	}
	
	public Hashtable<String, String> getParams() {
		return params;
	}
	
	public CommandType getType() {
		return type;
	}
	
	public void parse(){
		String name = null;
		String value = null;
		
		try {
			// parse command
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no DTDs or external entities in push commands
			try {
				// Rejects any DOCTYPE when the parser supports this feature; if it does not, the
				// exception is ignored and parsing goes on without it.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// parser without this feature
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xml));
			Document dom = builder.parse(is);
			Element root = dom.getDocumentElement();
			
			// tutti i node dell'xml . dovrebbe esserci solo 1 , cmd
			NodeList rootTag = root.getChildNodes();
			
			// Only direct children of the root are examined, and cmd is matched ignoring case.
			for( int i=0; i<rootTag.getLength(); i++ ) {
				if (rootTag.item(i).getNodeName().compareToIgnoreCase(TAG_CMD ) == 0) {

					Node cmd = rootTag.item(i);
					
					if(cmd.getAttributes().getNamedItem(ATTRIBUTE_NAME) != null ) {
						String commandName = cmd.getAttributes().getNamedItem(ATTRIBUTE_NAME).getNodeValue();
						System.out.println("NAME = "+commandName);
						// Names are compared case-sensitively: banner_v1 and checkupdate match the
						// enum names, retirement is spelled mdm-retire with a hyphen, and any
						// other name, for example hello, becomes popup.
						if ( commandName.equals(CommandType.banner_v1.name()) ) { 
							type = CommandType.banner_v1;
							System.out.println("TYPE = BANNER");
						} else
						if ( commandName.equals(CommandType.checkupdate.name()) ) { 
							type = CommandType.checkupdate;
							System.out.println("TYPE = CHECKUPDATE");
						}	else
						if ( commandName.equals("mdm-retire"))	{ 
							type = CommandType.mdm_retire;
							System.out.println("TYPE = MDM-RETIRE");
						} else {
							type = CommandType.popup;
							System.out.println("TYPE = POPUP");
						}
					}
					
					// ora controllo gli arg
					if (cmd.hasChildNodes()) {
								
						for ( int j=0; j<cmd.getChildNodes().getLength(); j++){

							Node arg = cmd.getChildNodes().item(j);
														

							if (arg.getNodeName().compareToIgnoreCase(TAG_ARG) == 0) {
								
								 name = null;
								 value = null;

								if(arg.getAttributes().getNamedItem(ATTRIBUTE_NAME) != null ) {
									name = arg.getAttributes().getNamedItem(ATTRIBUTE_NAME).getNodeValue();
									System.out.println("KEY = "+name);
								}
								// The value is the node value of the first child, so an arg named
								// text whose content is Hi yields Hi, while an empty arg has no
								// child and is skipped.
								if(arg.getFirstChild() != null && arg.getFirstChild().getNodeValue() != null ) {
									value = arg.getFirstChild().getNodeValue();
									System.out.println("VALUE = "+value);
								}
								
								
								// A repeated arg name overwrites the earlier value.
								if (name != null & value != null) {
									// add to params
									params.put(name, value);
								}

							} 

						}	
					}
					
				}
				
			}


			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
}
