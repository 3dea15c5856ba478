/*
 * Shows a month as a title above a grid of whole Sunday-first weeks. mMonth holds the shown month.
 * The previous and next buttons shift it, redraw the title and pass a copy to the hosting
 * attendance or calendar screen, which loads that month and then calls setUpAttendanceAdapter or
 * setUpCalendarAdapter. Both setUp methods build the dates from mMonth at the time they are
 * called, so the grid shows whichever month is current then.
 */
package com.zalneno.vidyaspoorthi.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.activities.AttendanceActivity;
import com.zalneno.vidyaspoorthi.activities.CalendarActivity;
import com.zalneno.vidyaspoorthi.adapters.AttendanceAdapter;
import com.zalneno.vidyaspoorthi.adapters.GridAdapter;
import com.zalneno.vidyaspoorthi.models.EventObjects;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A month view: previous and next controls around the month's title, over a grid of the dates of
 * the weeks (Sunday first) that cover the month. Moving a month asks the hosting screen to load
 * that month, and the screen fills the grid through one of the setUp methods.
 */
public class CalendarCustomView extends LinearLayout {

    /**
     * Starts at the current date and only moveMonth changes it. Both adapters receive this same
     * object, not a copy.
     */
    private final Calendar mMonth = Calendar.getInstance();
    private final TextView mTextViewMonth;
    private final GridView mGridView;

    public CalendarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.calendar_custom_view, this);
        mTextViewMonth = findViewById(R.id.calendar_custom_view_month);
        mGridView = findViewById(R.id.calendar_custom_view_grid);

        findViewById(R.id.calendar_custom_view_previous).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                moveMonth(-1);
            }
        });
        findViewById(R.id.calendar_custom_view_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                moveMonth(1);
            }
        });
        showTitle();
    }

    private void moveMonth(int months) {
        mMonth.add(Calendar.MONTH, months);
        showTitle();
        // The screen gets a copy, so its own changes cannot shift the shown month.
        Calendar month = (Calendar) mMonth.clone();
        // A host that is neither screen gets no callback. The title still changes but the grid
        // keeps its old dates.
        if (getContext() instanceof AttendanceActivity) {
            ((AttendanceActivity) getContext()).callAttendanceApi(month);
        } else if (getContext() instanceof CalendarActivity) {
            ((CalendarActivity) getContext()).callEventsApi(month);
        }
    }

    private void showTitle() {
        // SimpleDateFormat without a locale uses the device's default locale for the month name.
        mTextViewMonth.setText(new SimpleDateFormat("MMMM yyyy").format(mMonth.getTime()));
    }

    public void setUpAttendanceAdapter(List<EventObjects> events) {
        mGridView.setAdapter(new AttendanceAdapter(getContext(), monthDates(), mMonth, events));
    }

    public void setUpCalendarAdapter(List<EventObjects> events) {
        mGridView.setAdapter(new GridAdapter(getContext(), monthDates(), mMonth, events));
    }

    private List<Date> monthDates() {
        Calendar day = (Calendar) mMonth.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Counts the days before the 1st within its week. DAY_OF_WEEK runs from SUNDAY = 1 to
        // SATURDAY = 7, so a month starting on a Wednesday (4) gives 3.
        int leading = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Rounds the leading days plus the month's length up to whole weeks. For 3 + 31 = 34 days,
        // ceil(34 / 7) = 5 weeks, which is 35 cells; a 28-day month starting on a Sunday gives
        // exactly 28.
        int cells = (int) Math.ceil((leading + day.getActualMaximum(Calendar.DAY_OF_MONTH)) / 7.0) * 7;
        // Steps back to the Sunday that opens the first week, so the first cells may belong to the
        // previous month.
        day.add(Calendar.DAY_OF_MONTH, -leading);

        List<Date> dates = new ArrayList<>();
        for (int i = 0; i < cells; i++) {
            dates.add(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }
}
