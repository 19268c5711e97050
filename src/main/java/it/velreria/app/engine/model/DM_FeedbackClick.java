/*
 * Records a click on a service, stamped when it is built with the app's current instance code and
 * an ISO-formatted time.
 */
package it.velreria.app.engine.model;

import it.velreria.app.DM_App;
import it.velreria.app.utils.TimeUtils;

public class DM_FeedbackClick {
	public String id;
	public String action_id = "click_number";
	public String instance;
	
	public String hidden = "0";
	public String value = "1";
	public String date_time;
	
	public DM_FeedbackClick(){}
	
	public DM_FeedbackClick(String service_id) {
		
		this.id = service_id;
		
		// instance code
		try {
			this.instance = DM_App.dmData.getData().info.getInstance();
			
		} catch (Exception e) {
		}

		this.date_time = TimeUtils.formatIso6801DateTime(System.currentTimeMillis());
		
	}
	
	
}
