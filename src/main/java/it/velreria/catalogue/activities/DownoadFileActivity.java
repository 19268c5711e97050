/*
 * Downloads one file from a URL given in the launch extras into a destination folder and shows
 * progress. On success it opens VideoActivity on the saved file and closes itself. onCreate copies
 * the extras into static fields and starts DownloadFileAsync. The task checks the target path,
 * streams the body to disk while publishing percentages, and onPostExecute starts the video.
 * onDestroy stops the task through both its cancelled flag and AsyncTask cancellation.
 */
package it.velreria.catalogue.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.velreria.catalogue.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownoadFileActivity extends ActionBarActivity{

	private static String TAG = DownoadFileActivity.class.getSimpleName();
	
	TextView downloadFileName;
	ProgressBar progress;
	TextView percentValue;
	
	/**
	 * These fields are static, so a later instance overwrites them. onPostExecute reads them when
	 * the task ends, not the values the task started with.
	 */
	static String destinationFolder;
	static String fileName;
	static String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.download_dialog);
		
		url = getIntent().getExtras().getString("url");
		destinationFolder = getIntent().getExtras().getString("destinationFolder");
		fileName = getIntent().getExtras().getString("fileName");
		
		
		Log.e(TAG, "URL = "+url);
		Log.e(TAG, "FOLDER = "+destinationFolder);
		Log.e(TAG, "VIDEO = "+fileName);
		
		percentValue = (TextView) findViewById(R.id.percentValue);
		percentValue.setText("0%");
		
		downloadFileName = (TextView) findViewById(R.id.fileName);
		downloadFileName.setText(fileName);
		
		progress=(ProgressBar)findViewById(R.id.file_download_progress);
		progress.setProgress(0);
		
		downloadTask = new DownloadFileAsync();
		downloadTask.execute(new String[]{url, destinationFolder, fileName});	
	}
	
	DownloadFileAsync downloadTask;
	
	/**
	 * Compares canonical paths, with an empty folder meaning the working directory. Adding the
	 * separator keeps "/sd/v" from accepting "/sd/video/x". For example, folder "/sd/v/" and name
	 * "../x" resolve to "/sd/x", which is outside, so the result is false.
	 */
	private static boolean isInsideFolder(String folder, String path) throws IOException {
		String base = new File(folder.length() == 0 ? "." : folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	
	@Override
	public void onDestroy() {
		// Sets the flag the download loop reads and also cancels the task with interruption.
		downloadTask.cancelled = true;
		downloadTask.cancel(true);
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println("ON CONF CHANGED");
		super.onConfigurationChanged(newConfig);
	}
	
	@SuppressLint("NewApi")
	class DownloadFileAsync extends AsyncTask<String, Integer,Integer>{
		
		boolean cancelled = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			cancelled = false;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected Integer doInBackground(String... aurl) {
						  
			Integer success = 0;
			
            try {

                // The path is a plain concatenation of folder and name, so the folder needs a
                // trailing separator: "/sd/v" plus "a.mp4" gives "/sd/va.mp4", which fails this
                // check.
                if (!isInsideFolder(aurl[1], aurl[1] + aurl[2])) {
                    throw new IOException("Invalid file name: " + aurl[2]);
                }

                URL url = new URL(aurl[0]);

                URLConnection conexion = url.openConnection();
                conexion.connect();
                
                int lenghtOfFile = conexion.getContentLength();
                Log.e(TAG, "Lenght of file: " + lenghtOfFile);

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(aurl[1] + aurl[2]);
			   
                byte data[] = new byte[5 * 1024];
				   
                long total = 0;
			   
                int count;
                // The cancelled flag is checked before each read of up to 5120 bytes, so
                // cancellation stops at the next chunk and success stays 0.
                while (!cancelled && (count = input.read(data)) != -1) {
                    total += count;
                    // the length is unknown (or zero) when the server sends no content length
                    if (lenghtOfFile > 0) {
                        // Long arithmetic keeps total*100 from overflowing; 2560 bytes out of
                        // 10240 gives 25.
                        publishProgress((int)((total*100)/lenghtOfFile));
                    }

                    output.write(data, 0, count);
				  
                }
                if(!cancelled) {
                	output.flush();
                	output.close();
                	input.close();
                	success = 1;
                } 
            } catch (Exception e) {
            	// Any failure, including a failed folder check, is logged and the task returns 0.
            	Log.e(TAG, ""+e.getMessage());
            }
            return success;

		   
		}
		
		/**
		 * Runs on the UI thread, so the bar and label can be updated here.
		 */
		@Override
		protected void onProgressUpdate(Integer... percent) {
		
			System.out.println(""+percent[0]);
			progress.setProgress(percent[0]);
			percentValue.setText(" "+percent[0]+" %");
		}
		
		@Override
		protected void onCancelled() {
			cancelled = true;
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(Integer success) {
			// Only an uncancelled result of 1 opens the video, passing the folder and name joined
			// as one path, and the download screen then finishes.
			if(!cancelled) {
				if(success == 1) {
					Intent intent = new Intent(DownoadFileActivity.this, VideoActivity.class);
					Bundle b = new Bundle();
					b.putString("videoPath", destinationFolder + fileName);
					intent.putExtras(b);
					startActivity(intent);
					finish();	
				}
			}
			
		}

		
		
	}
	
}
