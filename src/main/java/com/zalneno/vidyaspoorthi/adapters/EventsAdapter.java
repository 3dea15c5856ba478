/*
 * Lists calendar events with a date label, the message text and a round marker. The category of
 * the event picks one colour that is shared by the text and the marker. An event whose start and
 * end fall on the same calendar day shows a single date, and any other event shows a start-to-end
 * range. Dates are compared with a Joda date-only comparator, so two timestamps on the same day
 * count as equal.
 */
package com.zalneno.vidyaspoorthi.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.models.EventObjects;

import java.text.SimpleDateFormat;
import java.util.List;

import org.joda.time.DateTimeComparator;

public class EventsAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<EventObjects> mEvents;

    /**
     * Compares only the date part of its two arguments and ignores the time of day. Here it is
     * given the java.util.Date values from the events.
     */
    DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();

    public EventsAdapter(Context context, List<EventObjects> events) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mEvents = events;
    }

    @Override
    public int getCount() {
        return mEvents.size();
    }

    @Override
    public EventObjects getItem(int i) {
        return mEvents.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        final HViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_cal_envent, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.img = (ImageView) view.findViewById(R.id.event_icon);
        holder.txtDate = (TextView) view.findViewById(R.id.event_date);
        holder.txtText = (TextView) view.findViewById(R.id.event_text);

        // The same start and end day shows one label made of the full month name and a two-digit
        // day. Otherwise the two labels are joined with a spaced hyphen. The MMMM pattern uses the
        // default locale.
        if (comparator.compare(mEvents.get(pos).getFromDate(), mEvents.get(pos).getToDate()) == 0)
            holder.txtDate.setText(new SimpleDateFormat("MMMM dd").format(mEvents.get(pos).getFromDate()));
        else
            holder.txtDate.setText(new SimpleDateFormat("MMMM dd").format(mEvents.get(pos).getFromDate()) + " - " +
                    new SimpleDateFormat("MMMM dd").format(mEvents.get(pos).getToDate()));
        holder.txtText.setText(mEvents.get(pos).getMessage());
        EventObjects ev = mEvents.get(pos);

        // Only the exact, case-sensitive categories Exams, Holidays and Events set colours, and
        // each builds a fresh oval drawable for the marker. Any other category leaves the text
        // colour and the marker as the view already had them.
        if (ev.getCateg().equals("Exams")) {
            holder.txtText.setTextColor(Color.parseColor("#3e61b0"));
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setColor(Color.parseColor("#3e61b0"));
            holder.img.setBackgroundDrawable(gd);
        } else if (ev.getCateg().equals("Holidays")) {
            holder.txtText.setTextColor(Color.parseColor("#F83838"));
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setColor(Color.parseColor("#F83838"));
            holder.img.setBackgroundDrawable(gd);
        } else if (ev.getCateg().equals("Events")) {
            holder.txtText.setTextColor(Color.parseColor("#52b9db"));
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setColor(Color.parseColor("#52b9db"));
            holder.img.setBackgroundDrawable(gd);
        }

        return view;
    }

    /**
     * Stored in each row view's tag so that a recycled row keeps its widget references.
     */
    class HViewHolder {
        ImageView img;
        TextView txtDate;
        TextView txtText;
    }

}
