/*
 * Shows an account dialog with the signed-in user's details and two buttons. showLogoutDialog
 * attaches it to the support fragment manager under the tag "LOGOUT". onCreateView reads the
 * shared CurrentState.currentUser to fill in the username and the full name. Each button dismisses
 * the dialog.
 */
package it.velreria.catalogue.commons;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.velreria.catalogue.R;
import it.velreria.catalogue.controller.CurrentState;

public class LogoutDialogFragment extends DialogFragment 
{

	static LogoutDialogFragment newInstance()
	{
	    return new LogoutDialogFragment();
	}
	
	public LogoutDialogFragment()
	{
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getDialog().getWindow().setTitle(getResources().getString(R.string.my_account));
		getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.ds5));
		getDialog().getWindow().setTitleColor(getResources().getColor(R.color.black));
		
		View view = inflater.inflate(R.layout.logout_dialog, container, false);
		
		TextView usr = (TextView) view.findViewById(R.id.dialog_username_edittext);
		TextView fullname = (TextView)view.findViewById(R.id.dialog_fullname_edittext);
		
		// With no user, the username view is hidden while the full-name view stays visible with
		// whatever text the layout gives it.
		if(CurrentState.currentUser != null) {
			// A trailing space is appended after the username.
			usr.setText(CurrentState.currentUser.getUserName() + " ");
			// The full name is shown only when both parts are non-null; otherwise that view is
			// removed from the layout with GONE.
			if(CurrentState.currentUser.getFirstName() != null && CurrentState.currentUser.getLastName() != null) {
				fullname.setText(CurrentState.currentUser.getFirstName() + " " + CurrentState.currentUser.getLastName());
			}
			else {
				fullname.setVisibility(View.GONE);
			}
			
		}
		else {
			usr.setVisibility(View.GONE);
		}
		
		final Button cancelLogut = (Button) view.findViewById(R.id.dialogcancel);
        final Button doLogout = (Button) view.findViewById(R.id.dialoglogin);
        cancelLogut.setBackgroundResource(R.drawable.buttons_selector);
        doLogout.setBackgroundResource(R.drawable.buttons_selector);
        // The button with the dialoglogin id is relabelled with the logout string.
        doLogout.setText(R.string.logout);
		
        cancelLogut.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	        	dismiss();
	        }
	    });
        doLogout.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View arg0) {
            	dismiss();
            }
        });
	
		return view;
	}
	
	public static void showLogoutDialog(Activity activity)
	{
	    DialogFragment newFragment = LogoutDialogFragment.newInstance();
	    // As with the login dialog, the caller must be a FragmentActivity or the cast throws a
	    // ClassCastException.
	    newFragment.show(((FragmentActivity)activity).getSupportFragmentManager(), "LOGOUT");
	}
}
