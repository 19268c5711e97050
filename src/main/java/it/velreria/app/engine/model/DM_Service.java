/*
 * Describes a service: its module, flags and titles in several languages. getTitle picks a title
 * for a language prefix, falls back to the "zz" entry, and then to "-".
 */
package it.velreria.app.engine.model;

import it.velreria.app.utils.LogUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class DM_Service {
	DM_Module module;
	ArrayList<LangTitle> titles = new ArrayList<LangTitle>();
	String id, uid;
	boolean notifiable, manage_subscription, configurable, on_demand, subscription_required;

	public boolean isEmbedded() {
		// A service counts as embedded when a module is set and its numeric type equals the
		// ordinal of the EMBEDDED constant.
		return (module != null && module.getType() == DM_Module.MODULE_TYPES.EMBEDDED.ordinal());
	}

	public String getTitle(String prefix) {
		String defaultPrefix = "zz";
		if (prefix == null)
			prefix = defaultPrefix;
		// Titles go into a Hashtable keyed by language, so a later entry for the same language
		// replaces an earlier one. A null language or title throws NullPointerException.
		Hashtable<String, String> translations = new Hashtable<String, String>();
		if (titles != null) {
			for (int i = 0; i < titles.size(); i++) {
				LangTitle element = titles.get(i);
				LogUtils.wtf(getClass().getSimpleName(), "" + element.getTitle());
				translations.put(element.getLang(), element.getTitle());
			}
		}
		// Example: with titles en=News and zz=Notizie, prefix fr gives Notizie, and a null prefix
		// is treated as zz. With no zz entry, an unmatched prefix gives -.
		String label = translations.get(prefix);
		if (label == null)
			label = translations.get(defaultPrefix);
		if (label == null)
			label = "-";
		return label;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public boolean isNotifiable() {
		return notifiable;
	}

	public void setNotifiable(boolean notifiable) {
		this.notifiable = notifiable;
	}

	public boolean isManage_subscription() {
		return manage_subscription;
	}

	public void setManage_subscription(boolean manage_subscription) {
		this.manage_subscription = manage_subscription;
	}

	public boolean isConfigurable() {
		return configurable;
	}

	public void setConfigurable(boolean configurable) {
		this.configurable = configurable;
	}

	public boolean isOn_demand() {
		return on_demand;
	}

	public void setOn_demand(boolean on_demand) {
		this.on_demand = on_demand;
	}

	public boolean isSubscription_required() {
		return subscription_required;
	}

	public void setSubscription_required(boolean subscription_required) {
		this.subscription_required = subscription_required;
	}

	public DM_Module getModule() {
		return module;
	}

	public void setModule(DM_Module module) {
		this.module = module;
	}

	public ArrayList<LangTitle> getTitles() {
		return titles;
	}

	public void setTitles(ArrayList<LangTitle> titles) {
		this.titles = titles;
	}
	
	public void addTitle(LangTitle title)
	{
		this.titles.add(title);
	}
}
