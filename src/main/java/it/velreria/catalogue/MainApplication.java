/*
 * Holds the application context, database, controller and cache path in static fields, all filled
 * by the constructor and read through static getters. The constructor must run first, because
 * until then every getter returns null, and a second construction replaces the shared objects for
 * all callers.
 */
package it.velreria.catalogue;

import android.content.Context;

import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.connections.ConnectionConstants;
import it.velreria.catalogue.connections.DeviceData;
import it.velreria.catalogue.controller.Controller;
import it.velreria.catalogue.controller.CurrentState;
import it.velreria.catalogue.db.CatalogueDB;
import it.velreria.commonlib.imgs.FileCache;

public class MainApplication {
	
	private static MainApplication INSTANCE = null;
	private static CatalogueDB DB = null;
	private static Context CONTEXT = null;
	private static Controller CONTROLLER = null;
	private static String CACHE_FOLDER;
	
	public static boolean IS_SERVICE_BOUND = false;
	public static Boolean IS_SERVICE_READY = false;
	
	public static int SCREEN_LAYOUT;
	
		
	public MainApplication(final Context context) {
		INSTANCE = this;
		CONTEXT = context;
		CACHE_FOLDER = new FileCache(context).getCacheDirPath();
		//imposto la currentUrl
		CurrentState.currentUrl = ConnectionConstants.DEFAULT_URL_BASE; 
		//inizializzo i parametri statici del device
		DeviceData.init(context);
		
		SCREEN_LAYOUT = Utils.printScreenSize(context);
		// Created only after CACHE_FOLDER is set, since the folder is passed in; the controller is
		// built and creates its main directory after that.
		DB = new CatalogueDB(context, CACHE_FOLDER);
		CONTROLLER = new Controller();
		CONTROLLER.createMainDirectory();
		
		
	}
	
	public static MainApplication getInstance() {
		return INSTANCE;
	}

    
    public static Context getAppContext() {
        return CONTEXT;
    }
    
    public static CatalogueDB getRepository() {
    	return DB;
    }
    
    public static Controller getController() {
    	return CONTROLLER;
    }
    
    /**
     * This is an instance method, but it returns the static path set by the most recent
     * construction.
     */
    public String getCacheFolder() {
    	return CACHE_FOLDER;
    }
	
}
