/*
 * Builds a scrollable grid of menu entries for the current parent node, reading the shared menu
 * data held by DM_Helper. The constructor does all the setup: it parses the theme's image size,
 * font size, font file and text colour (keeping the field defaults when parsing fails), wraps each
 * menu item in a GridItem, and inflates a GridView backed by CustomAdapter. The adapter reads
 * gridItems and the styling fields each time a cell is bound, so those fields must be set before
 * the grid is drawn. Icons come from DM_Helper's icon store first and from the server through
 * Universal Image Loader otherwise.
 */
package it.velreria.app.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import it.velreria.app.utils.LogUtils;
import it.velreria.app.utils.UIUtils;
import it.velreria.pedemontana.R;

import java.util.ArrayList;

public class GridMenuEasy extends RelativeLayout implements MenuViewInterface
{
	private Context context;
	private GridView gridView;
	private ArrayList<GridItem> gridItems;
	private OnClickListener onClickListener;
	private DM_Helper dmHelper;
	private String TAG = LogUtils.makeLogTag(GridMenuEasy.class);
	
	/**
	 * Derived as imgWidth * wfactor and used as the GridView column width, e.g. 150 * 1.5 = 225;
	 * stays 0 if the theme sizes fail to parse, because the assignment is then skipped.
	 */
	int cellWidth;
	int cellHeight;
	/**
	 * Defaults kept when the theme size strings do not parse; also part of the icon file name and
	 * of the server image request.
	 */
	int imgWidth = 150;
	int imgHeight = 150;
	int txtPadding = 0;
	/**
	 * Multipliers that make a cell larger than its image so the label and spacing fit.
	 */
	double hfactor = 1.5;
	double wfactor = 1.5;	
	float txtSize = 20f;
	int txtColor = Color.BLACK;
	Typeface tf = Typeface.SANS_SERIF;
	
	
	DM_Theme theme;
	CustomAdapter adapter;
		
	/**
	 * Caches the child views of a recycled cell so getView looks them up only once per inflated
	 * view; only txt, img and badge are filled.
	 */
	class ViewHolder
	{
		public TextView txt;
		ImageView img;
		RelativeLayout badge;
		Button button;
		StateListDrawable stateIcon;
	}
	

	/**
	 * Per-entry data built in the constructor; only badgeValue values above zero produce a visible
	 * badge.
	 */
	class GridItem
	{
		DM_MenuItem item;
		String text;
		String imgUrl;
		public int badgeValue = 0;
		int imgWidth;
		int imgHeight;
	}
	
	
	public GridMenuEasy(Context context) 
	{
		super(context);
		this.context  = context;
		this.dmHelper = DM_Helper.getInstance(context);
		this.gridItems = new ArrayList<GridItem>();
				
		// With no menu loaded nothing is built and gridView and adapter stay null, which cleanUp
		// allows for.
		if (DM_Helper.dmData.data.dmMenu != null)
		{
			theme 				= DM_Helper.dmData.data.dmMenu.getTheme();
			ArrayList<DM_MenuItem> items = DM_Helper.dmData.data.dmMenu.getMenuItems(dmHelper.currentFather);
			
			String img_width	= theme.getImageWidth();
			String img_height	= theme.getImageHeight();	
			
			// A parse failure ends this block at that statement, so values not yet assigned keep
			// their defaults; the screen size is only logged.
			try
			{
				int[] screen_size = UIUtils.getScreenSize(context);				
				LogUtils.wtf(TAG, "SCREEN = " + screen_size[0]+"x"+ screen_size[1]);
				LogUtils.wtf(TAG, "SCREEN DP = " + UIUtils.getPixel(context, screen_size[0])+"x"+UIUtils.getPixel(context, screen_size[1]));
				
				imgWidth 	= Integer.parseInt(img_width);
				imgHeight 	= Integer.parseInt(img_height);
				LogUtils.wtf(TAG, "IMG = " + imgWidth+"x"+imgHeight);
							
				cellWidth = (int)(imgWidth * wfactor);
				cellHeight = (int)(imgHeight * hfactor);
				LogUtils.wtf(TAG, "CELL = " + cellWidth+"x"+cellHeight);
				LogUtils.wtf(TAG, "PADDING= "+txtPadding);
			}
			catch (Exception e) {}
			
			
			
			try
			{
				txtSize = Float.parseFloat(theme.getMenuFontSize());
			}
			catch (Exception e)
			{
			}
			// A name without the extension gets ".ttf" appended, so "Roboto" loads
			// "fonts/Roboto.ttf" from assets; any failure, including a null style, keeps
			// SANS_SERIF.
			try
			{
				String textStyle = theme.getMenuFontStyle();
				
				if (!textStyle.endsWith(".ttf"))
					textStyle = textStyle+".ttf";
				
				tf = Typeface.createFromAsset(context.getAssets(), "fonts/"+textStyle);
			}
			catch (Exception e)
			{
			}
			// The colour is accepted with or without a leading '#', so "FF0000" becomes "#FF0000";
			// unparsable values keep black.
			if (theme.getMenuColor() != null)
			{
				try
				{
					if (theme.getMenuColor().startsWith("#"))
					{
						txtColor = Color.parseColor(theme.getMenuColor());
					}
					else
					{
						txtColor = Color.parseColor("#"+theme.getMenuColor());
					}
				}
				catch (Exception e) {}
			}
			
			for (int i = 0; i < items.size(); i++)
			{
				DM_MenuItem menuItem = items.get(i);
				
				
				// -1 keeps the badge hidden, because getView shows it only for values above zero.
				int badgeValue = -1;
				GridItem bean = new GridItem();
				bean.badgeValue		= badgeValue;
				bean.text			= dmHelper.getTitleByLocale(menuItem);
				bean.item			= menuItem;
				gridItems.add(bean);
			}
				
			adapter = new CustomAdapter(context);			
			
			
			// Unlike the other theme values, these must be numeric: a parse failure here is not
			// caught and propagates out of the constructor.
			int menuWidth = Integer.parseInt(DM_Helper.dmData.data.dmMenu.getTheme().getMenuWidth());
			int menuHeight = Integer.parseInt(DM_Helper.dmData.data.dmMenu.getTheme().getMenuHeight());
			AbsListView.LayoutParams galleryParams = new AbsListView.LayoutParams(menuWidth, menuHeight);
			
			
			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gridView = (GridView)inflater.inflate(R.layout.grid_layout, null);
			gridView.setColumnWidth(cellWidth);
			
			gridView.setGravity(Gravity.CENTER);
			gridView.setAdapter(adapter);

			addView(gridView, galleryParams);
		}
		     		
	}
	

    
	public class CustomAdapter extends BaseAdapter 
	{
		private LayoutInflater inflater;
		private DisplayImageOptions options;
		private ImageLoader imageLoader;
		
		
		/**
		 * Also reassigns the outer context field. Initialises the shared ImageLoader with a 40 MB
		 * memory cache (40 * 1024 * 1024 bytes), a 100 MB disc cache and 10 threads; the options
		 * show default_empty while loading, for an empty URL and on failure, decode as RGB_565
		 * (two bytes per pixel) and fade in over 300 ms.
		 */
		public CustomAdapter(Context c) 
		{
			context = c;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			try
			{
				ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheSize(41943040).discCacheSize(104857600).threadPoolSize(10).build();
				
				imageLoader = ImageLoader.getInstance();
				imageLoader.init(imageLoaderConfiguration);
				
				options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_empty)
				.showImageForEmptyUri(R.drawable.default_empty)
				.showImageOnFail(R.drawable.default_empty)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		

		@Override
		public int getCount() 
		{
			return gridItems.size();
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns the position itself, not the GridItem.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			
			// A fresh cell is inflated only when there is no recycled view; otherwise its holder
			// is recovered from the tag.
			if (convertView == null)
			{
				holder 			= new ViewHolder();
				
				convertView 	= inflater.inflate(R.layout.grid_element, null);
				
				holder.txt 		= (TextView)convertView.findViewById(R.id.textpart);
				
				holder.img 		= (ImageView)convertView.findViewById(R.id.imagepart2);
				holder.badge 	= (RelativeLayout)convertView.findViewById(R.id.badgeContainer);
				
				 // straight-forward Viewholder implementation
				convertView.setTag(holder);
			}
			else 
			{
				holder = (ViewHolder)convertView.getTag();
			}
		
			GridItem obj = gridItems.get(position);		
			
			// A new BadgeView is made over the holder's container on every bind, and the else
			// branch hides it so a recycled cell does not keep a stale badge.
			BadgeView badge = new BadgeView(context, holder.badge);
			if (obj.badgeValue > 0)
			{
				badge.setText(""+obj.badgeValue);	
				badge.setTextSize(14);
				badge.show();
				
			}
			else
			{
				badge.hide();
			}
			
			
			holder.txt.setPadding(txtPadding, txtPadding, txtPadding, txtPadding);
			holder.txt.setTextSize(txtSize);
			
			holder.txt.setMaxLines(2);
			holder.txt.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt.setTextColor(txtColor);
			holder.txt.setTypeface(tf);
			holder.txt.setText(obj.text);
			
			
			// The image view is resized to the theme image size on every bind.
			holder.img.getLayoutParams().width = imgWidth;
			holder.img.getLayoutParams().height= imgHeight;
			
			
			// Cache key is icon id plus size, e.g. id "12" at 150x150 gives "12_150x150"; on a
			// miss the same id and size build the server URL.
			String iconFilename =  obj.item.getImgIconId()+"_"+imgWidth+"x"+imgHeight;
			Bitmap bmp = DM_Helper.getIcon(iconFilename);
			
			if (bmp != null)
			{
				BitmapDrawable icon = new BitmapDrawable(getResources(), bmp);
				holder.img.setImageDrawable(icon);
			}
			else
			{
				try
				{
					imageLoader.displayImage(DM_ServerCalls.getImageUrl(obj.item.getImgIconId(), imgWidth+"", imgHeight+""), holder.img, options);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			
			// The id is set to the position so the one shared listener can tell cells apart
			// through getId.
			convertView.setOnClickListener(onClickListener);
			convertView.setId(position);
	
			return convertView;
		}	
		
	}


	/**
	 * Empties the items and notifies the adapter so it reports zero, drops the grid reference and
	 * detaches the children; build does nothing, so the view is not rebuilt afterwards.
	 */
	@Override
	public void cleanUp() 
	{
		gridItems.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		
		if (gridView != null)
			gridView = null;
		
		removeAllViews();
	}
	
	
	

	/**
	 * Left empty; all construction happens in the constructor.
	 */
	@Override
	public void build() 
	{
		
		
	}

	
	@Override
	public int getItemsCount() 
	{
		return gridItems.size();
	}



	@Override
	public void setItemsClickListener(OnClickListener l) 
	{
		onClickListener = l;
	}

}
