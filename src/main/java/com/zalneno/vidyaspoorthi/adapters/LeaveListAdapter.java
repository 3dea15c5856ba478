/*
 * Renders leave records as list rows showing the from and to dates, the applied-on time
 * reformatted for display, and a status whose text decides the row's icon and colors. Rows come
 * from one layout and are recycled through a holder stored in each view's tag, so every bind has
 * to rewrite the fields it controls.
 */
package com.zalneno.vidyaspoorthi.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.models.LeaveBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeComparator;

public class LeaveListAdapter extends BaseAdapter {

    DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();
    private LayoutInflater mLayoutInflater;
    private List<LeaveBean> mLeaveList;
    private Context mContext;


    public LeaveListAdapter(Context context, List<LeaveBean> leaves) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mLeaveList = leaves;
    }


    @Override
    public int getCount() {
        return mLeaveList.size();
    }

    @Override
    public LeaveBean getItem(int position) {
        return mLeaveList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    class HViewHolder {
        TextView txtFromDate;
        TextView txtToDate;
        TextView txtAppliedOn;
        TextView txtStatus;
        ImageView img;
        View line;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HViewHolder holder;
        // A fresh row gets a new holder attached as its tag; a recycled row hands back the same
        // holder.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_leave, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (HViewHolder) convertView.getTag();
        }

        holder.img = (ImageView) convertView.findViewById(R.id.list_item_leave_imageview_status);
        holder.txtFromDate = (TextView) convertView.findViewById(R.id.list_item_leave_textview_from);
        holder.txtToDate = (TextView) convertView.findViewById(R.id.list_item_leave_textview_to);
        holder.txtAppliedOn = (TextView) convertView.findViewById(R.id.list_item_leave_textview_applied_date);
        holder.txtStatus = (TextView) convertView.findViewById(R.id.list_item_leave_textview_status);
        holder.line = convertView.findViewById(R.id.list_item_leave_line);


        // From and to dates are shown as stored, with only a label prefixed.
        LeaveBean bean = mLeaveList.get(position);
        holder.txtFromDate.setText("From: " + bean.getFromDate());
        holder.txtToDate.setText("To: " + bean.getToDate());

        try {
            // The stored applied-on value must match day-month-year with a 12-hour clock and an
            // AM/PM marker; it is parsed into a Date and printed again with an abbreviated month
            // name, both under the device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            Date date = sdf.parse(bean.getAddedDate());
            holder.txtAppliedOn.setText(new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(date));
        } catch (ParseException e) {
            // A date that does not match the input pattern is logged, and the applied-on text is
            // left empty for this row.
            e.printStackTrace();
            holder.txtAppliedOn.setText("");
        }
        holder.txtStatus.setText(bean.getStatus());

        // Status matching is exact and case-sensitive: PENDING and REJECTED share the reject icon
        // and red tones, while APPROVED gets the approve icon and green tones.
        if (bean.getStatus().equals("PENDING") || bean.getStatus().equals("REJECTED"))
        {
            holder.img.setImageResource(R.mipmap.ic_reject);
            holder.line.setBackgroundColor(Color.parseColor("#FF301A"));
            holder.txtStatus.setBackgroundColor(Color.parseColor("#FE3018"));
        }
        else
        if (bean.getStatus().equals("APPROVED"))
        {
            holder.img.setImageResource(R.mipmap.ic_approve);
            holder.line.setBackgroundColor(Color.parseColor("#6AC259"));
            holder.txtStatus.setBackgroundColor(Color.parseColor("#1BA51E"));
        }


        // A status other than these three leaves the icon, line and badge colors as they were on
        // this view, which on a recycled row means the previous item's.
        return convertView;
    }


}
