/*
 * Plays a video from the path or URI string passed in the "videoPath" extra, in a VideoView with
 * standard media controls. The screen stays on during playback. The file name is shown as a toast
 * when playback starts, and playback errors become a toast. onResume registers the activity with
 * the application controller as the current one.
 */
package it.velreria.catalogue.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.R;

public class VideoActivity extends ActionBarActivity{
	private VideoView video;
	private String videoPath;
	
	@Override
	protected void onCreate (Bundle savedInstanceStateForLife){
		super.onCreate(savedInstanceStateForLife);
		setContentView(R.layout.video_layout);
		Bundle extra = getIntent().getExtras();
		videoPath = extra.getString("videoPath");
		video = (VideoView) findViewById(R.id.video);
		
		video.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            // Returning true marks the error as handled, so the toast replaces the platform's
            // default error dialog.
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
			       Toast toast = Toast.makeText(VideoActivity.this, VideoActivity.this.getString(R.string.video_file_selected_not_valid), Toast.LENGTH_SHORT);
			       toast.show();
	          return true;
            }
		});
		video.setMediaController(new MediaController(this));
		video.setKeepScreenOn(true);
		video.requestFocus();
		
		video.setVideoURI(Uri.parse(videoPath));
		
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer mp)
            {
            	 // Focus returns to the video view when playback ends.
            	 video.requestFocus();     
          return;
            }
		});
		   // The toast shows the last path segment: "/sdcard/videos/demo.mp4" shows "demo.mp4",
		   // and a path without "/" shows the whole string.
		   String[] split = videoPath.split("/");
		   Toast toast = Toast.makeText(VideoActivity.this, split[split.length -1], Toast.LENGTH_SHORT);
		   toast.show();
		   video.start();
		   video.requestFocus();
		   
	}
	@Override
	protected void onResume() {
		MainApplication.getController().setCurrentActivity(this);
		super.onResume();
	}
}
