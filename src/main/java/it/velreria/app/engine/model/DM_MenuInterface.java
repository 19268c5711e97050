/*
 * Holds the menu loaded for one interface: its items, image ids, preloaded themes and the theme in
 * use. Item lookups scan menuItems in order and compare ignoring case. The chosen theme decides
 * whether the menu renders as a grid or as a horizontal scroll. hasValidData needs a theme, an
 * interface number and a menu theme id to be set.
 */
package it.velreria.app.engine.model;

import it.velreria.app.utils.LogUtils;

import java.util.ArrayList;

public class DM_MenuInterface {
	
	private static final String TAG = LogUtils.makeLogTag(DM_MenuInterface.class);
	
	// Constants
	public static final int RENEDR_TYPE_GRID = 0;
	public static final int RENEDR_TYPE_HORIZONTAL_SCROLL = 1;
	
	// Interface
	public String interface_number;
	public String menuThemeId;
	public DM_Theme currentTheme;
	public ArrayList<DM_MenuItem> menuItems = new ArrayList<DM_MenuItem>();
	public ArrayList<String> imgs = new ArrayList<String>();
	
	// Precaricamento
	public ArrayList<String> themeIds = new ArrayList<String>();
	public ArrayList<DM_Theme> themes = new ArrayList<DM_Theme>();
	
	public DM_Theme getTheme(){
		return this.currentTheme;
	}
	
	public ArrayList<String> getThemeIds(){
		return this.themeIds;
	}
	
	public String getMenuThemeId(){
		return this.menuThemeId;
	}
	
	public ArrayList<DM_MenuItem> getMenuItems(){
		return this.menuItems;
	}
	
	public String getInterfaceNumber(){
		return this.interface_number;
	}
	
	public ArrayList<String> getImgs(){
		return this.imgs;
	}
	
	/**
	 * Clears the lists in place rather than replacing them, so lists already handed out by the
	 * getters become empty too.
	 */
	public void reset(){
		this.interface_number = null;
		this.menuThemeId = null;
		this.currentTheme = null;
		this.menuItems.clear();
		this.themeIds.clear();
		this.themes.clear();
		this.imgs.clear();
	}
	
	public boolean hasValidData(){
		return (this.currentTheme != null && this.interface_number != null  && this.menuThemeId != null );
	}
	
	
	/**
	 * Returns a new list of the items whose father id matches, kept in their order. A parent with
	 * no children gives an empty list.
	 */
	public ArrayList<DM_MenuItem> getMenuItems(String fatherId){
		ArrayList<DM_MenuItem> allMenuItems = this.getMenuItems();
		ArrayList<DM_MenuItem> menuItems = new ArrayList<DM_MenuItem>();
		
		for (DM_MenuItem menuItem : allMenuItems) {
			if(menuItem.getFatherId().compareToIgnoreCase(fatherId) == 0){
				menuItems.add(menuItem);
			}
		}
		
		return menuItems;
	}

	
	/**
	 * Stops at the first case-insensitive id match and returns null if there is none.
	 */
	public DM_MenuItem getMenuItem(String id){
		ArrayList<DM_MenuItem> allMenuItems = this.getMenuItems();
		DM_MenuItem menuItem = null;
		
		for (DM_MenuItem mItem : allMenuItems) {
			if(mItem.getId().compareToIgnoreCase(id) == 0){
				menuItem = mItem;
				break;
			}			
		}
		
		return menuItem;
	}
	
	public DM_MenuItem getMenuItemByServiceId(String serviceId){
		ArrayList<DM_MenuItem> allMenuItems = this.getMenuItems();
		DM_MenuItem menuItem = null;
		
		for (DM_MenuItem mItem : allMenuItems) {
			if(mItem.getService().compareToIgnoreCase(serviceId) == 0){
				menuItem = mItem;
				break;
			}			
		}
		
		return menuItem;
	}
	
	/**
	 * Gives the grid only when there is a current theme whose type is "grid" in any case. No
	 * theme, or any other type, gives horizontal scroll.
	 */
	public int getMenuRenderType(){
		
		if (this.currentTheme != null){
			if(currentTheme.type.equalsIgnoreCase("grid")){
				return RENEDR_TYPE_GRID;
			} else {
				return RENEDR_TYPE_HORIZONTAL_SCROLL;
			}
		}
		
		return RENEDR_TYPE_HORIZONTAL_SCROLL;
		
	}
	
	/**
	 * Keeps the current theme when its id starts with the width, for example width 720 and an id
	 * starting "720". Otherwise it falls back to the first preloaded theme. If there are several,
	 * it then picks the first theme whose resolution starts with the width and whose id equals
	 * themeType. With no preloaded themes the get throws, a warning is logged and the previous
	 * theme comes back unchanged.
	 */
	public DM_Theme getCurrentTheme(int width, String themeType){
		
		try {
			if (currentTheme != null){
				if (currentTheme.id.startsWith(""+width)){
					return currentTheme;
				}
			}
			
			// dafault
			currentTheme = themes.get(0);
			
			if (this.themes.size() > 1){
				for (DM_Theme theme : this.themes) {
					String res = theme.resolution;
					String id =  theme.id;
					if (! res.startsWith(""+width)){
						continue;
					} 
					
					if (id.equals(themeType)){
						currentTheme = theme;
						break;
					} 
				}
			}
		} catch (Exception e) {
			LogUtils.w(TAG, "cant find a theme");
		}
		
		
		return currentTheme;
	}
	
}
