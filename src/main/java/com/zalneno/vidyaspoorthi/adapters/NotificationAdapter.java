/*
 * Lays out notification rows by splitting each stored date string into a date and a
 * time-with-marker part, showing the trimmed message, and coloring a line view by whether the
 * row's position is even or odd.
 */
package com.zalneno.vidyaspoorthi.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.models.NotificationBean;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<NotificationBean> mNotificationList;
    private Context mContext;


    public NotificationAdapter(Context context, List<NotificationBean> notificationList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mNotificationList = notificationList;
    }


    @Override
    public int getCount() {
        return mNotificationList.size();
    }

    @Override
    public NotificationBean getItem(int position) {
        return mNotificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    class HViewHolder {
        TextView txtTitle;
		TextView txtDate;
		TextView txtTime;
		TextView txtMessage;
		View line;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_notification, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (HViewHolder) convertView.getTag();
        }

        holder.txtTitle = (TextView) convertView.findViewById(R.id.list_item_notification_title);
        holder.txtDate = (TextView) convertView.findViewById(R.id.list_item_notification_date);
        holder.txtTime = (TextView) convertView.findViewById(R.id.list_item_notification_time);
        holder.txtMessage = (TextView) convertView.findViewById(R.id.list_item_notification_message);
        holder.line = convertView.findViewById(R.id.list_item_notification_line);

        // The date field is split on runs of whitespace; the first token becomes the date, and the
        // second and third are joined with one space as the time, so a value like "D T M" shows D
        // and "T M". A value with fewer than three tokens throws an ArrayIndexOutOfBoundsException
        // here.
        String[] dateArray = mNotificationList.get(position).getDate().split("\\s+");

        holder.txtDate.setText(dateArray[0]);
        holder.txtTime.setText(dateArray[1] + " " + dateArray[2]);
        holder.txtMessage.setText(mNotificationList.get(position).getMessage().trim());

        // Even positions get the first color and odd positions the second, so adjacent rows
        // alternate; the color follows the position, not the notification.
        if (position % 2 == 0)
            holder.line.setBackgroundColor(Color.parseColor("#D8261C"));
        else
            holder.line.setBackgroundColor(Color.parseColor("#16347A"));


        return convertView;
    }


}
