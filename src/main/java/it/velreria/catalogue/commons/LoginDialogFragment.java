/*
 * Shows a modal login form with username and password fields and two buttons. showLoginDialog
 * creates the fragment and attaches it to the activity's support fragment manager under the tag
 * "LOGIN". onCreateView then styles the dialog window, inflates the form and wires the buttons.
 * Login closes the dialog and passes both entered strings to the database helper singleton's quote
 * method; Cancel only closes it.
 */
package it.velreria.catalogue.commons;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import it.velreria.catalogue.R;
import it.velreria.catalogue.db.CatalogueDBHelper;

public class LoginDialogFragment extends DialogFragment 
{
	EditText customDialog_username_EditText;	
	EditText customDialog_password_EditText;	

	static LoginDialogFragment newInstance()
	{
	    return new LoginDialogFragment();
	}
	
	public LoginDialogFragment()
	{
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// getDialog is non-null here because the fragment is displayed as a dialog through show.
		getDialog().getWindow().setTitle(getResources().getString(R.string.are_you_registered_user));
		getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.ds5));
		
		View view = inflater.inflate(R.layout.login_dialog, container, false);
		
		customDialog_username_EditText = (EditText) view.findViewById(R.id.dialog_username_edittext);
		customDialog_password_EditText = (EditText) view.findViewById(R.id.dialog_password_edittext);
		customDialog_username_EditText.setSingleLine();
		customDialog_password_EditText.setSingleLine();
		// Masks the typed characters while keeping the field to a single line.
		customDialog_password_EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		final Button customDialog_Cancel = (Button) view.findViewById(R.id.dialogcancel);
        final Button customDialog_Login = (Button) view.findViewById(R.id.dialoglogin);
        customDialog_Cancel.setBackgroundResource(R.drawable.buttons_selector);
        customDialog_Login.setBackgroundResource(R.drawable.buttons_selector);
        customDialog_Login.setText(getResources().getString(R.string.login));
        customDialog_username_EditText.setEnabled(true);
        customDialog_password_EditText.setEnabled(true);
		
		//MANAGE CLICKS ON BUTTONS
		customDialog_Cancel.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	        	dismiss();
	        }
	    });
		customDialog_Login.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View arg0) {
				// The dialog is dismissed first, but the field references stay valid, so their
				// text can still be read afterwards.
				dismiss();

				if (customDialog_username_EditText.getText() != null && customDialog_password_EditText.getText() != null)
				{
					CatalogueDBHelper dbHelper = CatalogueDBHelper.getInstance();
					
					dbHelper.quote(customDialog_username_EditText.getText().toString());
					dbHelper.quote(customDialog_password_EditText.getText().toString());
				}
            }
        });
	
		return view;
	}
	
	public static void showLoginDialog(Activity activity)
	{
	    DialogFragment newFragment = LoginDialogFragment.newInstance();
	    // The cast requires the caller to be a FragmentActivity; any other Activity throws a
	    // ClassCastException.
	    newFragment.show(((FragmentActivity)activity).getSupportFragmentManager(), "LOGIN");
	}
}
