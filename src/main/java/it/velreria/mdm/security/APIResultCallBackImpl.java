/*
 * Handles an API result map by reading its response entry as JSON and pulling the sender id,
 * notifier and notifier interval strings from it. A null map is ignored.
 */
package it.velreria.mdm.security;

import it.velreria.mdm.proxy.APIResultCallBack;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class APIResultCallBackImpl implements APIResultCallBack{
	
	
	public APIResultCallBackImpl() {
		
	}
	
	@Override
	public void onReceiveAPIResult(Map<String, String> result,int requestCode) {
	
		if (result != null) {
			String response = result.get("status");
			JSONObject jobj;
			try {
				// The response text is parsed with json-simple, turned back into text and parsed
				// again by org.json. A parse failure or any missing key ends in a printed stack
				// trace.
				jobj = new JSONObject(new JSONParser().parse(result.get("response")).toString());
				String _senderId = jobj.getString("sender_id");
				String notifier = jobj.getString("notifier");
				String notifierInterval = jobj.getString("notifierInterval");
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

}
