/*
 * Holds the known services, the ids chosen for the context menu and a status entry per service. It
 * resolves ids and names by linear search and returns the first match.
 */
package it.velreria.app.engine.model;

import java.util.ArrayList;

public class DM_ServiceManager {
	public ArrayList<DM_Service> services = new ArrayList<DM_Service>();
	public ArrayList<String> contextServicesIds = new ArrayList<String>();
	public ArrayList<DM_ServiceStatus> servicesStatusList = new ArrayList<DM_ServiceStatus>();

	public ArrayList<DM_Service> getContextMenuServices() {
		ArrayList<DM_Service> menuVoices = new ArrayList<DM_Service>();
		try {
			// Keeps the order of contextServicesIds and drops ids that have no service. Any
			// exception ends the loop, and the services gathered so far are returned.
			for (String serviceId : this.contextServicesIds) {
				DM_Service service = getServicebyId(serviceId);
				if (service != null)
					menuVoices.add(service);
			}
		} catch (Exception e) {
		}
		return menuVoices;
	}

	public DM_Service getServicebyId(String id) {
		DM_Service result = null;
		for (DM_Service temp : this.services) {
			if (temp.getId().equals(id)) {
				result = temp;
				break;
			}
		}
		return result;
	}

	public boolean hasValidData() {
		return services.size() > 0;
	}

	public DM_Service getEmbeddedByName(String name) {
		DM_Service result = null;
		try {
			for (DM_Service elem : services)
				if (elem.isEmbedded() && elem.getModule().getName()
						.equalsIgnoreCase(name)) {
					result = elem;
					break;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public DM_ServiceStatus getServiceStatusByServiceId(String serviceId) {
		DM_ServiceStatus result = null;
		for (DM_ServiceStatus temp : servicesStatusList) {
			if (temp.getId().equals(serviceId)) {
				result = temp;
				break;
			}
		}
		return result;
	}

	public void statusUpdate(String serviceId, String used, String remaining) {
		// Expects a status for serviceId to exist. Otherwise getServiceStatusByServiceId returns
		// null, and the next call throws NullPointerException.
		DM_ServiceStatus status = getServiceStatusByServiceId(serviceId);
		status.setCreditsUsed(used);
		status.setCredits(remaining);
	}

}
