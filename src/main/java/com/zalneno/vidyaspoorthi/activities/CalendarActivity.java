/*
 * Loads the school's events for one month and shows them twice: as marks on the CalendarCustomView
 * grid and as rows in a ListView below. onCreate asks for the current month, and callEventsApi is
 * public so the calendar view can ask again for another month. Each successful answer replaces the
 * contents of the one shared event list before both views are given it. The month and year sent
 * come from the Calendar passed in, and the school id comes from preferences.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.adapters.EventsAdapter;
import com.zalneno.vidyaspoorthi.models.EventObjects;
import com.zalneno.vidyaspoorthi.utilities.CalendarCustomView;
import com.zalneno.vidyaspoorthi.utilities.Log;
import com.zalneno.vidyaspoorthi.utilities.Singleton;
import com.zalneno.vidyaspoorthi.utilities.VolleyResponseListener;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The school's events of one month, coloured by category on the month grid and listed under it.
 * The calendar's previous and next controls load the month they move to.
 */
public class CalendarActivity extends BaseActivity {

    private CalendarCustomView mCalendarView;
    private ListView mListView;
    /**
     * Shared by every month that is loaded; it is cleared and refilled on each successful
     * response.
     */
    private List<EventObjects> mEventsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_calendar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Calendar");

        mCalendarView = (CalendarCustomView) findViewById(R.id.activity_calendar_calendar);
        mListView = (ListView) findViewById(R.id.activity_calendar_listview);
        mEventsList = new ArrayList<>();

        if (mCheck.isNetworkAvailable(this)) {
            callEventsApi(Calendar.getInstance());
        } else {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void callEventsApi(Calendar cal) {
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("school_id", mPrefs.getString("school_id", ""));
        // Concatenating with an empty string turns the year number into text.
        params.put("year", cal.get(Calendar.YEAR) + "");
        // Calendar months count from zero, so one is added and the result is padded to two digits:
        // a Calendar set to March gives 2, which is sent as "03".
        params.put("month", String.format("%02d", cal.get(Calendar.MONTH) + 1));

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlCalendar(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("events", response);

                try {
                    JSONObject object = new JSONObject(response);

                    if (object.getString("status").equals("success")) {
                        JSONArray array = object.getJSONArray("eventslist");
                        // Dates in the response are the day, the month and a four-digit year
                        // joined by hyphens; any other shape throws ParseException.
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");

                        // The list is cleared only once the status is success, so a non-success
                        // answer leaves the previous month's events in place.
                        mEventsList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);

                            EventObjects event = new EventObjects(jsonObject.getString("title"), format.parse(jsonObject.getString("from_date")));
                            // The start date given to the constructor is reused as the from date,
                            // so both hold the same Date.
                            event.setFromDate(event.getDate());
                            event.setToDate(format.parse(jsonObject.getString("to_date")));
                            event.setCateg(jsonObject.getString("category"));
                            mEventsList.add(event);
                        }

                        // Both views are refreshed only after the whole array parses; a failure
                        // part-way skips them and shows the alert.
                        mCalendarView.setUpCalendarAdapter(mEventsList);
                        mListView.setAdapter(new EventsAdapter(CalendarActivity.this, mEventsList));
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(CalendarActivity.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(CalendarActivity.this, error);
            }
        });
    }
}
