package it.velreria.catalogue.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.PriorityQueue;

/**
 * An IntentService whose requests wait in a priority queue (extra it.velreria.catalogue.PRIORITY,
 * lower first; same priority in arrival order) and are handled one at a time on a worker thread.
 * Subclasses may drop queued requests from mQueue, holding its lock.
 */
public abstract class PriorityIntentService extends Service {

	private static final String EXTRA_PRIORITY = "it.velreria.catalogue.PRIORITY";
	private static final String EXTRA_PAGE_INDEX = "it.velreria.catalogue.EXTRA_PAGE_INDEX";
	private static final String EXTRA_TIMESTAMP = "it.velreria.catalogue.EXTRA_TIMESTAMP";

	private String mName;
	private volatile Looper mServiceLooper;
	private volatile Handler mServiceHandler;

	/**
	 * Read and changed only while holding its own lock; subclasses that drop queued items must
	 * hold it too.
	 */
	protected final PriorityQueue<QueueItem> mQueue = new PriorityQueue<QueueItem>();

	// Newest start id added to mQueue; guarded by mQueue.
	private int mLastStartId;

	public PriorityIntentService(String name) {
		super();
		mName = name;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread thread = new HandlerThread("PriorityIntentService[" + mName + "]");
		thread.start();
		mServiceLooper = thread.getLooper();
		// One message is sent per request, but each message polls the head of the queue, so the
		// first in priority order runs, not the request that sent it. A dropped item leaves a
		// message that finds the queue empty and does nothing.
		mServiceHandler = new Handler(mServiceLooper) {
			@Override
			public void handleMessage(Message msg) {
				QueueItem item;
				synchronized (mQueue) {
					item = mQueue.poll();
				}
				if (item != null) {
					onHandleIntent(item.intent);
					// Stops only with the newest start id, and only when nothing is left; a
					// request started after that id keeps the service running.
					synchronized (mQueue) {
						if (mQueue.isEmpty())
							stopSelf(mLastStartId);
					}
				}
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		QueueItem item = new QueueItem();
		item.intent = intent;
		item.startId = startId;
		// Missing extras read as 0.
		item.priority = intent.getIntExtra(EXTRA_PRIORITY, 0);
		item.pageIndex = intent.getIntExtra(EXTRA_PAGE_INDEX, 0);
		item.timestamp = intent.getIntExtra(EXTRA_TIMESTAMP, 0);
		synchronized (mQueue) {
			mQueue.add(item);
			mLastStartId = startId;
		}
		mServiceHandler.sendEmptyMessage(0);
		// Requests still queued when the process is killed are not delivered again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mServiceLooper.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected abstract void onHandleIntent(Intent intent);
}
