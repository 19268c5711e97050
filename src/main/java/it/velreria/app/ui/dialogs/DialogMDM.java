/*
 * Asks for a ticket code and hands it to the bridge of the DM_Helper instance through mdmEnroll.
 * The title travels in the arguments bundle built by newInstance, and onCreateView reads it back.
 * onCreateView also wires the Cancel and Confirm buttons and the keyboard Done action. Confirm and
 * Done both end in confirm, which hides the keyboard, submits the typed text and dismisses the
 * dialog.
 */
package it.velreria.app.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.ui.buttons.BootstrapButton;
import it.velreria.pedemontana.R;

public class DialogMDM extends DialogFragment implements TextView.OnEditorActionListener{

	private EditText _textTicket;
	private BootstrapButton _btnCancel;
	private BootstrapButton _btnConfirm;
	
	public static DialogMDM newInstance(final String title){
		DialogMDM frag = new DialogMDM();
		Bundle args = new Bundle();
		// A null title is stored as an empty string, so onCreateView always finds a non-null title
		// in the arguments.
		args.putString("title", title == null ? "" : title);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		getDialog().setTitle(getArguments().getString("title"));
		View v = inflater.inflate(R.layout.fragment_mdmenrollment, container, false);
		_textTicket = (EditText) v.findViewById(R.id.text_ticket);
		_btnCancel = (BootstrapButton) v.findViewById(R.id.btn_cancel);
		_btnConfirm = (BootstrapButton) v.findViewById(R.id.btn_confirm);
		
		// One listener instance serves both buttons and tells them apart by comparing the clicked
		// view with the stored fields.
		OnDialogMDMClick clickListener = new OnDialogMDMClick();
		_btnCancel.setOnClickListener(clickListener);
		_btnConfirm.setOnClickListener(clickListener);
		
		//SHOW KEYBOARD
		_textTicket.requestFocus();
		// Together with the focus request above, this asks the window to show the soft keyboard as
		// soon as the dialog opens.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		_textTicket.setOnEditorActionListener(this);
		
		return v;
	}
	
	@Override
	public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		boolean result = false;
		
		// Done confirms only when the field holds at least one character. Returning false in every
		// other case leaves the key to the default editor handling. The Confirm button path
		// performs no such length check.
		if(EditorInfo.IME_ACTION_DONE == actionId &&
				_textTicket.getText().toString().length() > 0){
			confirm();
			result = true;
		}
		
		return result;
	}
	
	private void confirm(){
		//HIDE KEYBOARD
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// The application context is passed rather than the activity. Like getDialog above, this
		// needs the fragment to still be attached when confirm runs.
		DM_Helper.getInstance(getActivity().getApplicationContext()).bridge.mdmEnroll(_textTicket.getText().toString());
		
		dismiss();
	}
	
	private class OnDialogMDMClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {

			if (view == _btnCancel) 	
	        {
				dismiss();
	        }

			else if (view == _btnConfirm) 	
	        {
				confirm();
	         }
	    }
	}
}
