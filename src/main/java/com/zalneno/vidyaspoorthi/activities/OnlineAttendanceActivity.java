/*
 * Shows the selected student's periods for one day, with each period's attendance counts and
 * entries, fetched from the online attendance endpoint. onCreate sets up the toolbar and views,
 * labels today's date and requests today's periods. Tapping the date label opens a picker; the
 * chosen day relabels the date and is requested instead. callOnlineAttApi sends the date and a
 * 0-based weekday number along with ids from the shared preferences. Its response handler rebuilds
 * mPeriodList and switches between the list and the empty view. initializeViews must run before
 * anything touches the views, the formats or mPeriodList, because it creates them all.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.adapters.PeriodsAdapter;
import com.zalneno.vidyaspoorthi.models.Attendance;
import com.zalneno.vidyaspoorthi.models.Period;
import com.zalneno.vidyaspoorthi.utilities.Log;
import com.zalneno.vidyaspoorthi.utilities.Singleton;
import com.zalneno.vidyaspoorthi.utilities.VolleyResponseListener;
import com.android.volley.VolleyError;

import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAttendanceActivity extends BaseActivity{

    private TextView mTextViewDate;
    private ListView mListView;
    private TextView mEmptyView;
    /**
     * mDateFormat (dd-MM-yyyy) formats both the label and the date sent to the server.
     * mServerTimeFormat parses the server's HH:mm:ss times, and mTimeFormat renders them as
     * hh:mm aa.
     */
    private SimpleDateFormat mDateFormat,mIsoDateFormat,mServerTimeFormat,mTimeFormat;
    /**
     * One list is reused across requests. Each "yes" response clears and refills it, and a new
     * PeriodsAdapter wraps it whenever it has rows.
     */
    private List<Period> mPeriodList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_attendance);

        Toolbar toolbar=(Toolbar)findViewById(R.id.activity_online_att_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Online Attendance");
        // Applies the Poppins asset font to every TextView child of the toolbar. It runs after
        // setTitle, so the title text set above is covered.
        for(int i=0;i<toolbar.getChildCount();++i)
        {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {CalligraphyUtils.applyFontToTextView((TextView)child, TypefaceUtils.load(getAssets(), "Poppins.ttf"));}
        }

        // Must come before the date label and the first request below, which use mTextViewDate,
        // mDateFormat and mPeriodList created there.
        initializeViews();
        Calendar calendar=Calendar.getInstance();
        mTextViewDate.setText("Date: "+mDateFormat.format(calendar.getTime()));
        if(mCheck.isNetworkAvailable(this)) {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one sends 0 to 6; a
            // Wednesday becomes 4 - 1 = 3.
            callOnlineAttApi(calendar.get(Calendar.DAY_OF_WEEK)-1,mDateFormat.format(calendar.getTime()));
        }
        else{
            // Without a network nothing is requested. Only this initial load is gated; the picker
            // below calls the API without the check.
            mDisplay.displayAlert(this,"Network connection unavailable!\nPlease check your network connection...");
        }

        mTextViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the date chosen last.
                Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(OnlineAttendanceActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear from the picker is 0-based, hence the + 1; day 5 of
                                // month index 2 gives "5-3-" followed by the year.
                                String selectedDate = dayOfMonth
                                        + "-" + (monthOfYear + 1) + "-" + year;
                                Calendar calendar=Calendar.getInstance();
                                try {
                                    // The parse/format round trip through mDateFormat pads the
                                    // text, so "5-3-" becomes "05-03-".
                                    mTextViewDate.setText("Date: "+mDateFormat.format(mDateFormat.parse(selectedDate)));
                                    // Only the date fields are set, and the time of day keeps the
                                    // current clock. The Calendar is used just to derive the
                                    // weekday for day_no, with the same 0 to 6 rule as the initial
                                    // load.
                                    calendar.set(year,monthOfYear,dayOfMonth);
                                    Log.d("cal time",calendar.get(Calendar.DATE)+"/"+calendar.get(Calendar.MONTH)+"/"+calendar.get(Calendar.YEAR));
                                    int dayNo=calendar.get(Calendar.DAY_OF_WEEK)-1;
                                    // Sends the padded dd-MM-yyyy form, matching what the initial
                                    // load sends. If parsing fails, both the label update and the
                                    // request are skipped and only the stack trace is printed.
                                    callOnlineAttApi(dayNo,mDateFormat.format(mDateFormat.parse(selectedDate)));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, mYear, mMonth, mDay);
                dpd.show();
            }
        });


    }

    private void initializeViews() {
        mTextViewDate=(TextView)findViewById(R.id.activity_online_att_select_date);
        mListView=(ListView)findViewById(R.id.activity_online_att_listview);
        mEmptyView=(TextView)findViewById(R.id.activity_online_att_empty_view);
        mDateFormat=new SimpleDateFormat("dd-MM-yyyy");
        mIsoDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        mServerTimeFormat=new SimpleDateFormat("HH:mm:ss");
        // These formats use the default locale, so the am/pm marker produced by hh:mm aa follows
        // the device language.
        mTimeFormat=new SimpleDateFormat("hh:mm aa");
        mPeriodList=new ArrayList<>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle the Home/Up button in the action bar.
        int id = item.getItemId();


        if(id == android.R.id.home){
            onBackPressed();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the request from the given weekday number and date plus ids read from mPrefs; any key
     * never saved is sent as an empty string. Both callbacks stop the loading animation started
     * here before doing anything else.
     */
    private void callOnlineAttApi(int dayNo,String date){
        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("parent_login_id", mPrefs.getString("user_id",""));
        params.put("class_id", mPrefs.getString("student_class_id",""));
        params.put("section_id",mPrefs.getString("student_section_id",""));
        params.put("day_no", String.valueOf(dayNo));
        params.put("student_id", mPrefs.getString("student_id",""));
        params.put("year", mPrefs.getString("current_year",""));
        params.put("school_id", mPrefs.getString("school_id",""));
        params.put("date",date);
        Log.d("post params",params.toString());
        mApiRequest.getApiResponse(OnlineAttendanceActivity.this, params, Singleton.getInstance().getUrlOnlineAttendance(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("periods", response);
                try {
                    JSONObject obj=new JSONObject(response);
                    // Any status other than "yes" shows an alert and empties the list. A "yes"
                    // with an empty periods array clears the list without an alert and ends on the
                    // empty view.
                    if(obj.getString("status").equals("yes")){
                        JSONArray jsonArray=obj.getJSONArray("periods");
                        // Cleared before refilling, so picking another date replaces the
                        // periods instead of appending to them, even when it has none.
                        mPeriodList.clear();
                        if(jsonArray.length()>0){
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject periodObject=jsonArray.getJSONObject(i);
                                Period period=new Period();
                                try {
                                    // Server times are 24-hour HH:mm:ss and are shown in 12-hour
                                    // form with a marker; "14:30:00" becomes "02:30 PM" in an
                                    // English locale. If either parse fails, the period keeps
                                    // whatever was set before the failure and is still added.
                                    period.setFromTime(mTimeFormat.format(mServerTimeFormat.parse(periodObject.getString("from_time"))));
                                    period.setToTime(mTimeFormat.format(mServerTimeFormat.parse(periodObject.getString("to_time"))));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // getString throws JSONException for a missing key. That ends the
                                // whole loop, and periods added before it stay in the list and are
                                // shown.
                                period.setType(periodObject.getString("period_type"));
                                period.setPeriod(periodObject.getString("period_name"));
                                period.setTotalAtt(periodObject.getString("total"));
                                period.setTotalPresent(periodObject.getString("present_total"));
                                period.setTotalAbsent(periodObject.getString("absent_total"));
                                List<Attendance> attendanceList=new ArrayList<>();
                                JSONArray attendanceArray;
                                // isNull is true for both an absent and a JSON-null field, so
                                // every period gets a non-null attendance list, possibly empty.
                                if(!periodObject.isNull("attendance")){
                                    attendanceArray=periodObject.getJSONArray("attendance");
                                }
                                else{
                                    attendanceArray=new JSONArray("[]");
                                }
                                for(int j=0;j<attendanceArray.length();j++){
                                    JSONObject attendanceObject=attendanceArray.getJSONObject(j);
                                    Attendance attendance=new Attendance();
                                    attendance.setId(attendanceObject.getString("id"));
                                    attendance.setType(attendanceObject.getString("type"));
                                    attendance.setDate(attendanceObject.getString("attend_date"));
                                    attendance.setAttText(attendanceObject.getString("att_text"));
                                    attendanceList.add(attendance);
                                }
                                period.setAttList(attendanceList);
                                mPeriodList.add(period);
                            }
                        }
                    }
                    else{
                        mDisplay.displayAlert(OnlineAttendanceActivity.this,"No records found...");
                        mPeriodList.clear();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sits outside the try, so it also runs after a JSONException and shows whatever
                // mPeriodList holds at that point.
                if(mPeriodList.isEmpty()){
                    mListView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                else{
                mListView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                // A fresh adapter is built on every non-empty response rather than notifying an
                // existing one.
                PeriodsAdapter periodsAdapter=new PeriodsAdapter(OnlineAttendanceActivity.this,mPeriodList);
                    mListView.setAdapter(periodsAdapter);
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                // On error the list and date label stay as they were; the animation stops and the
                // VolleyError is passed to mHandle.
                mHandle.handleError(OnlineAttendanceActivity.this,error);
            }
        });

    }
}
