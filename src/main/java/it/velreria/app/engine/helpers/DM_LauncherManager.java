/*
 * Turns a click on a configured service into the right kind of launch: checkType classifies the
 * service's module, and clickService sends it to a handler for web views, the system browser,
 * in-app embedded screens, installed or downloadable module apps, or the MBS engine loaded by
 * reflection. Handlers read their settings from the module's name/value params, fill an Intent
 * with them plus device, user and SDK extras, start it, and append a DM_FeedbackClick to the
 * shared data.feedbackClick list. The on-start flow drives it through execNextOnstartStep, which
 * clicks each step modally. A modal click that matches the current step ends with a sticky
 * CompletedServiceEvent, posted either by clickService at once or by the handler through the
 * notify flags it passes on. The constructor captures the context, helper, data, package manager
 * and current activity that the handlers share.
 */
package it.velreria.app.engine.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import it.velreria.app.DM_App;
import it.velreria.app.engine.DM_Config;
import it.velreria.app.engine.DM_Constants;
import it.velreria.app.engine.model.DM_FeedbackClick;
import it.velreria.app.engine.model.DM_Module;
import it.velreria.app.engine.model.DM_Obj;
import it.velreria.app.engine.model.DM_Service;
import it.velreria.app.engine.model.KeyValueLangParam;
import it.velreria.app.engine.service.DM_ModulesAPIService;
import it.velreria.app.engine.web.DM_CachedWebContentActivity;
import it.velreria.app.engine.web.DM_OfflineWebContentActivity;
import it.velreria.app.engine.web.DM_WebContentActivity;
import it.velreria.app.event.CompletedServiceEvent;
import it.velreria.app.event.UiEvent;
import it.velreria.app.ui.activities.DM_AbstractActivity;
import it.velreria.app.ui.activities.DM_DownloadActivity;
import it.velreria.app.ui.dialogs.DialogMDM;
import it.velreria.app.ui.dialogs.NotificationDialog;
import it.velreria.app.ui.fragments.NotificationListFragment;
import it.velreria.app.ui.fragments.ProfileFragment;
import it.velreria.app.ui.fragments.RegistrationCodeFragment;
import it.velreria.app.utils.DM_Utils;
import it.velreria.app.utils.LogUtils;
import it.velreria.pedemontana.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class manage the dm services file clicks.
 *
 */
public class DM_LauncherManager {
	
	private static final String TAG = LogUtils.makeLogTag(DM_LauncherManager.class);
	
	/**	application context */
	private Context context;
	
	/**
	 * Singleton helper used for service titles, the default locale prefix and subscription expiry
	 * checks.
	 */
	private DM_Helper dmHelper;

	/** Application data */
	private DM_Obj data;
	
	/**
	 * Used to look up installed module packages and their version names.
	 */
	private PackageManager pm;
	
	/**
	 * Activity instance current when the manager is built. Dialogs, fragment switches, downloads,
	 * store links and the downloading flag go through it, so create the manager while that
	 * activity is live.
	 */
	private DM_AbstractActivity activity;
	
	/**
	 * Prefixes that checkMarketUrl requires for store types 1 and 2. A url must also be longer
	 * than its prefix.
	 */
	private String googleMarketPrefix = "market://details?id=";
	private String samsungMarketPrefix = "samsungapps://ProductDetail/";

	/**
	 * The data reference is read from DM_App.dmData once here, so this manager keeps using that
	 * object even if dmData later hands out another.
	 */
	public DM_LauncherManager(Context context){
		this.context = context;
		this.dmHelper = DM_Helper.getInstance(context);
		data = DM_App.dmData.getData();
		pm = context.getPackageManager();
		activity = DM_AbstractActivity.getInstance();
	}


	/**
	 * Executes the next on-start step: shows the main screen, ends the on-start flow or clicks the step's service.
	 */
	public void execNextOnstartStep(){
		
		// The step is the keyword main, the keyword end, or a service id. A null step means there
		// is nothing to run, and the call does nothing.
		String step = data.onstartManager.getNextStep();
		LogUtils.printTitle(TAG, "ONSTART STEP:: "+step);
		
		// Any other step is taken as a service id and clicked modally. When that id equals
		// getNextStep, clickService treats it as the current on-start step and completion is
		// reported.
		if(step!=null){
			
			// main only posts a UI event for a listener to show the main screen; nothing else
			// happens here.
			if("main".equals(step)){
				EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.ON_START_DISPLAY_MAIN.ordinal(), null));
			}
			
			else if("end".equals(step)){
				data.onstartManager.end();
			}
			
			else
				clickService(step, true);
			
		}
	}
	
	/**
	 * Return true is the service is embedded
	 * @param service
	 * @return
	 */
	public boolean isEmbedded(DM_Service service){
		// False when the service has no module. Module types are compared by enum ordinal, as
		// everywhere in this class.
		DM_Module module = service.getModule();
		return (module!= null && module.getType() == DM_Module.MODULE_TYPES.EMBEDDED.ordinal());
	}
	 
	/**
	 * Add the paramnetert for start solutions sdk
	 * @param serviceId
	 * @param launchIntent
	 */
	public void addSDK(String serviceId, Intent launchIntent, boolean notifyOnCompleted){
		// Marks the intent as coming from this engine. It also tells the module which service id
		// it serves and whether it should report completion.
		launchIntent.putExtra("it.velreria", "it.velreria");
		launchIntent.putExtra("it.velreria.PI_SERVICE_ID", serviceId);
		
		launchIntent.putExtra("it.velreria.PI_NOTIFY_COMPLETED", notifyOnCompleted);
		
		//add keywords to access ContentProvider, BPI Pending Intent and SPI Pending Intent
		launchIntent.putExtra("it.velreria.AUTHORITY_KEYWORD", "it.velreria.app.engine.provider.kv");
		
		
		// Broadcast PendingIntent the launched module can fire to send
		// it.velreria.app.DM_APP_EVENT back to this app. Request code 0 and an identical base
		// intent mean each call resolves to the same token, and FLAG_UPDATE_CURRENT refreshes it
		// instead of creating a new one.
		Intent intentBpi = new Intent("it.velreria.app.DM_APP_EVENT");
		PendingIntent bpi = PendingIntent.getBroadcast(DM_App.getContext(), 0, intentBpi, PendingIntent.FLAG_UPDATE_CURRENT);
		launchIntent.putExtra("it.velreria.BPI_KEYWORD", bpi);

		
		// Service PendingIntent that lets the module start DM_ModulesAPIService with this app's
		// identity.
		Intent intentSpi = new Intent(context, DM_ModulesAPIService.class);
		PendingIntent spi = PendingIntent.getService(context, 0, intentSpi, PendingIntent.FLAG_UPDATE_CURRENT);
		launchIntent.putExtra("it.velreria.SPI_KEYWORD", spi);


	}

	/**
	 * Start the MBS custom modality
	 * @param service
	 * @param sso_values
	 * @param notifyOnCompleted
	 * @return
	 */
	public String startMBS(DM_Service service, Bundle sso_values, boolean notifyOnCompleted){

		if(sso_values==null) sso_values = new Bundle();
		
		//build the MBS specific intent
		Intent intent = new Intent();
		DM_Module module = service.getModule();
		if(module!=null){
			ArrayList<KeyValueLangParam> params = module.getParams();

			// Params are keyed by name, so with duplicate names the last one wins. The standard
			// launch keys are then dropped, and only module-specific settings become extras.
			HashMap<String, KeyValueLangParam> map = new HashMap<String, KeyValueLangParam>();
			for(KeyValueLangParam p : params)
				map.put(p.getName(), p);

			//rimuovo le chiavi standard
			map.remove("package_name");
			map.remove("class_name");
			map.remove("action");
			map.remove("category");
			map.remove("type");
			try{
				intent.putExtra("msg_service_id", service.getId());
			}catch(Exception e){e.printStackTrace();};
			try{
				intent.putExtra("module_url", service.getModule().getUrl());
			}catch(Exception e){e.printStackTrace();};

			if(map.size()>0)
				for(KeyValueLangParam param : map.values())
					intent.putExtra(param.getName(), param.getValue());

		}

		// SDK extras are added even when the service has no module, so the MBS engine always
		// receives the service id and both PendingIntents.
		addSDK(service.getId(), intent, notifyOnCompleted);
		try{
			// The MBS engine is found by class name and built through its (Activity, Bundle)
			// constructor. The intent here only carries the extras Bundle and is never started.
			Class<?> classSharedPreferences = Class.forName("it.velreria.conad.mbs.engine.MBSAppdata");
			Constructor<?> constructor = classSharedPreferences.getConstructor(Activity.class, Bundle.class);
			// context is passed as the Activity argument, so a non-Activity context makes
			// newInstance throw. That case lands in the catch, just like a missing class, and
			// shows the feature-not-available dialog.
			constructor.newInstance(context, intent.getExtras());
		}catch(Exception e){
			try{
				NotificationDialog.showDialog(context, NotificationDialog.DIALOG_FEATURE_NOT_AVAILABLE, null);
			}catch(Exception ee){};
			System.err.println("START MBS ERROR");
			e.printStackTrace();
		}
		// Always returns null; manageMBSMenuItem ignores the value.
		return null;
	}

	
	/**
	 * Do get renewal packages if the service is expired
	 * 
	 * @param serviceId
	 * @return true if is possible to go on with start activity and fasle otherwise.
	 */
	public boolean subscriptionCheck(String serviceId){
		
		boolean go_on=true;
		// A null id is never treated as expired. An expired id opens a dialog through the
		// activity, with the id as its argument, and returns false so the caller skips the launch
		// and the feedback record.
		if(serviceId != null && dmHelper.isExpired(serviceId)){
			LogUtils.e(TAG, "SERVICE "+serviceId+" IS EXPIRED, DO GET RENEWALPACKAGES");
			activity.showMyDialog(244, serviceId);
			go_on = false;
		}
		return go_on;
	}
	
	/**
	 * Start module or other activity from the Menu Item
	 * @param service
	 * @param extras
	 * @return
	 */
	public DM_FeedbackClick startModule(DM_Service service, Bundle extras, boolean notifyOnCompleted){
		
		Intent intent = null;
		if(extras==null)
			extras = new Bundle();
		
			DM_Module module = null;
			if(service!=null)
				module = service.getModule();
			
			
			if(module != null){
				// The default target is this app's own package. A package_name param overrides it
				// when its value is present and non-empty.
				String modulePackageName = context.getPackageName();
				Log.e(TAG, "pkg: " + context.getPackageName());
				
				if(module.getParamByName("package_name")!=null)
					modulePackageName = module.getParamByName("package_name").getValue();
				
				if(modulePackageName ==null || "".equals(modulePackageName))
					modulePackageName = context.getPackageName();
				// class_name is required. A missing param throws out of this method to the caller,
				// and every caller wraps the call in a catch.
				String moduleActivity = module.getParamByName("class_name").getValue();
	
				// The package's launcher intent is reused when it exists, which keeps its action
				// and launcher category. setFlags and setClassName then overwrite its flags and
				// component.
				intent = getStartIntentByPackage(context, modulePackageName);
	
				if(intent==null)
					intent = new Intent();
				
				// NEW_TASK allows the start from a context that may not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClassName(modulePackageName, moduleActivity);
				
				LogUtils.wtf(TAG, "new Itent ("+modulePackageName+", "+moduleActivity+")");
				
				// The launch-routing keys are stripped from the caller's extras before those
				// extras are copied into the intent.
				extras.remove("package_name");
				extras.remove("class_name");
				extras.remove("action");
				extras.remove("category");
	
				intent.putExtras(extras);
			}
			
			if(intent!=null){
				
				// Module params are added again under lowercased names, followed by the device id,
				// server url and instance info. An exception while reading the instance info skips
				// the rest of that block but not the launch.
				if(module.getParams()!= null)
					for(KeyValueLangParam param : module.getParams())
						if(param!=null && param.getName()!=null)
							intent.putExtra(param.getName().toLowerCase(), param.getValue());
				
				try {
					intent.putExtra("it.velreria.EXTRA_DM_UNIQUE_DEVICE_ID", DM_Data.getHelper().getData().info.getUniqueId());
				
					intent.putExtra("dm_base_url", DM_Config.getServerBaseUrl());
					
					intent.putExtra("group_code", DM_App.dmData.getData().info.getGroup());
					intent.putExtra("instance_code", DM_App.dmData.getData().info.getInstance());
					intent.putExtra("technology", DM_App.dmData.getData().info.getTechnology());
				} catch (Exception e) {
					e.printStackTrace();
				}
				String title = null;
		    	try {
					title = dmHelper.getServiceTitle(service, dmHelper.getDefaultLocalePrefix());
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	// The extra key is spelled srvice_title, the same as in clickService, so both must
		    	// change together.
		    	intent.putExtra("srvice_title", title);
				
				addSDK(""+service.getId(), intent, notifyOnCompleted);
				
				boolean classExists = false;
				Class<?> classActivity = null;
				
				try{
					
					// Only a successful first start returns a DM_FeedbackClick. Every fallback
					// path below returns null.
					context.startActivity(intent);
					return new DM_FeedbackClick(""+service.getId());
				}
				catch(ActivityNotFoundException e){
					// the activity may be a class of this application
					try {
						// If the first start fails with ActivityNotFoundException, the code tries
						// to load class_name with this app's class loader. If the class loads, the
						// intent is retargeted at this package and started again; otherwise the
						// feature-not-available dialog is shown.
						classActivity = Class.forName(service.getModule().getParamByName("class_name").getValue());
						if(classActivity!=null) classExists=true;
					} catch (Exception e1) {}
					
					if(classExists){
						intent.setPackage(context.getPackageName());
						intent.setClassName(context.getPackageName(), service.getModule().getParamByName("class_name").getValue());
						
						// addSDK is repeated on the retargeted intent and only rewrites the same
						// extras.
						addSDK(""+service.getId(), intent, notifyOnCompleted);
						try{
							context.startActivity(intent);
						}catch(ActivityNotFoundException enf){
							enf.printStackTrace();
							try{
								NotificationDialog.showDialog(context, NotificationDialog.DIALOG_FEATURE_NOT_AVAILABLE, null);
							}catch(Exception ee){};
						}catch(Exception ex){
							LogUtils.wtf(TAG, "START MODULE ERROR");
							ex.printStackTrace();
						}
					}else{
						try{
							NotificationDialog.showDialog(context, NotificationDialog.DIALOG_FEATURE_NOT_AVAILABLE, null);
						}catch(Exception ee){};
					}
				} catch(Exception e){
					LogUtils.wtf(TAG, "START MODULE ERROR");
					e.printStackTrace();
				}
			}
		return null;
	}

	/**
	 * Returns null instead of throwing when the module is null or the named param cannot be read,
	 * because either case raises inside the try.
	 */
	public static String getModuleParam(DM_Module module, String paramName){
		String value = null;
		try{
			value = module.getParamByName(paramName).getValue();
		}catch(Exception e){
			System.err.println("NOT FOUND PARAM "+paramName);
		}
		return value;
	}
	
	/**
	 * Returns the package's launcher intent with CATEGORY_LAUNCHER ensured. When the package has
	 * no launch intent, the category check throws, the catch swallows it and null is returned;
	 * startModule then falls back to an empty intent.
	 */
	public static Intent getStartIntentByPackage(Context ctx, String packageName){
		
		System.out.println("START INTENT BY PACKAGE");
		
		Intent i = null;
		try{
			i = new Intent();
			PackageManager manager = ctx.getPackageManager();
		    i = manager.getLaunchIntentForPackage(packageName);
		    if (!i.hasCategory(Intent.CATEGORY_LAUNCHER)) {
		        i.addCategory(Intent.CATEGORY_LAUNCHER);
		    }
		}catch(Exception e){
			System.err.println("START INTENT BY PACKAGE ERROR");
		}
	    return i;
	}
	
	
	/**
	 * Reads the url param of the embedded service registered as dm-share (the name is lowercased
	 * before the lookup) and passes it, with the localized title, to DM_ShareIntentHelper. A url
	 * param whose value is null shows a toast; a missing service or param does nothing.
	 */
	public void callShareIntent(Context ctx){
		try{
			DM_Service elem = data.getEmbeddedByName("DM-Share".toLowerCase());
			if(elem !=null && elem.getModule() != null && elem.getModule().getParamByName("url")!=null){
				String shareUrl = elem.getModule().getParamByName("url").getValue();
				if(shareUrl!=null){
					new DM_ShareIntentHelper(ctx, shareUrl, elem.getTitle(DM_Helper.getInstance(ctx).getDefaultLocalePrefix()));
				}else
					Toast.makeText(ctx, "No valid url", Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the registration_ params of the login-sso embedded service; callCustomEmbedded explains
	 * how the prefix selects them.
	 */
	public void callSignup(){
		String embeddedName = "Login-SSO".toLowerCase();
		String propertyPrefix = "registration_";
		callCustomEmbedded(embeddedName, propertyPrefix);
	}
	
	/**
	 * The empty prefix means the plain type, url and service params of mdm-enrollment are read.
	 */
	public void callMDMEnrollment(){
		String embeddedName = "MDM-Enrollment".toLowerCase();
		String propertyPrefix = "";
		callCustomEmbedded(embeddedName, propertyPrefix);
	}
	
	/**
	 * Same embedded service as callSignup, but it reads the password_recovery_ params.
	 */
	public void callPasswordRescue(){
		String embeddedName = "Login-SSO".toLowerCase();
		String propertyPrefix = "password_recovery_";
		callCustomEmbedded(embeddedName, propertyPrefix);
	}
	
	
	/**
	 * Reads prefix+type from the embedded service, case-insensitively. For webview or browser the
	 * target comes from prefix+url; for offlinewebview or service it comes from prefix+service.
	 * Example: callSignup reads registration_type, and with the value WebView, registration_url
	 * becomes the target and opens in the cached web activity. An unknown or missing type leaves
	 * target null, so nothing launches; a missing target param throws and is only logged.
	 */
	public void callCustomEmbedded(String embeddedName, String propertyPrefix) {
		try {
			String type = null;
			String target = null;
			LogUtils.wtf(TAG, "EMBEDDED NAME = " + embeddedName);
			LogUtils.wtf(TAG, "PROPERTY PREFIX  = " + propertyPrefix);
			
			DM_Service elem = data.getEmbeddedByName(embeddedName);
			if (elem != null && elem.getModule() != null) {
				type = elem.getModule().getParamValue(propertyPrefix+"type");
				LogUtils.wtf(TAG, "TYPE = " + type);
				if (type != null) {
					if (type.equalsIgnoreCase("webview") || type.equalsIgnoreCase("browser")) {
						target = elem.getModule().getParamByName(propertyPrefix+"url").getValue();
					} else if (type.equalsIgnoreCase("offlinewebview") ||
							   type.equalsIgnoreCase("service")) {
						target = elem.getModule().getParamByName(propertyPrefix+"service").getValue();
					}
				}
			}
			if (target != null) {
				launchCustom(target, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Expects one of the four types that callCustomEmbedded lets through. The two web types pass
	 * the url to their activities, browser uses ACTION_VIEW, and service becomes a non-modal
	 * click.
	 */
	private void launchCustom(String target, String type) {
		Intent intent = new Intent();
		
		if (type.equalsIgnoreCase("webview")) {
			intent.setClass(context, DM_CachedWebContentActivity.class);
			intent.putExtra("url", target);
		} else if (type.equalsIgnoreCase("offlinewebview")) {
			intent.setClass(context, DM_OfflineWebContentActivity.class);
			intent.putExtra("url", target);
		} else if (type.equalsIgnoreCase("browser")) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(target));
		} else if (type.equalsIgnoreCase("service")) {
			// The service branch only logs the module before it delegates. It then returns, so the
			// empty intent is never started.
			LogUtils.wtf(TAG, "START SERVICE WITH ID = " + target);
			DM_Service service = data.getServicebyId(target);
			if (service != null && service.getModule() != null) {
				LogUtils.wtf(TAG, "Module name = " + service.getModule().getName());
				LogUtils.wtf(TAG, "Module url = " + service.getModule().getUrl());
				
				for (KeyValueLangParam param : service.getModule().getParams()) {
					LogUtils.wtf(TAG, "Param name = " + param.getName());
					LogUtils.wtf(TAG, "Param value = " + param.getValue());
					LogUtils.wtf(TAG, "Lang = " + param.getLang());
				}
			}
			
			clickService(target, false);
			return;
		}
		
		context.startActivity(intent);
	}
	
	
/**
 * Shared by the handlers below for any url or download type that fails validation.
 */
public void raiseUrlNotValid(Context ctx){
	Toast.makeText(ctx, R.string.not_valid_url_error, Toast.LENGTH_SHORT).show();
}

/**
 * Start specific fragment or other activity from the Menu Item
 * @param extras
 * @param service
 * @param notifyCompleted
 */
public void manageEmbedded(Bundle extras, DM_Service service, boolean notifyCompleted){
	
	// service must be non-null, which clickService guarantees. Module names are compared
	// case-insensitively.
	DM_Module module = null;
		if(service.getModule() != null)
			module = service.getModule();
		
		if(module != null){
			
			// Special handling of Embedded
			if(module.getName().compareToIgnoreCase("Options")==0){
				// Options does nothing here, but it still gets the completion event and the
				// feedback record below.
				LogUtils.e(TAG, "NO OPERATION AVAILABLE FOR THIS EMBEDDED") ;
			}
			else if(module.getName().compareToIgnoreCase("Re-Registration")==0){
			    // The caller's extras, which carry the module params from clickService, become the
			    // fragment arguments.
			    String title = dmHelper.getServiceTitle(service, dmHelper.getDefaultLocalePrefix());
			    
				Bundle bundle;
				if(extras==null){
					bundle = new Bundle();
				}else{
					bundle = extras;
				}
			    RegistrationCodeFragment rcFrag = new RegistrationCodeFragment();
			    rcFrag.setArguments(bundle);
			    activity.switchContent(rcFrag, false, title);
			}
			else if(module.getName().compareToIgnoreCase("DM-Share")==0){
				callShareIntent(context);
			}
			else if(module.getName().compareToIgnoreCase("NotificationCenter")==0){
				activity.switchContent(new NotificationListFragment(), false, context.getResources().getString(R.string.notifications));
			}
			else if(module.getName().compareToIgnoreCase("Login-SSO")==0){
				activity.switchContent(new ProfileFragment(), false, context.getResources().getString(R.string.account));
			}
			else if(module.getName().compareToIgnoreCase("MDM-Enrollment")==0){
				// Any earlier dialog tagged mdmEnrollPop is removed in the same transaction that
				// shows the new one, so repeated clicks replace the dialog instead of stacking
				// copies. addToBackStack lets Back undo it.
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("mdmEnrollPop");
		        if (prev != null) {
		            ft.remove(prev);
		        }
		        ft.addToBackStack(null);
		        DialogMDM.newInstance(service.getTitle(DM_Helper.getInstance(context).getDefaultLocalePrefix())).show(ft, "mdmEnrollPop");
			}
		        	
			
		}
		
		// clickService passes completedOnlaunch false for embedded items, so the completion event
		// for a modal on-start click is posted here. It is posted whichever branch ran, including
		// when no name matched.
		if(notifyCompleted){
			EventBus.getDefault().postSticky(new CompletedServiceEvent("it.velreria", service.getId(), null));
		}
		
		try {
			// The click is recorded regardless of which branch ran.
			data.feedbackClick.add(new DM_FeedbackClick(service.getId()));
		} catch (Exception e) {
			e.printStackTrace();
		}
}

/**
 * Checks that the url is a valid link of the given store type (1 = Google, 2 = Samsung).
 * @param store_type
 * @param url
 * @return
 */
public boolean checkMarketUrl(int store_type, String url){
	boolean moduleUrlMarketFlag = true;
	String marketPrefix = null;
	try{
		switch(store_type){
					case 1:
						marketPrefix = googleMarketPrefix;
						break;
					case 2:
						marketPrefix = samsungMarketPrefix;
						break;
					default:
						break;
		}
		
		if (marketPrefix == null || url == null)
			return false;
		
		if (url.length() <= marketPrefix.length() || !url.startsWith(marketPrefix)) {
			moduleUrlMarketFlag = false;
		}
	}catch(Exception e){moduleUrlMarketFlag=false;}

	return moduleUrlMarketFlag;
}

/**
 *
 * @param intent
 * @param service
 */
public void manageBrowser(Intent intent, DM_Service service){
	if(intent==null)
		intent = new Intent();
	
	
	
	DM_Module module =  service.getModule();
	// The network is checked first. When offline, a dialog is shown instead of any launch.
	if(!NetworkHelper.checkConnection(context))
		activity.showMyDialog(NotificationDialog.NETWORK_REQUIRED_FOR_SECTION, "");
	else{
	
		String url = null;
		if(module != null){
			try{
				// A missing url param leaves url null, which URLUtil.isValidUrl rejects, so the
				// invalid-url toast is shown.
				url = module.getParamByName("url").getValue().trim();
			}catch(Exception e){}
		}
	
		if(!URLUtil.isValidUrl(url))
			raiseUrlNotValid(context);
		else{
			try{
				Uri u = Uri.parse(url);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(u);
				context.startActivity(intent);
				// Feedback is recorded only after startActivity succeeds. A failure, such as no
				// app handling the url, shows the generic error dialog instead.
				data.feedbackClick.add(new DM_FeedbackClick(service.getId()));
			}catch(Exception e){
				e.printStackTrace();
				activity.showMyDialog(NotificationDialog.DIALOG_GENERIC_ERROR, context.getString(R.string.service_not_reachable));
			}
		}
	}
}

/**
 * 
 * @param intent
 * @param service
 */
public void manageWebView(Intent intent, DM_Service service, boolean notifyOnCompleted){
	if(intent==null)
		intent = new Intent();
	
	String url = null;
	String no_cache = null;
	String sendParameters=null;
	String[] keys = null;
	
	DM_Module module =  service.getModule();
	if(module != null){
		
		try{
			url = module.getParamByName("url").getValue().trim();
		}catch(Exception e){}
		
			// An invalid or missing url stops here with a toast, before any activity starts or any
			// feedback is recorded.
			if(!URLUtil.isValidUrl(url)){
				raiseUrlNotValid(context);
				return;
			}
		
		try{
			no_cache = module.getParamByName("disable_cache").getValue().trim();
		}catch(Exception e){}
		
		try{
			sendParameters = module.getParamByName("form_mode").getValue().trim();
		}catch(Exception e){}
		
		try{
			// custom_sso_attribute is a comma list of user attribute names; for example, "email,
			// name" gives the keys email and name after trimming. Only keys found in the current
			// user's map are copied into a nested bundle, and an empty bundle is not attached.
			String ssoValues = module.getParamByName("custom_sso_attribute").getValue().trim();
			keys = ssoValues.trim().split(",");
		}catch(Exception e){}
		if(keys!=null && data.currentUser != null){
			HashMap<String, String> map = data.currentUser.getMap();
			Bundle sso_values_bundle = new Bundle();
			for(String key : keys){
				key = key.trim();
				if(map.containsKey(key)){
					sso_values_bundle.putString(key, map.get(key));
				}
			}
			if(sso_values_bundle.size() > 0){
				intent.putExtra("custom_sso_attribute", sso_values_bundle);
			}
		}
	}
	
	// disable_cache equal to 1 after trimming selects the uncached activity. Any other value, or
	// no param, uses the cached one.
	if(no_cache!=null && no_cache.equals("1")){
		intent.setClass(context, DM_WebContentActivity.class);
	} else {
		intent.setClass(context, DM_CachedWebContentActivity.class);
	}
	// MODAL_SERVICE_ID hands the completion report to the web activity, since clickService does
	// not post completion for this type.
	if(notifyOnCompleted)
		intent.putExtra("MODAL_SERVICE_ID", service.getId());
	
	
	// form_mode set to POST or GET, in any letter case, with a logged-in user tells the web
	// activity which HTTP method to use. The access token is added when the user has one.
	if (data.currentUser != null && sendParameters != null 
		&& (sendParameters.equalsIgnoreCase("POST") || sendParameters.equalsIgnoreCase("GET"))) {
		intent.putExtra("http_method", sendParameters);
		if(data.currentUser.getAccessToken()!=null)
			intent.putExtra("access_token", data.currentUser.getAccessToken());
	}
	context.startActivity(intent);
	
	data.feedbackClick.add(new DM_FeedbackClick(service.getId()));
}

/**
 * 
 * @param intent
 * @param ctx
 * @param service
 */
public void manageOfflineWebView(Intent intent, Context ctx, DM_Service service, boolean notifyOnCompleted){
	if(intent==null)
		intent = new Intent();
	
	String sendParameters=null;
	String[] keys = null;

	// Always opens the offline activity. Unlike manageWebView, there is no url validation and no
	// cache choice, and ctx rather than the context field starts it.
	intent.setClass(context, DM_OfflineWebContentActivity.class);
	
	DM_Module module =  service.getModule();
	
	if(module != null){
		try{
			module.getParamByName("url").getValue().trim();
		}catch(Exception e){}
		
		try{
			module.getParamByName("navigation_toolbar").getValue().trim();
		}catch(Exception e){}
		
		try{
			sendParameters = module.getParamByName("form_mode").getValue().trim();
		}catch(Exception e){}
		
		try{
			String ssoValues = module.getParamByName("custom_sso_attribute").getValue().trim();
			// Keys are trimmed one by one in the loop below and copied exactly as in
			// manageWebView.
			if(ssoValues != null)
				keys = ssoValues.split(",");
		}catch(Exception e){}
		if(keys!=null && data.currentUser != null){
			HashMap<String, String> map = data.currentUser.getMap();
			Bundle sso_values_bundle = new Bundle();
			for(String key : keys){
				key = key.trim();
				if(map.containsKey(key)){
					sso_values_bundle.putString(key, map.get(key));
				}
			}
			if(sso_values_bundle.size() > 0){
				intent.putExtra("custom_sso_attribute", sso_values_bundle);
			}
		}
	}
	
	if(notifyOnCompleted)
		intent.putExtra("MODAL_SERVICE_ID", service.getId());
	if (data.currentUser != null && sendParameters != null 
		&& (sendParameters.equalsIgnoreCase("POST") || sendParameters.equalsIgnoreCase("GET"))) {
		intent.putExtra("http_method", sendParameters);
		if(data.currentUser.getAccessToken()!=null)
			intent.putExtra("access_token", data.currentUser.getAccessToken());
	}
	
	ctx.startActivity(intent);

	data.feedbackClick.add(new DM_FeedbackClick(service.getId()));
}

/**
 * Manage the standard app module
 * @param service
 */
public void manageDMModule(final DM_Service service, final boolean notifyOnCompleted){
	LogUtils.printTitle(TAG, "manage dm module");

	final String serviceId = service.getId();
	DM_Module module = service.getModule();
	
	if(module!=null){
		try{
			String urlValue = "";
			try{
				// A missing module url leaves an empty string, which is what the download activity
				// later receives.
				urlValue = module.getUrl().trim();
			}catch(Exception e){
				e.printStackTrace();
			}
			final String url = urlValue;
			
			// A missing package_name param throws here and ends in the outer catch's dialog.
			final String modulePackage= module.getParamByName("package_name").getValue();
			final double onMenuVersion = DM_Utils.parseVersion(module.getVersion());

			PackageInfo pi = DM_Utils.getModuleIinfo(pm, modulePackage);
			
			if(pi!=null){	
				Log.wtf(TAG, "MODULE  "+modulePackage+" FOUND!");
				
				// The module launches when parseVersion of the installed version name is at least
				// that of the menu version, or when the device is offline, since no update could
				// be downloaded then. Otherwise the update prompt is shown, or a toast while a
				// download is already running.
				if((DM_Utils.parseVersion(pi.versionName) >= onMenuVersion) || !NetworkHelper.checkConnection(context)){
					try{
						if(subscriptionCheck(serviceId)){
							data.feedbackClick.add(new DM_FeedbackClick(serviceId));
							startModule(service, null, notifyOnCompleted);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					//server version > installed version
					if(activity.downloading)
						Toast.makeText(context, R.string.download_in_progress_wait, Toast.LENGTH_LONG).show();
					else {
						
						// there is a newer version so i write messagge
						new AlertDialog.Builder(context)
						.setIcon(it.velreria.mdm.R.drawable.ic_launcher)
						.setTitle(context.getResources().getString(R.string.app_update_title))
						.setMessage(context.getResources().getString(R.string.app_update_message))
						.setPositiveButton(context.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
							// OK opens DM_DownloadActivity with the module url. Later starts the
							// installed version after the same subscription check.
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, DM_DownloadActivity.class);
								intent.putExtra("url", url);
								context.startActivity(intent);
							}
						})
						
						.setNegativeButton(context.getResources().getString(R.string.later) , new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try{
									if(subscriptionCheck(serviceId)){
										data.feedbackClick.add(new DM_FeedbackClick(serviceId));
										startModule(service, null, notifyOnCompleted);
									}
								}catch(Exception e){
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						}).show();
					}
				}	
			}else{
				// Not installed: the download prompt needs a network connection, and it is
				// replaced by a toast while the activity reports a download already in progress.
				Log.wtf(TAG, "APK MODULE TO DOWNLOAD");
				if(!NetworkHelper.checkConnection(context))
					activity.showMyDialog(NotificationDialog.NETWORK_REQUIRED_FOR_SECTION, "");
				else
					if(activity.downloading)
						Toast.makeText(context, R.string.download_in_progress_wait, Toast.LENGTH_LONG).show();
					else{
//						if app is missing i show dialog informing user.
						new AlertDialog.Builder(context)
						.setIcon(it.velreria.mdm.R.drawable.ic_launcher)
						.setTitle(context.getResources().getString(R.string.app_missing_title))
						.setMessage(context.getResources().getString(R.string.app_missing_msg))
						.setPositiveButton(context.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, DM_DownloadActivity.class);
								intent.putExtra("url", url);
								context.startActivity(intent);
							}
						})
						.setNegativeButton(context.getResources().getString(R.string.later) , new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
	
						}).show();
					}
			}
		}catch(Exception e){
			// Any failure above shows a non-cancelable feature-not-available dialog instead of
			// launching.
			e.printStackTrace();
			
			new AlertDialog.Builder(context)
			.setIcon(it.velreria.mdm.R.drawable.ic_launcher)
			.setTitle(context.getResources().getString(R.string.feature_not_available_title))
			.setMessage(context.getResources().getString(R.string.feature_not_available_message))
			.setCancelable(false)
			.setNeutralButton( context.getResources().getString(R.string.close),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.dismiss();
				}
			}).show();
		}
	}
}

/**
 * 
 * @param service
 * @param extras
 * @param notifyOnCompleted
 */
public void manageMBSMenuItem(DM_Service service, Bundle extras, boolean notifyOnCompleted){

	// Wrapper through which third-party items whose url ends in catalog.mbs.xml reach startMBS.
	startMBS(service, extras, notifyOnCompleted);

}

/**
 * Start the launcher module app, or download it when it is not installed
 * @param service
 * @param extras
 */
public void manageLauncher(DM_Service service, Bundle extras){
	LogUtils.printTitle(TAG, "custom module");
	
	String modulePackageName = null;
	DM_Module module = null;
	
		module = service.getModule();
		
		if(extras==null)
			extras = new Bundle();
		
		boolean packageExists = false;

		if(module!=null){
			try{
				// getModuleParam returns null for a missing param, and string concatenation turns
				// that into the text null, which is then looked up as a package name.
				modulePackageName = ""+getModuleParam(module, "package_name");
				LogUtils.printTitle(TAG, "PACKAGE = "+modulePackageName);
				
				PackageInfo pi = DM_Utils.getModuleIinfo(pm, modulePackageName);
				if(pi!=null){
					LogUtils.i(TAG, "MODULE  "+modulePackageName+" FOUND!");
					packageExists = true;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// Not installed: app_download_type chooses the route. 0 downloads the APK at
		// app_download_url through the activity; 1 and 2 open a Google or Samsung store link once
		// checkMarketUrl accepts it. A missing or non-numeric type becomes -1 and shows the
		// invalid-url toast, and any other number does nothing.
		if(!packageExists){
				
			if(!NetworkHelper.checkConnection(context))
				activity.showMyDialog(NotificationDialog.NETWORK_REQUIRED_FOR_SECTION, "");
			else{
				
				String appDownloadUrl = null;
				String appDownloadType = null;
				
				if(module != null){
					appDownloadUrl = getModuleParam(module, "app_download_url");
					appDownloadType= getModuleParam(module, "app_download_type");
				}
				
				Log.v(TAG, "----------------------------------------------------");
				Log.v(TAG, "LAUNCHER PARAMS : ");
				Log.v(TAG, "APP DOWNLOAD URL: "+appDownloadUrl);
				Log.v(TAG, "DOWNLOAD TYPE: "+appDownloadType);
				Log.v(TAG, "----------------------------------------------------");
				
				int urlType = -1;
				if(appDownloadType!=null)
					try{
						
						urlType = Integer.parseInt(""+appDownloadType);
					}catch(Exception e){ urlType =-1; e.printStackTrace();}
				
				if(urlType == -1)
					raiseUrlNotValid(context);
				else if(urlType == 0){
					if(!URLUtil.isValidUrl(appDownloadUrl))
						raiseUrlNotValid(context);
					else
						activity.downloadApk(appDownloadUrl);
				}
				else if(urlType == 1 || urlType == 2){
					//check if url is valid
					if (!checkMarketUrl(urlType, appDownloadUrl))
						raiseUrlNotValid(context);
					else{
						Uri marketUri = Uri.parse(appDownloadUrl);
						activity.openUrl(marketUri);
					}
				}
			}
		}else{
			try{
				// Installed: the app starts after the subscription check, always with notify
				// false, because clickService posts completion itself for launcher modules.
				if(subscriptionCheck(service.getId())){
					data.feedbackClick.add(new DM_FeedbackClick(service.getId()));
					startModule(service, extras, false);
				}
			}catch(ActivityNotFoundException e){
				new AlertDialog.Builder(context)
				.setIcon(it.velreria.mdm.R.drawable.ic_launcher)
				.setTitle(context.getResources().getString(R.string.feature_not_available_title))
				.setMessage(context.getResources().getString(R.string.feature_not_available_message))
				.setCancelable(false)
				.setNeutralButton( context.getResources().getString(R.string.close)
						,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.dismiss();
					}
			
				}).show();
			e.printStackTrace(); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}


/**
 * Start a third party module from the Menu Item
 * @param service
 * @param extras
 * @param notifyOnCompleted
 */
public void manageCustomModule(DM_Service service, Bundle extras, boolean notifyOnCompleted){
	LogUtils.printTitle(TAG, "custom module");
	
	if(extras==null)
		extras = new Bundle();
	
	DM_Module module = service.getModule();
	
	String modulePackageName = null;
	
	try{
		
		Log.e(TAG, "pkg: " + context.getPackageName());
		// The package falls back to this app when package_name is missing or empty. The
		// installed-package lookup is only logged; the launch below runs either way.
		if(module != null)
			modulePackageName = getModuleParam(module, "package_name");
		if(modulePackageName ==null || "".equals(modulePackageName))
			modulePackageName = context.getPackageName();
		
		LogUtils.printTitle(TAG, "PACKAGE = "+modulePackageName);
		
		PackageInfo pi = DM_Utils.getModuleIinfo(pm, modulePackageName);
		if(pi!=null){
			LogUtils.i(TAG, "MODULE  "+modulePackageName+" FOUND!");
		}
		LogUtils.v(TAG, "MODULE URL = "+service.getModule().getUrl());
			
			// The subscription check, the feedback record and startModule run in that order, so an
			// expired service records no click.
			if(subscriptionCheck(service.getId())){
				data.feedbackClick.add(new DM_FeedbackClick(service.getId()));
				startModule(service, extras, notifyOnCompleted);
			}
	}catch(ActivityNotFoundException e){
		new AlertDialog.Builder(context)
		.setIcon(it.velreria.mdm.R.drawable.ic_launcher)
		.setTitle(context.getResources().getString(R.string.feature_not_available_title))
		.setMessage(context.getResources().getString(R.string.feature_not_available_message))
		.setCancelable(false)
		.setNeutralButton( context.getResources().getString(R.string.close)
					,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.dismiss();
				}
		
		}).show();
		e.printStackTrace(); 
	} catch (Exception e) {
		e.printStackTrace();
	}

}

/**
 * Returns the item type of the service, which drives how a click on it is handled.
 * 
 */
public DM_Constants.ItemType checkType(DM_Service service){
	DM_Constants.ItemType type;
	// A null service is treated as a plain menu voice.
	if(service == null)
		type = DM_Constants.ItemType.MENU_VOICE;
	else{
	
		DM_Module module = null;
		int type_int=-1;
		try{
			// A null module makes getType throw; the catch leaves type_int at -1, which matches no
			// ordinal, so such a service falls through to MENU_VOICE.
			module = service.getModule();
			type_int = module.getType();
		}catch(Exception e){
			System.err.println("SERVICE GET MODULE ERROR"); 
		}
		
		// Modules split three ways. Any app_download_url param makes a LAUNCHER_MODULE; otherwise
		// a url ending in .apk in any case, such as one ending in M.APK, makes a MODULE; anything
		// else is a THIRDPARTY_MODULE.
		if(module!=null && type_int == DM_Module.MODULE_TYPES.MODULE.ordinal()){
			String appDownloadUrl = getModuleParam(service.getModule(), "app_download_url");
//			while there isn't apk associated, the item become a third party module that is a standard dm module that launch third party app.
			if(appDownloadUrl !=null)
				type = DM_Constants.ItemType.LAUNCHER_MODULE;
			else if(service.getModule().getUrl() != null && service.getModule().getUrl().length() != 0 && service.getModule().getUrl().toLowerCase().endsWith(".apk"))
				type = DM_Constants.ItemType.MODULE;	//it is a module
			else 
				type = DM_Constants.ItemType.THIRDPARTY_MODULE;
		}
		else if(type_int == DM_Module.MODULE_TYPES.WEBVIEW.ordinal()){
		      try{	  		
		        	
					// system_browser, after trimming, picks the web mode: 0 web view, 1 system
					// browser, 2 offline web view. Any other number, a missing param or a
					// non-number falls back to WEBVIEW.
					int webViewMode = Integer.parseInt(module.getParamByName("system_browser").getValue().trim());
					switch(webViewMode){
			 			case 0:
			 				type = DM_Constants.ItemType.WEBVIEW;
							break;
			 			case 1:
			 				type = DM_Constants.ItemType.BROWSER;
							break;
			 			case 2:
			 				type = DM_Constants.ItemType.OFFLINE_WEBVIEW;
							break;
			 			default:
			 				type = DM_Constants.ItemType.WEBVIEW;
		        		}
					}catch(Exception e){
						type = DM_Constants.ItemType.WEBVIEW;
					}

		}
		else if(module!=null && type_int == DM_Module.MODULE_TYPES.EMBEDDED.ordinal()){
			type = DM_Constants.ItemType.EMBEDDED;
		}
		else
			type = DM_Constants.ItemType.MENU_VOICE;
	}
	return type;
}



/**
 * 
 * @param id
 */
public void clickService(String id, boolean modal){
	// If the lookup yields null, the overload below returns at once.
	DM_Service service = data.getServicebyId(id);
	clickService(service, modal);
}

/**
 * When an item menu is clicked this method launch the third party app or other application components
 * @param service
 * @param modal
 */
public void clickService(DM_Service service, boolean modal){

	if(service==null) return;

	LogUtils.printTitle(TAG, "click: modal="+modal+" step="+data.onstartManager.getNextStep()+" serviceId="+service.getId());
	
	boolean isCurrentOnStart = false;
	// Only a modal click whose id equals the current on-start step counts. The step is turned into
	// a string first, so a null step is compared as the text null.
	if(modal && service.getId()!=null && service.getId().equals(""+data.onstartManager.getNextStep()))
		isCurrentOnStart = true;
	
	// completedOnlaunch stays true only for browser, launcher module and menu voice items, and for
	// items without a module. For the other types the handler receives modal && isCurrentOnStart
	// and either passes it on or posts completion itself.
	boolean completedOnlaunch = true;
	Intent intent = new Intent();
	
	try{
	    DM_Constants.ItemType type = checkType(service);
	    
	    LogUtils.wtf(TAG, "MODULE TYPE IS "+type.name());
		    
	    DM_Module module = service.getModule();
	    
	    if(module!= null){
			    // Each param goes in under a lowercased name, followed by service_id and the
			    // localized title. The embedded, launcher and custom handlers receive these extras
			    // as their Bundle, while the web and browser handlers get the whole intent.
			    if(module.getParams()!= null){
					ArrayList<KeyValueLangParam> params = module.getParams();	
					for(KeyValueLangParam p : params)
						if(p!=null && p.getName()!=null)
							intent.putExtra(p.getName().toLowerCase(), p.getValue());
					
					intent.putExtra("service_id", ""+service.getId());
					String title = null;
			    	try {
						title = dmHelper.getServiceTitle(service, dmHelper.getDefaultLocalePrefix());
					} catch (Exception e) {
						e.printStackTrace();
					}
			    	intent.putExtra("srvice_title", title);
			    }

		 	   if(type == DM_Constants.ItemType.WEBVIEW) {
		 		   completedOnlaunch = false;
		 		   manageWebView(intent, service, (modal && isCurrentOnStart));
		 		   
		 	   } else if(type == DM_Constants.ItemType.BROWSER){
		 		   manageBrowser(intent, service);
		 	   } else if(type == DM_Constants.ItemType.OFFLINE_WEBVIEW){
		 		  completedOnlaunch = false;
		 		  manageOfflineWebView(intent, context, service, (modal && isCurrentOnStart));
		 	   }else if(type == DM_Constants.ItemType.EMBEDDED){
		 		  completedOnlaunch = false;
		 		  manageEmbedded(intent.getExtras(), service, (modal && isCurrentOnStart));
		 	   }else if(type == DM_Constants.ItemType.LAUNCHER_MODULE){
		 		  manageLauncher(service, intent.getExtras());
			   }else if(type == DM_Constants.ItemType.THIRDPARTY_MODULE){
				completedOnlaunch = false;
				// Third-party items whose module url ends in catalog.mbs.xml go to the MBS engine
				// instead of being started as an activity.
				if(module.getUrl() != null && module.getUrl().endsWith("catalog.mbs.xml"))
					manageMBSMenuItem(service, intent.getExtras(), (modal && isCurrentOnStart));
				else
			 		manageCustomModule(service, intent.getExtras(), (modal && isCurrentOnStart));
		 	   }
		 	   else if(type == DM_Constants.ItemType.MODULE){
		 		  completedOnlaunch = false;
		 		  manageDMModule(service, (modal && isCurrentOnStart));
		 	   }
	    }
		 	   
		// The event is sticky, so a subscriber that registers after the click still receives it.
		if(modal && (isCurrentOnStart && completedOnlaunch) ){
			EventBus.getDefault().postSticky(new CompletedServiceEvent("it.velreria", service.getId(), null));
		}
	}catch(Exception e){
		// Any exception during dispatch is only logged, and no completion event is posted for this
		// click.
		e.printStackTrace();
	}
}

/**
 * 
 * @param classNameString
 */
public void startReflectedActivity(String classNameString){
	Class<?> c = null;			 	      
	if (classNameString != null) {
		try {
			c = Class.forName(classNameString);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	Intent intent = new Intent(context, c);
	context.startActivity(intent);
}

public void startFriendApp(String packageName){
	try {
		this.context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
		
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}
}

}
