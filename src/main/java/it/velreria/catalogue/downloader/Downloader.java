/*
 * Runs in a priority intent service that downloads remote files into a local folder or trims the
 * inherited request queue. The OPERATION extra picks the branch, and the intent's data URI is the
 * file to fetch. onCreate and onDestroy own one HTTP client for the service's lifetime. Downloads
 * go through URL.openStream and write a file only when none already exists at the target path.
 */
package it.velreria.catalogue.downloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Iterator;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class Downloader extends PriorityIntentService {
	public static final int ERASE_QUEUE = 100;
	public static final int DOWNLOAD_PAGE = 101;
	public static final int DOWNLOAD_MINIATURE = 102;

	public static String TAG = Downloader.class.getSimpleName().toUpperCase();

	/**
	 * Smaller numbers rank first in QueueItem ordering, so PRIORITY_HIGHT is served before
	 * PRIORITY_MEDIUM, and both before PRIORITY_LOW.
	 */
	public static final int PRIORITY_HIGHT = 1;
	public static final int PRIORITY_MEDIUM = 5;
	public static final int PRIORITY_LOW = 10;

	public static final String EXTRA_MESSENGER = "it.velreria.catalogue.EXTRA_MESSENGER";
	public static final String EXTRA_FOLDER = "it.velreria.catalogue.EXTRA_FOLDER";
	public static final String EXTRA_PAGE_INDEX = "it.velreria.catalogue.EXTRA_PAGE_INDEX";
	public static final String EXTRA_PRIORITY = "it.velreria.catalogue.PRIORITY";
	public static final String EXTRA_TIMESTAMP = "it.velreria.catalogue.EXTRA_TIMESTAMP";
	public static final String OPERATION = "it.velreria.catalogue.OPERATION";

	/**
	 * Created in onCreate and shut down in onDestroy, so it exists only between those two
	 * callbacks.
	 */
	private HttpClient client = null;

	public Downloader() {
		super("Downloader");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		client = new DefaultHttpClient();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		client.getConnectionManager().shutdown();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		// A missing OPERATION extra reads as 0, which matches no case, so the intent does nothing.
		int operation = extras.getInt(OPERATION);

		switch (operation) {
		case DOWNLOAD_MINIATURE:
		case DOWNLOAD_PAGE:
			downloadAndSave(intent.getData(), extras);
			break;

		case ERASE_QUEUE:

			// Locked on the queue itself, so the removal does not interleave with other code that
			// synchronizes on mQueue. Only items whose timestamp equals the extra survive: with a
			// timestamp of 7 and items stamped 5, 7 and 9, only the 7 stays.
			synchronized (mQueue) {
				Iterator<QueueItem> iter = mQueue.iterator();
				QueueItem q;
				while (iter.hasNext()) {
					q = iter.next();
					if (q.timestamp != extras.getInt(EXTRA_TIMESTAMP))
						iter.remove();
				}

			}
			break;
		}
	}

	/**
	 * Returns -1 when the file already exists and -1 after a successful save. It returns 0 when
	 * any exception is caught.
	 */
	private int downloadAndSave(Uri fileUri, Bundle extras) {
		String fileRemotePath = fileUri.toString();
		String fileName = fileUri.getLastPathSegment();
		String fileFolder = extras.getString(EXTRA_FOLDER);

		int result = 0;

		Log.e(TAG, "File path ? " + fileFolder + fileName);
		// The folder string is joined to the file name with no separator in between, so
		// EXTRA_FOLDER must end with a path separator.
		if (new File(fileFolder + fileName).exists()) {
			Log.e(TAG, "File exists ");
			return -1;
		} else {
			try {
				System.out.println("DOWNLOADING FILE " + fileFolder + fileName
						+ "...");
				URL remoteFileURL = new URL(fileRemotePath);

				/*
				 * Get a connection to the URL and start up aninputstream.
				 */
				BufferedInputStream bis = new BufferedInputStream(
						remoteFileURL.openStream());

				// The whole body is held in memory, growing from 50 bytes, before any file is
				// opened. A failure while reading therefore creates no file on disk.
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				try {
				/*
				 * Read bytes to the Buffer until there is nothing more to read
				 * (-1).
				 */
				int current = 0;

				while ((current = bis.read()) != -1) {
					baf.append((byte) current);

				}
				} finally {
					bis.close();
				}
				FileOutputStream fos = new FileOutputStream(fileFolder
						+ fileName);
				try {
					fos.write(baf.toByteArray());
					fos.flush();
				} finally {
					fos.close();
				}
				result = -1;

			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

		return result;
	}

}
