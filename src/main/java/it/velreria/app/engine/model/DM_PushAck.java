/*
 * Records an acknowledgement of a message id with a type. The two-argument constructor stamps the
 * current time; the empty one leaves the timestamp at 0.
 */
package it.velreria.app.engine.model;

public class DM_PushAck {

	public String messageId;
	public String ackType;
	public long timestamp;

	public DM_PushAck() {

	}

	public DM_PushAck(String messageId, String ackType) {
		super();
		this.messageId = messageId;
		this.ackType = ackType;
		this.timestamp = System.currentTimeMillis();
	}


}
