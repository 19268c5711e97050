/*
 * Holds one menu entry as a bean: every field is a string except the list of language titles. It
 * can be filled through setters or from a map whose keys are the names of the MENUITEM_PARAMS
 * constants. DM_MenuInterface then searches these entries by id, father id and service.
 */
package it.velreria.app.engine.model;

import java.util.ArrayList;
import java.util.HashMap;

public class DM_MenuItem {
	
	/**
	 * Each constant's name is the exact map key that the map constructor accepts for the matching
	 * field.
	 */
	public static enum MENUITEM_PARAMS
	{
		id,
		father_id,
		hidden,
		theme_id,
		img_icon_id,
		img_icon_over_id,
		service,
		title,
		configurable,
		notifiable,
		manage_subscription,
		on_demand,
		titles;
	};
	
	
	
	private String id;
	private String fatherId;
	private String hidden;
	private String themeId;
	private String imgIconId;
	private String imgIconOverId;
	private String service;
	private String title; // Label
	private String configurable;
	private String notifiable;
	private String manageSubscription;
	/**
	 * Both constructors start this as an empty list, so addTitle works without an earlier
	 * setTitles.
	 */
	private ArrayList<LangTitle> titles;
	private String onDemand;
	
	
	
	
	
	public DM_MenuItem(){
		this.titles = new ArrayList<LangTitle>();
	}
	
	/**
	 * Walks every entry in the map. Null values are skipped, and keys that match no constant are
	 * ignored. Keys match only with exact case, so "Father_Id" would be dropped. Each value is
	 * cast, so a non-String under a text key, or a non-list under titles, throws
	 * ClassCastException. The titles list from the map is stored as that same object.
	 */
	public DM_MenuItem(HashMap<String, Object> params){
		this.titles = new ArrayList<LangTitle>();
		for (String key : params.keySet()){
            Object obj = params.get(key);
            if (obj == null){
            	continue;
            }
            
            // Each branch ends with continue, so a key sets at most one field.
            if (key.equals(MENUITEM_PARAMS.id.name())){this.setId((String)obj); continue;}
            if (key.equals(MENUITEM_PARAMS.father_id.name())){this.setFatherId((String)obj); continue;}
            if (key.equals(MENUITEM_PARAMS.hidden.name())){this.setHidden((String)obj); continue;}
            if (key.equals(MENUITEM_PARAMS.theme_id.name())){this.setThemeId((String)obj); continue;}
            if (key.equals(MENUITEM_PARAMS.img_icon_id.name())){this.setImgIconId((String)obj); continue;}
            if (key.equals(MENUITEM_PARAMS.img_icon_over_id.name())){this.setImgIconOverId((String)obj); continue;}
            if (key.equals(MENUITEM_PARAMS.service.name())){this.setService((String)obj); continue;}
            if (key.equals(MENUITEM_PARAMS.title.name())){this.setTitle((String)obj); continue;}
            if (key.equals(MENUITEM_PARAMS.configurable.name())){this.setConfigurable((String)obj); continue;}
            if (key.equals(MENUITEM_PARAMS.notifiable.name())){this.setNotifiable((String)obj); continue;}
            if (key.equals(MENUITEM_PARAMS.manage_subscription.name())){this.setManageSubscription((String)obj); continue;}
            if (key.equals(MENUITEM_PARAMS.on_demand.name())){this.setOnDemand((String)obj); continue;}
            if (key.equals(MENUITEM_PARAMS.titles.name())){this.setTitles((ArrayList<LangTitle>)obj); continue;}
            
        }
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFatherId() {
		return fatherId;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}

	public String getHidden() {
		return hidden;
	}

	public void setHidden(String hidden) {
		this.hidden = hidden;
	}

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public String getImgIconId() {
		return imgIconId;
	}

	public void setImgIconId(String imgIconId) {
		this.imgIconId = imgIconId;
	}

	public String getImgIconOverId() {
		return imgIconOverId;
	}

	public void setImgIconOverId(String imgIconOverId) {
		this.imgIconOverId = imgIconOverId;
	}
	
	

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getConfigurable() {
		return configurable;
	}

	public void setConfigurable(String configurable) {
		this.configurable = configurable;
	}

	public String getNotifiable() {
		return notifiable;
	}

	public void setNotifiable(String notifiable) {
		this.notifiable = notifiable;
	}

	public String getManageSubscription() {
		return manageSubscription;
	}

	public void setManageSubscription(String manageSubscription) {
		this.manageSubscription = manageSubscription;
	}

	public ArrayList<LangTitle> getTitles() {
		return titles;
	}

	/**
	 * Replaces the list reference, so later addTitle calls add to the list that was passed in.
	 */
	public void setTitles(ArrayList<LangTitle> titles) {
		this.titles = titles;
	}
	
	/**
	 * Appends to whichever list is current: the default empty one or the one last set.
	 */
	public void addTitle(LangTitle title) {
		this.titles.add(title);
	}

	public String getOnDemand() {
		return onDemand;
	}

	public void setOnDemand(String onDemand) {
		this.onDemand = onDemand;
	}
	
}
