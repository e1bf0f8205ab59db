/*
 * Shows notifications split into an unread section and a read section, each one introduced by a
 * header row. setItems reads each notification's read state from the notification manager, stores
 * it on the item, and rebuilds the list in grouped order. getView then inflates a header row or a
 * notification row for each entry and sets the bullet colour from the stored read flag.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.Notification;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class NotificationListAdapter extends BaseListAdapter {
	LayoutInflater inflater;
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_NOTIFICATION = 1;

    static class ViewHolder {
        TextView date, title, header;
        ImageView status;
    }

    @Override
	public int getItemViewType(int position) {
            // Any item that is not a Header is treated as a notification row. Only the two values
            // 0 and 1 come out of this method, matching the count of 2 below.
            return (getItem(position) instanceof Header) ? TYPE_HEADER : TYPE_NOTIFICATION;
	}


	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public NotificationListAdapter(Context context) {
		super(context);
		inflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public void setItems(List<?> items){
		// The given list is not stored as it is; grouping builds a new list that replaces the
		// items.
		groupNotifications(items);
	}

	// Group notification section
	private void groupNotifications(List<?> items) {
		ArrayList<Object> finalItems = new ArrayList<>();
		
		ArrayList<Object> unreadItems = new ArrayList<>();
		ArrayList<Object> readItems = new ArrayList<>();
		
		// Every item must be a Notification, or the cast throws ClassCastException. The read flag
		// is written back onto each notification, so getView can read it later without another
		// manager call.
		for (Object item : items) {
			((Notification) item).isRead =  valrerenContext.getNotificationManager().isRead((Notification)item);
			
			if (((Notification)item).isRead) {
				readItems.add(item);
			} else {
				unreadItems.add(item);
			}
		}
		
		// create unread section
		if (unreadItems.size() > 0) {
			finalItems.add(new Header(context.getString(R.string.unread)));
			
			for (Object item : unreadItems) {
				finalItems.add(item);
			}
		}
		
		// create read section
		if (readItems.size() > 0) {
			finalItems.add(new Header(context.getString(R.string.read)));
			
			for (Object item : readItems) {
				finalItems.add(item);
			}
		}

		// For example, inputs n1 (read), n2 (unread) and n3 (read) become: Unread header, n2, Read
		// header, n1, n3.
		this.items = finalItems;
	}


	@Override
	public View getView(int position, View row, ViewGroup parent) {
		int type = getItemViewType(position);
        System.out.println("getView "+position+" "+row +" type = "+type);


		ViewHolder holder;
		if (row == null) {
			holder = new ViewHolder();

			switch (type) {
                case TYPE_HEADER:
                    row = inflater.inflate(R.layout.list_item_notification_header, null);

                    holder.header = (TextView) row.findViewById(R.id.title);
                    break;
                case TYPE_NOTIFICATION:
                    // Notification rows reuse the message-thread layout. Its createdBy view holds
                    // the title, its lastmessage view holds the date, and the lastMessageDate view
                    // is hidden once when the row is created.
                    row = inflater.inflate(R.layout.part_message_thread_list_item, null);

                    holder.title = (TextView) row.findViewById(R.id.createdBy);
                    holder.date = (TextView) row.findViewById(R.id.lastmessage);
                    holder.status = (ImageView) row.findViewById(R.id.status);

                    row.findViewById(R.id.lastMessageDate).setVisibility(View.GONE);
                    break;

            }

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

        switch (type) {
            case TYPE_HEADER:
                holder.header.setText(((Header) getItem(position)).getTitle());
                break;
            default:
                Notification n = (Notification) getItem(position);
                holder.title.setText(((Notification) getItem(position)).title);
                // The date uses the "MMMM dd, y kk:mm" pattern, giving the full month name, a
                // two-digit day, the year, and a 1 to 24 hour.
                holder.date.setText(DateHelper.formatDate(n.dateSend, "MMMM dd, y kk:mm", false));


                // status for reading state
                if (n.isRead) {
                    holder.status.setImageResource(R.drawable.ic_bullet_icon);
                    Tools.applyColor(holder.status, context.getResources().getColor(R.color.color_read));
                } else {
                    holder.status.setImageResource(R.drawable.ic_bullet_icon);
                    Tools.applyColor(holder.status, context.getResources().getColor(R.color.color_unread));
                }

                break;
            }
        return row;
	}
}
