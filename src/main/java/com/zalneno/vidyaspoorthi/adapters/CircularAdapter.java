/*
 * Shows circulars as rows with title, category and description, and a date split into day, short
 * month name and year. Each row also has an icon that downloads the circular's PDF through the
 * hosting CircularActivity. The constructor's context is cast to CircularActivity when the icon is
 * clicked, so the adapter must be built with that activity. The stored date string is parsed with
 * a dd-MM-yyyy pattern and then formatted again piece by piece into three views.
 */
package com.zalneno.vidyaspoorthi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.activities.CircularActivity;
import com.zalneno.vidyaspoorthi.models.CircularBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CircularAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<CircularBean> mCircularList;

    public CircularAdapter(Context context, List<CircularBean> circularList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mCircularList = circularList;
    }

    @Override
    public int getCount() {
        return mCircularList.size();
    }

    @Override
    public CircularBean getItem(int i) {
        return mCircularList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        final HViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_circular, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.img = (ImageView) view.findViewById(R.id.list_item_circular_icon);
        holder.txtTitle = (TextView) view.findViewById(R.id.list_item_circular_title);
        holder.txtCateg = (TextView) view.findViewById(R.id.list_item_circular_category);
        holder.txtDesc = (TextView) view.findViewById(R.id.list_item_circular_desc);
        holder.txtDate = (TextView) view.findViewById(R.id.list_item_circular_date);
        holder.txtMonth = (TextView) view.findViewById(R.id.list_item_circular_month);
        holder.txtYear = (TextView) view.findViewById(R.id.list_item_circular_year);

        // Captured as final so the click listener below refers to this row's item.
        final CircularBean item = mCircularList.get(pos);
        holder.txtTitle.setText(item.getTitle());
        holder.txtCateg.setText("Category: " + item.getCateg());
        holder.txtDesc.setText(item.getDesc());

        // New formatters are built on each bind. Both use the default locale, so the short month
        // name follows the device language.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        Date d = null;
        try {
            d = df.parse(item.getDate());
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // %02d pads the day to two digits, so a day of 5 shows as 05. The MMM pattern then
            // gives the abbreviated month name, and the year is shown in full.
            holder.txtDate.setText(String.format("%02d", cal.get(Calendar.DATE)));
            SimpleDateFormat dt = new SimpleDateFormat("MMM");
            holder.txtMonth.setText(dt.format(cal.getTime()));
            holder.txtYear.setText(String.valueOf(cal.get(Calendar.YEAR)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An empty PDF path hides the icon with INVISIBLE rather than GONE, so the icon keeps its
        // space and the row layout stays the same.
        if (item.getPdf().equals(""))
            holder.img.setVisibility(View.INVISIBLE);
        else
            holder.img.setVisibility(View.VISIBLE);
        // The listener is replaced on every bind, so a recycled icon acts for the current item. It
        // passes the PDF path as stored, with no URL base added.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CircularActivity) mContext).downloadFile(item.getPdf());
            }
        });

        return view;
    }

    class HViewHolder {
        ImageView img;
        TextView txtTitle;
        TextView txtCateg;
        TextView txtDesc;
        TextView txtDate;
        TextView txtMonth;
        TextView txtYear;
    }

}
