/*
 * Shared base for the menu fragments: it listens on the default EventBus while attached, moves
 * through the menu tree held by the helper, and leaves drawing to subclasses. Menu events arriving
 * on the main thread call reloadView or reloadTheme. A click turns a position in the current
 * level's item list into either a step down one level or a service launch, and back climbs one
 * level or posts a quit event. The helper's currentFather id is the shared state: levelDown and
 * levelUp change it, so each level change here is followed by reloadView.
 */
package it.velreria.app.ui.menu;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import de.greenrobot.event.EventBus;

import it.velreria.app.DM_App;
import it.velreria.app.engine.DM_Config;
import it.velreria.app.engine.DM_Constants;
import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.helpers.DM_LauncherManager;
import it.velreria.app.engine.model.DM_MenuItem;
import it.velreria.app.engine.model.DM_Service;
import it.velreria.app.event.MenuEvent;
import it.velreria.app.event.UiEvent;
import it.velreria.app.ui.activities.DM_AbstractActivity;
import it.velreria.app.ui.activities.DM_MainActivity;
import it.velreria.app.utils.LogUtils;
import it.velreria.mdm.R;

public abstract class DM_MenuAbstractFragment extends Fragment {

	/**
	 * Log tag for this class; both subclasses declare their own TAG field, which hides this one in
	 * their code.
	 */
	protected static String TAG = LogUtils.makeLogTag(DM_MenuAbstractFragment.class);
	
	/**
	 * Gives access to menu data and to currentFather. If getInstance throws in the constructor,
	 * the exception is only printed.
	 */
	protected DM_Helper dmHelper;
	
	
	public DM_MenuAbstractFragment() {
		// The fragment is not kept across activity recreation; a new instance is built with the
		// new activity.
		setRetainInstance(false);

		try {
			dmHelper = DM_Helper.getInstance(getActivity());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		LogUtils.printTitle(TAG, "ATTACHED");
		super.onAttach(activity);
		 // Sticky registration delivers the last MenuEvent posted before attach, so a fragment
		 // attached after a menu change or theme switch still reloads.
		 EventBus.getDefault().registerSticky(this);

	}
	
	@Override
	public void onDetach() {
		LogUtils.printTitle(TAG, "DETACHED");
		// Unregistering before super.onDetach stops events from reaching a fragment that no longer
		// has an activity.
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}
	
	
	/**
	 * EventBus calls methods with this name on the UI thread, which reloadView and reloadTheme
	 * need because they touch views.
	 */
	public void onEventMainThread(MenuEvent event) {
		LogUtils.printTitle(TAG, "EVENT = "+event.type, "+");
		// 0: menu list changed, 1: theme switched
		if(event.type == 0){
			reloadView();
		} else if(event.type == 1){
			// Clears EventBus's internal caches before the theme views are rebuilt.
			EventBus.clearCaches();
			reloadTheme();
		}
	}
    
	//which is true if the current onstart step is the main menu
	public boolean isAnOnstartStep(){
		String step = DM_App.dmData.getData().onstartManager.getNextStep();
		// Comparing from the literal makes a null step give false instead of throwing.
		return "main".equals(step);
	}
	
		  
	public void performBackAction() {
		
		// The string "0" marks the top level, so back there quits instead of climbing;
		// currentFather must not be null here.
		if(dmHelper.currentFather.compareToIgnoreCase("0") == 0 ){
			//if current level = 0 im into the fist sublayer
			EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.APP_QUIT.ordinal(), null));
		}else{
			// levelUp must run before reloadView, because reloadView builds the children of the
			// new currentFather.
			dmHelper.levelUp();
			reloadView(); //the new view is inflated
			
			if(getActivity() instanceof ActionBarActivity){
				try{
						
					// Title of the new parent item; when no item matches that id, the app title
					// and drawer indicator are restored instead.
					DM_MenuItem menuItem = DM_Helper.dmData.data.dmMenu.getMenuItem(dmHelper.currentFather);
					if(((ActionBarActivity)getActivity()).getSupportActionBar()!=null)
						if(menuItem!=null){
							((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(dmHelper.getTitleByLocale(menuItem));
						}else{
							if(getActivity() instanceof DM_MainActivity){
								((DM_AbstractActivity)getActivity()).setAppTitle();
								((DM_MainActivity)getActivity()).setDrawerIndicatorEnabled(true);
							}
						}
				}catch (Exception e) {
					e.printStackTrace();
					// On any failure while setting the title, the activity falls back to the
					// app_name string.
					getActivity().setTitle(R.string.app_name);
				}
			}
	    }
	}
	
	/**
	 * The position indexes the children of currentFather in getMenuItems order, the same list the
	 * subclasses display; a bad position throws inside the outer try and is only printed.
	 */
	public void clickAction(int position) {
		try{
		DM_MenuItem menuItem =  (DM_MenuItem) DM_Helper.dmData.data.dmMenu.getMenuItems(dmHelper.currentFather).get(position);
		String itemId = menuItem.getId();
		String serviceId = menuItem.getService();
		DM_Service service = DM_Helper.dmData.data.getServicebyId(serviceId);
		
		try{
			// This check only logs; a missing module does not stop the click.
			if(service.getModule()==null){
				Log.wtf(TAG, "MODULE IS NULL");
			}		
			
		}catch (Exception e) {
			System.err.println("ERROR GETTING MODULE");
		}
		
		DM_LauncherManager lm = new DM_LauncherManager(getActivity());
		// The launcher decides whether the item opens a submenu (MENU_VOICE) or launches a
		// service.
		DM_Constants.ItemType type = lm.checkType(service);
		
		
		if(type == DM_Constants.ItemType.MENU_VOICE){
			
			// The clicked item becomes the new parent before reloadView builds its children.
			dmHelper.levelDown(itemId);
			reloadView();
			
			if(getActivity() instanceof ActionBarActivity){
				try{
						
					String title = dmHelper.getTitleByLocale(menuItem);
					
					if(((ActionBarActivity)getActivity()).getSupportActionBar()!=null)
						((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(title!=null?title:"");		
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Inside a submenu the drawer indicator is turned off; performBackAction turns it back
			// on when it climbs to a level that has no title item.
			if(getActivity() instanceof DM_MainActivity){
				((DM_MainActivity)getActivity()).setDrawerIndicatorEnabled(false);
			}
			
		}else{
			
			// Records a menu click, using the service id and the item's default title, before the
			// service is launched.
			DM_AbstractActivity.getInstance().tracker.traceCustom(DM_Config.DMA_CATEGORIES.Menu.name(), DM_Config.DMA_ACTIONS.Click.name(), service.getId(), dmHelper.getDefaultTitle(menuItem), 1, 0, null);
			lm.clickService(service, false);
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Subclasses must draw the background, rebuild the views for the current currentFather, react
	 * to theme changes, and remove their views in cleanUp.
	 */
	abstract public void setBackground(Drawable d);
	abstract public void reloadView();
	abstract public void reloadTheme();
	abstract public void cleanUp();
	
	


}
