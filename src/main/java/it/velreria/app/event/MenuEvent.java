/*
 * Menu event typed as RELOAD_VIEW (0) or ON_CONF_CHANGE (1), with optional Bundle data.
 */
package it.velreria.app.event;

import android.os.Bundle;

public class MenuEvent {
	public static final int RELOAD_VIEW = 0;
	public static final int ON_CONF_CHANGE = 1;
	
	public int type = 0;
	public Bundle data;
	
	public MenuEvent(int type,Bundle data){
		this.type = type;
		this.data = data;
	}
}
