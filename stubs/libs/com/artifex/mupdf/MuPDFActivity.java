/*
 * Stand-in for MuPDF's reader activity (a PDF renderer, not rebuilt here): it receives the
 * book's file and shows its name; nothing is rendered.
 */
package com.artifex.mupdf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		Uri file = getIntent().getData();
		view.setText(file != null ? file.getLastPathSegment() : "");
		setContentView(view);
	}
}
