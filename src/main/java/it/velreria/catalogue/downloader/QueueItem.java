package it.velreria.catalogue.downloader;

import android.content.Intent;

/**
 * Orders queued downloads: a lower priority number comes first, then the earlier startId.
 */
public class QueueItem implements Comparable<QueueItem> {
	Intent intent;
	int priority;
	int startId;
	int pageIndex;
	int timestamp;

	public int compareTo(QueueItem another) {
		int retval = -1;
		if (priority < another.priority) {
			// it has higher priority
			retval = -1;
		} else if (priority > another.priority) {
			// it has lower priority
			retval = 1;
		} else {
			// same priority: the one queued first comes first
			retval = startId >= another.startId ? 1 : -1;
		}
		return retval;
	}

}
