/*
 * Jackson serializer that writes a location trace event as a JSON object with short keys such as
 * lat, lon and hAcc. When the position is unusable, it writes an empty object instead.
 */
package it.velreria.app.engine.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import it.velreria.engine.shared.model.KeyValue;

import java.io.IOException;

public class DM_TraceEventLocationSerializer extends JsonSerializer<DM_Trace_Event_Location> {

	private static final String PROPERTY_LATITUDE = "lat";
	private static final String PROPERTY_LONGITUDE = "lon";
	private static final String PROPERTY_LOCAL_TIMESTAMP = "locTS";
	private static final String PROPERTY_ACCURACY = "hAcc";
	private static final String PROPERTY_ALTITUDE = "alt";
	private static final String PROPERTY_SPEED = "speed";
	private static final String PROPERTY_SEG = "seg";
	
	@Override
	public void serialize(DM_Trace_Event_Location src, JsonGenerator generator, SerializerProvider provider) throws IOException, JsonProcessingException {
	
		try {
			generator.writeStartObject();
			
			// A position counts only if latitude and longitude are both non-null and neither is
			// exactly 0.0. For example, lat 45.1 with lon 0.0 writes just {}, dropping the other
			// fields and seg as well.
			if (src != null && src.getLatitude() != null && src.getLongitude() != null
					&& src.getLatitude().doubleValue() != 0.0 && src.getLongitude().doubleValue() != 0.0) {
				if (src.getLatitude() != null)
					generator.writeNumberField(PROPERTY_LATITUDE, src.getLatitude().doubleValue());
				
				if (src.getLongitude() != null)
					generator.writeNumberField(PROPERTY_LONGITUDE, src.getLongitude().doubleValue());
				
				// Each optional field is written only when non-null; the timestamp is written as a
				// long, and accuracy and speed as floats.
				if (src.getLocTimestamp() != null)
					generator.writeNumberField(PROPERTY_LOCAL_TIMESTAMP, src.getLocTimestamp().longValue());
				
				if (src.getAccuracy() != null)
					generator.writeNumberField(PROPERTY_ACCURACY, src.getAccuracy().floatValue());
				
				if (src.getAltitude() != null)
					generator.writeNumberField(PROPERTY_ALTITUDE, src.getAltitude().doubleValue());
				
				if (src.getSpeed() != null)
					generator.writeNumberField(PROPERTY_SPEED, src.getSpeed().floatValue());
				
				if (src.getSegmentation() != null && src.getSegmentation().size() > 0) {
					generator.writeObjectFieldStart(PROPERTY_SEG);
					
					for (KeyValue keyValue : src.getSegmentation())
						if (keyValue != null)
							generator.writeStringField(""+keyValue.getKey(), ""+keyValue.getValue());
					
					generator.writeEndObject();
				}
				
			}
			
				generator.writeEndObject();
		}
		catch (Exception e) {
			// Errors are only printed, so the output may stop partway through an object.
			e.printStackTrace();
		}
		
	}
}
