/*
 * Feeds a RecyclerView with side-menu rows. Each SideMenuItem supplies a text and an icon symbol,
 * which are bound into a row inflated from item_list_simple. A tap on a row is forwarded, together
 * with its adapter position, to whatever OnHolderClick listener was set through
 * setOnHolderClickListener. A null list behaves as an empty menu in getItemCount.
 */
package it.velreria.app.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.velreria.app.engine.model.SideMenuItem;
import it.velreria.app.ui.fa.FontAwesomeText;
import it.velreria.pedemontana.R;

import java.util.List;

public class SideMenuRecyclerAdapter extends RecyclerView.Adapter<SideMenuRecyclerAdapter.ViewHolder>{
	
	private List<SideMenuItem> sideMenuItems;
	public OnHolderClick mListener;

	/**
	 * The list is held by reference, so changes made to it later by the caller show up on the next
	 * bind, once the RecyclerView is told to refresh.
	 */
	public SideMenuRecyclerAdapter(List<SideMenuItem> sideMenuItems) {
		this.sideMenuItems = sideMenuItems;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_simple, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// When the list is null, too short for this position, or holds null here, the holder is
		// left untouched and keeps whatever text, icon and click listener it last showed.
		if (sideMenuItems != null && sideMenuItems.size() > position){
			SideMenuItem item = sideMenuItems.get(position);
			if (item != null){
				holder.mTextView.setText(item.getText());
				holder.mFontAwesomeText.setIcon(item.getSymbol());
				// A new listener is attached on every bind, replacing the one from the holder's
				// previous position. The position is captured at bind time, but mListener is read
				// only at click time, so a listener set after binding still receives clicks.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null){
							mListener.onItemClick(v, position);
						}
					}
				});
			}
		}
	}

	@Override
	public int getItemCount() {
		int size = 0;
		if (sideMenuItems != null){
			size = sideMenuItems.size();
		}
		return size;
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView mTextView;
        public FontAwesomeText mFontAwesomeText;

        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(it.velreria.mdm.R.id.text);
            mFontAwesomeText = (FontAwesomeText) v.findViewById(R.id.faIcon);
        }
    }

	public void setOnHolderClickListener(OnHolderClick listener){
		this.mListener = listener;
	}
	
	public interface OnHolderClick{
		public void onItemClick(View v, int position);
	}
}
