/*
 * Adapts a list of ImgTextItem to rows inflated from img_text_list_item, each showing an item's
 * text and image resource. Rows are recycled: for a new row the TextView and ImageView are looked
 * up once and kept in a ViewHolder stored as the row's tag.
 */
package it.velreria.app.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.velreria.pedemontana.R;

import java.util.ArrayList;

public class ImgTextListAdapter extends ArrayAdapter<ImgTextItem> {

	private ArrayList<ImgTextItem> items;
	private LayoutInflater inflater;
	
	
	public ImgTextListAdapter(Context context, int textViewResourceId, ArrayList<ImgTextItem> items) {
		super(context, textViewResourceId, items);
		// Keeps the same list reference given to super, so getCount and getItem read it directly.
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		System.out.println("ON CREATE ADAPTER = "+items.size());
	}
	
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	
	@Override
	public ImgTextItem getItem(int position) {
		return items.get(position);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
        if (convertView == null) {
        	holder = new ViewHolder();
            // Inflating with a null parent means layout_ attributes on the XML root are not
            // applied.
            convertView = inflater.inflate(R.layout.img_text_list_item, null);

           
            holder.txt = (TextView) convertView.findViewById(R.id.text_part);
            holder.img = (ImageView) convertView.findViewById(R.id.image_part);
          
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        ImgTextItem item = items.get(position);
        holder.txt.setText(item.getText());
        // getImg must return a drawable resource id, since it goes to setImageResource.
        holder.img.setImageResource(item.getImg());
        
		return convertView;
	}

	  
	private static class ViewHolder {
       
		TextView txt;
		ImageView img;
	}
	
}
