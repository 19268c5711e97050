/*
 * Part of the Samsung Knox Standard SDK stand-in (not in the SDK itself): the values a policy has
 * been given, by the name of the member that set them.
 */
package android.app.enterprise;

import java.util.HashMap;
import java.util.Map;

class PolicyValues {

	private final Map<String, Object> values = new HashMap<String, Object>();

	synchronized boolean put(String name, Object value) {
		values.put(name, value);
		return true;
	}
}
