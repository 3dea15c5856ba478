/*
 * Drives a one-month calendar grid. Each cell is one Date from the supplied list, labelled with
 * its day number. A cell is greyed by a disabled overlay unless it falls in the month and year of
 * currentDate. It is tinted when it is the device's current day and marked with any attendance
 * event dated on it. getView first resets the text colour, background and event mark, then works
 * everything out again for each cell, so recycled cells carry nothing over. The overlay's
 * visibility, set earlier in the same call, decides both the today tint and whether events are
 * shown.
 */
package com.zalneno.vidyaspoorthi.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.models.EventObjects;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttendanceAdapter extends ArrayAdapter {

    private static final String TAG = "AttendanceAdapter";
    /**
     * A scratch calendar that is overwritten on every getView call with the date of the cell being
     * bound. It carries no state from one cell to the next.
     */
    private Calendar mCurrentCal;
    /**
     * Attendance events matched to cells by calendar day. Only their date and message are read.
     */
    private List<EventObjects> allEvents;
    private LayoutInflater mInflater;
    private Context mContext;

    // Days in Current Month
    private List<Date> monthlyDates;
    /**
     * The month the grid displays. Only its month and year are read, to decide which cells are
     * enabled.
     */
    private Calendar currentDate;

    public AttendanceAdapter(Context context, List<Date> monthlyDates,
                               Calendar currentDate, List<EventObjects> allEvents) {
        // The superclass is given no items. getCount, getItem and getPosition are overridden to
        // read monthlyDates instead.
        super(context, R.layout.single_cell_attendance);
        this.monthlyDates = monthlyDates;
        this.currentDate = currentDate;
        this.allEvents = allEvents;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return monthlyDates.size();
    }

    @Override
    public Object getItem(int position) {
        return monthlyDates.get(position);
    }

    @Override
    public int getPosition(Object item) {
        // The lookup uses Date.equals, which needs an exact millisecond match, and returns -1 when
        // the date is not in the list.
        return monthlyDates.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get a reference to the Day gridcell
        Date mDate = monthlyDates.get(position);
        mCurrentCal = Calendar.getInstance();
        mCurrentCal.setTime(mDate);

        int currentDay = mCurrentCal.get(Calendar.DAY_OF_MONTH); // number of day
        int currentWeekDay = mCurrentCal.get(Calendar.DAY_OF_WEEK); // 1-SUN, 2-MON, 3-TUE ...
        int cellMonth = mCurrentCal.get(Calendar.MONTH) + 1; // + 1 as range 0-11
        int cellYear = mCurrentCal.get(Calendar.YEAR);
        // Month and year of the displayed month, made one-based so they compare directly with
        // cellMonth.
        int today_month = currentDate.get(Calendar.MONTH) + 1;
        int today_year = currentDate.get(Calendar.YEAR);

        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.single_cell_attendance, parent, false);
        }

        View val_disabled = view.findViewById(R.id.disabled_view);
        LinearLayout main_layout = (LinearLayout) view.findViewById(R.id.single_cell_attendance_main_layout);

        // Add day number to the Day grid cell
        TextView dateNum = (TextView) view.findViewById(R.id.calendar_date_id);
        dateNum.setText(String.valueOf(currentDay));
        // A recycled cell starts again from the layout's colours.
        dateNum.setTextColor(ContextCompat.getColor(mContext, R.color.textDark));
        main_layout.setBackground(null);

        // Set Disabled
        if (cellMonth == today_month && cellYear == today_year) {
            // Allow
            val_disabled.setVisibility(View.GONE);
            // Mark Sundays in red color
            if (currentWeekDay == Calendar.SUNDAY) {
                dateNum.setTextColor(Color.parseColor("#EA394D"));
            }
        } else if (cellMonth < today_month && cellYear == today_year) {
            // Disallow
            val_disabled.setVisibility(View.VISIBLE);
            // Mark Sundays in red color
            if (currentWeekDay == Calendar.SUNDAY) {
                dateNum.setTextColor(Color.parseColor("#EA394D"));
            }
        } else if (cellYear < today_year) {
            // Disallow
            val_disabled.setVisibility(View.VISIBLE);
            // Mark Sundays in red color
            if (currentWeekDay == Calendar.SUNDAY) {
                dateNum.setTextColor(Color.parseColor("#EA394D"));
            }
        } else {
            // Disallow
            val_disabled.setVisibility(View.VISIBLE);
            // Mark Sundays in red color
            if (currentWeekDay == Calendar.SUNDAY) {
                dateNum.setTextColor(Color.parseColor("#EA394D"));
            }
        }

        //Set Today bg
        Calendar todayCal = Calendar.getInstance();
        if (mCurrentCal.get(Calendar.DAY_OF_MONTH) == todayCal.get(Calendar.DAY_OF_MONTH)
                && cellMonth == todayCal.get(Calendar.MONTH) + 1
                && cellYear == todayCal.get(Calendar.YEAR)
                && val_disabled.getVisibility() == View.GONE) {
            main_layout.setBackgroundColor(Color.parseColor("#FCF8E3"));
        }

        //Event objs
        LinearLayout event_wrapper = (LinearLayout) view.findViewById(R.id.event_wrapper);
        TextView event_name = (TextView) view.findViewById(R.id.event_id);

        // Hidden until an event dated on this cell shows it, so a recycled cell loses its old mark.
        event_wrapper.setVisibility(View.GONE);
        event_wrapper.setBackground(null);

        // One scratch calendar is reused for the whole loop and reset to each event's date in
        // turn.
        Calendar calEvent = Calendar.getInstance();
        // Every event is checked and none stops the loop. If two events fall on one day, the later
        // one in the list writes the text last. Its background changes only if its message is one
        // of the three codes below, so otherwise the earlier event's background stays.
        for (int i = 0; i < allEvents.size(); i++) {
            calEvent.setTime(allEvents.get(i).getDate());
            // Matches on day, month and year only, ignoring the time of day. Events on disabled
            // cells are never shown.
            if (currentDay == calEvent.get(Calendar.DAY_OF_MONTH)
                    && cellMonth == calEvent.get(Calendar.MONTH) + 1
                    && cellYear == calEvent.get(Calendar.YEAR)
                    && val_disabled.getVisibility() == View.GONE) {
                event_wrapper.setVisibility(View.VISIBLE);
                event_name.setText(allEvents.get(i).getMessage());

                // "P", "A" and "HD" pick the present, absent and holiday backgrounds. Any other
                // message shows its text with no background.
                if (allEvents.get(i).getMessage().equals("P"))
                    event_wrapper.setBackgroundResource(R.drawable.present_bg);
                else if (allEvents.get(i).getMessage().equals("A"))
                    event_wrapper.setBackgroundResource(R.drawable.absent_bg);
                else if (allEvents.get(i).getMessage().equals("HD"))
                    event_wrapper.setBackgroundResource(R.drawable.holiday_bg);
            }
        }

        return view;
    }
}
