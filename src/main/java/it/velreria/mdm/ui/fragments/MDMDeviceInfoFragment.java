/*
 * Shows an MDM device-status screen. When the view is created it sets each row's title and paints
 * the last payload cached in a private file. It then starts a background request that posts the
 * device ID and instance code to the server's info endpoint, and repaints when that succeeds. Each
 * payload that arrives with return code 0 is parsed into MDMDeviceInfo and written back to the
 * same file, so the next view can show it before the network answers. The refresh menu item runs
 * the same request, but first posts to the infoUpdate endpoint and waits ten seconds. A static
 * flag shared by all instances makes a request return null while another is marked running.
 */
package it.velreria.mdm.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.velreria.mdm.R;
import it.velreria.mdm.commons.StringUtils;
import it.velreria.mdm.model.MDMDeviceInfo;
import it.velreria.mdm.ui.activities.MDMStatusActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * Fragment whose host activity must implement OnFragmentInteractionListener (enforced in
 * onAttach). For the violations tap to work, the host must also be an MDMStatusActivity.
 */
public class MDMDeviceInfoFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = MDMDeviceInfoFragment.class.getSimpleName();
	private OnFragmentInteractionListener mListener;

	/**
	 * Static, so one running request blocks requests from every instance of this fragment. It is
	 * set in doInBackground and cleared in onPostExecute.
	 */
	private static boolean _taskRunning;

	private String _groupCode;
	private String _instanceCode;
	/**
	 * Full URL of the read endpoint, built in onCreate by appending "/api/device/info" to the
	 * base_url argument.
	 */
	private String _serverUrl;
	/**
	 * Full URL of the update endpoint, built from the same base_url with "/api/device/infoUpdate"
	 * appended. It is posted to only on a forced refresh.
	 */
	private String _forceUrl;
	private String _appKey;
	private String _deviceID;

	private TextView _txtBatteryLevel;
	private TextView _txtMemoryInternal;
	private TextView _txtMemoryExternal;
	private TextView _txtRooted;
	private TextView _txtDeviceType;
	private TextView _txtLastCheck;
	private TextView _txtModel;
	private TextView _txtDeviceName;
	private TextView _txtCompilance;

	private ImageView _imgDevice;
	private ImageView _imgRooted;
	private ImageView _imgDeviceType;
	private ImageView _imgCompilance;

	private LinearLayout _layoutViolation;
	private LinearLayout _layoutPushable;
	private LinearLayout _layoutEnrolledTime;
	private LinearLayout _layoutEnrolledTicket;
	private LinearLayout _layoutOSVersion;
	private LinearLayout _layoutDisplay;
	private LinearLayout _layoutAppCode;
	private LinearLayout _layoutInstanceCode;
	private LinearLayout _layoutDMAppVersion;
	private LinearLayout _layoutRegistrationDate;
	private LinearLayout _layoutLastTurnedUpdate;
	private LinearLayout _layoutMDMCheckin;
	private LinearLayout _layoutMDMEnrolled;
	private LinearLayout _layoutSimCarrier;
	private LinearLayout _layoutRoaming;
	private LinearLayout _layoutMACBluetooth;
	private LinearLayout _layoutMACWifi;
	private LinearLayout _layoutSerial;
	private LinearLayout _layoutModemFWVersion;
	private LinearLayout _layoutIMEI;
	private LinearLayout _layoutLanguage;

	/**
	 * Most recent info passed to refreshUI, whether from the cached file or the server. onClick
	 * reads its violation list.
	 */
	MDMDeviceInfo _lastInfo;



	/**
	 * Arguments should carry group_code, instance_code, base_url, app_key and the unique device ID
	 * extra, all read back in onCreate.
	 */
	public static MDMDeviceInfoFragment newInstance(Bundle extra) {
		MDMDeviceInfoFragment fragment = new MDMDeviceInfoFragment();
		fragment.setArguments(extra);
		return fragment;
	}

	public MDMDeviceInfoFragment() {
	}

	/**
	 * Sets a row's value text without touching its colour, using -1 as the "no colour" marker.
	 */
	private void setDeviceItemValue(View view, String value) {
		setDeviceItemValue(view, value, -1);	
	}

	/**
	 * The view must be an info row that contains the detail-arrow image. GONE also removes the
	 * arrow's space from the layout.
	 */
	private void setLayoutArrowVisible(View view, boolean visible) {
		ImageView ico = (ImageView)view.findViewById(R.id.cardview_device_info_item_img_detail);
		ico.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * A textColor of -1 leaves the current colour unchanged. Because Color.WHITE is also -1 as an
	 * int, white cannot be applied through this method.
	 */
	private void setDeviceItemValue(View view, String value, int textColor) {
		TextView text = (TextView)view.findViewById(R.id.cardview_device_info_item_txt_value);
		text.setText(value);
		if(textColor != -1)
			text.setTextColor(textColor);
	}

	/**
	 * Writes the label part of one info row; the value part is filled by setDeviceItemValue.
	 */
	private void setDeviceItemTitle(View view, String title) {
		TextView text = (TextView)view.findViewById(R.id.cardview_device_info_item_txt_title);
		text.setText(title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Options menu registration lets onCreateOptionsMenu add the refresh item.
		super.onCreate(savedInstanceState);

		// Inform the framework that your fragment has its own menu
		setHasOptionsMenu( true );

		// Without arguments every code, URL and key stays null.
		if (getArguments() != null) {
			Bundle bundle = getArguments();
			_groupCode = bundle.getString("group_code");
			_instanceCode = bundle.getString("instance_code");
			_serverUrl = bundle.getString("base_url");
			// Both URLs start from the same base. For a base B, _serverUrl becomes
			// B/api/device/info and _forceUrl becomes B/api/device/infoUpdate.
			_forceUrl = bundle.getString("base_url");

			_serverUrl += "/api/device/info";
			_forceUrl += "/api/device/infoUpdate";
			_appKey = bundle.getString("app_key");

			// The device ID is sent as "deviceId" in every request body.
			_deviceID = bundle.getString("it.velreria.EXTRA_DM_UNIQUE_DEVICE_ID");
		}

		// ImageLoader is a process-wide singleton, so it is configured only once. It must be
		// initialised before refreshUI calls displayImage.
		if(!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
			.build();
			ImageLoader.getInstance().init(config);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_mdmdevice_info, container, false);

		_txtBatteryLevel = (TextView)view.findViewById(R.id.cardview_txt_battery_level);
		_txtMemoryInternal = (TextView)view.findViewById(R.id.cardview_txt_memory_internal);
		_txtMemoryExternal = (TextView)view.findViewById(R.id.cardview_txt_memory_external);
		_txtRooted = (TextView)view.findViewById(R.id.cardview_txt_rooted);
		_txtDeviceType = (TextView)view.findViewById(R.id.cardview_txt_device_type);
		_txtLastCheck = (TextView)view.findViewById(R.id.cardview_txt_last_check);

		_imgDevice = (ImageView)view.findViewById(R.id.cardview_img_device);
		_imgRooted = (ImageView)view.findViewById(R.id.cardview_img_rooted);
		_imgCompilance = (ImageView)view.findViewById(R.id.cardview_img_compilance);
		_imgDeviceType = (ImageView)view.findViewById(R.id.cardview_img_device_type);

		_txtModel = (TextView)view.findViewById(R.id.cardview_txt_model);
		_txtDeviceName = (TextView)view.findViewById(R.id.cardview_txt_device_name);
		_txtCompilance = (TextView)view.findViewById(R.id.cardview_txt_compilance);

		// Every row in the layout reuses the same item views, so each row is looked up by its
		// container id and its title is set here once.
		_layoutLanguage = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_language);
		setDeviceItemTitle(_layoutLanguage, getString(R.string.language));

		_layoutViolation = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_violations);
		setDeviceItemTitle(_layoutViolation, getString(R.string.violations));

		_layoutPushable = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_pushable);
		setDeviceItemTitle(_layoutPushable, getString(R.string.pushable));

		_layoutEnrolledTime = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_enrolled_time);
		setDeviceItemTitle(_layoutEnrolledTime, getString(R.string.enrolled_time));

		_layoutEnrolledTicket = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_enrolled_ticket);
		setDeviceItemTitle(_layoutEnrolledTicket, getString(R.string.enrolled_ticket));

		_layoutOSVersion = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_os_version);
		setDeviceItemTitle(_layoutOSVersion, getString(R.string.os_version));

		_layoutDisplay = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_display);
		setDeviceItemTitle(_layoutDisplay, getString(R.string.display));

		_layoutDMAppVersion = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_dm_app_version);
		setDeviceItemTitle(_layoutDMAppVersion, getString(R.string.dm_app_version));

		_layoutRegistrationDate = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_registration_date);
		setDeviceItemTitle(_layoutRegistrationDate, getString(R.string.registration_date));

		_layoutLastTurnedUpdate = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_last_turned_update);
		setDeviceItemTitle(_layoutLastTurnedUpdate, getString(R.string.last_turned_update));

		_layoutMDMCheckin = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_mdm_checkin);
		setDeviceItemTitle(_layoutMDMCheckin, getString(R.string.mdm_checkin));

		_layoutMDMEnrolled = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_mdm_enrolled);
		setDeviceItemTitle(_layoutMDMEnrolled, getString(R.string.mdm_enrolled));

		_layoutSimCarrier = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_sim_carrier);
		setDeviceItemTitle(_layoutSimCarrier, getString(R.string.sim_carrier));

		_layoutRoaming = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_roaming);
		setDeviceItemTitle(_layoutRoaming, getString(R.string.roaming));

		_layoutMACBluetooth = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_mac_bluetooth);
		setDeviceItemTitle(_layoutMACBluetooth, getString(R.string.mac_bluetooth));

		_layoutMACWifi = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_mac_wifi);
		setDeviceItemTitle(_layoutMACWifi, getString(R.string.mac_wifi));

		_layoutSerial = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_serial_number);
		setDeviceItemTitle(_layoutSerial, getString(R.string.serial_number));

		_layoutModemFWVersion = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_modem_fw_version);
		setDeviceItemTitle(_layoutModemFWVersion, getString(R.string.modem_fw_version));

		_layoutIMEI = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_imei);
		setDeviceItemTitle(_layoutIMEI, getString(R.string.imei));

		_layoutAppCode = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_code_app);
		setDeviceItemTitle(_layoutAppCode, getString(R.string.appCode));
		// The app and instance codes come from the arguments rather than the server payload, so
		// they are filled here and refreshUI never changes them.
		setDeviceItemValue(_layoutAppCode, _groupCode);

		_layoutInstanceCode = (LinearLayout)view.findViewById(R.id.cardview_device_info_item_code_instance);
		setDeviceItemTitle(_layoutInstanceCode, getString(R.string.instanceCode));
		setDeviceItemValue(_layoutInstanceCode, _instanceCode);




		// Reading the cache needs getActivity(), which is available here because onCreateView runs
		// after onAttach.
		String old = retrieveLocalInfoFile();
		if(StringUtils.isNotBlankNull(old)) {
			try {
				// The cached payload is painted before the remote request starts, so the screen
				// shows stale data instead of blank rows while waiting. Malformed cached JSON is
				// only logged, and the rows keep just their titles.
				JSONObject obj = new JSONObject(old);
				refreshUI(MDMDeviceInfo.fromJSON(obj));
			}catch(JSONException e) {
				Log.e(TAG, "JSON LOCALE NON VALIDO!!");
			}
		}


		// Each time the view is created a non-forced refresh starts, even when the cache was
		// already painted.
		reloadFromRemote();
		return view;
	}

	private void reloadFromRemote() {
		reloadFromRemote(false);
	}

	/**
	 * A fresh AsyncTask is created for every call because an AsyncTask instance can be executed
	 * only once.
	 */
	private void reloadFromRemote(boolean forceServerUpdate) {
		AsyngMDMDeviceInfoRequest request = new AsyngMDMDeviceInfoRequest(forceServerUpdate);
		request.execute();
	}

	private void resetUI() {
	}

	/**
	 * A null info is ignored, so earlier values stay on screen; otherwise every card and row is
	 * overwritten from the new info.
	 */
	private void refreshUI(MDMDeviceInfo info) {
		resetUI();
		if(info != null) {
			_lastInfo = info; 

			ImageLoader.getInstance().displayImage(info.get_pictureUrl(), _imgDevice);
			String modelText = info.get_model();
			// Appends the phone number in parentheses when present, for example model "X" with
			// number "123" shows "X (123)".
			if(StringUtils.isNotBlankNull(info.get_phoneNumber()))
				modelText = modelText + " (" + info.get_phoneNumber() + ")";

			// PrettyTime gives relative text for the last check-in, while the row dates use the
			// locale's default date-time format.
			PrettyTime prettyTime = new PrettyTime();
			DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance();

			_txtModel.setText(modelText);
			_txtDeviceName.setText(info.get_producer());
			_txtBatteryLevel.setText(info.get_batteryLevel() + " %");
			_txtRooted.setText(info.is_rooted() ? getString(R.string.rooted) : getString(R.string.not_rooted));
			_imgRooted.setImageDrawable(info.is_rooted() ? getResources().getDrawable(R.drawable.ico_rooted) : getResources().getDrawable(R.drawable.ico_v));
			_txtDeviceType.setText(info.is_companyDevice() ? getString(R.string.device_type_company) : getString(R.string.device_type_personal));
			_imgDeviceType.setImageDrawable(info.is_companyDevice() ? getResources().getDrawable(R.drawable.ico_factory) : getResources().getDrawable(R.drawable.ico_person));

			// Shows available over total. Each value goes through getMemoryDisplay, for example
			// 12,345,678 becomes 12.35.
			_txtMemoryInternal.setText(getMemoryDisplay(info.get_capacityDeviceAvaiable())+"/"+getMemoryDisplay(info.get_capacityDevice()) +" gb " + getString(R.string.free));
			_txtMemoryExternal.setText(getMemoryDisplay(info.get_capacityExternalAvaiable())+"/"+getMemoryDisplay(info.get_capacityExternal()) +" gb " + getString(R.string.free));
			// A missing check-in date shows an empty string rather than a relative time.
			_txtLastCheck.setText(info.get_dateLastCheckinDeviceInformation() != null ? prettyTime.format(info.get_dateLastCheckinDeviceInformation()) : "");
			// An UNMANAGED status takes precedence over the violation count. Otherwise any count
			// above zero shows not compliant with a red icon, and zero shows compliant with a blue
			// icon.
			if("UNMANAGED".equals(info.get_compilance())) {
				_txtCompilance.setText(getString(R.string.unmanaged));
				_imgCompilance.setImageDrawable(getResources().getDrawable(R.drawable.ico_circle_white));
			}
			else {
				if(info.get_violations() > 0) {
					_txtCompilance.setText(getString(R.string.not_compliant));
					_imgCompilance.setImageDrawable(getResources().getDrawable(R.drawable.ico_circle_red));
				}
				else {
					_txtCompilance.setText(getString(R.string.compliant));
					_imgCompilance.setImageDrawable(getResources().getDrawable(R.drawable.ico_circle_blue));
				}
			}

			setDeviceItemValue(_layoutEnrolledTicket, info.get_enrollTicket());
			setDeviceItemValue(_layoutLanguage,info.get_language());
			// The count is shown as text, red when above zero and black otherwise, so a repaint
			// after violations clear resets the colour.
			setDeviceItemValue(_layoutViolation, "" + info.get_violations(), info.get_violations() > 0  ? Color.RED : Color.BLACK);
			setDeviceItemValue(_layoutDisplay,	info.get_display());
			setDeviceItemValue(_layoutDMAppVersion,	info.get_versionDMApp());
			// Each date row shows an empty string when the date is null, instead of formatting it.
			setDeviceItemValue(_layoutEnrolledTime,	info.get_dateEnrolled() != null ? dateTimeFormat.format(info.get_dateEnrolled()) : "");
			setDeviceItemValue(_layoutLastTurnedUpdate,	info.get_dateLastTurnedUpdate() != null ? dateTimeFormat.format(info.get_dateLastTurnedUpdate()) : "");
			setDeviceItemValue(_layoutIMEI,	info.get_imei());
			setDeviceItemValue(_layoutMACBluetooth,	info.get_MACBluetooth());
			setDeviceItemValue(_layoutMACWifi,	info.get_MACWifi());
			setDeviceItemValue(_layoutMDMCheckin,	info.get_dateMDMCheckin() != null ? dateTimeFormat.format(info.get_dateMDMCheckin()) : "");
			setDeviceItemValue(_layoutMDMEnrolled,	info.is_mdmEnrolled() ? getString(R.string.yes) : getString(R.string.no));
			setDeviceItemValue(_layoutModemFWVersion,	info.get_versionModemFirmware());
			setDeviceItemValue(_layoutOSVersion,	info.get_versionOS());
			setDeviceItemValue(_layoutPushable,		info.is_pushable() ? getString(R.string.yes) : getString(R.string.no));
			setDeviceItemValue(_layoutRegistrationDate,	info.get_dateRegistration() != null ? dateTimeFormat.format(info.get_dateRegistration()) : "");
			setDeviceItemValue(_layoutRoaming, info.is_roaming() ? getString(R.string.yes) : getString(R.string.no));
			setDeviceItemValue(_layoutSerial,	info.get_serialNumber());
			setDeviceItemValue(_layoutSimCarrier,info.get_simCarrierNetwork());
			// The listener is cleared first so that a repaint with zero violations leaves the row
			// inert even if an earlier repaint had made it clickable.
			_layoutViolation.setOnClickListener(null);

			// Only a positive violation count makes the row tappable and shows its arrow, which
			// matches onClick expecting violation data.
			if(info.get_violations() > 0) {
				_layoutViolation.setOnClickListener(this);
				setLayoutArrowVisible(_layoutViolation, true);
			} 
			else setLayoutArrowVisible(_layoutViolation, false);
		}
	}

	/**
	 * Forwards a URI to the host activity only while attached, since mListener is null before
	 * onAttach and after onDetach.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	/**
	 * Divides by 1,000,000 and rounds to two decimals, with ties going down. For example
	 * 12,345,678 becomes 12.345678, which rounds to 12.35.
	 */
	@SuppressWarnings("deprecation")
	private double getMemoryDisplay(int value) {
		BigDecimal _value = new BigDecimal((double)value /1000/1000);
		_value = _value.setScale(2,BigDecimal.ROUND_HALF_DOWN);
		return _value.doubleValue();
	}

	/**
	 * Casting here makes a host that lacks the interface fail at attach time, with a message
	 * naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference stops later onButtonPressed calls from reaching an activity the
		// fragment has left.
		mListener = null;
	}

	@Override
	public void onClick(View v) {
		// Only the violations row is handled. The violation array is put under
		// "ViolationsFragment_violations" only when present, and navigation goes through
		// MDMStatusActivity.goToViolations.
		if(v == _layoutViolation) {
			MDMStatusActivity activity = (MDMStatusActivity) getActivity();
			Bundle bundle = new Bundle();
			if(_lastInfo.getViolationsData() != null)
				bundle.putStringArray("ViolationsFragment_violations", _lastInfo.getViolationsData());
			activity.goToViolations(bundle);
		}
	}


	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}


	/**
	 * Shorthand for a read without first asking the server to update.
	 */
	protected MDMDeviceInfo getMDMInfo() {
		return getMDMInfo(false);
	}

	/**
	 * Runs on the AsyncTask worker thread. It returns null for a non-200 status, a nonzero
	 * returnCode, a JSON error or an I/O error. A payload is returned only when it parses, and
	 * after it has been saved to the cache.
	 */
	protected MDMDeviceInfo getMDMInfo(boolean forceServerUpdate) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(_serverUrl);
		HttpResponse response;

		MDMDeviceInfo mdmInfo = null;
		try {
			JSONObject obj = new JSONObject();
			try {
				// The body is {"deviceId":…, "instanceCode":…}, and the forced update post reuses
				// the same body.
				obj.put("deviceId" , _deviceID);
				obj.put("instanceCode", _instanceCode);

			}catch(JSONException e) {
				Log.e(TAG, "ERROR ENCODING JSON FOR REQUEST : " + e.getMessage());
			}

			// The app key is sent as a bearer token on the read request, and again on the update
			// request.
			httppost.setHeader("Authorization","Bearer "+_appKey);
			httppost.setHeader("Content-Type","application/json");
			httppost.setEntity(new StringEntity(obj.toString(),"UTF8"));

			// A forced refresh needs a non-blank update URL. If the update post throws an I/O
			// error, the outer catch skips the read request too and null is returned.
			if(forceServerUpdate && StringUtils.isNotBlankNull(_forceUrl)) {
				HttpClient httpforceclient = new DefaultHttpClient();
				HttpPost httpforcepost = new HttpPost(_forceUrl);

				httpforcepost.setHeader("Authorization","Bearer "+_appKey);
				httpforcepost.setHeader("Content-Type","application/json");
				httpforcepost.setEntity(new StringEntity(obj.toString(),"UTF8"));

				HttpResponse forceResponse = httpforceclient.execute(httpforcepost);
				if(forceResponse != null && forceResponse.getStatusLine().getStatusCode() == 200) {
					// Busy-wait 10 seconds so the server can complete the update
					Date now = new Date();
					// Spinning here blocks only the worker thread, so the UI stays responsive but
					// the running flag stays set for the full ten seconds.
					while(new Date().getTime() - now.getTime() < 10000) {

					}
				}
			}

			response = httpclient.execute(httppost);
			if(response != null && response.getStatusLine().getStatusCode() == 200) {
				try{
					// Expects {"status":{"returnCode":int,"returnMessage":string},"payload":{…}}.
					// A missing key makes getJSONObject, getInt or getString throw, and the error
					// is logged by the JSONException handler.
					JSONObject jsonResponse = new JSONObject(EntityUtils.toString(response.getEntity()));

					JSONObject jsonStatus = jsonResponse.getJSONObject("status");
					if(jsonStatus != null) {
						int responseCode = jsonStatus.getInt("returnCode");
						String returnMessage = jsonStatus.getString("returnMessage");

						if(responseCode == 0) {

							JSONObject payload = jsonResponse.getJSONObject("payload");
							mdmInfo = MDMDeviceInfo.fromJSON(payload);
							// The cache is overwritten only after a return code of 0 and a
							// successful parse, so it holds the latest accepted payload.
							saveJSONInfo(payload.toString());
						}
						else Log.e(TAG, "SERVER DID RESPONSE ERROR : [" + responseCode + "] - " + returnMessage);
					}
					else Log.e(TAG, "SERVER STATUS RESPONSE WAS NULL!");
				}catch(JSONException e) {
					Log.e(TAG, "ERROR PROCESS JSON RESPONSE : " + e.getMessage());
				}
			}

		} catch (ClientProtocolException e) {
			Log.e(TAG, "ERROR  REQUEST  MDMINFO: " + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "ERROR  REQUEST  MDMINFO: " + e.getMessage());
		}

		return mdmInfo;
	}



	/**
	 * Returns null when the file is absent or cannot be read. Lines are rejoined with "\n", so a
	 * present file always yields text ending in a newline. The fragment must be attached because
	 * getActivity() supplies the files directory.
	 */
	public String retrieveLocalInfoFile() {
		BufferedReader br = null;
		String response = null;                
		try {
			String filename = "mdmInfolast";
			StringBuffer output = new StringBuffer();
			File file = new File(getActivity().getFilesDir(), filename);

			if(file.exists()) {
				br = new BufferedReader(new FileReader(file));
				{
					String line = "";
					while ((line = br.readLine()) != null) {
						output.append(line +"\n");
					}
					response = output.toString();
				}
			}

		} 
		catch (IOException e) {
			e.printStackTrace();
		}  

		return response;  
	}


	/**
	 * Does nothing when the fragment is detached, which can happen because it is called from the
	 * worker thread after the screen has gone. MODE_PRIVATE replaces the previous contents.
	 */
	private void saveJSONInfo(String s) {

		String filename = "mdmInfolast";
		FileOutputStream outputStream = null;

		if(getActivity() != null) {
			File destination = new File(getActivity().getFilesDir(), filename);
			if(!destination.exists()) {
				try {
					destination.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, "ERROR CREATE FILE : " + e.getMessage());
				}
			}
			try {
				outputStream = getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
				// getBytes() without a charset uses the platform default encoding, which
				// FileReader also uses when the file is read back.
				outputStream.write(s.getBytes());
			}catch(Exception e) {
				Log.e(TAG, "ERROR WRITE FILE : " + e.getMessage());
			}
			finally {
				if(outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						Log.e(TAG, "ERROR CLOSE OUTPUT : " + e.getMessage());
					}

				}
			}
		}
	}



	/** Create the Menu. */
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		// The menu resource supplies the refresh item handled in onOptionsItemSelected.
		inflater.inflate(R.menu.menu_mdmstatus, menu);
		super.onCreateOptionsMenu( menu, inflater );
	}

	/** React to menu selection. */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// The refresh item forces an update: infoUpdate is posted first, then the read request
		// follows after the wait.
		if (item.getItemId() == R.id.menu_mdmstatus_refresh) {
			reloadFromRemote(true);
			return true;
		}else 
			return super.onOptionsItemSelected( item );
	}

	/**
	 * Runs getMDMInfo off the UI thread and hands the result back to refreshUI on the UI thread.
	 * The progress indicator is shown in onPreExecute and hidden in onPostExecute.
	 */
	private class AsyngMDMDeviceInfoRequest extends AsyncTask<String, Integer, MDMDeviceInfo> {
		private boolean _forceServerUpdate;

		public AsyngMDMDeviceInfoRequest(boolean forceServerUpdate) {
			_forceServerUpdate = forceServerUpdate;
		}

		/**
		 * Leaves _forceServerUpdate at its default of false, giving a plain read.
		 */
		public AsyngMDMDeviceInfoRequest() {

		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the work starts, and needs the fragment to still be
			// attached.
			getActivity().setProgressBarIndeterminateVisibility(true);
			super.onPreExecute();
		}

		@Override
		protected MDMDeviceInfo doInBackground(String... params) {
			MDMDeviceInfo info = null;

			// Ignore multiple task call
			if(_taskRunning) 
				return null;
			else 
				_taskRunning = true;


			// A task that found the flag set returned null above without any request. Its
			// onPostExecute still clears the flag and hides the progress indicator.
			info = getMDMInfo(_forceServerUpdate);

			return info;
		}


		@Override
		protected void onPostExecute(MDMDeviceInfo mdmDeviceInfo) {
			// The flag is cleared before the attachment check, so a result that arrives after the
			// screen has gone still lets the next request run.
			_taskRunning = false;
			// the screen was left (or turned) while the request ran: there is nothing to show it on
			if (getActivity() == null)
				return;
			// A null result keeps whatever was shown before, either cached or from an earlier
			// response.
			getActivity().setProgressBarIndeterminateVisibility(false);
			if(mdmDeviceInfo != null)
				refreshUI(mdmDeviceInfo);
		}
	}
}
