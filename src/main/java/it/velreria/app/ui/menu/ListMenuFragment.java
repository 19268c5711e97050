/*
 * Shows the menu entries under the current parent as a list drawn over a background image.
 * onCreateView inflates fragment_menu_list, fills the list through reloadView and sets the
 * helper's background. On a configuration change, reloadTheme redoes both only when the helper
 * reports a theme switch for the new screen size. Rows come from the inner DmListItemAdapter,
 * which shows each item's localized title and an icon keyed by the theme's image size. A tapped
 * row's position goes to clickAction.
 */
package it.velreria.app.ui.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.model.DM_MenuItem;
import it.velreria.app.engine.model.DM_Service;
import it.velreria.app.utils.DM_Utils;
import it.velreria.pedemontana.R;

import java.util.ArrayList;

public class ListMenuFragment extends DM_MenuAbstractFragment {



	private DM_Helper dmHelper;

	private ListView listView;

	private ImageView bgImg;

	private View layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no container the fragment has no UI, and the helper, list and image fields stay
		// unset.
		if(container == null){
			return null;

		} else {
			dmHelper = DM_Helper.getInstance(getActivity());

			layout = inflater.inflate(R.layout.fragment_menu_list, container, false);

			bgImg = (ImageView) layout.findViewById(R.id.bgImg);
			listView = (ListView) layout.findViewById(R.id.listView);


			// Must run after listView is found, since it sets the listener and adapter on it.
			reloadView();

			setBackground(dmHelper.getBackgroundDrawable());

			return layout;
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		reloadTheme();
	}

	@Override
	public void reloadTheme() {
		try {
			// The real screen size string decides the theme. If it is unchanged, for example after
			// a rotation that keeps the same theme, the background and list are left as they are.
			if(dmHelper.switchedTheme(DM_Utils.getRealSize(getActivity()).toString())) {
				setBackground(dmHelper.getBackgroundDrawable());
				reloadView();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reloadView() {

		// Each reload replaces the listener, so only one click handler is active.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickAction(position);

			}
		});

		// A null menu leaves any earlier adapter in place.
		if(DM_Helper.dmData.data.dmMenu != null) {
			// Only the children of dmHelper.currentFather are listed, so changing that field and
			// calling reloadView shows another level.
			ArrayList<DM_MenuItem> items = DM_Helper.dmData.data.dmMenu.getMenuItems(dmHelper.currentFather);
			DmListItemAdapter adapter = new DmListItemAdapter(getActivity(), R.layout.img_text_list_item, items);
			listView.setAdapter(adapter);
		}

	}


	@Override
	public void cleanUp() {
	}


	@Override
	public void setBackground(Drawable d) {
		// A null drawable keeps the current background image.
		if(d != null) {
			bgImg.setImageBitmap(DM_Utils.drawableToBitmap(getActivity(), d));
		}
	}

	/**
	 * An inner, non-static class so rows can use the fragment's dmHelper for titles and icons.
	 */
	public class DmListItemAdapter extends ArrayAdapter<DM_MenuItem> {

		private ArrayList<DM_MenuItem> items;
		private LayoutInflater inflater;
		
		
		public DmListItemAdapter(Context context, int textViewResourceId, ArrayList<DM_MenuItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			System.out.println("ON CREATE ADAPTER = "+items.size());
		}

		@Override
		public int getCount() {
			return items.size();
		}


		@Override
		public DM_MenuItem getItem(int position) {
			return items.get(position);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_menu_item, null);


				holder.txt = (TextView) convertView.findViewById(R.id.text_part);
				holder.img = (ImageView) convertView.findViewById(R.id.image_part);
				holder.target = (RelativeLayout) convertView.findViewById(R.id.badgeContainer);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DM_MenuItem menuItem = items.get(position);

			if(menuItem.getService()!= null) {
				DM_Service service = dmHelper.dmData.data.getServicebyId(menuItem.getService());
				service.getModule();
				
			}
			// The title comes from dmHelper's locale lookup, not directly from the item.
			holder.txt.setText(dmHelper.getTitleByLocale(menuItem));

			// The icon key joins the icon id with the theme's image size. An id "home" with a 64
			// by 64 theme gives "home_64x64".
			holder.img.setImageBitmap(DM_Helper.getIcon(menuItem.getImgIconId()+"_"+dmHelper.dmData.data.dmMenu.getTheme().getImageWidth()+"x"+dmHelper.dmData.data.dmMenu.getTheme().getImageHeight()));

			return convertView;
		}

		private class ViewHolder {

			TextView txt;
			ImageView img;
			RelativeLayout target;
		}

	}
}
