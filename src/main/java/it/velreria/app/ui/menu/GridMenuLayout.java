/*
 * Holds a GridMenuEasy pinned to the top of this RelativeLayout, sized from the theme's menu width
 * and height. Only the one-argument constructor creates the grid; the XML constructors leave
 * gallery null.
 */
package it.velreria.app.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import it.velreria.app.DM_App;
import it.velreria.app.engine.model.DM_Theme;

public class GridMenuLayout extends RelativeLayout implements MenuLayoutInterface 
{

	GridMenuEasy gallery  ;
	
	public GridMenuLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
	}
	public GridMenuLayout(Context context, AttributeSet attrs,
		int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	
	public GridMenuLayout(Context context) 
	{
		super(context);
		
		DM_Theme theme = DM_App.dmData.data.dmMenu.getTheme();
		if (theme != null)
		{
			gallery  = new GridMenuEasy(context);
			setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams galleryHolderParams = new RelativeLayout.LayoutParams(parseSize(theme.getMenuWidth()),  parseSize(theme.getMenuHeight()));
			
			galleryHolderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(gallery, galleryHolderParams);
		}
		
		
		
	}
	/**
	 * Non-numeric or null input yields WRAP_CONTENT, so "auto" gives WRAP_CONTENT while "300"
	 * gives 300.
	 */
	private static int parseSize(String value)
	{
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}
	@Override
	public GridMenuEasy getGallery() {
		return gallery;
	}
	
	/**
	 * Errors from the inner cleanup, including a null gallery, are swallowed so the views are
	 * still removed.
	 */
	@Override
	public void cleanUp() 
	{
		try
		{
			gallery.cleanUp();
		}
		catch (Exception e) {}
		
		removeAllViews();
		System.gc();
		
	}

	
	@Override
	public RelativeLayout getView() 
	{
		return this;
	}

	

}
