/*
 * Serializes the shared service status list from DM_Data into a services_status XML document and
 * returns it as a string. Each entry becomes a service element with its id and, when set, its
 * credits and credits_used; the finished text is also written to the debug log.
 */
package it.velreria.app.engine.parsers;

import android.util.Xml;

import it.velreria.app.engine.helpers.DM_Data;
import it.velreria.app.engine.model.DM_ServiceStatus;
import it.velreria.app.utils.LogUtils;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Body of servicesStatus: the engine's service status list with the credits used on the device.
 * &lt;services_status&gt;&lt;service id credits credits_used/&gt;&lt;/services_status&gt;
 */
public class DM_ServiceStatusXmlCreator {

	private static final String TAG = LogUtils.makeLogTag(DM_ServiceStatusXmlCreator.class);

	public static String createStatusUpdateXml() throws ParserConfigurationException {

		ArrayList<DM_ServiceStatus> allStatus = DM_Data.getHelper().data.servicesStatusList;

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// The declaration carries UTF-8 and standalone="yes"; the output is a String, so the
			// encoding name is only declared.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "services_status");

			for (DM_ServiceStatus status : allStatus) {
				// A failure on one entry is printed and the loop goes on with the next one.
				try {
					serializer.startTag("", "service");
					serializer.attribute("", "id", status.getId());
					// Null values are left out rather than written, so the receiver sees an absent
					// attribute.
					if (status.getCredits() != null)
						serializer.attribute("", "credits", status.getCredits());
					if (status.getCreditsUsed() != null)
						serializer.attribute("", "credits_used", status.getCreditsUsed());
					serializer.endTag("", "service");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			serializer.endTag("", "services_status");
			serializer.endDocument();
		} catch (Exception e) {
			// Any serializer failure surfaces unchecked, so callers get no document at all.
			throw new RuntimeException(e);
		}

		LogUtils.d(TAG, writer.toString());
		return writer.toString();
	}
}
