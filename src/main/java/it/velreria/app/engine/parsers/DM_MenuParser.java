/*
 * Parses a menu XML document into a DM_MenuInterface and answers lookups over its menu items. The
 * constructor parses the string. parse() then reads the root's number attribute and finds the menu
 * element. parseMenuItems() turns each menu_item child into a DM_MenuItem built from a map of
 * attributes and titles. While parsing, it also collects theme ids and icon image ids into the
 * interface. The lookup methods scan the parsed items with case-insensitive comparisons.
 */
package it.velreria.app.engine.parsers;

import it.velreria.app.engine.model.DM_MenuInterface;
import it.velreria.app.engine.model.DM_MenuItem;
import it.velreria.app.engine.model.LangTitle;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DM_MenuParser {

	/**
	 * Created fresh in loadDom, so each parser owns one interface, filled by parse and
	 * parseMenuItems.
	 */
	DM_MenuInterface dmMenu;

	private Element root;
	private Node menu;
	private ArrayList<Node>menu_items;
	private Document dom;
	private String xml;
    private String TAG_MENU = "menu";
    private String TAG_MENU_ITEM = "menu_item";
    private String TAG_TITLES = "titles";
    private String TAG_TITLE = "title";
    private String ATTRIBUTE_INTERFACE_NUMBER = "number";
	

	
    public DM_MenuParser (String xml) throws ParserConfigurationException, SAXException, IOException {
		super();
		this.xml = xml;
        this.loadDom();
	}

	private void loadDom() throws ParserConfigurationException, SAXException, IOException{
		DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		dmMenu = new DM_MenuInterface();
		InputSource is = new InputSource(new StringReader(xml));
		dom = builder.parse(is);
		root = dom.getDocumentElement();
        // Order matters: parse() sets menu, which getAllMenuItemNodes reads, so parseMenuItems
        // must run after it.
        this.parse();
		
        this.parseMenuItems();
	}
	
	public String getXml() {
		return xml;
	}

	public DM_MenuInterface getDmMenu() {
		return dmMenu;
	}

	public void parse() {
        try {
            // getAttribute returns an empty string, not null, when the root has no number
            // attribute.
            dmMenu.interface_number = root.getAttribute(ATTRIBUTE_INTERFACE_NUMBER);
        } catch (Exception e) {
        }

        // find menu tag
        for (int i=0; i<root.getChildNodes().getLength(); i++) {
        	// Only the first element child named menu is kept; if none exists, menu stays null and
        	// getAllMenuItemNodes throws NullPointerException out of the constructor.
        	Node tmp = root.getChildNodes().item(i);
        	if (tmp.getNodeType() == Node.ELEMENT_NODE) {
        		if (tmp.getNodeName().equals(TAG_MENU)) {
        			this.menu = tmp;
        			break;	
        		}
        	}
        }
        try {
            // A missing theme_id makes getNamedItem return null; the exception is swallowed, so
            // neither menuThemeId nor themeIds changes.
            dmMenu.menuThemeId = this.menu.getAttributes().getNamedItem("theme_id").getNodeValue();
            dmMenu.themeIds.add(dmMenu.menuThemeId);
        } catch (Exception e) {
        }


	}
	
	/**
	 * Rebuilds menu_items on each call from the element children of menu named exactly menu_item,
	 * so it needs menu set by parse().
	 */
	public ArrayList<Node> getAllMenuItemNodes() {
		this.menu_items = new ArrayList<Node>(); 

		for (int i=0; i<this.menu.getChildNodes().getLength(); i++) {
			Node tmp = this.menu.getChildNodes().item(i);
	    	if (tmp.getNodeType() == Node.ELEMENT_NODE) {
	    		if (tmp.getNodeName().equals(TAG_MENU_ITEM)) {
	    			this.menu_items.add(tmp);
	    		}
	    	}
		}
		
		return this.menu_items;
	}
	
	
	
	public void parseMenuItems () {
		DM_MenuItem tempItem = null;
		ArrayList<DM_MenuItem> result = new ArrayList<DM_MenuItem>(); 
		ArrayList<Node>menuItemTag = this.getAllMenuItemNodes();
		
		HashMap<String,Object> map = null;
		// for interface items (menu_item)
		for (int i=0; i<menuItemTag.size();  i++) {
			// A new map per item, keyed by MENUITEM_PARAMS names, is what the DM_MenuItem
			// constructor receives.
			map = new HashMap<String, Object>();
            // loading menu item fields
            String[][] attributes = {
                    { "id", DM_MenuItem.MENUITEM_PARAMS.id.name() },
                    { "father_id", DM_MenuItem.MENUITEM_PARAMS.father_id.name() },
                    { "hidden", DM_MenuItem.MENUITEM_PARAMS.hidden.name() },
                    { "theme_id", DM_MenuItem.MENUITEM_PARAMS.theme_id.name() },
                    { "img_icon_id", DM_MenuItem.MENUITEM_PARAMS.img_icon_id.name() },
                    { "img_icon_over_id", DM_MenuItem.MENUITEM_PARAMS.img_icon_over_id.name() },
                    { "service", DM_MenuItem.MENUITEM_PARAMS.service.name() },
                    { "configurable", DM_MenuItem.MENUITEM_PARAMS.configurable.name() },
                    { "notifiable", DM_MenuItem.MENUITEM_PARAMS.notifiable.name() },
                    { "manage_subscription", DM_MenuItem.MENUITEM_PARAMS.manage_subscription.name() },
                    { "on_demand", DM_MenuItem.MENUITEM_PARAMS.on_demand.name() }
            };

            // Only attributes that are present with a value go into the map, so absent ones are
            // missing keys rather than null entries.
            for (int j = 0; j < attributes.length; j++) {
                String field = attributes[j][0];
                String key = attributes[j][1];
                try {
                    if(menuItemTag.get(i).getAttributes().getNamedItem(field) != null){
                        if(menuItemTag.get(i).getAttributes().getNamedItem(field).getNodeValue() != null) {
                            String value = menuItemTag.get(i).getAttributes().getNamedItem(field).getNodeValue();
                            map.put(key, value);
                            // Theme ids and both icon ids are also gathered menu-wide, with one
                            // add for each item that has them.
                            if(field.equals("theme_id")) {
                                dmMenu.themeIds.add(value);
                            }

                            if(field.equals("img_icon_id") || field.equals("img_icon_over_id")){
                                dmMenu.imgs.add(value);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


			// TITLES
			NodeList childrenMenuItemTag = menuItemTag.get(i).getChildNodes();
	    	// loop on children of menu_item tag
	    	if (childrenMenuItemTag != null) {
	    		for (int j=0; j < childrenMenuItemTag.getLength(); j++) {
		    		// Tag names here compare case-insensitively, unlike the exact match used for
		    		// menu_item.
		    		if (childrenMenuItemTag.item(j).getNodeName().compareToIgnoreCase(TAG_TITLES) == 0) {
		    			NodeList titlesTag = childrenMenuItemTag.item(j).getChildNodes();
		    			LangTitle tempInterfaceTitle = new LangTitle();
		    			ArrayList<LangTitle> titles = new ArrayList<LangTitle>();
		    			if (titlesTag != null) {
		 		    	// loop on children of titles tag
		    			for (int k=0; k < titlesTag.getLength(); k++) {
		    				if (titlesTag.item(k).getNodeName().compareToIgnoreCase(TAG_TITLE) == 0) {
				    			// A fresh LangTitle per title element; a missing lang attribute or
				    			// an empty element leaves that field unset, but the title is still
				    			// added.
				    			tempInterfaceTitle = new LangTitle();
		    					// title tag has lang attribute
		    					try{
				    				tempInterfaceTitle.setLang(titlesTag.item(k).getAttributes().getNamedItem("lang").getNodeValue());
				    			}
				    			catch(IndexOutOfBoundsException iobe){
				    				iobe.printStackTrace();
				    			}
				    			catch(NullPointerException npe){
				    			}
				    			// value
				    			try{
				    				tempInterfaceTitle.setTitle(titlesTag.item(k).getFirstChild().getNodeValue());
				    			}
				    			catch(IndexOutOfBoundsException iobe){
				    				iobe.printStackTrace();
				    			}
				    			catch(NullPointerException npe){
				    			}
		    					titles.add(tempInterfaceTitle);
			    			}
		    			}
		    			// Each titles element replaces the map entry, so with several titles
		    			// elements only the last list is kept, and an item without one has no
		    			// titles key.
		    			map.put(DM_MenuItem.MENUITEM_PARAMS.titles.name(), titles);
		    			}
		    		}
	    		}
	    	}
	    	// end TITLES
	    	try{
	    		// If DM_MenuItem rejects the map, the error is printed and that item is left out
	    		// of the result.
	    		tempItem = new DM_MenuItem(map);
	    		result.add(tempItem);
	    	} catch (Exception e) {
				e.printStackTrace();
	    	}
		}
    	
		// Replaces any earlier item list as a whole.
		dmMenu.menuItems = result;
    	
	}
	
	/**
	 * Returns the items whose father id equals fatherId ignoring case, in parse order, or an empty
	 * list.
	 */
	public ArrayList<DM_MenuItem> getMenuItems(String fatherId) {
		ArrayList<DM_MenuItem> allMenuItems = dmMenu.getMenuItems();

    	ArrayList<DM_MenuItem> fatherMenuItems = new ArrayList<DM_MenuItem>();
    	
    	for (DM_MenuItem menuItem : allMenuItems) {
    		if (menuItem.getFatherId().compareToIgnoreCase(fatherId) == 0) {
    			fatherMenuItems.add(menuItem);
    		}
    	}
    	
		return fatherMenuItems;
	}
	
	/**
	 * Returns the first item whose id matches ignoring case, or null when none does.
	 */
	public DM_MenuItem getMenuItem(String id) {
		ArrayList<DM_MenuItem> allMenuItems = dmMenu.getMenuItems(); 
    	
    	for (DM_MenuItem menuItem : allMenuItems) {
    		if (menuItem.getId().compareToIgnoreCase(id) == 0) {
    			return menuItem;
    		}
    	}
    	
		return null;
	}

	/**
	 * Same linear search as getMenuItem, but matching on the service value.
	 */
	public DM_MenuItem getMenuItemByServiceId(String serviceId) {
		ArrayList<DM_MenuItem> allMenuItems = dmMenu.getMenuItems();

		for (DM_MenuItem menuItem : allMenuItems) {
			if (menuItem.getService().compareToIgnoreCase(serviceId) == 0) {
				return menuItem;
			}
		}

		return null;
	}

}
