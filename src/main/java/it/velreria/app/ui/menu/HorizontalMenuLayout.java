/*
 * Wraps a HorizontalMenu in a RelativeLayout that is sized from the menu theme and centered in its
 * parent. Only the context-only constructor reads the theme, creates the gallery, adds it and
 * gives it focus. The two attribute-set constructors leave the gallery unset, and cleanUp,
 * getGallery and updateGalleryItems all work on that gallery.
 */
package it.velreria.app.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.model.DM_Theme;
import it.velreria.app.engine.parsers.DM_MenuParser;
import it.velreria.app.utils.LogUtils;

public class HorizontalMenuLayout extends RelativeLayout implements MenuLayoutInterface {

	private static final String TAG = LogUtils.makeLogTag(HorizontalMenuLayout.class);

	private HorizontalMenu gallery;
	

	public HorizontalMenuLayout(Context context) {
		super(context);
		DM_Helper dmHelper = DM_Helper.getInstance(context);
		
		
		//cambio gallery layout width and height
		DM_Theme theme = dmHelper.dmData.data.dmMenu.getTheme();
		// -1 equals LayoutParams.MATCH_PARENT, so a value that fails to parse fills the parent. If
		// the width parses to 300 but the height fails, the result is 300 wide and MATCH_PARENT
		// high.
		int width = -1;
		int height = -1;
		try {
			width = Integer.parseInt(theme.getMenuWidth());
			height = Integer.parseInt(theme.getMenuHeight());
		} catch (Exception e) {
			LogUtils.w(TAG, "erorr getting theme width and height");
		}
		
		// The same params object, with its CENTER_IN_PARENT rule, is used both for this layout and
		// for the gallery added below.
		LayoutParams params = new LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		this.setLayoutParams(params);
		
		gallery = new HorizontalMenu(context);
		
		addView(gallery, params);
		gallery.requestFocus();
	}

	
	public HorizontalMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public HorizontalMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	/**
	 * The gallery is cleaned before its view is removed, and any exception is only printed, so
	 * callers never see a failure here.
	 */
	@Override
	public void cleanUp() {
		try {
			gallery.cleanUp();
			removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public HorizontalMenu getGallery() {
		return gallery;
	}


	public RelativeLayout getView() {
		return this;
	}
	

	public void updateGalleryItems(DM_MenuParser interfaceParser, String fatherId) {
		gallery.updateItems(interfaceParser, fatherId);
	}



}
