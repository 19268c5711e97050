/*
 * Jackson serializer that writes a custom trace event as one JSON object. It includes only
 * non-null fields, under short property names, plus a nested seg object for segmentation pairs. A
 * null event still produces the empty object {}.
 */
package it.velreria.app.engine.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import it.velreria.engine.shared.model.KeyValue;

import java.io.IOException;

public class DM_TraceEventCustomSerializer extends JsonSerializer<DM_Trace_Event_Custom> {

	private static final String PROPERTY_CATEGORY = "category";
	private static final String PROPERTY_ACTION = "action";
	private static final String PROPERTY_SERVICE_ID = "serviceId";
	private static final String PROPERTY_LABEL = "label";
	private static final String PROPERTY_COUNT = "count";
	private static final String PROPERTY_SUM = "sum";
	private static final String PROPERTY_SEG = "seg";
	
	@Override
	public void serialize(DM_Trace_Event_Custom src, JsonGenerator generator, SerializerProvider provider) throws IOException, JsonProcessingException {
	
		try {
			generator.writeStartObject();
			
			if (src != null) {
				
				if (src.getCategory() != null)
					generator.writeStringField(PROPERTY_CATEGORY, src.getCategory());
				
				if (src.getAction() != null)
					generator.writeStringField(PROPERTY_ACTION, src.getAction());
				
				if (src.getServiceId() != null)
					generator.writeStringField(PROPERTY_SERVICE_ID, src.getServiceId());
				
				if (src.getLabel() != null)
					generator.writeStringField(PROPERTY_LABEL, src.getLabel());
				
				// Count and sum are written through intValue(), so whatever numeric type the
				// getters return is sent as an int.
				if (src.getCount() != null)
					generator.writeNumberField(PROPERTY_COUNT, src.getCount().intValue());
				
				if (src.getSum() != null)
					generator.writeNumberField(PROPERTY_SUM, src.getSum().intValue());
				
				// seg is written only when the list has entries. Null entries are skipped, and
				// each key becomes a field name with a string value.
				if (src.getSegmentation() != null && src.getSegmentation().size() > 0) {
					generator.writeObjectFieldStart(PROPERTY_SEG);
					
					for (KeyValue keyValue : src.getSegmentation())
						if (keyValue != null)
							generator.writeStringField(keyValue.getKey(), keyValue.getValue());
					
					generator.writeEndObject();
				}
			}
			
				generator.writeEndObject();
		}
		catch (Exception e) {
			// Any failure is only printed, so the generator may be left with an unclosed object.
			e.printStackTrace();
		}
		
	}
}
