package it.velreria.app.engine.helpers;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the share chooser for a url with its title.
 */
public class DM_ShareIntentHelper {

	/**
	 * Starts the chooser during construction. The context should be an Activity, because no
	 * FLAG_ACTIVITY_NEW_TASK is added.
	 */
	public DM_ShareIntentHelper(Context context, String shareUrl, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, shareUrl);

		// The title serves as both the chooser prompt and the mail-style subject.
		context.startActivity(Intent.createChooser(intent, title));
	}
}
