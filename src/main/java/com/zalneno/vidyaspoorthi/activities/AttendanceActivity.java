/*
 * Loads one month of attendance for the student saved in shared preferences, shows counts of
 * present, absent and half-day entries, and passes every dated entry to a calendar view. onCreate
 * sets up the toolbar and views, then requests the current month only if the network is available.
 * callAttendanceApi builds the request from preferences and the given month, and its callback
 * rebuilds the shared event list and three counters before it updates the views. The list and
 * counters are fields, so each successful response replaces what an earlier call left.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalneno.vidyaspoorthi.R;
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

public class AttendanceActivity extends BaseActivity {

    CalendarCustomView mCalendarView;
    private TextView mTextViewPresentCount, mTextViewAbsentCount, mTextViewHalfDayCount;
    /**
     * Filled again on each successful response and then handed to the calendar view whole.
     */
    private List<EventObjects> mEventsList;
    /**
     * Reset to zero at the start of every successful response, so the counts never include an
     * earlier month's entries.
     */
    private int presentCount = 0, absentCount = 0, halfDayCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_attendance_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Attendance");

        // Must run before callAttendanceApi, because the callback writes to mEventsList and to the
        // count views created here.
        initializeViews();

        if (mCheck.isNetworkAvailable(AttendanceActivity.this)) {
            // Only the YEAR and MONTH fields of the Calendar are read, so passing today's Calendar
            // asks for the current month.
            callAttendanceApi(Calendar.getInstance());
        } else {
            mDisplay.displayAlert(AttendanceActivity.this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow acts like back. The item is still passed on to super afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mCalendarView = (CalendarCustomView) findViewById(R.id.activity_attendance_calendar);
        mTextViewPresentCount = (TextView) findViewById(R.id.activity_attendance_present_count);
        mTextViewAbsentCount = (TextView) findViewById(R.id.activity_attendance_absent_count);
        // This view shows the half-day count even though its id says holiday.
        mTextViewHalfDayCount = (TextView) findViewById(R.id.activity_attendance_holiday_count);
        mEventsList = new ArrayList<>();
    }

    // attendance API
    public void callAttendanceApi(final Calendar cal) {

        mLoading.startAnim(AttendanceActivity.this);

        final HashMap<String, String> mData = new HashMap<>();
        // Both preference reads fall back to an empty string, which is sent unchanged if nothing
        // was saved.
        mData.put("studentid", mPrefs.getString("student_id", ""));
        mData.put("year", cal.get(Calendar.YEAR) + "");
        //noinspection ResourceType
        mData.put("month", String.format("%02d", (cal.get(Calendar.MONTH) + 1)));
        mData.put("cyear", mPrefs.getString("current_year", ""));

        mApiRequest.getApiResponse(AttendanceActivity.this, mData, Singleton.getInstance().getUrlAttendance(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // Stopped before parsing so the loading animation ends even when the response
                // cannot be parsed.
                mLoading.stopAnim();
                Log.d("attendance", response);

                try {
                    JSONObject mObject = new JSONObject(response);

                    if (mObject.getString("status").equals("success")) {

                        presentCount = 0; absentCount = 0; halfDayCount = 0;

                        JSONArray mArray = mObject.getJSONArray("attendancelist");
                        mEventsList.clear();

                        for (int i = 0; i < mArray.length(); i++) {

                            JSONObject mJsonObject = mArray.getJSONObject(i);
                            // Dates must be day-month-year with dashes. Any other form throws
                            // ParseException, which ends the whole loop.
                            EventObjects mObjects = new EventObjects(mJsonObject.getString("attendance"), new SimpleDateFormat("dd-MM-yyyy").parse(mJsonObject.getString("attendance_date")));
                            mEventsList.add(mObjects);

                            // An attendance code other than P, A or HD is still added to the list
                            // for the calendar but is not counted.
                            if(mJsonObject.getString("attendance").equals("P")){
                                presentCount = presentCount + 1;
                            }
                            else if(mJsonObject.getString("attendance").equals("A")){
                                absentCount = absentCount + 1;
                            }
                            else if(mJsonObject.getString("attendance").equals("HD")){
                                halfDayCount = halfDayCount + 1;
                            }
                        }

                        mTextViewPresentCount.setText(presentCount + "");
                        mTextViewAbsentCount.setText(absentCount + "");
                        mTextViewHalfDayCount.setText(halfDayCount + "");

                        // The calendar gets every parsed entry, including ones whose code was not
                        // counted above.
                        mCalendarView.setUpAttendanceAdapter(mEventsList);
                    }
                } catch (JSONException e) {
                    // A JSONException or ParseException skips the view updates. The list and
                    // counters may be partly filled, and the error is only printed. A status other
                    // than "success" also leaves the views as they were.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                // Errors from the request go to the shared Volley error handler once the animation
                // has stopped.
                mLoading.stopAnim();
                mHandle.handleError(AttendanceActivity.this, error);
            }
        });
    }
}
