/*
 * Shows menu entries for the current parent node as a horizontally scrolling row. The constructor
 * reads the theme and calls build, which makes one HorziontalMenuElement per item with a
 * pressed-state icon and adds them to a horizontal LinearLayout in cells 1.5 times the icon size.
 * Each element's id is its index, and setItemsClickListener attaches the listener to each element
 * in mevList. cleanUp releases the elements and detaches all views.
 */
package it.velreria.app.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.model.DM_MenuItem;
import it.velreria.app.engine.model.DM_Theme;
import it.velreria.app.engine.parsers.DM_MenuParser;
import it.velreria.mdm.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HorizontalMenu extends HorizontalScrollView implements MenuViewInterface
{
	private static final String TAG = HorizontalMenu.class.getSimpleName();
	private ArrayList<HorziontalMenuElement> mevList;
	private  LinearLayout listHolder;
	private OnClickListener onClickListener;
	private HashMap<String, Bitmap> image_cache =  new HashMap<String, Bitmap>();
	private Context context;
	private DM_Helper dmHelper;
	DM_Theme theme;

	public HorizontalMenu(Context context) 
	{
		super(context);

		this.context = context;
		dmHelper	= DM_Helper.getInstance(context);
		theme 		= DM_Helper.dmData.data.dmMenu.getTheme();

		build();
	}
	
	
	public HashMap<String, Bitmap> getImage_cache() 
	{
		return image_cache;
	}
	
	
	
	@Override
	public void build()
	{			
		mevList 	= new ArrayList<HorziontalMenuElement>();
		ArrayList<DM_MenuItem> items = DM_Helper.dmData.data.dmMenu.getMenuItems(dmHelper.currentFather);
		
		String iconFilename, iconOverFilename;						
		
		// Defaults used when the theme sizes do not parse.
		int width=100;
		int height=100;
		
	
		try
		{
			width 	= Integer.parseInt(theme.getImageWidth());
			height 	= Integer.parseInt(theme.getImageHeight());			
		}
		catch (Exception e)
		{
			Log.e(TAG, "ERROR RETRIEVING ICON SIZE");
		}

	
		for (int i = 0; i < items.size(); i++)
		{
			StateListDrawable stateIcon;
			BitmapDrawable icon, iconOver;
			
			icon = null;
			iconOver = null;
			
			DM_MenuItem menuItem = items.get(i);
			boolean visible 		= true;
			int badgeValue 			= -1;
			
			// Both names are the same key, e.g. "12_100x100"; the normal and pressed bitmaps
			// differ because they come from getIcon and getIconOver.
			iconFilename =  menuItem.getImgIconId()+"_"+width+"x"+height;
			iconOverFilename =  menuItem.getImgIconId()+"_"+width+"x"+height;
			
            try
            {
				icon = new BitmapDrawable(getResources(), DM_Helper.getIcon(iconFilename));
			}
            catch (Exception e)
            {
			}
            try
            {
				iconOver = new BitmapDrawable(getResources(), DM_Helper.getIconOver(iconOverFilename));
			}
            catch (Exception e)
            {
			}
            
			
            /*
             * PRENDO L'ICONA DI DEFAULT
             */
            if (icon == null)
            {
				try
				{
					icon = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				}
				catch (Exception e)
				{
				}
				
			}
            if (iconOver == null)
            {
				try
				{
					iconOver = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				}
				catch (Exception e)
				{
				}
			}
				
			
			
			//set new states
			stateIcon = new StateListDrawable();
			// A StateListDrawable uses the first matching state, so pressed shows the over icon;
			// the empty state set matches anything and must stay last.
			stateIcon.addState(new int[]{android.R.attr.state_pressed}, iconOver);
			stateIcon.addState(new int[] { android.R.attr.state_focused }, icon);
			stateIcon.addState(new int[]{}, icon);
			
			HorziontalMenuElement mev = new HorziontalMenuElement(context, stateIcon, width, height, dmHelper.getTitleByLocale(menuItem), theme, badgeValue, visible);
			// The index as id lets a click handler map the view back to its menu item.
			mev.setId(i);
			mev.setPadding(5, 5, 5, 5);
			mevList.add(mev);
				
		}
		
		
	    
	 
	    
		double xfactor 	= 1.5;
		double yfactor 	= 1.5;
		// Cell size example: a 100 px icon gives a 150 px cell.
		int cellWidth 	= (int)(width  * xfactor);
		int cellHeight 	= (int)(height * yfactor);
		
		
	    listHolder = new LinearLayout(context);
	    listHolder.setOrientation(LinearLayout.HORIZONTAL);
	    listHolder.setScrollContainer(true);
	
	    RelativeLayout.LayoutParams itemParams;
	    itemParams= new RelativeLayout.LayoutParams(cellWidth, cellHeight);
	    itemParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	    itemParams.setMargins(0, 0, 0, 0);

	    
	    for(int i = 0; i < mevList.size(); i++)
	    {
	    	 listHolder.addView(mevList.get(i), itemParams);
	    }
	   
		FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		
		listHolder.setGravity(Gravity.CENTER);
	      
		this.addView(listHolder, linearLayoutParams);

		this.setHorizontalScrollBarEnabled(false);
		

	}
	
	

	

	
	

	@Override
	public void cleanUp()
	{
		
		mevList.clear();
		
		// Each element gets its own cleanup; children that are not menu elements or fail are
		// skipped.
		for (int i = 0; i < listHolder.getChildCount(); i++)
		{
			try
			{
				HorziontalMenuElement mev = (HorziontalMenuElement)listHolder.getChildAt(i);
				mev.cleanUp();
			}
			catch (Exception e) {}
		}
		
		listHolder.removeAllViews();
		this.removeAllViews();
	}

	
	public void updateItems(DM_MenuParser newInterfaceParser, String fatherId)
	{
	}



	@Override
	public int getItemsCount() 
	{
		return mevList.size();
	}



	/**
	 * Only elements already in mevList get the listener, so it must be set after build.
	 */
	@Override
	public void setItemsClickListener(OnClickListener l) 
	{
		onClickListener = l;
		
		for(int i = 0; i < mevList.size(); i++)
			mevList.get(i).setOnClickListener(onClickListener);
		
	}

}
