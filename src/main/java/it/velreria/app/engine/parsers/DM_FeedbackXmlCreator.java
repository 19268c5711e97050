/*
 * Builds XML text from stored feedback clicks and copies DOM nodes into an XmlSerializer.
 * createFeedbackDataXml reads the feedbackClick list from DM_Data's helper. It writes one service
 * element per click inside feedback_data/services, with the click fields as attributes and its
 * value as text. nodeIntoSerializer walks a DOM node recursively, writing its tag, its attributes,
 * and its text and element children.
 */
package it.velreria.app.engine.parsers;

import android.util.Log;
import android.util.Xml;

import it.velreria.app.engine.helpers.DM_Data;
import it.velreria.app.engine.model.DM_FeedbackClick;
import it.velreria.app.utils.LogUtils;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class DM_FeedbackXmlCreator {

    private static final String TAG = LogUtils.makeLogTag(DM_FeedbackXmlCreator.class);

	public static String createFeedbackDataXml() throws ParserConfigurationException {

		XmlSerializer serializer = null;
		String xmlString = null;

        ArrayList<DM_FeedbackClick> allFeedbackData = DM_Data.getHelper().data.feedbackClick;
        // Returns null when the list is null or empty, so no document is produced at all.
        if (allFeedbackData != null && allFeedbackData.size() > 0){        
			serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				serializer.setOutput(writer);
				serializer.startDocument("UTF-8", true);

				serializer.startTag("", "feedback_data");
				serializer.startTag("", "services");


				for (DM_FeedbackClick value : allFeedbackData) {
					// An error on one click is only printed, and the loop goes on to the next
					// click.
					try {
						serializer.startTag("", "service");

						serializer.attribute("", "id", value.id);
						serializer.attribute("", "instance", value.instance);
						serializer.attribute("", "action_id", value.action_id);
						serializer.attribute("", "date_time", value.date_time);
						serializer.attribute("", "hidden", value.hidden);
						serializer.text(value.value);
						serializer.endTag("", "service");		
					} catch (Exception e) {
						e.printStackTrace();
					}          

				
				}

				serializer.endTag("", "services");
				serializer.endTag("", "feedback_data");
				serializer.endDocument();
			} catch (Exception e) {
				// Errors outside the per-click block, such as starting the document, reach the
				// caller as an unchecked exception.
				throw new RuntimeException(e);
			}
			xmlString = writer.toString();
        }

    	return xmlString;
		
	}



	/**
	 * Writes a DOM node, its attributes and its element and text children into the serializer.
	 */
	
	public static void nodeIntoSerializer(Node node,  XmlSerializer serializer)
	{
		String name = node.getNodeName();
		try {
			 
			serializer.startTag("", name);
			NamedNodeMap attrs = node.getAttributes();
            if (attrs != null) {
	            	for (int i=0; i<attrs.getLength(); i++) {
	                    Node att = attrs.item(i);
	            		serializer.attribute("",att.getNodeName(), att.getNodeValue());
	                }
	        }
            NodeList children = node.getChildNodes();
            
            // Only text and element children are written; element children recurse, so the whole
            // subtree is copied in document order.
            for (int k=0; k< children.getLength(); k++) {
            	switch (children.item(k).getNodeType()) {
				case Node.TEXT_NODE:
					serializer.text(children.item(k).getNodeValue());
					break;
				case Node.ELEMENT_NODE:
					nodeIntoSerializer(children.item(k),serializer);
                    break;
				
				// Other node types, such as comments or CDATA sections, are dropped.
				default:
					break;
				}
            }
            
            serializer.endTag("", name);

        }
        catch (Exception e) {
			// Errors are only logged and never passed to the caller.
			Log.e(TAG,e.getMessage());
        }
		
	}	
}
