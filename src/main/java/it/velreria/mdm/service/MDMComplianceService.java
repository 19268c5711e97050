/*
 * Intent service that asks the server whether the device is compliant and may show a dialog.
 * onHandleIntent copies the extras into fields, builds the endpoint URL and starts
 * ComplianceAsyncTask. The task's doInBackground calls getMDMCompilance, which posts the device id
 * and instance code and parses the reply. It then turns the result into a message and a popup
 * flag. onPostExecute reads those fields and starts MDMComplainDialogActivity with the original
 * extras, so the fields set in onHandleIntent must be filled before the task runs.
 */
package it.velreria.mdm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import it.velreria.mdm.MDMFacade;
import it.velreria.mdm.R;
import it.velreria.mdm.model.MDMCompilance;
import it.velreria.mdm.ui.activities.MDMComplainDialogActivity;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MDMComplianceService extends IntentService{

	public static String TAG = MDMComplianceService.class.getSimpleName();
	
	/**
	 * Path appended to base_url to form the compliance endpoint.
	 */
	private static final String URL_ACTION = "api/device/checkCompliance";


	/**
	 * The field is static, so each new intent overwrites the reference to the last started task.
	 */
	private static ComplianceAsyncTask task;

	private Handler mHandler;
	
	private String _appKey;
	private String _url = "";
	private String _instanceCode = "";
	private String _deviceID;
	
	private String _idServiceStatus;
	
	/**
	 * Kept whole so the dialog activity receives every extra the service was started with.
	 */
	private Bundle _bundleReceived;
	
	
	/**
	 * No-argument constructor, which the system needs to instantiate the service. It names the
	 * worker thread after TAG.
	 */
	public MDMComplianceService() {

		super(TAG);

	}
	
	public MDMComplianceService(String name) {
		super(name);
	}

	public void setActivity(Context activity) {

		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler() ;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG,"ComplainService Start..");
		Bundle extra = intent.getExtras();
		
		// Without extras nothing happens and no request is made.
		if(extra != null) {
			_bundleReceived = extra;
			
			
			_appKey = extra.getString("app_key");
			_url = extra.getString("base_url",null);
			_idServiceStatus = extra.getString("id_service_mdm_status",null);
			_instanceCode = extra.getString("instance_code","");
			_deviceID = extra.getString("it.velreria.EXTRA_DM_UNIQUE_DEVICE_ID","");
			
			
			
			//Controllo l' URL
			if(_url != null) {
				// A slash is added only when missing, so base "x" and base "x/" both end as
				// "x/api/device/checkCompliance". A missing base_url leaves _url null.
				if(!_url.endsWith("/")){
					_url = _url+"/";
				}
			
				_url = _url + URL_ACTION;
			}
			
			task = new ComplianceAsyncTask(this);
			// doInBackground works from the fields set above, not from this bundle.
			task.execute(intent.getExtras());
		}
		
	}
	
	/**
	 * Posts {deviceId, instanceCode} as UTF-8 JSON with a Bearer header built from the app key,
	 * then builds an MDMCompilance from the payload. Returns null when the status is not 200, the
	 * returnCode is not 0, the JSON cannot be read, or the request fails with an I/O error.
	 */
	protected MDMCompilance getMDMCompilance() {
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(_url);
		
		
		//OBJECT
		MDMCompilance obj = null;
		
		try {
			
			//Creo la stringa JSON da inviare al server
			JSONObject jobjRequest = new JSONObject();
			try {
				jobjRequest.put("deviceId", _deviceID);
				jobjRequest.put("instanceCode", _instanceCode);
			} catch (JSONException e1) {
				Log.e(TAG,"ERROR ENCODING JSON FOR REQUEST : " + e1.getMessage());
			}
			
			//Aggiungo l' authorization
			httppost.setHeader("Authorization", "Bearer " + _appKey);
			httppost.setHeader("Content-Type", "application/json");
			
			//Add Request entity
			httppost.setEntity(new StringEntity(jobjRequest.toString(), "UTF8"));
			//Richiesta e responso
	        HttpResponse httpResponse = httpclient.execute(httppost);
	        
	        // Any other status code, or a null response, leaves obj null without logging anything.
	        if(httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
	        	
	        	String bufferRead = null;
	 	       
	            //Ottengo la stringa raw della risposta del server
	            bufferRead = EntityUtils.toString(httpResponse.getEntity());
	            
	            try {
	            	
					JSONObject jobjResponse = new JSONObject(bufferRead);
					//Il responso del server deve contenere un stato di struttura sempre uguale
					JSONObject jobjResponseStatus = jobjResponse.getJSONObject("status");
					if(jobjResponseStatus != null) {
						int returnCode = jobjResponseStatus.getInt("returnCode");
						String returnCodeString = jobjResponseStatus.getString("returnMessage");
						
						// A returnCode of 0 means success, and only then is payload read. Any
						// missing key throws JSONException, which is logged.
						if(returnCode == 0) {
							JSONObject payload = jobjResponse.getJSONObject("payload");
							
							obj = MDMCompilance.fromJSON(payload);
							
						}
						else {
							Log.e(TAG,"SERVER DID RESPONSE ERROR : ["+returnCode+"] - "+returnCodeString);
						}
					}
					else {
						Log.e(TAG,"SERVER STATUS RESPONSE WAS NULL!");
					}
					
					
					
				} catch (JSONException e) {
					Log.e(TAG,"ERROR PROCESS JSON RESPONSE : " + e.getMessage());
				}
	            
	        }
		}
        catch(ClientProtocolException e) {
        	Log.e(TAG,"ERROR  REQUEST  MDMCOMPILANCE: " + e.getMessage());
        }
        catch(IOException e) {
        	Log.e(TAG,"ERROR  REQUEST  MDMCOMPILANCE: " + e.getMessage());
        }
		
		
		return obj;
	}
	
	
	/**
	 * Runs the HTTP check off the main thread. doInBackground decides _displayPopup and
	 * _msgToDisplay, and onPostExecute acts on them.
	 */
	private class ComplianceAsyncTask extends AsyncTask<Bundle, Void, Map<String, String>>{

		private boolean _displayPopup = false;
		private String _msgToDisplay = "";
		
		private IntentService _caller = null;
		
		public ComplianceAsyncTask(IntentService caller) {
			super();
			_caller = caller;
			
		}


		@Override
		protected Map<String, String> doInBackground(Bundle... params) {
			
			
			// Initialises the facade before the request if getInstance returns null.
			if(MDMFacade.getInstance()==null) {
			
				MDMFacade.getInstance ();
				MDMFacade.init(null, getApplicationContext());
				
			}
			
			
			MDMCompilance compilance = getMDMCompilance();
			// Nessuna risposta valida dal server
			if(compilance == null) {
				// With no valid server answer there is no popup, because onPostExecute finds
				// _displayPopup still false.
				return null;
			}
			
			// Alerts still to send, never below 0. A total of 5 with 2 sent gives 3, and a total
			// of 2 with 5 sent gives 0.
			int alerts = compilance.get_alertsTotal() - compilance.get_alertsSent();
			if(alerts < 0) alerts = 0;
			
			// Unmanaged takes precedence over violations. A managed device with no violations gets
			// no popup.
			if(compilance.is_unmanaged()) {
				_displayPopup = true;
				_msgToDisplay = getString(R.string.msg_compliance_unmanaged);
			}
			else if(compilance.get_violations() > 0) {
				
				_displayPopup = true;
				
				// The message is the prefix, a space, the remaining alert count and a space,
				// followed by a suffix for the enforcement action.
				_msgToDisplay = getString(R.string.msg_compliance_not_complaint_action_prefix) +" "+ alerts+" ";
				
				// Only NONE, QUARANTINE, UNENROLLED and WIPE add a suffix; any other action leaves
				// the message ending after the count.
				if(compilance.get_enforcementAction().equals("NONE")) {
					_msgToDisplay +=  getString(R.string.msg_compliance_not_complaint_action_suffix_contact);
				}
				else if(compilance.get_enforcementAction().equals("QUARANTINE")) {
					_msgToDisplay+=  getString(R.string.msg_compliance_not_complaint_action_suffix_quarantine);
				}
				else if(compilance.get_enforcementAction().equals("UNENROLLED")) {
					_msgToDisplay+=  getString(R.string.msg_compliance_not_complaint_action_suffix_unenroll);
				}
				else if(compilance.get_enforcementAction().equals("WIPE")) {
					_msgToDisplay+=  getString(R.string.msg_compliance_not_complaint_action_suffix_wipe);
				}
				
			}
			
			
			
			// The result map is always null, and onPostExecute depends only on the fields.
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			
			if(_displayPopup) {
				Intent intent = new Intent(getApplicationContext(),MDMComplainDialogActivity.class);
				intent.putExtras(_bundleReceived);
				intent.putExtra("msg", _msgToDisplay);
				intent.putExtra("service", _idServiceStatus);
				// NEW_TASK is needed because the activity is started from a service context rather
				// than from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			
		}
		
	}

}
