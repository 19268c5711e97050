/*
 * Downloads a file from the URL in the "url" intent extra through the system DownloadManager into
 * the public Downloads directory, then asks the system to install it as an Android package.
 * onCreate binds the views, registers with EventBus, works out a filename and starts DownloadTask.
 * The task posts a status string over EventBus, which onEventMainThread(String) shows in the
 * message text. It then polls the download every 200 ms and publishes percent progress until the
 * download succeeds or fails. On success onPostExecute starts the install prompt; in every case it
 * hides the message box and finishes the activity.
 */
package it.velreria.app.ui.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import it.velreria.app.ui.dialogs.NotificationDialog;
import it.velreria.app.utils.DM_Utils;
import it.velreria.app.utils.LogUtils;
import it.velreria.pedemontana.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class DM_DownloadActivity extends ActionBarActivity {
	static final String TAG = LogUtils.makeLogTag(DM_DownloadActivity.class);

	Context context;

	Handler handler;

	/**
	 * Obtained in onCreate; lastDownload holds the id returned by enqueue and stays -1 until a
	 * download is queued.
	 */
	public DownloadManager mgr = null;
	public long lastDownload = -1L;
	
	public ProgressBar myProgress;
	public TextView mDownloadMessage;
	public View messageBox;

	/**
	 * True from onPreExecute until onPostExecute of the running task.
	 */
	boolean downloading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setContentView(R.layout.activity_download);
		
		// Registering lets the onEventMainThread handlers receive String and Integer posts;
		// onDestroy undoes it.
		EventBus.getDefault().register(this);

		mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		myProgress = (ProgressBar)findViewById(R.id.myProgress);
		mDownloadMessage =(TextView) findViewById(R.id.messageText);
		messageBox = findViewById(R.id.messageBox);
		// The 0–100 range matches the percent computed in doInBackground.
		myProgress.setMax(100);
		myProgress.setProgress(0);
		
		messageBox.setVisibility(View.VISIBLE);

		String url = getIntent().getStringExtra("url");

		String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
		filename = DM_Utils.checkFilenameDownload(filename);
		
		LogUtils.wtf(TAG, "============== DOWNLOAD ===============");
		LogUtils.wtf(TAG, "URL : "+url);
		LogUtils.wtf(TAG, "FILE : "+filename);
		LogUtils.wtf(TAG, "=======================================");

		// The URL and filename arrive in doInBackground as params[0] and params[1].
		new DownloadTask().execute(new String[] { url, filename });
	}
	
	/**
	 * Integer posts set the bar directly on the main thread; any exception is printed and ignored.
	 */
	public void onEventMainThread(Integer event) {
		try{
		    myProgress.setProgress(event);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Receives the "Downloading <filename>" string that DownloadTask posts, and logs and shows it.
	 */
	public void onEventMainThread(String event) {
		try{
			LogUtils.wtf(TAG, "TEXT "+event);
		    mDownloadMessage.setText(event);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * AsyncTask for downloading
	 */
	public class DownloadTask extends AsyncTask<String, Integer, String> {
		/**
		 * Highest value applied so far by onProgressUpdate; it only grows.
		 */
		int progress = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			downloading = true;
		}

		/**
		 * Returns the absolute path of the finished file, or null when the download ends
		 * unsuccessfully (error 0), the URL is malformed (1) or anything else throws (2).
		 */
		@Override
		protected String doInBackground(String... params) {
			
			String message = null;
			int error = 0;
			
			Log.wtf(TAG, "DOWNLOAD URL "+params[0]);
			
			try {
				String filename = null;
				
				if(params.length > 1){
					filename = params[1];
				}else{
					// Fallback when only a URL is passed: the name is the last path segment.
					filename = params[0].substring(params[0].lastIndexOf("/") + 1);
				}
				
				EventBus.getDefault().post("Downloading " + filename);

				// validates the URL
				new URL(params[0]);

				Uri resource = Uri.parse(params[0]);
				File fileParent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				// Makes sure the Downloads directory exists before the download is queued there.
				fileParent.mkdirs();

				
				try{
					// Removes an existing file of the same name, so the new download does not sit
					// beside a stale copy at the path returned on success; failures are printed
					// and ignored.
					File old_file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
					if (old_file.exists()) {
						old_file.delete();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				

				// Allowed over Wi-Fi or mobile data but not while roaming; the returned id is kept
				// in lastDownload and used to filter every later query.
				lastDownload = mgr.enqueue(new DownloadManager.Request(resource)
								.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
				        		.setAllowedOverRoaming(false)
								.setTitle("Downloading " + filename)
								.setDescription("DM Download")
								.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename));

				DownloadManager.Query q = new DownloadManager.Query().setFilterById(lastDownload);

				Cursor c = mgr.query(q);

				if (c == null) {
					Toast.makeText(context, "Download not found!", Toast.LENGTH_LONG).show();
					return null;
				}

				// First status read; if the download has already succeeded or failed, the polling
				// loop is skipped.
				c.moveToFirst();

				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				long totalBytesToDownload = c.getLong( c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				long totalBytesSoFar = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				long percent = 0;

				c.close();

				// Polls every 200 ms until the status is SUCCESSFUL or FAILED, re-reading status,
				// sizes and reason each time.
				while (status != DownloadManager.STATUS_SUCCESSFUL
						&& status != DownloadManager.STATUS_FAILED) {
				
					try {
						Thread.sleep(200);
					} catch (Exception e) {
					}

					c = mgr.query(q);

					if (c == null) {
						Toast.makeText(context, "Download not found!", Toast.LENGTH_LONG).show();
						return null;
					}

					c.moveToFirst();

					status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					long downloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					String reason = c.getString(c.getColumnIndex(DownloadManager.COLUMN_REASON));

					// Integer division: 3,500,000 of 7,000,000 bytes gives 50.
					percent = (downloaded * 100) / total;

					// Delivered to onProgressUpdate on the UI thread.
					this.publishProgress((int)percent);

					c.close();

					// The message is only written to the log together with the reason column.
					message = "";
					switch (status) {
						case DownloadManager.STATUS_PAUSED :
							message = "Download paused!";
							break;
						case DownloadManager.STATUS_PENDING :
							message = "Download pending!";
							break;
						case DownloadManager.STATUS_RUNNING :
							message = "Download in progress!";
							break;
						case DownloadManager.STATUS_SUCCESSFUL :
							message = "Download complete!";
							filename = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
							break;
						case DownloadManager.STATUS_FAILED :
							message = "Download failed!";
							break;

						default :
							message = "Download is nowhere in sight";
							break;
					}

					LogUtils.wtf(TAG, message + " - " + reason);
				}
		
				// Only success yields a path: the Downloads directory joined with filename.
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					return new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename).getAbsolutePath();
				}else{
					error = 0;
				}

			} catch (MalformedURLException e) {
				
				error = 1;
			
			} catch (Exception e) {
				e.printStackTrace();
				
				error = 2;
				
			}

			// All three error codes show the same generic service_not_reachable dialog.
			switch (error) {
			case 0:
			case 1:
			case 2:
				
				NotificationDialog.showDialog(context, NotificationDialog.DIALOG_GENERIC_ERROR, context.getString(R.string.service_not_reachable));
				break;

			default:
				break;
			}
			
			return null;
		}		

		
		@Override
		protected void onProgressUpdate(Integer... value) {
			// Applies only multiples of 5 that exceed the last applied value: a sequence 10, 12,
			// 15, 15, 20 moves the bar to 10, 15, 20.
			if(value[0] % 5 == 0 && value[0] > progress) {
				progress = value[0];
				myProgress.setProgress(progress);
			}
		}

		@Override
		protected void onPostExecute(String filePath) {
			
			downloading = false;
			
            try {
                myProgress.setProgress(0);
                messageBox.setVisibility(View.GONE);
            }catch(Exception e){}

			// A null path means the download did not succeed, so no install prompt is shown.
			if(filePath != null) {

				File apkFile = new File(filePath);
                Log.i(TAG,"------------------------");
                Log.i(TAG,"FILE SIZE = "+ (apkFile.length() / 1024 ) +" kb");
                Log.i(TAG,"------------------------");
				Intent promptInstall = new Intent(Intent.ACTION_VIEW);
				// The package-archive MIME type makes the system offer to install the file.
				promptInstall.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				context.startActivity(promptInstall);
			}
			
			Handler handler = new Handler();

	        // finish() is posted to the main thread's queue, so it runs after onPostExecute
	        // returns.
	        handler.post(new Runnable(){

	            public void run() {

	                finish();

	            }
	        });
		}
	}
}
