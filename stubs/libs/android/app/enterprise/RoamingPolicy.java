/*
 * Stand-in for the Samsung Knox Standard SDK's RoamingPolicy: keeps the settings it is given.
 */
package android.app.enterprise;

public class RoamingPolicy {

	private final PolicyValues values = new PolicyValues();

	RoamingPolicy() {
	}

	public void setRoamingData(boolean enable) {
		values.put("setRoamingData", enable);
	}

	public void setRoamingPush(boolean enable) {
		values.put("setRoamingPush", enable);
	}

	public void setRoamingSync(boolean enable) {
		values.put("setRoamingSync", enable);
	}

	public void setRoamingVoiceCalls(boolean enable) {
		values.put("setRoamingVoiceCalls", enable);
	}
}
