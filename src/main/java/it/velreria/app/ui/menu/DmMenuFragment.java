/*
 * Menu fragment that hands drawing to a MenuLayoutInterface, either GridMenuLayout or
 * HorizontalMenuLayout, picked by the menu's render type. onCreateView finds the container and
 * background view and calls reloadView, which builds the chosen layout inside a runOnUiThread
 * block. reloadTheme then rebuilds only when the helper reports a theme switch for the current
 * screen size. Taps on layout items reach clickAction with the view id as position. setBackground
 * shows a local drawable or fetches the theme's background image.
 */
package it.velreria.app.ui.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.service.DM_ServerCalls;
import it.velreria.app.utils.DM_Utils;
import it.velreria.app.utils.LogUtils;
import it.velreria.pedemontana.R;

public class DmMenuFragment extends DM_MenuAbstractFragment {
	
	String TAG = LogUtils.makeLogTag(DmMenuFragment.class);

    /**
     * Replaced on each reload; cleanUp releases the previous instance first.
     */
    private MenuLayoutInterface dmMenu;
    
    private ImageView bgImg;
    private RelativeLayout menuContainer;
    private FrameLayout layout;
    LayoutInflater myInflater;
    Context context;
    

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
      
      myInflater = inflater;
      layout = (FrameLayout) inflater.inflate(R.layout.fragment_main, container, false);
     
       menuContainer = (RelativeLayout) layout.findViewById(R.id.menuContainer);
       bgImg = (ImageView) layout.findViewById(R.id.bgImg);     	  
       
       reloadView();
       // reloadTheme runs after the first build and rebuilds again only when the theme has
       // switched.
       reloadTheme();
       

       return layout;
    }

    

	@Override
	public void reloadView() {
		
		LogUtils.printTitle(TAG, "meu fragmen - reload view", "\ufffd");

		// Releases the old layout before a new one is built.
		cleanUp();
		try {
			if(this.menuContainer!=null){
				this.menuContainer.removeAllViews();

				// Without valid data the container is left empty.
				if (!dmHelper.hasValidData()) {
					LogUtils.wtf(TAG, "NO VALID DATA");
				} else {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							// render type 0 is the grid menu, anything else the horizontal one
							if(dmHelper.dmData.data.dmMenu.getMenuRenderType() == 0){
								dmMenu = new GridMenuLayout(getActivity());
							}else{
								dmMenu = new HorizontalMenuLayout(getActivity());

							}
							// The layout gives each item view its position as id, and clickAction
							// uses that id as the position.
							dmMenu.getGallery().setItemsClickListener(new View.OnClickListener()  {
								
								@Override
								public void onClick(View v) {
									clickAction(v.getId());
								}
							});	
							
							
							RelativeLayout.LayoutParams dmMenuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							// Theme left and top strings become the menu's margins and must be
							// numeric.
							dmMenuParams.setMargins(Integer.parseInt(dmHelper.dmData.data.dmMenu.getTheme().getMenuLeft()), Integer.parseInt(dmHelper.dmData.data.dmMenu.getTheme().getMenuTop()), 0, 0);
							menuContainer.addView(dmMenu.getView(), dmMenuParams);
							// The background is set after the menu view is added.
							setBackground(dmHelper.getBackgroundDrawable());
						}
					});
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
    
	
	@Override
	public void cleanUp(){
		
		if(menuContainer!=null){
			menuContainer.removeAllViews();
			// Lets the old layout release what it holds; nothing happens before the container
			// exists.
			if(dmMenu!=null)dmMenu.cleanUp();
		}
	}
	
	 
	   @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        reloadTheme(); 
	    }	
	   
	   
	   
		@Override
		public void reloadTheme() {
			LogUtils.printTitle(TAG, "meu fragmeng - reload theme", "_");
			try {
				
				// As in the grid fragment, background and menu are rebuilt only when the helper
				// reports a switch for the real screen size.
				if(dmHelper.switchedTheme(DM_Utils.getRealSize(getActivity()).toString())){
					setBackground(dmHelper.getBackgroundDrawable());
					reloadView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	   
	   String resolution = null;
		@Override
		public void setBackground(Drawable d) {
			
			// A local drawable is shown at once; otherwise the theme's background image is fetched
			// with the same loader settings as the grid fragment.
			if (d != null) {
				
				bgImg.setImageBitmap(DM_Utils.drawableToBitmap(getActivity(), d));
			} else {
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

						    ImageLoader imageLoader = ImageLoader.getInstance();
						    imageLoader.init(config);

						    DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
						    
						    .showImageOnLoading(android.R.color.transparent)
				            .showImageForEmptyUri(android.R.color.transparent)
				            .showImageOnFail(android.R.color.transparent)
				            .cacheInMemory(true)
				            .cacheOnDisc(true)
				            .bitmapConfig(Bitmap.Config.RGB_565)
				            .displayer(new FadeInBitmapDisplayer(300))
				             .build();
						    
						    // The theme is read fresh from the menu data here, not from a field.
						    imageLoader.displayImage(DM_ServerCalls.getImageUrl(dmHelper.dmData.data.dmMenu.getTheme().screenIdBackground, null,null), bgImg, displayImageOptions);
				}catch (Exception e) {
				e.printStackTrace();}
				}
		}
	 
}
