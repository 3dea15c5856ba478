/*
 * Lists attendance entries as rows of a status label whose background marks present or absent.
 * Rows reuse a holder kept in the view tag, as in the other list adapters. Only the item's
 * attendance text is displayed.
 */
package com.zalneno.vidyaspoorthi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.models.Attendance;

import java.util.List;

public class AttendanceCountAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<Attendance> mAttList;

    public AttendanceCountAdapter(Context context, List<Attendance> attList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mAttList = attList;
    }

    @Override
    public int getCount() {
        // An empty list gives no rows.
        return mAttList.size();
    }

    @Override
    public Attendance getItem(int i) {
        return mAttList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        final HViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_att_count, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.txtTime = (TextView) view.findViewById(R.id.list_item_att_count_time);
        holder.txtTxt = (TextView) view.findViewById(R.id.list_item_att_count_text);

        // The item is read straight from the list at this position, which is between 0 and
        // getCount() minus 1.
        Attendance item = mAttList.get(pos);

        holder.txtTxt.setText(item.getAttText());
        // Only the exact text P gets the present background. Any other value, including a
        // lowercase p or an empty string, falls to the absent one. The else also overwrites a
        // recycled row's earlier background.
        if (item.getAttText().equals("P"))
            holder.txtTxt.setBackgroundResource(R.drawable.present_count_bg);
        else
            holder.txtTxt.setBackgroundResource(R.drawable.absent_count_bg);

        return view;
    }

    /**
     * Stored in each row view's tag so that a recycled row keeps its widget references.
     */
    class HViewHolder {
        TextView txtTime;
        TextView txtTxt;
    }

}
