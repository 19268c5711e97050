/*
 * Builds a grid menu inside a fragment from the helper's menu data and current theme. reloadView
 * clears any earlier grid, sizes and places the container from the theme, parses image, font and
 * colour settings into fields, and fills gridItems with one entry per child of
 * dmHelper.currentFather. CustomAdapter then binds each entry to a recycled cell using those
 * shared fields and wires clicks, by grid position, to clickAction. Configuration changes go
 * through reloadTheme, which rebuilds only when the helper reports a theme switch. setBackground
 * either shows a given drawable or loads the theme's background image with Universal Image Loader.
 */
package it.velreria.app.ui.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.model.DM_MenuItem;
import it.velreria.app.engine.model.DM_Theme;
import it.velreria.app.engine.service.DM_ServerCalls;
import it.velreria.app.utils.DM_Utils;
import it.velreria.app.utils.LogUtils;
import it.velreria.app.utils.UIUtils;
import it.velreria.pedemontana.R;

import java.util.ArrayList;

public class DmGridMenuFragment extends DM_MenuAbstractFragment {
			
	/**
	 * Log tag used by every LogUtils.wtf call below.
	 */
	String TAG = LogUtils.makeLogTag(DmGridMenuFragment.class);

    /**
     * Backing list for CustomAdapter; adapter positions index straight into it, so it is filled by
     * reloadView and emptied by cleanUp.
     */
    private ArrayList<GridItem> gridItems;
    
    CustomAdapter adapter;
	
    private ImageView bgImg;
    private RelativeLayout menuContainer;
    private FrameLayout layout;
    int cellWidth;
    int cellHeight;
    Context context;
    LayoutInflater myInflater;
    DM_Theme theme;
	  
    GridView gridView;
	  
    
    /**
     * The list is created here because reloadView calls gridItems.size() with no null check.
     */
    public DmGridMenuFragment(){
    	super();
    	gridItems = new ArrayList<DmGridMenuFragment.GridItem>();
    	
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  	  
  	  
  	  if (container == null) {
          // We have different layouts, and in one of them this
          // fragment's containing frame doesn't exist.  The fragment
          // may still be created from its saved state, but there is
          // no reason to try to create its view hierarchy because it
          // won't be displayed.  Note this is not needed -- we could
          // just run the code below, where we would create and return
          // the view hierarchy; it would just never be used.
          return null;
      }
        
      context = getActivity();
      
      // Kept because reloadView and getView inflate layouts long after onCreateView returns.
      myInflater = inflater;
      layout = (FrameLayout) inflater.inflate(R.layout.fragment_main, container, false);
      
       menuContainer = (RelativeLayout) layout.findViewById(R.id.menuContainer); 
       bgImg = (ImageView) layout.findViewById(R.id.bgImg);     		
       
       // Must run after menuContainer and bgImg are looked up, since reloadView and setBackground
       // write to both.
       reloadView();

       return layout;
    }

	/**
	 * Defaults shared by reloadView and the adapter; image sizes and txtSize keep their last value
	 * when a theme value cannot be parsed.
	 */
	int imgWidth = 150;
	int imgHeight = 150;
	double xfactor = 1.5;
	double yfactor = 1.5;
	float txtSize = 14;
	int txtColor = Color.BLACK;
	Typeface tf = Typeface.SANS_SERIF;
	String resolution = null;

	@Override
	public void reloadView(){
		
		// Clearing first keeps repeated reloads from appending duplicate items and stacking a
		// second GridView in the container.
		if(gridItems.size()>0){
			cleanUp();
		}
		
		LogUtils.wtf(TAG, "MENU-CHECK");
		// With no menu the method stops early, leaving whatever cleanUp removed gone.
		if(dmHelper.dmData.data.dmMenu==null)	return;
			
		LogUtils.wtf(TAG, "THEME-HECK");
		theme = dmHelper.dmData.data.dmMenu.getTheme();
		if(theme==null)return;	// ---> no theme to load!!
		
		// These parses sit outside any try, so a non-numeric theme value throws
		// NumberFormatException to the caller.
		int width = Integer.parseInt(theme.getMenuWidth());
		int height = Integer.parseInt(theme.getMenuHeight());
		int leftMargin = Integer.parseInt(theme.getMenuLeft());
		int topMargin = Integer.parseInt(theme.getMenuTop());
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,height);
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		menuContainer.setLayoutParams(params);
		// The grid gets the same size as its container when it is added below.
		AbsListView.LayoutParams p = new AbsListView.LayoutParams(width, height);
		
		gridView = (GridView) myInflater.inflate(R.layout.grid_layout, null);
		
		gridView.setVerticalSpacing(UIUtils.getDp(context, 10));
		gridView.setHorizontalSpacing(UIUtils.getDp(context, 10));
		gridView.setGravity(Gravity.CENTER);
		
		ArrayList<DM_MenuItem> items = dmHelper.dmData.data.dmMenu.getMenuItems(dmHelper.currentFather);
		
		String img_width = theme.getImageWidth();
		String img_height = theme.getImageHeight();
		
		try{
			imgWidth = Integer.parseInt(img_width);
			imgHeight = Integer.parseInt(img_height);
			// Cell size is the image size scaled by 1.5, e.g. an image width of "100" gives a
			// column width of 150.
			cellWidth = (int) (imgWidth * xfactor);
			cellHeight = (int) (imgHeight * yfactor);
		}catch (Exception e) {
			// size not parsable: the previous sizes are kept
		}
		gridView.setColumnWidth(cellWidth);
		
		// Colour and typeface are reset on each reload so a theme without these values falls back
		// to black sans-serif instead of the previous theme's.
		txtColor = Color.BLACK;
		tf = Typeface.SANS_SERIF;
		
		try{
			txtSize = Float.parseFloat(theme.getMenuFontSize());
		}catch (Exception e) {
			
		}
		
		try {
			String textStyle = theme.getMenuFontStyle();
			
			// A font name without extension gets ".ttf" appended, so "Title" loads
			// "fonts/Title.ttf"; a null name or missing asset is swallowed and sans-serif stays.
			if(!textStyle.endsWith(".ttf")){
				textStyle = textStyle+".ttf";
			}
			
			
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/"+textStyle);
		} catch (Exception e) {
		}
		
		
		if(theme.getMenuColor()!=null){
			try{
				// Colours are accepted with or without a leading '#', so "FF0000" is parsed as
				// "#FF0000".
				if(theme.getMenuColor().startsWith("#")){
					txtColor = Color.parseColor(theme.getMenuColor());
				}else{
					txtColor = Color.parseColor("#"+theme.getMenuColor());
				}
			}catch (Exception e) {
				
			}
		}
		
		
		setBackground(dmHelper.getBackgroundDrawable());
			
		LogUtils.wtf(TAG, "ITEMS = "+items.size());
				
		for (int i = 0; i < items.size(); i++) {
			DM_MenuItem menuItem = items.get(i);

			// Every item starts with -1, so getView hides the badge for all of them.
			int badgeValue = -1;
			
			GridItem bean = new GridItem();
			bean.badgeValue = badgeValue;
			bean.text = dmHelper.getTitleByLocale(menuItem);
			bean.item=menuItem;
			gridItems.add(bean);
		}
		
		LogUtils.wtf(TAG, "ADD GRID TO CONTAINER");
		menuContainer.addView(gridView, p);
		adapter = new CustomAdapter();
		gridView.setAdapter(adapter);
		menuContainer.invalidate();

		adapter.notifyDataSetChanged();

		
	}
	

	
    
 /**
  * Per-cell data for the adapter: title in the current locale, badge count and the source menu
  * item.
  */
 class GridItem {
	  int badgeValue = 0;
	  String text;
	  DM_MenuItem item;
	  String imgUrl;
	  int imgWidth;
	  int imgHeight;
}


  class ViewHolder {
	RelativeLayout badge;
	TextView txt;
	ImageView img;
	StateListDrawable stateIcon;

	
	
	/**
	 * Icon file names combine the item's icon id with the fragment's current image size, e.g. id
	 * "12" at 100x100 gives "12_100x100". The pressed state is added first because a
	 * StateListDrawable uses the first matching state; focused and default both show the normal
	 * icon.
	 */
	public void createIcon(DM_MenuItem menuItem) {
        String iconFilename = menuItem.getImgIconId()+"_"+imgWidth+"x"+imgHeight;
        String iconOverFilename = menuItem.getImgIconOverId()+"_"+imgWidth+"x"+imgHeight;

        BitmapDrawable icon = new BitmapDrawable(getResources(),DM_Helper.getIcon(iconFilename));
        BitmapDrawable iconOver = new BitmapDrawable(getResources(),DM_Helper.getIconOver(iconOverFilename));

        stateIcon = new StateListDrawable();
        stateIcon.addState(new int[]{android.R.attr.state_pressed}, iconOver);
        stateIcon.addState(new int[]{android.R.attr.state_focused}, icon);
        stateIcon.addState(new int[]{}, icon);// default
	}

	
  }


  /**
   * The view id is the grid position set in getView, so clickAction receives the index of the
   * tapped cell.
   */
  private View.OnClickListener onClickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		clickAction(v.getId());
		
	}
};



/**
 * getItem returns the position rather than the GridItem.
 */
public class CustomAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return gridItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Standard view recycling: a new cell stores its holder as the tag, a reused cell reads it
		// back.
		if (convertView == null) {
			
			holder = new ViewHolder();
			
			convertView = myInflater.inflate(R.layout.grid_element, null);
			
			holder.txt = (TextView) convertView.findViewById(R.id.textpart);
			holder.img = (ImageView) convertView.findViewById(R.id.imagepart);
			holder.badge  = (RelativeLayout) convertView.findViewById(R.id.badgeContainer);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GridItem obj = gridItems.get(position);
		
		
			BadgeView badge;
			// A fresh BadgeView is built on each bind for the holder's badge container.
			badge = new BadgeView(context, holder.badge);
		
		if(obj.badgeValue>0){
			badge.setText(obj.badgeValue+"");
			badge.setTextSize(14);
			badge.show();
		}else
			badge.hide();
			
		// The icon is rebuilt on every bind because a recycled holder may have shown a different
		// item.
		holder.createIcon(obj.item);
		
		
		holder.img.setBackgroundDrawable(holder.stateIcon);
		
		holder.txt.setTextSize(txtSize);
		holder.txt.setMaxLines(2);
		holder.txt.setEllipsize(TextUtils.TruncateAt.END);
		holder.txt.setTextColor(txtColor);
		holder.txt.setTypeface(tf);
		holder.txt.setText(obj.text);
		holder.img.setOnClickListener(onClickListener);
		// Setting the id to the position is what lets onClickListener map a tap back to gridItems.
		holder.img.setId(position);
		return convertView;
	}
}

	/**
	 * Null checks let this run before onCreateView has built any views.
	 */
	@Override
	public void cleanUp(){
		
		LogUtils.wtf(TAG, "CLEANUP");
		if(gridItems!=null){
			gridItems.clear();
			if(adapter!=null)
				adapter.notifyDataSetChanged();
		}
		if(menuContainer!=null)
			menuContainer.removeAllViews();
	}
	
	
	   @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        reloadTheme(); 
	    }	

	@Override
	public void reloadTheme() {
		try{
			// Rebuilds only when the helper reports that the theme changed for the current real
			// screen size; any failure is printed and the old grid stays.
			if(dmHelper.switchedTheme(DM_Utils.getRealSize(getActivity()).toString())){
				setBackground(dmHelper.getBackgroundDrawable());
				reloadView();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
			
	}
	
	 /**
	  * A non-null drawable is converted to a bitmap and shown directly; null falls back to
	  * downloading the theme's background image.
	  */
	 @Override
	 public void setBackground(Drawable d){

		  if(d!=null){
			  bgImg.setImageBitmap(DM_Utils.drawableToBitmap(getActivity(),d));
		  }else{
			  try{
		    // This configuration tuning is custom. You can tune every option, you may tune some of them,
		    // or you can create default configuration by 
		    //  ImageLoaderConfiguration.createDefault(this);
		    // method.
		    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		        .memoryCacheSize(41943040) // 40MB
		        .discCacheSize(104857600) // 100MB
		        .threadPoolSize(10)      
		        .build();

		    // The loader is a process-wide singleton configured here on each call.
		    ImageLoader imageLoader = ImageLoader.getInstance();
		    imageLoader.init(config);
		    
		    // Transparent placeholders keep the view empty while loading, on an empty URL or on
		    // failure; RGB_565 uses half the memory of ARGB_8888, and the image fades in over 300
		    // ms.
		    DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
		    .showImageOnLoading(android.R.color.transparent)
            .showImageForEmptyUri(android.R.color.transparent)
            .showImageOnFail(android.R.color.transparent)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();
		    
		    // Reads the theme field set by reloadView, so this path expects reloadView to have
		    // stored a theme first.
		    imageLoader.displayImage(DM_ServerCalls.getImageUrl(theme.screenIdBackground, null, null), bgImg, displayImageOptions);
			  }catch (Exception e) {
				  e.printStackTrace();
			}
		  }
}
	    
}
