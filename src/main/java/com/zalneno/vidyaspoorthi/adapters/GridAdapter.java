/*
 * Draws one calendar month as a grid of day cells, one per Date in monthlyDates, which may include
 * days of the neighbouring months. currentDate selects the month being shown: cells outside it are
 * covered by the disabled layer, today's cell inside it gets a pale background, and Sundays get
 * red text. Each cell is then checked against allEvents, and the first event covering it ends the
 * scan and may colour the cell by category. The references are set only in the constructor.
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

import org.joda.time.DateTimeComparator;

public class GridAdapter extends ArrayAdapter {

    private static final String TAG = "GridAdapter";
    private List<Date> monthlyDates;
    private Calendar currentDate;
    private List<EventObjects> allEvents;
    private LayoutInflater mInflater;
    /**
     * Compares date parts only, so an event ending at any time on a day still covers that whole
     * day.
     */
    private DateTimeComparator comparator;

    public GridAdapter(Context context, List<Date> monthlyDates, Calendar currentDate, List<EventObjects> allEvents) {
        // The super call passes no item list, so the adapter's own list stays empty. For that
        // reason getCount, getItem and getPosition below read monthlyDates instead.
        super(context, R.layout.single_cell_layout);
        this.monthlyDates = monthlyDates;
        this.currentDate = currentDate;
        this.allEvents = allEvents;
        this.mInflater = LayoutInflater.from(context);

        comparator = DateTimeComparator.getDateOnlyInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // day in question
        Date mDate = monthlyDates.get(position);

        Calendar dateCell = Calendar.getInstance();
        dateCell.setTime(mDate);
        int day_no = dateCell.get(Calendar.DAY_OF_MONTH);
        int weekDay = dateCell.get(Calendar.DAY_OF_WEEK);
        // Calendar.MONTH counts from 0. Adding 1 gives 1 to 12, matching the +1 used for the event
        // months further down.
        int displayMonth = dateCell.get(Calendar.MONTH) + 1;
        int displayYear = dateCell.get(Calendar.YEAR);
        int currentMonth = currentDate.get(Calendar.MONTH) + 1;
        int currentYear = currentDate.get(Calendar.YEAR);

        View view = convertView;

        if (view == null) {
            // The cell is inflated against the parent without attaching, so its layout params
            // apply. A recycled cell skips inflation.
            view = mInflater.inflate(R.layout.single_cell_layout, parent, false);
        }

        // disabled layer
        View disabledView = view.findViewById(R.id.disabled_view);

        // single cell
        LinearLayout singleCellLayout = (LinearLayout) view.findViewById(R.id.single_cell_main_layout);

        // date and event textview
        TextView date = (TextView) view.findViewById(R.id.calendar_date_id);
        LinearLayout event_wrapper = (LinearLayout) view.findViewById(R.id.event_wrapper);

        date.setText(String.valueOf(day_no));
        // A recycled cell starts again from the layout's colours.
        date.setTextColor(ContextCompat.getColor(getContext(), R.color.textDark));
        singleCellLayout.setBackground(null);

        // applying disability
        if (displayMonth == currentMonth && displayYear == currentYear) {
            disabledView.setVisibility(View.GONE);
            // Sundays are drawn red in both branches.
            if (weekDay == Calendar.SUNDAY) {
                date.setTextColor(Color.parseColor("#EA394D"));
            }
        } else {
            disabledView.setVisibility(View.VISIBLE);
            if (weekDay == Calendar.SUNDAY) {
                date.setTextColor(Color.parseColor("#EA394D"));
            }
        }

        // highlighting current date
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        int today_month = calendar.get(Calendar.MONTH) + 1;
        int today_year = calendar.get(Calendar.YEAR);

        // Today comes from the device clock. The highlight is skipped for a cell outside the shown
        // month, even if that cell is today.
        if (dateCell.get(Calendar.DAY_OF_MONTH) == today && displayMonth == today_month && displayYear == today_year && disabledView.getVisibility() == View.GONE) {
            singleCellLayout.setBackgroundColor(Color.parseColor("#FCF8E3"));
        }

        // applying event on dates
        TextView event = (TextView) view.findViewById(R.id.event_id);

        // highlighting dates with event; only the first event covering this date is considered
        Calendar eventDateFrom = Calendar.getInstance();
        // The two calendars are created once per cell and reset for each event.
        Calendar eventDateTo = Calendar.getInstance();
        for (int i = 0; i < allEvents.size(); i++) {

            eventDateFrom.setTime(allEvents.get(i).getFromDate());
            eventDateTo.setTime(allEvents.get(i).getToDate());

            // Rough filter: the cell's month, counted as year * 12 + month, must lie from the
            // event's first month to its last. Example: an event from 28 January to 3 March passes
            // for every day of February.
            int cellMonths = displayYear * 12 + displayMonth;
            if (cellMonths >= eventDateFrom.get(Calendar.YEAR) * 12 + eventDateFrom.get(Calendar.MONTH) + 1 &&
                    cellMonths <= eventDateTo.get(Calendar.YEAR) * 12 + eventDateTo.get(Calendar.MONTH) + 1) {

                // startCompare >= 0 means the cell is on or after the event's first day, and
                // endCompare <= 0 means on or before its last, both ignoring time of day.
                int startCompare = comparator.compare(mDate, allEvents.get(i).getFromDate());
                int endCompare = comparator.compare(mDate, allEvents.get(i).getToDate());

                if (startCompare >= 0 && endCompare <= 0) {
                    // A covering event in a disabled cell still ends the scan, leaving the cell
                    // uncoloured.
                    if (disabledView.getVisibility() == View.GONE) {
                        // Categories are matched exactly. A covering event of any other category
                        // also ends the scan, at the break below, without colouring the cell.
                        if (allEvents.get(i).getCateg().equals("Exams")) {
                            // The event text, the background and the date all change, and the date
                            // turns white so it stays readable on the coloured background.
                            event.setTextColor(Color.parseColor("#3e61b0"));
                            singleCellLayout.setBackgroundColor(Color.parseColor("#3e61b0"));
                            date.setTextColor(Color.parseColor("#FFFFFF"));
                            break;
                        } else if (allEvents.get(i).getCateg().equals("Holidays")) {
                            event.setTextColor(Color.parseColor("#F83838"));
                            singleCellLayout.setBackgroundColor(Color.parseColor("#F83838"));
                            date.setTextColor(Color.parseColor("#FFFFFF"));
                            break;
                        } else if (allEvents.get(i).getCateg().equals("Events")) {
                            event.setTextColor(Color.parseColor("#52b9db"));
                            singleCellLayout.setBackgroundColor(Color.parseColor("#52b9db"));
                            date.setTextColor(Color.parseColor("#FFFFFF"));
                            break;
                        }
                    }
                    break;
                }
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        // One cell per date, so the grid's length is set by whoever built monthlyDates.
        return monthlyDates.size();
    }

    @Override
    public Object getItem(int position) {
        return monthlyDates.get(position);
    }

    @Override
    public int getPosition(Object item) {
        // Looks the item up with Date.equals, which compares exact instants, so a Date on the same
        // day but at a different time returns -1.
        return monthlyDates.indexOf(item);
    }
}
