/*
 * Holds the app's in-memory state: the user, instance info, menu, services and their statuses,
 * click feedback, push and analytics data, and the last detected position. Services are found by
 * id through linear scans, and context menu entries are resolved from ids into services.
 * hasValidData treats the state as usable only when there is at least one service and the menu is
 * valid.
 */
package it.velreria.app.engine.model;

import android.content.Context;

import it.velreria.app.engine.DM_Config;
import it.velreria.engine.shared.model.DM_Info;
import it.velreria.engine.shared.model.DM_InstanceListElement;
import it.velreria.engine.shared.model.DM_UserInfo;
import it.velreria.engine.shared.model.DetectedGeoPosition;

import java.util.ArrayList;

public class DM_Obj {
	public DM_UserInfo currentUser = new DM_UserInfo();
	public DM_Info info = new DM_Info();
	public DM_MenuInterface dmMenu = new DM_MenuInterface();
	public ArrayList<DM_InstanceListElement> instances = new ArrayList<DM_InstanceListElement>();
	public ArrayList<DM_Service> services = new ArrayList<DM_Service>();
	public ArrayList<String> contextServicesIds = new ArrayList<String>();
	public DM_OnStartManager onstartManager = new DM_OnStartManager();
	public ArrayList<DM_ServiceStatus>  servicesStatusList = new ArrayList<DM_ServiceStatus>();
	public ArrayList<DM_FeedbackClick>  feedbackClick = new ArrayList<DM_FeedbackClick>();
	public DM_PushManager pushManager = new DM_PushManager();
	
	// ANALYTICS
	public DM_Analytics_Data analytics = new DM_Analytics_Data();
	public DM_Analytics_Conf analyticsConf = new DM_Analytics_Conf();
	

	public DetectedGeoPosition lastDetection = new DetectedGeoPosition();

	/**
	 * Resets only the startup sequence and the menu; services, statuses and the other lists keep
	 * their contents.
	 */
	public void reset(){
		onstartManager.reset();
		dmMenu.reset();
	}

	/**
	 * Fills the protocol, base URL, instance, group and technology from DM_Config constants.
	 */
	public void initInfo(Context ctx, String token_id) {
		info.setProtocolVersion(DM_Config.PROTOCOL_VERSION);
		info.setUrlBase(DM_Config.URL_BASE);
		info.setInstance(DM_Config.INSTANCE_CODE);
		info.setGroup(DM_Config.GROUP_CODE);
		info.setTechnology(DM_Config.TECHNOLOGY);
	}
	
	/**
	 * Keeps the order of contextServicesIds and skips ids with no matching service. An exception
	 * ends the loop and returns what was gathered so far.
	 */
	public ArrayList<DM_Service> getContextMenuServices(){
		ArrayList<DM_Service> menuVoices = new ArrayList<DM_Service>();
		
		try{
			for(String id : contextServicesIds){
				DM_Service service = getServicebyId(id);
				if(service != null){
					menuVoices.add(service);
				}
			}
		} catch (Exception e){
			
		}
		
		return menuVoices;
	}

	/**
	 * Matches ids exactly, with case, and returns the first match or null.
	 */
	public DM_Service getServicebyId(String id) {
		DM_Service result = null;
		for(DM_Service temp : services){
			if(temp.getId().equals(id)){
				result = temp;
				break;
			}
		}
		return result;
	}
	
	public boolean hasValidData(){
		return (services.size() > 0 && dmMenu.hasValidData());
	}

	/**
	 * Only embedded services count, and module names are compared ignoring case. An error is
	 * printed and gives null.
	 */
	public DM_Service getEmbeddedByName(String module_name) {
		DM_Service result = null;
		try {
			for (DM_Service elem : services) {
				if (elem.isEmbedded() && elem.getModule().getName().equalsIgnoreCase(module_name)) {
					result = elem;
					break;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public DM_ServiceStatus getServiceStatusByServiceId(String serviceId) {
		DM_ServiceStatus result = null;
		for(DM_ServiceStatus temp : servicesStatusList){
			if(temp.getId().equals(serviceId)){
				result = temp;
				break;
			}
		}
		return result;
	}

	/**
	 * Needs a status for service_id to be in servicesStatusList already, because the lookup result
	 * is updated directly.
	 */
	public void statusUpdate(String service_id, String credits_used, String credits) {
		DM_ServiceStatus status = getServiceStatusByServiceId(service_id);
		status.setCreditsUsed(credits_used);
		status.setCredits(credits);
	}
	
}
