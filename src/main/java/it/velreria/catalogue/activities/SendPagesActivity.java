/*
 * Lets the user email a range of pages of the current book to an address. The intent supplies the
 * book id, the current page and the total page count as strings. Two seek bars pick a first and a
 * last page, and their listeners keep the range in order. The send button checks the address and
 * the sender name, then builds a comma-separated list of page ids from
 * CurrentState.currentBookPagesList and passes it to CallHelper.sendBookPages. The callback closes
 * the spinner and either finishes the activity or shows the server's code and message in a pop-up.
 */
package it.velreria.catalogue.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import it.velreria.catalogue.R;
import it.velreria.catalogue.connections.CallHelper;
import it.velreria.catalogue.connections.Operation;
import it.velreria.catalogue.controller.CurrentState;

public class SendPagesActivity extends ActionBarActivity {

	private Button cancel;
	private Button send;
	private EditText emailTo;
	private EditText sentBy;
	private EditText note;
	private TextView fromPage;
	private TextView toPage;
	private SeekBar seekBarFrom;
	private SeekBar seekBarTo;
	private String bookID;
	/**
	 * startPage and endPage are 1-based page numbers, while the seek bars' progress is 0-based.
	 * Both stay 1 when the book has a single page.
	 */
	private int startPage = 1;
	private int endPage = 1;
	private ProgressDialog progDialog;

	private static final String TAG = "SendPagesActivity";
	
	/**
	 * Default for a single page. onCreate overwrites it from the intent before anything reads it.
	 */
	int totalPages = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_pages_dialog);
		
		Intent intent = getIntent(); 
		bookID = intent.getExtras().getString("book_id");
		// The extras arrive as strings, so Integer.parseInt throws NumberFormatException when a
		// value is missing or not numeric.
		int currentPage = Integer.parseInt(intent.getExtras().getString("current_page"));
		totalPages = Integer.parseInt(intent.getExtras().getString("total_pages"));
		
		Log.e(TAG, "BOOKID = " + bookID + ", CURRENT PAGE = " + currentPage + ", TOTAL PAGES = " + totalPages);
		
		seekBarFrom = (SeekBar) findViewById(R.id.seekBarFrom);
		seekBarTo = (SeekBar) findViewById(R.id.seekBarTo);
		cancel = (Button) findViewById(R.id.cancelButton);
		send = (Button) findViewById(R.id.sendButton);
		emailTo = (EditText) findViewById(R.id.emailTo);
		sentBy = (EditText) findViewById(R.id.sentBy);
		note = (EditText) findViewById(R.id.note);
		fromPage = (TextView) findViewById(R.id.fromPage);
		toPage = (TextView) findViewById(R.id.toPage);
		
		TextView fromPageLabel = (TextView) findViewById(R.id.fromPageLabel);
		TextView toPageLabel = (TextView) findViewById(R.id.toPageLabel);
		
		progDialog = new ProgressDialog(this);
		progDialog.setMessage(getString(R.string.sending));
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The spinner cannot be cancelled by the user. Only the request callback dismisses it.
		progDialog.setCancelable(false);
		
		
		// With more than one page, both ends of the range start at the current page, so sending
		// without touching the bars sends just that page.
		if (totalPages > 1) { //se c'e' piu' di una pagina mostro le seekbar altrimenti le nascondo
		
			startPage = currentPage; //di base iniziamo dalla pagina corrente
			endPage = currentPage; //di base finiamo alla pagina corrente
			// Progress 0..totalPages-1 maps to pages 1..totalPages. For example, with 10 pages the
			// max is 9, and current page 4 sets progress 3.
			seekBarFrom.setMax(totalPages - 1);
			seekBarTo.setMax(totalPages - 1);
			seekBarFrom.setProgress(currentPage - 1);
			seekBarTo.setProgress(currentPage - 1);
			
			fromPage.setText(startPage + "");
			toPage.setText(endPage + "");
			
			//quando la seek bar di partenza changes
			seekBarFrom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Moving "from" past "to" pushes the "to" bar along, which fires its own
					// listener and updates endPage and its label. For example, with start 3 and
					// end 5, dragging "from" to progress 6 gives startPage 7; 5 < 7, so "to" is
					// set to 6 and endPage becomes 7.
					startPage =  progress + 1;
					fromPage.setText(startPage + "");
					if (endPage < startPage) { //in caso di drag della seekBar settare la seekBar TO
						seekBarTo.setProgress(startPage - 1);
					}
				}
			});
			
			//quando la seek bar di fine changes
			seekBarTo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// This mirrors the "from" listener: dragging "to" below "from" pulls the
					// "from" bar back to the same page.
					endPage = progress + 1;
					toPage.setText(endPage + "");
					if (endPage < startPage) { //in caso di drag della seekBar settare la seekBar FROM
						seekBarFrom.setProgress(endPage - 1);
					}
				}
			});
		
		} else {
			// With a single page, the range controls and their labels are hidden. The pages string
			// built on send then stays null.
			fromPage.setVisibility(View.GONE);
			toPage.setVisibility(View.GONE);
			seekBarFrom.setVisibility(View.GONE);
			seekBarTo.setVisibility(View.GONE);
			fromPageLabel.setVisibility(View.GONE);
			toPageLabel.setVisibility(View.GONE);
		}
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String email = emailTo.getText().toString();
				String notes = note.getText().toString();
				String name = sentBy.getText().toString();
				
				// The address must be at least 3 characters, contain "@" and not end with it.
				// "a@b" passes, while "ab@" and "ab" show the email dialog built in onCreateDialog
				// for id 4242.
				if (email == null || email.equals("") || email.length() < 3 || !email.contains("@") || email.endsWith("@")) {
					showDialog(4242);
				}else if (name == null || name.equals("")) {
					showDialog(4243);
				} else {
					progDialog.show();
					
					// Notes longer than 400 characters are cut to their first 400. A 500-character
					// note sends only its first 400 characters.
					if (notes != null && notes.length() >= 400) {
						notes = notes.substring(0, 400);
					}
					
					//Costruisco la stringa di pagine
					String pages = null;
					// A single page sends that page's id, and the full range 1..totalPages leaves
					// pages null. Any other range joins the ids with commas. The list is 0-based,
					// hence i - 1: pages 2..4 read entries 1, 2 and 3 and give "id1,id2,id3".
					if (totalPages > 1) {
						if (endPage == startPage) {
							pages = CurrentState.currentBookPagesList.get(startPage - 1).getId() + "";
						} else {
							//se non seleziono una sola pagina
							if (startPage == 1 && endPage == totalPages) {
								//se seleziono tutta la lista setto le pagine a null
								pages = null;
							} else {
								for (int i = startPage; i <= endPage; i++) {
									if (pages != null) {
										//dobbiamo aggiungere una virgola a separazione dei vari campi
										pages += "," + CurrentState.currentBookPagesList.get(i - 1).getId();
									} else {
										//dobbiamo popolare la prima volta
										pages = CurrentState.currentBookPagesList.get(i - 1).getId() + "";
									}
								}
							}
						}
					}	
									
					Log.e("PARAMS", "BOOKID = " + bookID + ", PAGES = " + pages + ", SENTBY = " + name + ", TO = " + email+ ", NOTES = " + notes);
					
					// The array is positional, and sendBookPages receives the values in this
					// order: book, pages, recipient, sender, notes.
					String[] params = {bookID, pages, email, name, notes};
					CallHelper helper = new CallHelper();
					helper.setCallBack(new CallHelper.NotifyCompletionCallback() {
						
						@Override
						public void operationCompleted(Operation o) {							
							// The response is read from the Operation's results map by key. Only a
							// "penem-result" of "ok" counts as success.
							String responseCode = (String) o.getResults().get("penem-returncode");
			                String result = (String) o.getResults().get("penem-result");
			                String msg = (String) o.getResults().get("penem-returnmessage");
			                
			                // The spinner is dismissed before any dialog is shown, and only if it
			                // is still on screen.
			                if (progDialog.isShowing()) progDialog.dismiss();
			                
			                if (result != null && result.equals("ok")) {
			                	String responseXmlString = (String) o.getResults().get("entity-data");
			                	showDialog(4244);
			                	finish();
			                	Log.e(TAG, responseXmlString);
			                } else {
			                	// Any result other than "ok", including a missing one, shows the
			                	// server's return code in brackets followed by its message.
			                	showPopUpDialog("[" + responseCode + "] " + msg);
			                	Log.e("SEND BOOKS ERROR", responseCode + result );
			                }
						}
					});
					helper.sendBookPages(params);
				}

			}
		});
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
             case 4242:
                  AlertDialog.Builder emptyEmailFieldDialog = new AlertDialog.Builder(this);
                  emptyEmailFieldDialog.setTitle("")
                  .setMessage(getResources().getString(R.string.empty_email_field))
                  .setCancelable(false)
                  .setNeutralButton(getString(R.string.ok),
                	  new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                              dismissDialog(4242);
                         }
                       }
                   );
                  dialog = emptyEmailFieldDialog.create();
                  break;
             case 4243:
                 AlertDialog.Builder emptyNameFieldDialog = new AlertDialog.Builder(this);
                 emptyNameFieldDialog.setTitle("")
                 .setMessage(getResources().getString(R.string.empty_name_field))
                 .setCancelable(false)
                 .setNeutralButton(getString(R.string.ok),
               	  new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                             dismissDialog(4243);
                        }
                      }
                  );
                 dialog = emptyNameFieldDialog.create();
                 break;
            
             default:
                  dialog = null;
        }
        return dialog;
    }
	
	/**
	 * Builds and shows a new dialog on every call, because the message changes with each server
	 * response. The OK button only dismisses it.
	 */
	private void showPopUpDialog (String msg) {
		AlertDialog.Builder serverResponseDialog = new AlertDialog.Builder(this);
        serverResponseDialog.setTitle("")
        .setMessage(msg)
        .setCancelable(false)
        .setNeutralButton(getString(R.string.ok),
      	  new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
               }
             }
         );
        
        serverResponseDialog.create().show();
	}

}
