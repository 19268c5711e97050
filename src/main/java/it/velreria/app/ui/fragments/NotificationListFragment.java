/*
 * Shows stored push notifications in a list, with a message box shown when there are none, and
 * lets the user open or delete each one. The pushNotifications field is shared with the inner
 * adapter, which reads it for its count, items and rows, and updateNotifications reloads it from
 * the push manager and tells the adapter to redraw. Tapping a row marks it read, saves it, hands
 * it to a push manager for processing and refreshes the activity's badge. Deleting asks for
 * confirmation first. onCreateView must run before updateNotifications, because it sets up the
 * helper, message box and adapter.
 */
package it.velreria.app.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.helpers.DM_PushCommandHelper;
import it.velreria.app.engine.helpers.DM_PushManager;
import it.velreria.app.engine.model.DM_PushData;
import it.velreria.app.ui.activities.DM_AbstractActivity;
import it.velreria.app.utils.TimeUtils;
import it.velreria.pedemontana.R;

import java.util.ArrayList;

public class NotificationListFragment extends Fragment {
	private static final String TAG = NotificationListFragment.class.getSimpleName();
	/**
	 * Taken from a static getInstance and used only to refresh the notification badge after a
	 * change.
	 */
	private DM_AbstractActivity activityReference;
	private TextView messageBox;
	private ListView listView;
	private NotificationAdapter adapter;
	private DM_Helper dmHelper;
	/**
	 * Backs the adapter, and each list position indexes into it. Every refresh replaces the whole
	 * list.
	 */
	private ArrayList<DM_PushData> pushNotifications;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // no container to attach to, so no view hierarchy is created
            return null;
        }
		
		dmHelper 			= DM_Helper.getInstance(getActivity());
		activityReference 	= DM_AbstractActivity.getInstance();
		View layout 		= inflater.inflate(R.layout.fragment_notifications, container, false);
		messageBox 			= (TextView) layout.findViewById(R.id.messageBox);
		
		// initialize the listview & set its adapter
		listView 			= (ListView) layout.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes the same list the adapter last drew from.
				DM_PushData notification 	= pushNotifications.get(position);
				// Setting read to 1 before saving makes the row's title turn from bold to normal
				// after the refresh below.
				notification.read 			= 1;
				dmHelper.dmData.data.pushManager.updateNotification(notification);
				new DM_PushManager(getActivity()).processPushNotification(pushNotifications.get(position));
				activityReference.updateNotificationBadge();
				updateNotifications();
			}
		});
		// Loaded before the adapter is attached, because the ListView can call getCount as soon as
		// setAdapter runs.
		pushNotifications 	= dmHelper.dmData.data.pushManager.getNotifications();
		adapter 			= new NotificationAdapter(getActivity());
		listView.setAdapter(adapter);
		updateNotifications();
		
		return layout;
	}
	
	/**
	 * Re-fetches the list and hides the message box when it has items or shows it when it is
	 * empty, then redraws. It reads messageBox and adapter, so onCreateView must have run first.
	 */
	public void updateNotifications(){
		pushNotifications = dmHelper.dmData.data.pushManager.getNotifications();
		
		if (pushNotifications.size() > 0){
			messageBox.setVisibility(View.GONE);
		}
		else {
			messageBox.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Kept as the row view's tag so a recycled row brings its holder along.
	 */
	private class ViewHolder {
		public TextView title;
		public TextView descr;
		public ImageView icon;
		public ImageView delete;
	}

	public class NotificationAdapter extends BaseAdapter {
    	Context context;

		public NotificationAdapter(Context c){
			context = c;
		}
    
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// A null convertView means a fresh row is inflated; otherwise the reused row's holder
			// is read back from its tag.
			if (convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.notification_row, null);
				holder 	= new ViewHolder();
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			
			holder.title 		= (TextView) 	convertView.findViewById(R.id.row_title);
			holder.descr 		= (TextView) 	convertView.findViewById(R.id.row_descr);
			holder.icon 		= (ImageView) 	convertView.findViewById(R.id.row_icon);
			holder.delete	 	= (ImageView)	convertView.findViewById(R.id.delete_icon);
			final DM_PushData message = pushNotifications.get(position);
			
			// A read value of 0 means unread and is shown bold, and any other value is shown
			// normal.
			if (message.read == 0){
				holder.title.setTypeface(null, Typeface.BOLD);
			}else{
				holder.title.setTypeface(null, Typeface.NORMAL);
			}
			
			String pushText = message.notifyMessage;
			
			// When no plain message is stored, the text comes from the "text" parameter parsed out
			// of the notification's xml.
			if (pushText == null){
				DM_PushCommandHelper cmd = new DM_PushCommandHelper(message.xml);
				pushText = (String) cmd.getParams().get("text");
			}
			String pushInfo = TimeUtils.getDateFromMillis(message.createdOn, "dd/MM/yyyy - HH:mm:ss");
			
			if (message.serviceId != null){ //se c'è l'id del service aggiungo anche il titolo
				holder.icon.setImageResource(R.drawable.ic_action_place);
				try{	
					
					// If the lookup throws, pushInfo keeps only the timestamp; otherwise it
					// becomes the service title, " - ", then the timestamp.
					pushInfo = dmHelper.getServiceTitle(dmHelper.dmData.data.getServicebyId(message.serviceId), dmHelper.getDefaultLocalePrefix()) + " - " + pushInfo;
				}catch (Exception e){}
			}
			holder.title.setText(pushText);
			holder.descr.setText(pushInfo);

			// The notification travels on the delete icon's tag, so the confirm handler removes
			// whatever this row is bound to when the user taps, even after the row is recycled.
			holder.delete.setTag(message);
			
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override  
				public void onClick(final View v) {
					new AlertDialog.Builder(getActivity())              
				    .setIcon(getResources().getDrawable(it.velreria.mdm.R.drawable.ic_launcher))
				    .setMessage(getResources().getString(R.string.remove_notification_msg))
				    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener(){
		 
				        @Override 
				        public void onClick(DialogInterface dlg, int which) {
				        	// Removes the notification first, so the list reload and badge update
				        	// that follow already leave it out.
				        	dmHelper.dmData.data.pushManager.removeNotification((DM_PushData) v.getTag());
				        	updateNotifications();
				        	activityReference.updateNotificationBadge();
				        }
				    })
				    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dlg, int which) {
				            dlg.dismiss();
				        } 
				    })
				    .show();
				}
			});
		 
			return convertView;
		}

		
		@Override
		public int getCount() {
			return pushNotifications.size();
		}

		@Override
		public DM_PushData getItem(int position) {
			return pushNotifications.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the row position.
			return position;
		}
	}
}
