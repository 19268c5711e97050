/*
 * Shows a push message as an AlertDialog whose body is a WebView rendering the message HTML.
 * showDialog gets a fragment from newInstance, which stores the title and HTML in its arguments.
 * It then adds the fragment under the tag "push_message". onCreateDialog reads the arguments back
 * into head and html before building the content view, so getContentView relies on that order.
 */
package it.velreria.app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebView;

import it.velreria.pedemontana.R;

public class PushDialogFragment extends DialogFragment {
	
	/**
	 * Points at the fragment most recently created by showDialog. Nothing here clears it.
	 */
	private static DialogFragment dialogFragment;
	private String html = "";
	private String head = "";

	public static DialogFragment newInstance(String title, String html){
		DialogFragment dialogFragment = new PushDialogFragment();
		
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("content", html);
		dialogFragment.setArguments(args);
		
		return dialogFragment;
	}
		
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		head = getArguments().getString("title");
		html = getArguments().getString("content");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(head);
		builder.setView(getContentView());
		// OK dismisses the fragment itself rather than only its dialog, which also removes the
		// fragment from its manager.
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PushDialogFragment.this.dismiss();
			}
		});
		
		Dialog dialog = builder.create();
		return dialog;
	}
	
	private View getContentView(){
		// Inflated with no parent because the AlertDialog builder attaches the view itself.
		View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_push_content, null);
		WebView wv = (WebView)layout.findViewById(R.id.pushWebView);
		String mime = "text/html";
		String encoding = "utf-8";
		System.out.println("HTML = " + html);
		// The HTML is loaded as UTF-8 text/html. With a null base URL, relative links in it have
		// no page to resolve against.
		wv.loadDataWithBaseURL(null, html, mime , encoding, null);
		return layout;
	}
	
	public static void showDialog(Context context, String title, String html) {
		
		// The context must be a FragmentActivity. Unlike NotificationDialog there is no catch, so
		// a wrong context throws, and earlier push dialogs are not removed, so several can stack.
		FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		dialogFragment = PushDialogFragment.newInstance(title, html);
		
		ft.add(dialogFragment, "push_message");
		// Allowing state loss lets the dialog be added even after the activity saved its state, at
		// the price that the addition may be dropped if that state is restored.
		ft.commitAllowingStateLoss();
	}

}
