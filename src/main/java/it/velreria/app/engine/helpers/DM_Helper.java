/*
 * Keeps navigation, title and account state that several activities share, as one instance reached
 * through getInstance. currentFather holds the id of the menu page on screen. The level methods
 * move it and reselect the theme for the device width, and they also send a dotted tracking label
 * built by getThreeLabel. initCallback must run before anything that uses bridge: it builds the
 * listener that DM_Bridge calls back. Each handler classifies the response by its "msg_result"
 * string through isResult and replies by posting UiEvent, DialogEvent or ToastEvent on the default
 * EventBus, often asking bridge for the next server step.
 */
package it.velreria.app.engine.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import it.velreria.app.DM_App;
import it.velreria.app.engine.DM_AppUpdate;
import it.velreria.app.engine.DM_Config;
import it.velreria.app.engine.DM_Constants;
import it.velreria.app.engine.messaging.DM_MessageReceivedListener;
import it.velreria.app.engine.model.DM_MenuItem;
import it.velreria.app.engine.model.DM_Service;
import it.velreria.app.engine.model.DM_ServiceStatus;
import it.velreria.app.engine.model.DM_Theme;
import it.velreria.app.engine.model.LangTitle;
import it.velreria.app.engine.parsers.DM_RenewalPackagesParser;
import it.velreria.app.engine.service.DM_Bridge;
import it.velreria.app.engine.service.DM_ServerCalls;
import it.velreria.app.event.DialogEvent;
import it.velreria.app.event.OnForegroundEvent;
import it.velreria.app.event.ToastEvent;
import it.velreria.app.event.UiEvent;
import it.velreria.app.ui.activities.DM_AbstractActivity;
import it.velreria.app.ui.dialogs.NotificationDialog;
import it.velreria.app.ui.dialogs.SubscriptionPayDialog;
import it.velreria.app.utils.DM_Utils;
import it.velreria.app.utils.LogUtils;
import it.velreria.engine.shared.model.DM_InstanceListElement;
import it.velreria.pedemontana.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

/**
 * This class contains various cross-activity methods
 */
public class DM_Helper {

	private static final String TAG = LogUtils.makeLogTag(DM_Helper.class);

	/**
	 * The constructor also assigns this field, so an instance built directly with new replaces the
	 * one getInstance hands out.
	 */
	private static DM_Helper helper = null;
	
	private Context context;

	/**
	 * Static and reassigned from DM_App.dmData by every constructor call, so all instances read
	 * the same data holder.
	 */
	public static DM_Data dmData;

	/**
	 * Rebuilt from each check-update response. It stays null when building it fails, which makes
	 * the handler skip the app update branch.
	 */
	public DM_AppUpdate applicationUpdate = null;

	/**
	 * Id of the menu page currently shown; "0" stands for the root menu, which has its own theme
	 * id instead of an item theme.
	 */
	public String currentFather = "0";
	/**
	 * Cleared by the timeout paths and whenever a check-update response leads to no update.
	 */
	public boolean updating = false;
	
	public ArrayList<OnForegroundEvent> pendingOperations = new ArrayList<OnForegroundEvent>();

	
	/**
	 * Both this and bridge stay null until initCallback runs.
	 */
	public DM_MessageReceivedListener dmListener;
	public DM_Bridge bridge;
	/**
	 * Set to true by isFirstTime only in the process that first writes the FIRST_TIME preference.
	 * It is passed on to push registration.
	 */
	boolean firstTime = false;

	/**
	 * Enum name() gives "Menu", which prefixes every label from getThreeLabel, e.g. "Menu.News".
	 */
	String MENU_ROOT = DM_Config.DMA_CATEGORIES.Menu.name();

	public DM_Helper(Context context) {
		
        this.context = context;		
		dmData = DM_App.dmData;
		helper = this;

	}



	/**
	 * Get instance of DM_Helper
	 * 
	 * @param cContext
	 *            the application context
	 * @return DM_Helper instance
	 */
	public static DM_Helper getInstance(Context cContext) {
		// Only the first call uses its context. Later calls return the existing instance and
		// ignore the argument.
		if (helper == null) {
			helper = new DM_Helper(cContext);
		}
		return helper;
	}

	/**
	 * Check if is firts time that application is launch
	 * 
	 * @return true if is first time that ocur
	 */
	public boolean isFirstTime() {

		// The marker is written with commit, which saves synchronously. For example, on a fresh
		// install the first call writes it and returns true. Because the field stays true, later
		// calls in the same process also return true. After a restart they return false.
		if (!DM_App.getInstance().mPrefs.contains("FIRST_TIME")) {
			DM_App.getInstance().mPrefs.edit().putString("FIRST_TIME",
					"FIRST_TIME").commit();
			firstTime = true;
		}
		return firstTime;
	}
	
	/**
	 * Check if data loaded from disk are valid
	 * 
	 * @return true if data are valid
	 */
	public boolean hasValidData() {

		return dmData.data.hasValidData();

	}
	
	/**
	 * Verify if instance code is empty in data package
	 * @return true if istance is empty
	 */
	public boolean isInstanceEmpty() {
		
		Log.wtf(TAG, "INSTANCE = " + dmData.getData().info.getInstance());
		
		// True only when neither the build configuration nor the loaded data info supplies an
		// instance code. onUniqueIdReceived uses this to decide whether to fetch the instance list
		// first.
		return ((DM_Config.INSTANCE_CODE == null) && (dmData.getData().info.getInstance()==null));
	}

	/**
	 * Get background drawable of the menu theme
	 * 
	 * @return Drawable background
	 */
	public Drawable getBackgroundDrawable() {
		Drawable myDrawable = null;
		try {

			// Any failure, such as a menu without a theme, is swallowed, and the caller receives
			// null.
			myDrawable = DM_App.fc.getDrawable(dmData.data.dmMenu.getTheme().screenIdBackground);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return myDrawable;
	}

	/**
	 * Use for correct navigation inside database. Set father as current page
	 * and select the correct background and theme
	 */
	public void levelUp() {

		DM_MenuItem mItem = null;

		// Moves one level up by replacing the current id with its father's id.
		currentFather = dmData.data.dmMenu.getMenuItem(currentFather).getFatherId();
		if (currentFather.equals("0")) {
			// Back at root, mItem stays null, so getThreeLabel below returns the bare "Menu"
			// label.
			getRightTheme(dmData.data.dmMenu.getMenuThemeId());
		} else {
			mItem = dmData.data.dmMenu.getMenuItem(currentFather);
			getRightTheme(mItem.getThemeId());
		}

		DM_AbstractActivity.getInstance().tracker.traceView(getThreeLabel(mItem), 1);
	}

	/**
	 * Use for correct navigation inside database. Set the given item as
	 * current page and select the correct background and theme
	 * 
	 * @param newId
	 *            the id of new current page
	 */
	public void levelDown(String newId) {

		currentFather = newId;
		// The item is looked up after currentFather is set, so both the theme and the tracking
		// label describe the new page.
		DM_MenuItem myElement = dmData.data.dmMenu.getMenuItem(currentFather);
		getRightTheme(myElement.getThemeId());
		DM_AbstractActivity.getInstance().tracker.traceView(getThreeLabel(myElement), 1);
	}

	/**
	 * Use for correct navigation inside database. Set 0 as a current page and
	 * select the correct background and theme
	 */
	public void leverRoot() {

		currentFather = "0";
		DM_MenuItem myElement = dmData.data.dmMenu.getMenuItem("0");
		// The root page uses the menu-wide theme id rather than the theme of item "0". If no item
		// "0" exists, the label falls back to "Menu".
		getRightTheme(dmData.data.dmMenu.getMenuThemeId());
		DM_AbstractActivity.getInstance().tracker.traceView(getThreeLabel(myElement), 1);

	}
	
	/**
	 * Select again the right theme for the current page, e.g. after the
	 * screen resolution changed
	 * 
	 * @return true if the menu is loaded
	 */
	public boolean switchedTheme(String resolution) {

		boolean isMenu = false;
		// The resolution argument is only logged. The theme is picked again from the real width
		// read in getRightTheme.
		Log.e(TAG, "resolution: " + resolution);

		// With no menu loaded the method leaves the theme alone and reports false.
		if (dmData.data.dmMenu != null) {
			isMenu = true;
			if (currentFather.equals("0")) {
				getRightTheme(dmData.data.dmMenu.getMenuThemeId());
			} else {
				DM_MenuItem mItem = dmData.data.dmMenu.getMenuItem(currentFather);
				getRightTheme(mItem.getThemeId());
			}
		}
		return isMenu;

	}

	/**
	 * Select the right theme for current page
	 * 
	 * @param themeId
	 * @return DM_Theme
	 */
	public DM_Theme getRightTheme(String themeId) {
		// select the right theme for current element
		int rWidth = DM_Utils.getRealSize(context).getWidth();
		return dmData.data.dmMenu.getCurrentTheme(rWidth, themeId);
	}

	/**
	 * Select the right theme for the menu
	 * 
	 * @return always true
	 */
	public boolean updateData() {

		boolean returnStatus = true;

		try {
			// Any exception here is printed and swallowed, so callers always get true whatever
			// happened.
			getRightTheme(dmData.data.dmMenu.getMenuThemeId());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return returnStatus;
	}

	/**
	 * Remove the application and delivery files if some
	 */
	public void removeApk() {

		Runnable mRemoveDownloadedFiles = new Runnable() {

			public void run() {
				DM_Utils.removeFiles(context);
			}
		};
		// run() is called directly, so file removal happens on the calling thread, not on a new
		// one.
		mRemoveDownloadedFiles.run();

	}

	/**
	 * Gets the expired.
	 * 
	 * @param serviceId
	 *            the service id
	 * @return the expired
	 */

	public boolean isExpired(String serviceId) {

		System.out.println("CHECK IF EXPIRED SERVICE ID =" + serviceId);

		// Stays false when the status list is null or holds no matching id. In those cases the
		// method neither changes credits nor calls bridge.
		boolean yesIsExpired = false;
		boolean status_updated = false;

		if (dmData.data.servicesStatusList != null) {
			for (DM_ServiceStatus tempItem : dmData.data.servicesStatusList) {
				if (tempItem.getId().equals(serviceId)) {
					// A service without an expire date is not premium. It returns false at once
					// and consumes no credit.
					if (tempItem.getExpireDate() != null && !tempItem.getExpireDate().equals("")) {

						System.out.println("CHECK PREMIUM MODULE");

						LogUtils.i(TAG, "-----------------------------");
						LogUtils.i(TAG, "EXPIRED DATE= " + tempItem.getExpireDate());
						LogUtils.i(TAG, "EXPIRED = " + tempItem.getExpired());
						LogUtils.i(TAG, "SERVER_CREDITS = " + tempItem.getCredits());
						LogUtils.i(TAG, "USED_CREDITS = " + tempItem.getCreditsUsed());
						LogUtils.i(TAG, "-----------------------------");

						// A server flag of "1" marks the service as expired before the credits are
						// examined.
						if (tempItem.getExpired().equals("1"))
							yesIsExpired = true;
						else
							yesIsExpired = false;

						// Unparsable or missing counters count as 0 instead of failing the check.
						int int_server_credits = 0;
						int int_used_credits = 0;
						try {
							int_server_credits = Integer.parseInt(tempItem.getCredits());
						} catch (Exception etmp1) {
						}
						try {
							int_used_credits = Integer.parseInt(tempItem.getCreditsUsed());
						} catch (Exception etmp2) {
						}

						try {

							// A negative balance forces the service to expired, stores "1", and
							// clamps the balance to 0 before the consume step below.
							if (int_server_credits < 0) {
								yesIsExpired = true;
								int_server_credits = 0;
								tempItem.setExpired("1");
								status_updated = true;
							}

							// Each call consumes one credit when the service is not expired, or
							// when it was just forced expired. For example, credits "5", used "2",
							// expired "0" becomes 4 and 3 and returns false. Credits "-3" becomes
							// expired, clamps to 0, then drops to -1 with used+1, and returns
							// true.
							if ((status_updated == true) || (yesIsExpired == false)) {
								int_server_credits -= 1;
								status_updated = true;
								tempItem.setCredits("" + int_server_credits);
								int_used_credits += 1;
								tempItem.setCreditsUsed("" + int_used_credits);
								// Writes the new counters into the stored data for this service,
								// so the next check starts from them.
								dmData.data.statusUpdate(serviceId, "" + int_used_credits, "" + int_server_credits);
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
						break;
					} else {
						System.out.println("NOT A PREMIUM MODULE");
						return false;
					}

				}
			}
		}

		// Runs only after counters changed, and needs bridge from initCallback. A service already
		// flagged "1" with non-negative credits consumes nothing and triggers no status refresh.
		if (status_updated == true)
			bridge.getStatus();

		return yesIsExpired;

	}

	/**
	 * Create the URL for image getting from the server
	 * 
	 * @param imageId
	 * @param w
	 * @param h
	 * @return the url for image
	 */
	public String getImageUrl(String imageId, int w, int h) {

		String url = null;
		try {

			// Width and height are passed to the server call as decimal strings. Any exception
			// makes the method return null.
			url = DM_ServerCalls.getImageUrl(imageId, w + "", h + "");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return url;
	}

	/**
	 * Based on current user language return the right title for item in the
	 * right language
	 * 
	 * @param myItem
	 *            the DM_MenuItem element
	 * @return the correct title by locale
	 */
	public String getTitleByLocale(DM_MenuItem myItem) {

		// "zz" is the key of the default title, used when the device language has no non-empty
		// entry.
		String lang = "zz";
		String preferredLang = "";
		try {
			// If the locale prefix cannot be computed, preferredLang stays empty and only the
			// default title is considered.
			preferredLang = getDefaultLocalePrefix();
		} catch (Exception ex) {

		}

		DM_Service tmpItem = null;
		Hashtable<String, String> localetable = new Hashtable<String, String>();
		// An item bound to a service takes its titles from that service and ignores its own. If
		// the service id is not found, the table stays empty and the result is null.
		if (myItem.getService() != null) {

			tmpItem = dmData.data.getServicebyId(myItem.getService());
			if (tmpItem != null) {
				if (tmpItem.getTitles() != null) {
					for (int i = 0; i < tmpItem.getTitles().size(); i++) {
						LangTitle element = tmpItem.getTitles().get(i);
						localetable.put(element.getLang(), element.getTitle());
					}
				}

			}

		} else {
			try {
				if (myItem.getTitles() != null) {
					for (int i = 0; i < myItem.getTitles().size(); i++) {
						LangTitle element = myItem.getTitles().get(i);
						localetable.put(element.getLang(), element.getTitle());
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// For example, titles {zz:"Home", it:"Casa"} on an Italian device give "Casa", on a French
		// device "Home". With neither key present the result is null.
		String title = localetable.get(lang);
		if (!preferredLang.equals("")) {
			if (localetable.containsKey(preferredLang) && localetable.get(preferredLang) != null) {

				String temp = localetable.get(preferredLang);
				if (temp != null && !temp.equals("")) {
					title = temp;
				}
			}
		}

		return title;
	}
	
	
	/**
	 * Return the title of the service in the given language
	 * 
	 * @param myService
	 *            the DM_Service element
	 * @param lang
	 *            the language prefix
	 * @return the service title
	 */
	public String getServiceTitle(DM_Service myService, String lang) {

		return myService.getTitle(lang);
		
	}

	/**
	 * This method return the default application locale prefix
	 * 
	 * @return the default locale prefix
	 */
	public String getDefaultLocalePrefix() {

		Locale current = Locale.getDefault();
		String lang = "";
		// Takes the first two letters of the ISO 639-2 code, e.g. "ita" gives "it" and "eng" gives
		// "en". An empty language makes substring throw, and getTitleByLocale catches that.
		lang = current.getISO3Language().substring(0, 2);

		return lang;

	}

	/**
	 * Return the title of the item in the default ("zz") language
	 * 
	 * @param myItem
	 *            the DM_MenuItem element
	 * @return the default title
	 */
	public String getDefaultTitle(DM_MenuItem myItem) {

		// Builds the same table as getTitleByLocale but always reads the "zz" entry, so the result
		// does not depend on the device language.
		String lang = "zz";

		DM_Service tmpItem = null;
		Hashtable<String, String> localetable = new Hashtable<String, String>();
		if (myItem.getService() != null) {

			tmpItem = dmData.data.getServicebyId(myItem.getService());
			if (tmpItem != null) {
				if (tmpItem.getTitles() != null) {
					for (int i = 0; i < tmpItem.getTitles().size(); i++) {
						LangTitle element = tmpItem.getTitles().get(i);
						localetable.put(element.getLang(), element.getTitle());
					}
				}

			}

		} else {
			try {
				if (myItem.getTitles() != null) {
					for (int i = 0; i < myItem.getTitles().size(); i++) {
						LangTitle element = myItem.getTitles().get(i);
						localetable.put(element.getLang(), element.getTitle());
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		String title = localetable.get(lang);

		return title;
	}

	/**
	 * Get three label for translation
	 * 
	 * @param elem
	 *            the selected element
	 * @return three label for translation
	 */
	public String getThreeLabel(DM_MenuItem elem) {

		// Recursive: each level prepends its father's label. For example, "News" under "Sport"
		// under root becomes "Menu.Sport.News". A null element yields just "Menu".
		String ret = MENU_ROOT;
		if (elem != null) {
			try {
				ret = getDefaultTitle(elem);
				// Items whose father is "0" end the recursion. A missing "zz" title is
				// concatenated as "null".
				if (elem.getFatherId().equals("0")) {
					ret = MENU_ROOT + "." + ret;
				} else {
					ret = getThreeLabel(dmData.data.dmMenu.getMenuItem(elem.getFatherId())) + "." + ret;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Return bitmap of icon image
	 * 
	 * @param file_name
	 *            the name of icon
	 * @return a Bitmap
	 */
	public static Bitmap getIcon(String file_name) {
		// Resolves the named file to a bitmap through the app-wide DM_App.fc store.
		return DM_App.fc.getBitmap(file_name);
	}

	/**
	 * Return the bitmap for the icon image at over state(in click adapter view
	 * item)
	 * 
	 * @param file_name
	 *            the name of over state icon
	 * @return a Bitmap
	 */
	public static Bitmap getIconOver(String file_name) {
		// Uses the same lookup as getIcon; only the file name passed by the caller selects the
		// over-state image.
		return DM_App.fc.getBitmap(file_name);
	}

	/**
	 * Check if Facebook login is enabled
	 * 
	 * @return true if FB is configured
	 */
	public boolean isFacebookLoginEnabled() {

		String paramName = "login_facebook_enabled";
		// Lowercased, the service name is "login-sso". The provider is enabled only when its
		// parameter equals "1" and both the app id and secret in DM_Config are non-empty.
		DM_Service elem = dmData.data.getEmbeddedByName("Login-SSO".toLowerCase());

		return (elem != null && elem.getModule() != null && elem.getModule().getParamByName(paramName) != null && elem.getModule().getParamByName(paramName).getValue().equals("1") && !DM_Utils.empty(DM_Config.FB_ID) && !DM_Utils
				.empty(DM_Config.FB_SECRET));

	}

	/**
	 * Check if Twitter login is enabled
	 * 
	 * @return true if TW is configured
	 */
	public boolean isTwitterLoginEnabled() {

		String paramName = "login_twitter_enabled";
		// Same rule as Facebook: the twitter parameter must equal "1" and both DM_Config twitter
		// values must be non-empty.
		DM_Service elem = dmData.data.getEmbeddedByName("Login-SSO".toLowerCase());

		return (elem != null && elem.getModule() != null && elem.getModule().getParamByName(paramName) != null && elem.getModule().getParamByName(paramName).getValue().equals("1") && !DM_Utils.empty(DM_Config.TW_ID) && !DM_Utils
				.empty(DM_Config.TW_SECRET));

	}

	/**
	 * Check if Google login is enabled
	 * 
	 * @return true if GPLUS is configured
	 */
	public boolean isGoogleLoginEnabled() {

		String paramName = "login_google_enabled";
		// Same rule again for Google: the parameter must equal "1" and both GPLUS values must be
		// non-empty.
		DM_Service elem = dmData.data.getEmbeddedByName("Login-SSO".toLowerCase());

		return (elem != null && elem.getModule() != null && elem.getModule().getParamByName(paramName) != null && elem.getModule().getParamByName(paramName).getValue().equals("1") && !DM_Utils
				.empty(DM_Config.GPLUS_ID) && !DM_Utils.empty(DM_Config.GPLUS_SECRET));

	}

	/**
	 * Check if registration is enabled
	 * 
	 * @return true if registration is enabled
	 */
	public boolean isRegistrationEmbeddedEnabled() {

		DM_Service elem = dmData.data.getEmbeddedByName("Login-SSO".toLowerCase());

		// Only the presence of the registration_type parameter counts. Its value is not checked.
		return (elem != null && elem.getModule() != null && elem.getModule().getParamByName("registration_type") != null);

	}

	/**
	 * Check if forgot password is enabled
	 * 
	 * @return true if forgot password is enabled
	 */
	public boolean isForgotPasswordEnabled() {

		DM_Service elem = dmData.data.getEmbeddedByName("Login-SSO".toLowerCase());

		// As with registration, the presence of password_recovery_type is enough.
		return (elem != null && elem.getModule() != null && elem.getModule().getParamByName("password_recovery_type") != null);
	}

	public void raiseUrlNotValid(Context ctx) {

		// Unlike the other notices in this class, this shows a Toast directly instead of posting
		// an event, so it must run on a thread with a Looper, normally the UI thread.
		Toast.makeText(ctx, R.string.not_valid_url_error, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Each constant matches one "msg_result" string in isResult; ERROR also covers "maintenance".
	 */
	public enum MsgResp {
		OK, ERROR, NO_CONNECTION, NO_UPDATE, UPDATE_FOUND, BAD_CODE, REGISTER, REQUIRED_CODE, TIMEOUT, BAD_DEVICE, DO_LOGOUT, NO_ISTANCE_CODE
	}

	/**
	 * Compares the "msg_result" string in the bundle without regard to case. The key must be
	 * present: a missing value returns null, and compareToIgnoreCase on it throws. Any value not
	 * listed, including null, gives false.
	 */
	boolean isResult(Message msg, MsgResp value) {

		boolean isResulted = true;

		if (value == MsgResp.OK) {
			if (msg.getData().getString("msg_result").compareToIgnoreCase("ok") != 0) {
				isResulted = false;
			}
		} else if (value == MsgResp.ERROR) {
			// Maintenance responses count as errors, so every ERROR branch also shows maintenance
			// messages.
			if (msg.getData().getString("msg_result").compareToIgnoreCase("error") == 0 || msg.getData().getString("msg_result").compareToIgnoreCase("maintenance") == 0) {
				isResulted = true;
			} else {
				isResulted = false;
			}
		} else if (value == MsgResp.TIMEOUT) {
			if (msg.getData().getString("msg_result").compareToIgnoreCase("timeout") != 0) {
				isResulted = false;
			}
		} else if (value == MsgResp.NO_CONNECTION) {
			if (msg.getData().getString("msg_result").compareToIgnoreCase("noConnection") != 0) {
				isResulted = false;
			}
		} else if (value == MsgResp.NO_UPDATE) {
			if (msg.getData().getString("msg_result").compareToIgnoreCase("noUpdate") != 0) {
				isResulted = false;
			}
		} else if (value == MsgResp.UPDATE_FOUND) {
			if (msg.getData().getString("msg_result").compareToIgnoreCase("update") != 0) {
				isResulted = false;
			}
		} else if (value == MsgResp.BAD_CODE) {
			if (msg.getData().getString("msg_result").compareToIgnoreCase("badCode") != 0) {
				isResulted = false;
			}
		} else if (value == MsgResp.REGISTER) {
			if (msg.getData().getString("msg_result").compareToIgnoreCase("registrationCheck") != 0) {
				isResulted = false;
			}
		} else if (value == MsgResp.REQUIRED_CODE) {
			if (msg.getData().getString("msg_result").compareToIgnoreCase("requiredCode") != 0) {
				isResulted = false;
			}
		} else if (value == MsgResp.BAD_DEVICE) {
			if (msg.getData().getString("msg_result").compareToIgnoreCase("badDevice") != 0) {
				isResulted = false;
			}
		} else if (value == MsgResp.DO_LOGOUT) {
			if (msg.getData().getString("msg_result").compareToIgnoreCase("doLogout") != 0) {
				isResulted = false;
			}
		} else if (value == MsgResp.NO_ISTANCE_CODE) {
			if (msg.getData().getString("msg_result").compareToIgnoreCase("noInstance") != 0) {
				isResulted = false;
			}
		} else {
			isResulted = false;
		}
		return isResulted;
	}

	/**
	 * The listener must exist before DM_Bridge is built, because the bridge receives it in its
	 * constructor at the end of this method.
	 */
	public void initCallback() throws Exception {
		dmListener = new DM_MessageReceivedListener() {

			@Override
			public void onStatusUpdateReceived(Message msg) {
				
			}
	
			public void onCheckRegistrationReceived(Message msg) {

				LogUtils.w(TAG, "----------------------------------");
				LogUtils.w(TAG, "ON CEHCK REGISTRATION RECEIVED");
				LogUtils.w(TAG, "----------------------------------");
				
				// All registration-check handling lives in doOnRegistrationCheckSteps so it can be
				// reached outside the listener too.
				doOnRegistrationCheckSteps(msg);
				
			}

			@Override
			public void onGetStatusReceived(Message msg) {
				
				LogUtils.v(TAG, "GET STATUS  RECEIVED = " + msg.getData().getString("msg_result"));
				
			}			
			
			@Override
			public void onGetRenewalPackagesReceived(Message msg) {

				LogUtils.v(TAG, "-----------------------------");
				LogUtils.v(TAG, "RENEWALS RECEIVED");
				LogUtils.v(TAG, "-----------------------------");

				// Progress stops before the payload is read, so the spinner ends even when no
				// renewals are found.
				stopProgress();
				
								
				DM_RenewalPackagesParser pkgParser = msg.getData().getParcelable("msg_renewal_options");
				
				if (pkgParser == null) {
					
					// A missing parser shows the no-renewals text; otherwise the parsed packages
					// go to the renewal dialog through a UiEvent.
					showMyDialog(245, context.getResources().getString(R.string.no_renewals_found_for_this_service));
				
				} else {
					
					showRenewalDialog(pkgParser);
					
				}
				

			}

			public void onCheckUpdateReceived(Message msg) {
				
				LogUtils.v(TAG, "----------------------------------");
				LogUtils.v(TAG, "ON CHECK UPDATE RECEIVED");
				LogUtils.v(TAG, "----------------------------------");
				
				try {
					// Logs every key the bridge put into the bundle, to help trace responses.
					Set<String>mySet = msg.getData().keySet();
					for (String k : mySet) {
						LogUtils.v(TAG, "" + k);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				int showResult = 0; // whether to show the result of the check

				// "msg_show_result" must be present. Only "1" makes a no-update result show a
				// toast to the user.
				if (msg.getData().getString("msg_show_result").equals("1")) {
					showResult = 1;
				}

				boolean isUpdateFound = isResult(msg, MsgResp.UPDATE_FOUND);
				boolean removeLoading = true;				
				// Called only for its side effect of recording first launch in preferences and in
				// firstTime. The return value is not used.
				isFirstTime();
				boolean doUpdate = false;

				try {
					// The update object is rebuilt from the bundle every time, so a stale one from
					// an earlier check never survives.
					applicationUpdate = null;
					
					String url = msg.getData().getString("msg_new_dm_url");
					String version = msg.getData().getString("msg_new_dm_version");
					boolean isIt = msg.getData().getBoolean("msg_new_dm_is_mandatory");
					applicationUpdate = new DM_AppUpdate(url, version, isIt);
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Branch order matters. A timeout wins over everything. An app update with a URL
				// wins over the remaining results, so a logout or error in the same message is not
				// handled then.
				if (isResult(msg, MsgResp.TIMEOUT)) {
					
					LogUtils.v(TAG, "TIMEOUT");
					showMyDialog(NotificationDialog.DIALOG_TIMEOUT, "");
					removeLoading = true;
					updating = false;
					loginTimeout();
					
				} else if (applicationUpdate != null && applicationUpdate.getUrl() != null) {
					
					removeLoading = true;
					
					// an ignored application update is proposed again after 12 minutes
					long extraTime = dmData.state.last_app_update_ignore + (12*60*1000);
					long currentTime = System.currentTimeMillis();
					
					// When the wait has not passed, nothing more happens: progress stops and
					// appReady is posted, because doUpdate stays false.
					if (applicationUpdate.isMandatory() || extraTime<currentTime) {
										
						// Stored state is purged before the app update event is posted. Loading
						// stays visible while that update runs.
						dmData.purgeStateData();
						
						removeLoading = false;
						LogUtils.v(TAG, "----------------------------------");
						LogUtils.v(TAG, "DO UPDATE DATA");
						LogUtils.v(TAG, "----------------------------------");
						doUpdate = true;
						dmUpdate();
												
					}
					
				} else if (isResult(msg, MsgResp.DO_LOGOUT)) {
					bridge.logout();
					removeLoading = true;
				} else if (isResult(msg, MsgResp.ERROR)) {
					
					LogUtils.v(TAG, "----------------------------------");
					LogUtils.v(TAG, "ACTIVATION ERROR");
					LogUtils.v(TAG, "----------------------------------");					

					// Concatenation with "" turns a missing message into the text "null". This
					// check has no branch, so the dialog gets c_msg either way.
					String c_msg = "" + msg.getData().getString("msg_message");
					if (("null".equalsIgnoreCase(c_msg)) || ("".equals(c_msg))) {
						// not a custom message
					}

					showMyDialog(NotificationDialog.DIALOG_GENERIC_ERROR, c_msg);

				} else if (isResult(msg, MsgResp.NO_CONNECTION)) {
					showMyDialog(NotificationDialog.NETWORK_REQUIRED_FOR_SECTION, "");
				} else if (isResult(msg, MsgResp.REGISTER)) {

					LogUtils.v(TAG, "----------------------------------");
					LogUtils.v(TAG, "DO REGISTRATION CHECK");
					LogUtils.v(TAG, "----------------------------------");					
					// The server asks for a registration check; its answer comes back through
					// onCheckRegistrationReceived.
					bridge.checkRegistration(false, null);
				} else if (isResult(msg, MsgResp.NO_UPDATE)) {
					if (showResult == 1) {
						showToast(R.string.noUpdatesAvailable, null);
					}
				} else if (isUpdateFound) {
					removeLoading = false;
					LogUtils.v(TAG, "----------------------------------");
					LogUtils.v(TAG, "DO UPDATE DATA");
					LogUtils.v(TAG, "----------------------------------");
					doUpdate = true;
					updateTask();
				}
				

				if (removeLoading) {
					stopProgress();
				}
				
				
				// Any outcome that started no update marks the app ready and clears the updating
				// flag.
				if (!doUpdate) {
					
					updating = false;
					appReady();
					
				}

				// Called after every check-update response, whatever the branch, so the bridge can
				// move on to its next queued request.
				bridge.pushTail();
				
			}

			@Override
			public void onInstanceToChoose(Message msg) {
				
				LogUtils.v(TAG, "----------------------------------");
				LogUtils.v(TAG, "ON ISTANCES RETRIEVED");
				LogUtils.v(TAG, "----------------------------------");
				
				stopProgress();
				
				try {
					ArrayList<DM_InstanceListElement>instances = dmData.data.instances;
					// With exactly one instance holding a non-empty code, it is chosen
					// automatically. Otherwise the user picks from a list dialog.
					if (instances != null && instances.size()==1 && instances.get(0) != null && !"".equalsIgnoreCase(instances.get(0).code)) {
						
						String code = instances.get(0).code;
						Bundle data = new Bundle();
						data.putString("instanceCode", code);
						EventBus.getDefault().post(new UiEvent(UiEvent.CHANGE_INSTANCE, data));
						
					} else {
						showMyDialog(NotificationDialog.DIALOG_SHOW_INSTANCE_LIST, "");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
			}

			@Override
			public void onInstanceChoosen(Message msg) {

				LogUtils.v(TAG, "----------------------------------");
				LogUtils.v(TAG, "ON ISTANCES RETRIEVED");
				LogUtils.v(TAG, "----------------------------------");
				
				stopProgress();
				
				try {
					ArrayList<DM_InstanceListElement>instances = dmData.data.instances;
					// Same auto-select rule as onInstanceToChoose: one instance with a code is
					// used directly, anything else opens the list.
					if (instances != null && instances.size()==1 && instances.get(0) != null && !"".equalsIgnoreCase(instances.get(0).code)) {
						
						String code = instances.get(0).code;
						Bundle data = new Bundle();
						data.putString("instanceCode", code);
						EventBus.getDefault().post(new UiEvent(UiEvent.CHANGE_INSTANCE, data));
						
					} else {
						showMyDialog(NotificationDialog.DIALOG_SHOW_INSTANCE_LIST, "");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
			}

			@Override
			public void onRegistrationcodeInsert(Message msg) {
				
				LogUtils.wtf(TAG, "----------------------------------");
				LogUtils.wtf(TAG, "ON REGISTRATION CODE DONE");
				LogUtils.wtf(TAG, "----------------------------------");
				
				stopProgress();				
				
				if (isResult(msg, MsgResp.OK)) {

					Bundle data = new Bundle();
					// The accepted code is read back from the stored data info, not from the
					// message, and sent with the event.
					data.putString("code", DM_App.dmData.getData().info.getRegistrationCode());
					EventBus.getDefault().post(new UiEvent(UiEvent.REGISTRATION_CODE_ACCEPTED, data));
					
				} else if (isResult(msg, MsgResp.REQUIRED_CODE)) {

					DM_App.dmData.state.registrationCodeRequired = true;
					EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.REGISTRATION_CODE_REQUIRED.ordinal(), null));					
					
				} else if (isResult(msg, MsgResp.BAD_CODE)) {

					// A bad code with no custom server message shows nothing. Only a real message
					// reaches the dialog.
					String c_msg = "" + msg.getData().getString("msg_message");
					if (("null".equalsIgnoreCase(c_msg)) || ("".equals(c_msg))) {
						// not a custom message
					} else {
						
						EventBus.getDefault().post(new DialogEvent(245, c_msg));
					}
				} else if (isResult(msg, MsgResp.ERROR)) {

					LogUtils.v(TAG, "----------------------------------");
					LogUtils.v(TAG, "ACTIVATION ERROR");
					LogUtils.v(TAG, "----------------------------------");
					String c_msg = "" + msg.getData().getString("msg_message");
					if (("null".equalsIgnoreCase(c_msg)) || ("".equals(c_msg))) {
						// not a custom message
					} else {
						showMyDialog(245, c_msg);															
					}

					
				} else if (isResult(msg, MsgResp.NO_CONNECTION)) {
					showMyDialog(242, "");	
				}
			}

			public void onInstanceChanged(Message msg) {
				
				LogUtils.wtf(TAG, "----------------------------------");
				LogUtils.wtf(TAG, "ON CHANGE INSTANCE DONE");
				LogUtils.wtf(TAG, "----------------------------------");
				
				stopProgress();				
				
			}

			@Override
			public void onPushMessageReceived(Message msg) {
				
				// With push disabled in the config, incoming push messages are ignored.
				if (DM_Config.PUSH_ENABLED) {
					
					LogUtils.v(TAG, "----------------------------------");
					LogUtils.v(TAG, "MAIACTIVITY ON PUSH MESSAGE RECEIVED");
					LogUtils.v(TAG, "----------------------------------");				
					
					LogUtils.printTitle(TAG, "push received");
					updateNotificationBadge();
					// A new manager is created for each push; the badge event is posted before the
					// commands run.
					DM_PushManager pushManager = new DM_PushManager(context);
					pushManager.processPushCommands();
				}
				
			}

			@Override
			public void onUniqueIdReceived(Message msg) {

				LogUtils.v(TAG, "=========================");
				LogUtils.v(TAG, "ON UNIQUE ID RECEIVED");
				LogUtils.v(TAG, "========================");
									
				LogUtils.printTitle(TAG, "obtained uid");
				// The tracker gets the stored unique id before the result is checked, whatever the
				// response was.
				DM_App.tracker.setDeviceId(DM_App.dmData.data.info.getUniqueId());
				
				if (isResult(msg, MsgResp.OK)) {

					// On success, the next server step is the instance list when no instance code
					// is known, and the registration check otherwise.
					if (isInstanceEmpty()) {
						bridge.getInstanceList();
					} else {
						bridge.checkRegistration(false, null);
					}
					
				} else if (isResult(msg, MsgResp.ERROR)) {

					String c_msg = "" + msg.getData().getString("msg_message");
					if (("null".equalsIgnoreCase(c_msg)) || ("".equals(c_msg))) {
						// Without a custom message, a fixed server-unavailable toast is shown
						// directly on this thread instead of a dialog.
						Toast.makeText(context, R.string.upd_server_not_available_message, Toast.LENGTH_SHORT).show();
					} else {
						showMyDialog(NotificationDialog.DIALOG_GENERIC_ERROR, c_msg);
					}

					stopProgress();
				} else if (isResult(msg, MsgResp.NO_CONNECTION)) {

					showMyDialog(NotificationDialog.NETWORK_REQUIRED_FOR_SECTION, "");
					stopProgress();
					
				} else if (isResult(msg, MsgResp.TIMEOUT)) {

					LogUtils.v(TAG, "TIMEOUT");
					showMyDialog(NotificationDialog.DIALOG_TIMEOUT, "");
					stopProgress();
					updating = false;
					loginTimeout();
				} 
				
			}

			
			@Override
			public void onLoginReceived(Message msg) {
				
				LogUtils.v(TAG, "----------------------------------");
				LogUtils.v(TAG, "ON LOGIN RECEIVED");
				LogUtils.v(TAG, "----------------------------------");				
				
				LogUtils.printTitle(TAG, "login response");
				
				// OK posts LOGGED_IN and ERROR posts LOGIN_ERROR. The block below adds dialogs and
				// stops progress, but only for connection errors and errors. Other results, such
				// as a timeout, post nothing and leave progress running.
				if (isResult(msg, MsgResp.OK)) {
					
					loggedIn();

				} else if (isResult(msg, MsgResp.ERROR)) {

					loginError();
					
				}
				
				if (!isResult(msg, MsgResp.OK)) {
					
					if (isResult(msg, MsgResp.NO_CONNECTION)) {
						
						showMyDialog(NotificationDialog.NETWORK_REQUIRED_FOR_SECTION, context.getResources().getString(R.string.network_connection_for_this_section));
						stopProgress();
						
					} else if (isResult(msg, MsgResp.ERROR)) {
						
						String c_msg = "" + msg.getData().getString("msg_message");
						if (("null".equalsIgnoreCase(c_msg)) || ("".equals(c_msg)))
							; // nothing to do
						else {
							showMyDialog(NotificationDialog.DIALOG_GENERIC_ERROR, c_msg);
						}
						stopProgress();
					}
					
				}
				
			}

			@Override
			public void onLogoutReceived(Message msg) {

				LogUtils.v(TAG, "----------------------------------");
				LogUtils.v(TAG, "ON LOGOUT RECEIVED");
				LogUtils.v(TAG, "----------------------------------");				
				
				LogUtils.printTitle(TAG, "logout response");
				
				if (isResult(msg, MsgResp.OK)) {

					loggedOut();
					
					// A logout that changed the profile, any value other than missing, empty or
					// "0", forces a foreground update check.
					String c_msg = "" + msg.getData().getString("msg_profile_changed");
					if (("null".equalsIgnoreCase(c_msg)) || ("".equals(c_msg)) || c_msg.equals("0"))
						; // nothing to do
					else {
						checkUpdatesOnUi(true);
						LogUtils.v(TAG, c_msg);
					}
					
				} else if (isResult(msg, MsgResp.ERROR)) {
					
					logoutError();
					
				} else if (isResult(msg, MsgResp.NO_CONNECTION)) {
					showMyDialog(NotificationDialog.NETWORK_REQUIRED_FOR_SECTION, context.getResources().getString(R.string.network_connection_for_this_section));

				} else if (isResult(msg, MsgResp.ERROR)) {
					
					String c_msg = "" + msg.getData().getString("msg_message");
					if (("null".equalsIgnoreCase(c_msg)) || ("".equals(c_msg)))
						; // nothing to do
					else {
						showMyDialog(NotificationDialog.DIALOG_GENERIC_ERROR, c_msg);
					}
					
				}
				
			}

			@Override
			public void onActivationCode(Message msg) {

				LogUtils.v(TAG, "----------------------------------");
				LogUtils.v(TAG, "ON ACTIVATION CODE RECEIVED");
				LogUtils.v(TAG, "----------------------------------");				
				
				LogUtils.printTitle(TAG, "activation code response");
				
				// While the subscription dialog is open, the result goes to that dialog. Otherwise
				// the user gets toasts and dialogs through the event bus.
				if (SubscriptionPayDialog.instance != null) {
					if (isResult(msg, MsgResp.OK)) {
						SubscriptionPayDialog.instance.codeAccepted();

					} else if (isResult(msg, MsgResp.NO_CONNECTION)) {
						SubscriptionPayDialog.instance.connectionError();
					} else if (isResult(msg, MsgResp.ERROR)) {
						// The refused dialog gets the raw message, which may be null, while the
						// extra dialog below appears only for a real message.
						SubscriptionPayDialog.instance.codeRefused(getResultMessage(msg));
						String c_msg = "" + msg.getData().getString("msg_message");
						if (("null".equalsIgnoreCase(c_msg)) || ("".equals(c_msg)))
							; // nothing to do
						else {
							showMyDialog(245, c_msg);
						}
					}
				} else {
					if (isResult(msg, MsgResp.OK)) {
						showToast(R.string.msg_scratch_code_valid, null);
					} else if (isResult(msg, MsgResp.NO_CONNECTION)) {
						showMyDialog(242, context.getResources().getString(R.string.network_connection_for_this_section));
					} else if (isResult(msg, MsgResp.ERROR)) {
						showToast(R.string.msg_scratch_code_not_valid, null);
						String c_msg = "" + msg.getData().getString("msg_message");
						if (("null".equalsIgnoreCase(c_msg)) || ("".equals(c_msg)))
							; // nothing to do
						else {
							showMyDialog(245, c_msg);
						}
					}

				}
				
			}

		};

		// The bridge is replaced on each call, so calling initCallback again drops the previous
		// bridge and listener.
		bridge = new DM_Bridge(context, dmListener);
	}
	
	void doOnRegistrationCheckSteps(Message msg) {
		
		boolean removeLoading = true;
		
		boolean doUpdate = false; 
		
		// The required-code flag is reset first. Only a REQUIRED_CODE result sets it again, so it
		// never carries over from an earlier response.
		dmData.state.registrationCodeRequired=false;
		
		if (isResult(msg, MsgResp.OK)) {
			
			// On success, progress stays visible because a status request and a background update
			// check follow.
			removeLoading = false;
			
			if (DM_Config.PUSH_ENABLED) {
				DM_PushManager pushManager = new DM_PushManager(context);
				// firstTime is read as it currently stands; it reflects first launch only if
				// isFirstTime has already run in this process.
				pushManager.registerPush(firstTime);
			}

			bridge.getStatus();
			
			doUpdate = true;
			
		} else if (isResult(msg, MsgResp.ERROR)) {

			LogUtils.v(TAG, "----------------------------------");
			LogUtils.v(TAG, "REGISTER ERROR");
			LogUtils.v(TAG, "----------------------------------");
			LogUtils.v(TAG, "MSG = " + msg.getData().getString("msg_message"));
			String c_msg = "" + msg.getData().getString("msg_message");
			if (("null".equalsIgnoreCase(c_msg)) || ("".equals(c_msg)))
				; // nothing to do
			else {
				showMyDialog(NotificationDialog.DIALOG_GENERIC_ERROR, c_msg);
			}

		} else if (isResult(msg, MsgResp.NO_CONNECTION)) {
			showMyDialog(NotificationDialog.NETWORK_REQUIRED_FOR_SECTION, "");
		} else if (isResult(msg, MsgResp.REQUIRED_CODE)) {

			dmData.state.registrationCodeRequired = true;
			LogUtils.v(TAG, "----------------------------------");
			LogUtils.v(TAG, "RECEIVED OR REQUIDE_CODE");
			LogUtils.v(TAG, "----------------------------------");
			registrationCodeRequired();
			
		} else if (isResult(msg, MsgResp.BAD_CODE)) {

			LogUtils.v(TAG, "----------------------------------");
			LogUtils.v(TAG, "RECEIVED BAD_CODE");
			LogUtils.v(TAG, "----------------------------------");
			showMyDialog(NotificationDialog.DIALOG_BADCODE, "");
		} else if (isResult(msg, MsgResp.BAD_DEVICE)) {

			LogUtils.v(TAG, "----------------------------------");
			LogUtils.v(TAG, "RECEIVED BAD_DEVICE");
			LogUtils.v(TAG, "----------------------------------");
			// The bad-device dialog gets the server message as is, which can be null.
			showMyDialog(NotificationDialog.DIALOG_BAD_DEVICE, msg.getData().getString("msg_message"));
		} else if (isResult(msg, MsgResp.TIMEOUT)) {

			showMyDialog(NotificationDialog.DIALOG_TIMEOUT, "");
			removeLoading = true;
			updating=false;
			loginTimeout();
		}

		
		// Every outcome except OK stops progress, including results matched by no branch.
		if (removeLoading) {
			
			stopProgress();		
			
		} 
		
		if (doUpdate) {
			
			// Runs only after a successful registration; false means the background check is not
			// forced.
			checkUpdatesOnBg(false);
			
		}

		
	}
	
	String getResultMessage(Message msg) {
		
		// Returns null when the bundle lacks the key or reading it throws.
		String message = null;
		try {
			message = msg.getData().getString("msg_message");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return message;
		
	}

	/**
	 * Posts on the default bus; subscribers decide which thread shows the toast. The resource id
	 * and text travel together in the event.
	 */
	void showToast(int resource, String msg) {
		
		EventBus.getDefault().post(new ToastEvent(resource, msg));
		
	}
	

	/**
	 * The type is a NotificationDialog constant or a raw code, and the subscriber chooses the
	 * dialog from it.
	 */
	void showMyDialog(int type, String msg) {
		
		EventBus.getDefault().post(new DialogEvent(type, msg));
		
	}	
	
	void registrationCodeRequired() {
	
		// Event codes from DM_Constants.UI_EVENTS are ordinals, so reordering that enum changes
		// the codes that subscribers compare.
		EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.REGISTRATION_CODE_REQUIRED.ordinal(), null));
		
	}	
	
	
	void stopProgress() {
		
		EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.STOP_PROGRESS.ordinal(), null));
		
	}
	
	
	void checkUpdatesOnBg(boolean forceUpdate) {
		
		Bundle data = new Bundle();
		// The flag travels in the bundle under "forceUpdate". The background and foreground
		// variants differ only in the event code.
		data.putBoolean("forceUpdate", forceUpdate);
		EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.BACKGROUND_UPDATE.ordinal(), data));
		
	}
	
	void checkUpdatesOnUi(boolean forceUpdate) {
		
		Bundle data = new Bundle();
		data.putBoolean("forceUpdate", forceUpdate);
		// Used after a logout that changed the profile, with forceUpdate true.
		EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.FOREGROUND_UPDATE.ordinal(), data));
		
	}	
	
	
	void updateNotificationBadge() {
		
		EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.NOTIFICATION_BADGE_UPDATE.ordinal(), null));
		
	}	

	void loginTimeout() {
		
		EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.PROFILE_TIMEOUT.ordinal(), null));
		
	}
	
	
	void updateSideMenu() {
		
		EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.UPDATE_SIDE_MENU.ordinal(), null));
		
	}

	void showRenewalDialog(DM_RenewalPackagesParser pkgParser) {
		
		Bundle data = new Bundle();
		// The parsed packages go into the bundle as a Parcelable under the key "data".
		data.putParcelable("data", pkgParser);
		EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.RENEWAL_DIALOG.ordinal(), data));
		
	}	
	
	void dmUpdate() {
		
		// APP_UPDATE asks for a new application build, while updateTask below posts DATA_UPDATE
		// for content only.
		EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.APP_UPDATE.ordinal(), null));
		
	}	

	void updateTask() {
		
		EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.DATA_UPDATE.ordinal(), null));
		
	}	

	void loggedIn() {
		
		EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.LOGGED_IN.ordinal(), null));
		
	}	
	
	void loggedOut() {
		
		EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.LOGGED_OUT.ordinal(), null));
		
	}	

	void loginError() {
		
		EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.LOGIN_ERROR.ordinal(), null));
		
	}	

	void logoutError() {
		
		EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.LOGOUT_ERROR.ordinal(), null));
		
	}	
	
	void appReady() {
		
		// Posted after a check-update response that started no update.
		EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.APP_READY.ordinal(), null));
		
	}	
	
}
