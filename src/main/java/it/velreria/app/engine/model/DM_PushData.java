/*
 * Record with public fields for one push message; toNotify uses one of the three constants to
 * choose popup, notification list, or both.
 */
package it.velreria.app.engine.model;

public class DM_PushData {
	public static final int NOTIFY_IN_POPUP = 0;
	public static final int NOTIFY_IN_NOTIFICATION_LIST = 1;
	public static final int NOTIFY_IN_POPUP_AND_NOTIFICATION_LIST = 2;
	
	public String id;
	public String notifyMessage;
	public int toNotify;
	public long createdOn;
	public String target;
	public String xml;
	public String serviceId;
	public long expiresOn;
	/**
	 * 1 if message has been read, otherwise 0
	 */
	public int read;

	public String token;

	public int deleted;

	public DM_PushData() {

	}
}
