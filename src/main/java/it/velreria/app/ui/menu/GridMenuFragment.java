/*
 * Shows menu entries in a support GridLayout of square cells, two columns in portrait and three
 * otherwise. onCreateView inflates the layout, calls init to derive the column count and cell size
 * from the screen width, then reloadView to fill the grid, then sets the background. A
 * configuration change reruns init and then reloadTheme, which rebuilds only when dmHelper reports
 * a theme switch for the new screen size. Each cell stores its index as a tag and passes it to
 * clickAction when tapped.
 */
package it.velreria.app.ui.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.model.DM_MenuItem;
import it.velreria.app.engine.model.DM_Service;
import it.velreria.app.utils.DM_Utils;
import it.velreria.pedemontana.R;

import java.util.ArrayList;

public class GridMenuFragment extends DM_MenuAbstractFragment
{
	private ImageView bgImg;
	private GridLayout gridLayout;
	private LayoutInflater inflater;
	private View layout;
	private int columns;
	private int elemWidth;
	
	
	
	String imgPlaceHolderUrl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = null;
        // Without a container no view is created and the view fields stay unset.
        if (container == null) 
        {
            return null;
        }
        else
        {
        	layout 		= inflater.inflate(R.layout.fragment_grid_menu,container, false);     
             

             bgImg 			= (ImageView)layout.findViewById(R.id.bgImg);
             gridLayout 	= (GridLayout)layout.findViewById(R.id.container);
             
             this.inflater	= inflater;
             
             // init must run before reloadView, which reads columns and elemWidth.
             init(getResources().getConfiguration());
             
             reloadView();             
             
             setBackground(dmHelper.getBackgroundDrawable());
              
             v = layout;
        }
        
        return v;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		init(newConfig);
		reloadTheme();
	}
	
	
	
	@Override
	public void reloadTheme()
	{
		if (dmHelper.switchedTheme(DM_Utils.getRealSize(getActivity()).toString()))
		{
			setBackground(dmHelper.getBackgroundDrawable());
			reloadView();
		}
	}
		
		
	
	
	/**
	 * The width comes from the display metrics, the configuration only gives the orientation. A
	 * 1080 px portrait screen gives 2 columns of 540 px; a 1920 px landscape one gives 3 columns
	 * of 633 px (1920 * 0.33 = 633.6, truncated).
	 */
	void init(Configuration config)
	{
		Point currentSize = new Point();
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		currentSize.x = metrics.widthPixels;
		currentSize.y = metrics.heightPixels;
		
		int screenWidth = currentSize.x;
		
		int half = (int)(screenWidth*.5);
		int third = (int)(screenWidth*.33);
		int quarter = (int)(screenWidth*.25);
		int sixth = (int)(third*.5);
		int twelfth = (int)(sixth*.5);
		
		
    	if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
    	{
    		columns 	= 2;
    		elemWidth 	= half;
    	}
    	else
		{
    		columns = 3;
    		elemWidth 	= third;
		}
	}
	
	
	
	@Override
	public void reloadView()
	{
		
		try
		{
			// Clears earlier cells so a reload does not add duplicates; a failure is only logged.
			gridLayout.removeAllViews();
		}
		catch (Exception e)
		{
			System.err.println("error removing objs");
		}
		
		
		if (dmHelper.dmData.data.dmMenu != null)
		{
			ArrayList<DM_MenuItem> items = dmHelper.dmData.data.dmMenu.getMenuItems(dmHelper.currentFather);	
			
			/*
			 * CALCOLO PARAMETRI DI VISUALIZZAZIONE
			 */
			
			int items_count  = items.size();
			// Row count is the ceiling of items / columns: 7 items in 3 columns give 2, plus 1 for
			// the remainder, so 3 rows.
			int loop_max = items_count / columns;
			
			if (items_count % columns > 0)
				loop_max++;
			
			int rows = loop_max;
		    
		    gridLayout.setColumnCount(columns);
		    gridLayout.setRowCount(rows);
			
			int column = 0;
			int row = 0;
			
			for ( int i = 0; i < items_count; i++ ) 
			{
				// Wraps to the first column of the next row once a row is full.
				if ( column == columns ) 
				{
					column = 0;
					row++;
				}
				
				try
				{
					
					DM_MenuItem menuItem = items.get(i);
					
					GridLayout.LayoutParams param = new GridLayout.LayoutParams();
					
					// Cells are square, elemWidth on each side.
					param.height 	= elemWidth;
					param.width 	= elemWidth;
					param.setGravity(Gravity.CENTER);
					
					
					
					param.columnSpec = GridLayout.spec(column);
					param.rowSpec = GridLayout.spec(row);
					
						final View element = inflater.inflate(R.layout.test_element_linear, null);
						// The index stored here is read back in onClick to pick the menu item.
						element.setTag(i);
						
						
						ImageView imgPart = (ImageView)element.findViewById(R.id.imagepart);
						String imgIconId = menuItem.getImgIconId();
						// Icon key uses the theme's raw size strings, e.g. "12_150x150".
						String iconFilename =  imgIconId+"_"+dmHelper.dmData.data.dmMenu.getTheme().getImageWidth()+"x"+dmHelper.dmData.data.dmMenu.getTheme().getImageHeight();
						 
						
						imgPart.setImageBitmap(DM_Helper.getIcon(iconFilename));
						
						
						
						TextView textPart = (TextView)element.findViewById(R.id.textpart);
						textPart.setText(dmHelper.getTitleByLocale(menuItem));
						
						if(menuItem.getService() != null)
						{
							DM_Service service = dmHelper.dmData.data.getServicebyId(menuItem.getService());
							service.getModule();
						}	


				        element.setOnClickListener(new View.OnClickListener() 
				        {
							
							@Override
							public void onClick(View v) 
							{
						         Integer position = (Integer)v.getTag();
						         clickAction(position);
							}
						});
				        element.setLayoutParams(param);
				        
						// If an entry throws, the error is printed and column still advances
						// below, so that slot stays empty.
						gridLayout.addView(element, param);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				column++;
			}

		}
	}



	@Override
	public void cleanUp() 
	{
		
		
	}
	

	
	/**
	 * A null drawable leaves the current background unchanged.
	 */
	@Override
	public void setBackground(Drawable d) 
	{
		if (d != null)
		{
			bgImg.setImageBitmap(DM_Utils.drawableToBitmap(getActivity(), d));
		}
	}

	
	
}
