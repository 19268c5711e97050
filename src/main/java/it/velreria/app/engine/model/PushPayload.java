/*
 * No setters or constructor arguments exist, so the fields get values only through reflective
 * deserialization; mdm stays an untyped Object whose shape this class does not fix.
 */
package it.velreria.app.engine.model;

/**
 * The GCM "payload" extra (JSON): {"aps":{"alert":"..","sound":".."},"mdm":{..}}.
 */
public class PushPayload {

	public static class Aps {
		private String alert;
		private String sound;

		public String getAlert() {
			return alert;
		}

		public String getSound() {
			return sound;
		}
	}

	private Aps aps;
	private Object mdm;

	public Aps getAps() {
		return aps;
	}

	public Object getMdm() {
		return mdm;
	}
}
