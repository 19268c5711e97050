/*
 * Base event for UI-facing notifications: each instance carries an int event type and a creation
 * time. The int codes are the ordinals of the UI_EVENTS enum, so each constant equals the position
 * of the enum value of the same name, and subscribers can compare eventType against either.
 * Subclasses such as UiEvent and ChangeContentEvent pass their type and timestamp up through the
 * constructor.
 */
package it.velreria.app.event;

import it.velreria.app.engine.DM_Constants.UI_EVENTS;

/*********************************************
 * Bus class fo forgournd events management
 *
 */
public class OnForegroundEvent{
	
	/**
	 * These are ordinal() values, so reordering or inserting entries in UI_EVENTS shifts the
	 * numbers; any code stored or sent as an int would then stop matching these constants.
	 */
	public static final int CHANGE_CONTENT = UI_EVENTS.CHANGE_CONTENT.ordinal();
	public static final int START_PROGRESS = UI_EVENTS.START_PROGRESS.ordinal();
	public static final int STOP_PROGRESS = UI_EVENTS.STOP_PROGRESS.ordinal();
	public static final int FOREGROUND_UPDATE = UI_EVENTS.FOREGROUND_UPDATE.ordinal();
	public static final int BACKGROUND_UPDATE = UI_EVENTS.BACKGROUND_UPDATE.ordinal();
	public static final int RENEWAL_DIALOG = UI_EVENTS.RENEWAL_DIALOG.ordinal();
	public static final int GET_RENEWALS = UI_EVENTS.GET_RENEWALS.ordinal();
	
	public static final int TIMEOUT_LOGIN = UI_EVENTS.TIMEOUT_LOGIN.ordinal();
	public static final int UPDATE_SIDE_MENU = UI_EVENTS.UPDATE_SIDE_MENU.ordinal();
	
	public static final int APP_UPDATE = UI_EVENTS.APP_UPDATE.ordinal();
	public static final int DATA_UPDATE = UI_EVENTS.DATA_UPDATE.ordinal();
	
	public static final int LOGGED_IN = UI_EVENTS.LOGGED_IN.ordinal();
	public static final int LOGGED_OUT = UI_EVENTS.LOGGED_OUT.ordinal();
	public static final int PROFILE_TIMEOUT = UI_EVENTS.PROFILE_TIMEOUT.ordinal();
	
	public static final int LOGIN_ERROR = UI_EVENTS.LOGIN_ERROR.ordinal();
	public static final int LOGOUT_ERROR = UI_EVENTS.LOGOUT_ERROR.ordinal();
	
	public static final int APP_READY = UI_EVENTS.APP_READY.ordinal();
	public static final int ON_START_RESUME = UI_EVENTS.ON_START_RESUME.ordinal();
	public static final int ON_START_DISPLAY_MAIN = UI_EVENTS.ON_START_DISPLAY_MAIN.ordinal();
	public static final int APP_QUIT = UI_EVENTS.APP_QUIT.ordinal();
	
	public static final int REGISTRATION_CODE_REQUIRED = UI_EVENTS.REGISTRATION_CODE_REQUIRED.ordinal();
	public static final int SET_REGISTRATION_CODE = UI_EVENTS.SET_REGISTRATION_CODE.ordinal();
	public static final int REGISTRATION_CODE_ACCEPTED = UI_EVENTS.REGISTRATION_CODE_ACCEPTED.ordinal();
	public static final int GET_INSTANCE_LIST = UI_EVENTS.GET_INSTANCE_LIST.ordinal();
	
	public static final int CHANGE_INSTANCE = UI_EVENTS.CHANGE_INSTANCE.ordinal();
	
	public static final int MDM_RETIRE = UI_EVENTS.MDM_RETIRE.ordinal();
	
	public int eventType;
	/**
	 * Supplied by the caller; UiEvent fills it with System.currentTimeMillis() at construction.
	 */
	public long creation_time;
	
	public OnForegroundEvent(int eventType, long creation_time){
		this.eventType=eventType;
		this.creation_time=creation_time;
	} 

}
