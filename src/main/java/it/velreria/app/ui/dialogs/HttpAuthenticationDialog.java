/*
 * Builds an AlertDialog that asks for a user name and password, titled with the host and realm,
 * and reports the answer through two listener interfaces. The listeners are read only when a
 * button is pressed, so they can be set after construction as long as it is before the user
 * answers. The cancel button and a back press both go through the dialog's cancel path and reach
 * the cancel listener, while the login button reaches only the OK listener.
 */
package it.velreria.app.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import it.velreria.pedemontana.R;

/**
 * Asks the user name and password for a web page's HTTP authentication.
 */
public class HttpAuthenticationDialog {

	public interface OkListener {
		public void onOk(String host, String realm, String username, String password);
	}

	public interface CancelListener {
		public void onCancel();
	}

	private final String host;
	private final String realm;

	private AlertDialog dialog;
	private EditText usernameEdit;
	private EditText passwordEdit;

	private OkListener okListener;
	private CancelListener cancelListener;

	public HttpAuthenticationDialog(Context context, String host, String realm) {
		this.host = host;
		this.realm = realm;

		// Inflated without a parent because the builder attaches the view through setView.
		View v = LayoutInflater.from(context).inflate(R.layout.http_authentication, null);
		usernameEdit = (EditText) v.findViewById(R.id.username);
		passwordEdit = (EditText) v.findViewById(R.id.password);

		dialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.sign_in_to, host, realm))
				.setView(v)
				.setPositiveButton(context.getString(R.string.login), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (okListener != null) {
							// With no OK listener set, pressing login just closes the dialog.
							okListener.onOk(HttpAuthenticationDialog.this.host, HttpAuthenticationDialog.this.realm,
									usernameEdit.getText().toString(), passwordEdit.getText().toString());
						}
					}
				})
				.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// cancel rather than dismiss, so the OnCancelListener below runs and the
						// cancel button behaves like a back press.
						d.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						if (cancelListener != null) {
							cancelListener.onCancel();
						}
					}
				})
				.create();
	}

	public void setOkListener(OkListener okListener) {
		this.okListener = okListener;
	}

	public void setCancelListener(CancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void show() {
		dialog.show();
		// Focus is requested after show, once the dialog's views are on screen, so typing starts
		// in the user name field.
		usernameEdit.requestFocus();
	}
}
