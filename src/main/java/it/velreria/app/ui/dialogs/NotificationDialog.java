/*
 * Shows app-wide notices as one non-cancelable dialog chosen by an integer type code. showDialog
 * removes any fragment already tagged "dialog". It then builds a fresh instance through
 * newInstance, which stores the type and optional message in the arguments bundle, and shows it.
 * onCreateDialog reads both values back and switches on the type. It builds either an AlertDialog
 * or, for the instance list, a custom Dialog with a single-choice ListView. Most buttons end in
 * dismissDialog. Some also post UiEvent messages on the default EventBus, open system settings, or
 * finish the host activity.
 */
package it.velreria.app.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.helpers.NetworkHelper;
import it.velreria.app.engine.parsers.DM_InstanceListParser;
import it.velreria.app.event.UiEvent;
import it.velreria.app.utils.LogUtils;
import it.velreria.engine.shared.model.DM_InstanceListElement;
import it.velreria.pedemontana.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class NotificationDialog extends DialogFragment  {
	private final static String TAG = NotificationDialog.class.getSimpleName();
	/**
	 * These codes are matched in onCreateDialog. DIALOG_RESTART and the codes without a case there
	 * leave the dialog field unset, so onCreateDialog returns whatever it held, null on a fresh
	 * instance.
	 */
	public static final int DIALOG_GETDATA_ERROR = 1;
	public static final int DIALOG_BAD_INTERFACE = 2;
	public static final int DIALOG_FEATURE_NOT_AVAILABLE = 3;
	public static final int DIALOG_EMPTY_ADDRESS = 4;
	public static final int DIALOG_TIMEOUT = 5;
	public static final int DIALOG_RESTART = 6;
	public static final int DIALOG_NO_INSTANCE_CHOOSEN = 7;
	public static final int DIALOG_HANDLE_DISCLAIMER = 8;
	public static final int DIALOG_REGISTRATION_ERROR = 9;
	public static final int DIALOG_TYPE_USERNAME_PASSWORD = 10;
	public static final int DIALOG_SHOW_INSTANCE_LIST = 12;
	public static final int DIALOG_CLOSE = 13;
	public static final int DIALOG_BADCODE = 14;
	public static final int NETWORK_REQUIRED_FOR_SECTION = 242;
	public static final int SERVICE_EXPIRED = 244;
	public static final int DIALOG_GENERIC_ERROR = 245;
	public static final int DIALOG_CUSTOM_MESSAGE = 246;
	public static final int DIALOG_BAD_DEVICE = 247;

	@SuppressLint("ValidFragment")
	static NotificationDialog dialogFragment;
	private Dialog dialog;
	private int type;
	private String passedMsg;
	/**
	 * Set only through the package-private constructor. An instance the framework re-creates uses
	 * the no-argument constructor and leaves this null, which is why onCreateDialog falls back to
	 * getActivity.
	 */
	private Context context;

	DM_Helper dmHelper;
	int disclaimerVersion = 0;
	boolean atBottom = false;
	/**
	 * Index in the instance list whose code equals the current instance. It stays -1 when no code
	 * matches.
	 */
	int currentInstanceIndex = -1;
	private DM_InstanceListParser instanceListParser;

	public NotificationDialog() {
	}

	NotificationDialog(Context context) {
		this.context = context;
	}

	/**
	 * The context must be a FragmentActivity. A failed cast or any other exception is caught and
	 * printed, and then no dialog appears. Removing the previous "dialog" fragment in the same
	 * transaction keeps a single notice on screen. setCancelable(false) stops the back key and
	 * outside touches from closing it, so the buttons are the way out.
	 */
	public static void showDialog(Context context, int type, String msg) {
		try {
			FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment prev = fm.findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			dialogFragment = NotificationDialog.newInstance(context, type, msg);
			dialogFragment.setCancelable(false);
			dialogFragment.show(ft, "dialog");
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void dismissDialog(){
		dismiss();
		if (dialogFragment == this) {
			dialogFragment = null;
		}
	}

	@SuppressLint("ValidFragment")
	private static NotificationDialog newInstance(Context context, int type, String msg) {
		NotificationDialog f = new NotificationDialog(context);

		Bundle args = new Bundle();
		args.putInt("type", type);
		if (msg != null) {
			args.putString("msg", msg);
		}
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Type and message are read from the arguments rather than kept in fields, because the
		// framework saves the arguments with the fragment and they survive its re-creation.
		type = getArguments().getInt("type");
		passedMsg = getArguments().getString("msg");
		if (passedMsg == null) {
			passedMsg = "";
		}

		if (context == null) {
			context = getActivity();
		}

		if (dmHelper == null) {
			dmHelper = DM_Helper.getInstance(context);
		}

		switch (type) {
		case DIALOG_CUSTOM_MESSAGE:
			dialog = new AlertDialog.Builder(context).setIcon(it.velreria.mdm.R.drawable.ic_launcher)
			.setTitle(getResources().getString(it.velreria.mdm.R.string.app_name))
			.setMessage(passedMsg + "").setCancelable(false)
			.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dismissDialog();
				}
			}).create();
			break;
		// Close here also finishes the host activity. It calls the dialog's own dismiss rather
		// than dismissDialog, so the static field is not cleared on this path.
		case DIALOG_BAD_DEVICE:
			dialog = new AlertDialog.Builder(context).setIcon(it.velreria.mdm.R.drawable.ic_launcher)
			.setTitle(getResources().getString(it.velreria.mdm.R.string.app_name))
			.setMessage(passedMsg + "").setCancelable(false)
			.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					getActivity().finish();
				}
			}).create();
			break;
		case DIALOG_BAD_INTERFACE:
			dialog = new AlertDialog.Builder(context).setIcon(it.velreria.mdm.R.drawable.ic_launcher)
			.setTitle(getResources().getString(R.string.check_update_error_title))
			.setMessage(getResources().getString(R.string.check_update_interface_empty))
			.setCancelable(false)
			.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dismissDialog();
				}
			}).create();
			break;
		case DIALOG_RESTART:
			break;
		case DIALOG_EMPTY_ADDRESS:
			// The Close handler is empty. An AlertDialog button closes its dialog by default after
			// the handler returns.
			dialog = new AlertDialog.Builder(context)
			.setMessage(getResources().getString(R.string.empty_address))
			.setNeutralButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int sumthin) {
				}
			})
			.create();
			break;
		case DIALOG_FEATURE_NOT_AVAILABLE:
			dialog = new AlertDialog.Builder(context)
			.setIcon(it.velreria.mdm.R.drawable.ic_launcher)
			.setTitle(getResources().getString(R.string.feature_not_available_title))
			.setMessage(getResources().getString(R.string.feature_not_available_message))
			.setCancelable(false)
			.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dismissDialog();
				}
			})
			.show();
			break;
		case DIALOG_GETDATA_ERROR:
			dialog = new AlertDialog.Builder(context).setIcon(it.velreria.mdm.R.drawable.ic_launcher).setTitle(getResources().getString(R.string.check_update_error_title))
			.setMessage(getResources().getString(R.string.check_update_error_message))
			.setCancelable(false)
			.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dismissDialog();
				}
			}).create();
			break;
		case DIALOG_TIMEOUT:
			dialog = new AlertDialog.Builder(context).setIcon(it.velreria.mdm.R.drawable.ic_launcher)
			.setMessage(R.string.label_timeout)
			.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int sumthin) {
					dismissDialog();
				}
			})
			.create();
			break;

		case DIALOG_REGISTRATION_ERROR:
			// The detail text is appended on a new line. With no message passed, the text ends
			// with that newline.
			dialog = new AlertDialog.Builder(context).setIcon(it.velreria.mdm.R.drawable.ic_launcher)
			.setTitle(getResources().getString(R.string.registration_failed_title))
			.setMessage(getResources().getString(R.string.registration_failed_message) + "\n" + passedMsg)
			.setCancelable(false)
			.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dismissDialog();
				}
			}).create();
			break;

		case DIALOG_SHOW_INSTANCE_LIST:
			try{
				// A null current code becomes an empty string so that equals below cannot throw.
				// Example: codes A, B and C with current "B" list all three names and set
				// currentInstanceIndex to 1.
				String current = DM_Helper.dmData.data.info.getInstance();
				if(current == null) current = "";

				ArrayList<String> names = new ArrayList<String>();
				final ArrayList<DM_InstanceListElement> instanceList = DM_Helper.dmData.data.instances;
				// Both branches add the name, so the list always mirrors the instances in order.
				// Only a matching code records its index, and if several codes match, the last one
				// wins.
				for(int i=0; i<instanceList.size(); i++) {
					LogUtils.i(TAG, "" + instanceList.get(i).code);
					if(current.equals(instanceList.get(i).code)) {
						names.add(instanceList.get(i).name);
						currentInstanceIndex = i;
					}
					else {
						names.add(instanceList.get(i).name);
					}
				}

				dialog = new Dialog(context);
				dialog.setContentView(R.layout.dialog_instance_list_easy);
				dialog.setTitle(R.string.instance_list_title);
				View cancel = dialog.findViewById(R.id.CancelButton);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissDialog();
					}
				});
				ListView listView = (ListView) dialog.findViewById(R.id.list);
				ArrayAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names);
				listView.setAdapter(adapter);
				// Pre-checks the row of the current instance so the single-choice list opens on
				// it.
				listView.setItemChecked(currentInstanceIndex, true);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// Tapping the already-current row only closes the dialog. When
						// currentInstanceIndex is -1, every position differs from it, so any tap
						// counts as a change.
						if(position!=currentInstanceIndex)
						{
							// Without a connection a toast explains that the operation is skipped.
							// With one, a CHANGE_INSTANCE event carrying the chosen code is posted
							// for subscribers to handle. The dialog closes in both cases.
							if (!NetworkHelper.checkConnection(context))
							{
								Toast.makeText(context, R.string.no_network_skip_op, Toast.LENGTH_SHORT).show();
							}
							else
							{
								DM_InstanceListElement instance = instanceList.get(position);
								String instanceCode = instance.code;
								LogUtils.wtf(TAG, "INSTANCE IS " + instanceCode);
								Bundle data = new Bundle();
								data.putString("instanceCode", instanceCode);
								EventBus.getDefault().post(new UiEvent(UiEvent.CHANGE_INSTANCE, data));
							}
						}
						dismissDialog();
					}
				});

			}
			catch(Exception e){
				e.printStackTrace();
			}
			break;

		case DIALOG_NO_INSTANCE_CHOOSEN:
			dialog = new AlertDialog.Builder(context).setIcon(it.velreria.mdm.R.drawable.ic_launcher).setTitle(getResources().getString(R.string.no_instance_choose_title))
			.setMessage(getResources().getString(R.string.no_instance_choose_message))
			.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dismissDialog();
				}
			}).setCancelable(false).create();
			break;

		case DIALOG_BADCODE:
			dialog = new AlertDialog.Builder(context).setIcon(it.velreria.mdm.R.drawable.ic_launcher).setMessage(getResources().getString(R.string.not_valid_code)).setCancelable(false)
			.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dismissDialog();
				}
			}).create();
			break;
		// Offers three ways out: opening the wireless settings screen, turning Wi-Fi on through
		// NetworkHelper, or just closing.
		case NETWORK_REQUIRED_FOR_SECTION:
			dialog = new AlertDialog.Builder(context).setIcon(it.velreria.mdm.R.drawable.ic_launcher)
			.setTitle(getResources().getString(R.string.no_network_title))
			.setMessage(getResources().getString(R.string.network_connection_for_this_section))
			.setPositiveButton(getResources().getString(R.string.configure), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int sumthin) {

					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
					// This is the fragment's startActivity, so it needs the fragment to still be
					// attached when the button is pressed.
					startActivity(intent);

					dismissDialog();
				}
			})
			.setNeutralButton(getResources().getString(R.string.enable_wifi), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetworkHelper.enableWifi(context);
					dismissDialog();

				}
			})
			.setNegativeButton(getResources().getString(R.string.close),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog();
				}
			})
			.setCancelable(false)
			.create();
			break;
		case SERVICE_EXPIRED:
			dialog = new AlertDialog.Builder(context).setIcon(it.velreria.mdm.R.drawable.ic_launcher)
			.setTitle(getResources().getString(R.string.service_expired))
			.setMessage(getResources().getString(R.string.message_renew_subscriprion))
			.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int sumthin) {

					Bundle data = new Bundle();
					// For this type the message is not displayed. It is passed on as the service
					// id in the GET_RENEWALS event.
					data.putString("serviceId", passedMsg);
					EventBus.getDefault().post(new UiEvent(UiEvent.GET_RENEWALS, data));

					dismissDialog();
				}
			})
			.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog();
				}
			})
			.setCancelable(false).create();
			break;
		case DIALOG_GENERIC_ERROR:
			dialog = new AlertDialog.Builder(context).setIcon(it.velreria.mdm.R.drawable.ic_launcher)
			.setTitle(getResources().getString(R.string.generic_error))
			.setMessage(passedMsg + "").setCancelable(false)
			.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dismissDialog();
				}
			}).create();
			break;

		default:
			break;

		}
		return dialog;
	}


}
