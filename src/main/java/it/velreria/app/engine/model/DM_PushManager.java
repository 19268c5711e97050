/*
 * Keeps received push messages and pending acknowledgements in two public lists and answers
 * queries over them. Notification views take toNotify types 1 and 2, and command views take types
 * 0 and 2, so type 2 appears in both. Lookups call equals on each stored id or serviceId, so these
 * must be non-null.
 */
package it.velreria.app.engine.model;

import it.velreria.app.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DM_PushManager {
	
	private static final String TAG = LogUtils.makeLogTag(DM_PushManager.class);
	
	public ArrayList<DM_PushData> messages;
	public ArrayList<DM_PushAck> ackwnoledgements;
	
	
	public DM_PushManager() {
		messages = new ArrayList<DM_PushData>();
		ackwnoledgements = new ArrayList<DM_PushAck>();
	}


	ArrayList<DM_PushData> getMessageByServiceID(String serviceId) {
		ArrayList<DM_PushData> results = new ArrayList<DM_PushData>();
		for (DM_PushData m : messages)
			if (m.serviceId.equals(serviceId))
				results.add(m);
		return results;
	}

	ArrayList<DM_PushData> getMessageById(String id) {

		ArrayList<DM_PushData> results = new ArrayList<DM_PushData>();
		for (DM_PushData m : messages)
			if (m.id.equals(id))
				results.add(m);
		return results;
	}

	/**
	 * The list is sorted newest first by createdOn. For createdOn values 100 and 200, the
	 * comparator returns 1 for (100, 200), which puts 200 ahead.
	 */
	public ArrayList<DM_PushData> getNotifications() {
		ArrayList<DM_PushData> results = new ArrayList<DM_PushData>();
		for (DM_PushData m : messages) {
			if (m.toNotify == DM_PushData.NOTIFY_IN_NOTIFICATION_LIST)
				results.add(m);
			else if (m.toNotify == DM_PushData.NOTIFY_IN_POPUP_AND_NOTIFICATION_LIST)
				results.add(m);
		}
		LogUtils.d(TAG,"GET NOTIFICATIONS SIZE = "+results.size());

		// newest first
		Collections.sort(results, new Comparator<DM_PushData>() {

			@Override
			public int compare(DM_PushData msg1, DM_PushData msg2) {
				return (msg1.createdOn < msg2.createdOn)?1:((msg1.createdOn > msg2.createdOn)?-1:0);
			}
		});

		return results;
	}

	public int countNotificationsToRead() {
		int count = 0;

		for (DM_PushData m : messages) {
			// Counts only type 1 entries with read equal to 0; unread type 2 messages are left
			// out, even though getNotifications lists them.
			if (m.toNotify == DM_PushData.NOTIFY_IN_NOTIFICATION_LIST && m.read == 0) {
				count++;
			}
		}

		LogUtils.d(TAG,"GET UNREAD NOTIFICATIONS SIZE = "+count);

		return count;
	}

	public ArrayList<DM_PushData> getCommands() {
		ArrayList<DM_PushData> results = new ArrayList<DM_PushData>();
		for (DM_PushData m : messages) {
			if ((m.toNotify == DM_PushData.NOTIFY_IN_POPUP)||(m.toNotify == DM_PushData.NOTIFY_IN_POPUP_AND_NOTIFICATION_LIST))
				results.add(m);
		}
		return results;
	}

	public void updateNotification(DM_PushData message) {
		// DM_PushData does not override equals, so this matches only the same object; removing and
		// re-adding it moves it to the end of the list.
		if (messages.contains(message))
			messages.remove(message);
		messages.add(message);
	}

	public int exists(DM_PushData message) {
		ArrayList<DM_PushData> results = getMessageById(message.id);
		return results.size();
	}

	public void deletePushMessageExpired() {


		ArrayList<DM_PushData> toDelete = new ArrayList<DM_PushData>();
		// Expired messages are collected first and removed afterwards, because removing from
		// messages inside this loop would throw ConcurrentModificationException. An expiresOn of 0
		// counts as expired.
		for (DM_PushData m : messages)
			if (m.expiresOn < System.currentTimeMillis())
				toDelete.add(m);

		for (DM_PushData elem : toDelete) {
			messages.remove(elem);
		}
	}


	public void addAck(String messageId, String ackType) {
		ackwnoledgements.add(new DM_PushAck(messageId, ackType));
	}

	/**
	 * Removes only the first ack whose messageId matches, using the index counted during the loop
	 * after the loop ends.
	 */
	public void removeAck(String messageId) {
		int i = 0;
		boolean found=false;
		for (DM_PushAck ack : ackwnoledgements) {
			if (messageId.equals(ack.messageId)) { 
				found=true;
				break;
			} 
			i++;
		}	
		if (found)
			ackwnoledgements.remove(i);
	}


	public void removeMessageById(String msgId) {
		// Removes every message with this id. It walks a separate result list, so the loop never
		// changes the list it is iterating.
		ArrayList<DM_PushData> results = getMessageById(msgId);
		for (DM_PushData elem : results) {
			messages.remove(elem);
		}
	}
	
	public void removeMessage(DM_PushData msg) {
		removeMessageById(msg.id);
	}


	public void removeNotification(DM_PushData notification) {
		removeMessageById(notification.id);
	}

}
