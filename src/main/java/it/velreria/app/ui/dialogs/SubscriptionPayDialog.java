/*
 * Lets the user pay for a chosen renewal by entering an activation code. onCreate reads the
 * package and renewal from the Intent extras and lists the renewal's paymodes. Tapping the
 * ACTIVECODE paymode switches from the paymode list to the code-entry layout. Enter or the send
 * button submits the code through checkCode, which shows a progress dialog and passes the renewal
 * id and code to the DM_Helper bridge. codeAccepted, codeRefused and connectionError are the
 * public result handlers; each dismisses the progress dialog that checkCode shows, so they need
 * checkCode to have run first.
 */
package it.velreria.app.ui.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.model.DM_Payment_Package;
import it.velreria.app.engine.model.DM_Payment_Paymode;
import it.velreria.app.engine.model.DM_Payment_Renewal;
import it.velreria.app.engine.model.DM_Payment_Service;
import it.velreria.app.utils.LogUtils;
import it.velreria.pedemontana.R;

import java.util.ArrayList;

public class SubscriptionPayDialog extends Activity {
	private static final String TAG = LogUtils.makeLogTag(SubscriptionPayDialog.class);
	/**
	 * Set to the running activity in onCreate for static access; nothing here clears it when the
	 * activity finishes.
	 */
	public static SubscriptionPayDialog instance = null;
	/**
	 * Paymode code that opens code entry; every other paymode only shows a not-supported toast.
	 */
	private static final String SCRATCH_CODE_TYPE="ACTIVECODE";
	private DM_Payment_Package selectedPackage; 
	private DM_Payment_Renewal selectedRenew;
	private Context context = null;	
	private View choosePaymentLayout, insertcodeLayout;
	private EditText codeEdit;
	private ListView paymentList;
	private ProgressDialog progressSplashDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.instance = this;
		this.selectedPackage = getIntent().getParcelableExtra("selected_package");
		this.selectedRenew = getIntent().getParcelableExtra("selected_renew");
		this.context = this;

		setContentView(R.layout.activity_subcription_fake_payment);
		choosePaymentLayout = (View) findViewById(R.id.choosePaymentLayout);
		insertcodeLayout = (View) findViewById(R.id.insertcodeLayout);		

		paymentList = (ListView) findViewById(R.id.paymentList);
		PaymodesAdapter adapter = new PaymodesAdapter(context, selectedRenew.getPaymodes());
		paymentList.setAdapter(adapter);

		paymentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				LogUtils.i(TAG, "SELECTED PAYMENT = " + selectedRenew.getPaymodes().get(position).getCode());
				// Exact, case-sensitive match, while the adapter's label check ignores case.
				if (selectedRenew.getPaymodes().get(position).getCode().equals(SCRATCH_CODE_TYPE)){
					choosePaymentLayout.setVisibility(View.GONE);
					insertcodeLayout.setVisibility(View.VISIBLE);	
				}else {
					Toast.makeText(SubscriptionPayDialog.this, R.string.paymode_not_supported, Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		codeEdit = (EditText) findViewById(R.id.codeEdit);	
		codeEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				try {
					// Only the key-down half of Enter submits, so one press sends one request.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_ENTER) {		        	
							String activationCode = codeEdit.getText().toString();		        			        	
							checkCode(activationCode);
						}
					}
				}catch (Exception e){		
				}
				// Returning false leaves the key to the EditText's default handling; any exception
				// from checkCode is swallowed above.
				return false;
			}
		});

		Button sendButton = (Button) findViewById(R.id.sendButton);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String activationCode = codeEdit.getText().toString();		        			        	
				checkCode(activationCode);
			}
		});
	}

	/**
	 * Hides the soft keyboard before showing the progress dialog and starting the check.
	 */
	private void checkCode(String activationCode){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
		// Only null is rejected; an empty string is still sent to the bridge along with the
		// renewal id.
		if (activationCode != null){						
			progressSplashDialog = ProgressDialog.show(SubscriptionPayDialog. this, null, getResources().getString(R.string.progress_dialog));			
			DM_Helper.getInstance(this).bridge.activationCode(selectedRenew.getId(), activationCode);
		}else {
			Toast.makeText(context, R.string.msg_scratch_code_not_valid, Toast.LENGTH_SHORT).show();
		}						
	}

	public void codeAccepted(){				
		try {
			// The renewal's value string is passed as the credit amount for every service in the
			// package, each with "0" as the second argument; getStatus is then requested once.
			String purchasedCredits = selectedRenew.getValue();
			LogUtils.i(TAG, "CREDITS PURCHASED = " + purchasedCredits);
			for (DM_Payment_Service service : selectedPackage.getServices()){
				LogUtils.i(TAG, "SERVICE NAME = " + service.getName());
				LogUtils.i(TAG, "SERVICE ID  = " + service.getId());
				// The return value is discarded; only the static DM_Helper.dmData is used next.
				DM_Helper.getInstance(this);
				DM_Helper.dmData.data.statusUpdate(service.getId(), "0", purchasedCredits);
			}						
			DM_Helper.getInstance(this).bridge.getStatus();
		}catch(Exception e){
			e.printStackTrace();
		}		
		progressSplashDialog.dismiss();
		Toast.makeText(context, R.string.msg_scratch_code_valid, Toast.LENGTH_SHORT).show();		
		finish();
	}

	public void connectionError(){		
		progressSplashDialog.dismiss();
		Toast.makeText(context, R.string.no_network_message, Toast.LENGTH_SHORT).show();
	}

	public void codeRefused(String reason){
		progressSplashDialog.dismiss();
		// The reason is appended on a second line of the not-valid message, and the activity stays
		// open so another code can be entered.
		Toast.makeText(context, getResources().getString(R.string.msg_scratch_code_not_valid)+"\n"+reason, Toast.LENGTH_SHORT).show();	
	}

	/**
	 * One row per paymode of the selected renewal, in getPaymodes() order, so the click handler's
	 * position equals the paymode index.
	 */
	public class PaymodesAdapter extends BaseAdapter {
		ArrayList<DM_Payment_Paymode> items;
		Context context;

		public PaymodesAdapter(Context c , ArrayList<DM_Payment_Paymode> list) {
			this.items = list;
			this.context = c;
		}

		public int getCount() {
			return items.size();
		}

		public DM_Payment_Paymode getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new single-line row on every call; a code matching ACTIVECODE, ignoring case,
		 * shows the localized activation-code label, and other codes show as they are.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			DM_Payment_Paymode payMode = items.get(position);

			String descr = payMode.getCode();
			if (descr.equalsIgnoreCase(SCRATCH_CODE_TYPE))  descr = getResources().getString(R.string.activation_code);		
			LogUtils.i(TAG, "DESCR = "+ descr);	

			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(android.R.layout.simple_list_item_1, null);

			TextView text =  (TextView) view.findViewById(android.R.id.text1);
			text.setText(descr);

			return view;
		}
	}
}
