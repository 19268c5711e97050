/*
 * Shows the message passed in the msg extra and closes when the OK button is tapped; it keeps no
 * state and returns no result.
 */
package it.velreria.mdm.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.velreria.mdm.R;

/**
 * Mostra il messaggio di conformita' calcolato da MDMComplianceService (extra "msg")
 *
 */
public class MDMComplainDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mdmcomplain_dialog);

		TextView txtMessage = (TextView) findViewById(R.id.mdmcomplain_txt_message);
		// With no msg extra, getStringExtra returns null and the text view is left empty.
		txtMessage.setText(getIntent().getStringExtra("msg"));

		Button btnOk = (Button) findViewById(R.id.mdmcomplain_btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
