/*
 * Form for applying for leave: the user picks a from-date and a to-date in date dialogs, types a
 * message and sends it. Both dates are kept as "dd-MM-yyyy" strings in mFromDate and mToDate, with
 * the empty string meaning not yet chosen. The to-date dialog needs a from-date and uses it as its
 * minimum, and choosing a from-date later than the current to-date clears the to-date. Send checks
 * the message, both dates and the network in that order, then posts to the apply-leave URL. A
 * "success" reply closes the screen.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.utilities.ApiRequest;
import com.zalneno.vidyaspoorthi.utilities.CheckNetworkConnection;
import com.zalneno.vidyaspoorthi.utilities.DisplayAlert;
import com.zalneno.vidyaspoorthi.utilities.HandleVolleyError;
import com.zalneno.vidyaspoorthi.utilities.LoadingAnimation;
import com.zalneno.vidyaspoorthi.utilities.Log;
import com.zalneno.vidyaspoorthi.utilities.Singleton;
import com.zalneno.vidyaspoorthi.utilities.VolleyResponseListener;
import com.android.volley.VolleyError;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveApplicationActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView mListView;
    private LinearLayout mFromLayout, mToLayout;
    private TextView mTextViewFrom, mTextViewTo, mButtonSend;
    private ImageView mButtonGo;
    private EditText mEditTextLeave;
    /**
     * Empty string means no date chosen yet; set values look like "07-01-" plus the four-digit
     * year.
     */
    private String mFromDate = "", mToDate = "";
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    private LoadingAnimation mLoading;
    private SharedPreferences mPrefs;

    /**
     * Shared by both dialogs and reset to today just before either one opens.
     */
    private int mStartYear,mStartMonth,mStartDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_leave_application);

        initializeViews();

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_leave_application_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Apply Leave");

        // All four views report to this activity's onClick, which chooses the action by view id.
        mFromLayout.setOnClickListener(this);
        mToLayout.setOnClickListener(this);
        mButtonGo.setOnClickListener(this);
        mButtonSend.setOnClickListener(this);
    }

    private void initializeViews() {
        mListView = (ListView) findViewById(R.id.activity_leave_application_listview);
        mFromLayout = (LinearLayout) findViewById(R.id.activity_leave_application_from_layout);
        mToLayout = (LinearLayout) findViewById(R.id.activity_leave_application_to_layout);
        mTextViewFrom = (TextView) findViewById(R.id.activity_leave_application_textview_from_date);
        mTextViewTo = (TextView) findViewById(R.id.activity_leave_application_textview_to_date);
        mButtonSend = (TextView) findViewById(R.id.activity_leave_application_button_send);
        mButtonGo = (ImageView) findViewById(R.id.activity_leave_application_button_go);
        mEditTextLeave = (EditText) findViewById(R.id.activity_leave_application_edittext);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(this);
        mLoading = new LoadingAnimation(this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(LeaveApplicationActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            case R.id.activity_leave_application_from_layout:

                // Hides the soft keyboard, for example from the message field, before the dialog
                // opens; with nothing focused it passes the window token of a fresh View instead.
                if (getCurrentFocus() == null) {
                    View view = new View(this);
                    InputMethodManager methodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    methodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else {
                    View view = getCurrentFocus();
                    InputMethodManager methodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    methodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Today's date is both the dialog's initial selection and its minimum, so a
                // from-date cannot be in the past.
                Calendar calendar = Calendar.getInstance();

                mStartYear = calendar.get(Calendar.YEAR);
                mStartMonth = calendar.get(Calendar.MONTH);
                mStartDay = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog picker = new DatePickerDialog(
                        this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // DatePicker months are zero-based, hence +1; day and month are
                        // zero-padded so the string matches the "dd-MM-yyyy" pattern parsed later,
                        // e.g. dayOfMonth 7 and monthOfYear 0 give "07-01-" plus the year.
                        mFromDate = String.format("%02d-%02d",dayOfMonth,monthOfYear+1)
                                +"-"+year;
                        mTextViewFrom.setText("From: "+mFromDate);
                        // A to-date chosen earlier that now falls before the from-date has to be
                        // chosen again.
                        try {
                            // Equal dates are not "before", so a to-date on the same day as the
                            // new from-date is kept; an unset to-date is skipped so parse never
                            // sees an empty string.
                            if (!mToDate.equals("") && new SimpleDateFormat("dd-MM-yyyy").parse(mToDate)
                                    .before(new SimpleDateFormat("dd-MM-yyyy").parse(mFromDate))) {
                                mToDate = "";
                                mTextViewTo.setText("To: select date");
                            }
                        } catch (ParseException e) {
                            // If either date fails to parse, the to-date is left as it was.
                            e.printStackTrace();
                        }
                    }
                }, mStartYear, mStartMonth,mStartDay);
                // An empty LinearLayout takes the place of the dialog's title area.
                picker.setCustomTitle(new LinearLayout(getApplicationContext()));
                picker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                picker.show();

                break;

            case R.id.activity_leave_application_to_layout:

                // The to-date's minimum comes from the from-date, so the from-date must be chosen
                // first.
                if(mFromDate.equals("")){
                    Toast.makeText(this, "Please select from date...", Toast.LENGTH_LONG).show();
                }
                else{
                    if (getCurrentFocus() == null) {
                        View view = new View(this);
                        InputMethodManager methodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        methodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    } else {
                        View view = getCurrentFocus();
                        InputMethodManager methodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        methodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // The dialog still opens on today; only the minimum below is tied to the
                    // from-date.
                    Calendar calend = Calendar.getInstance();

                    mStartYear = calend.get(Calendar.YEAR);
                    mStartMonth = calend.get(Calendar.MONTH);
                    mStartDay = calend.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog pickerTo = new DatePickerDialog(
                            this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            mToDate = String.format("%02d-%02d",dayOfMonth,monthOfYear+1)
                                    +"-"+year;
                            mTextViewTo.setText("To: "+mToDate);
                        }
                    }, mStartYear, mStartMonth, mStartDay);
                    pickerTo.setCustomTitle(new LinearLayout(getApplicationContext()));
                    try {
                        // The from-date parses to midnight in the default time zone, so the
                        // to-date can equal the from-date but not fall before it.
                        pickerTo.getDatePicker().setMinDate(new SimpleDateFormat("dd-MM-yyyy").parse(mFromDate).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    pickerTo.show();
                }

                break;

            case R.id.activity_leave_application_button_send:

                // Checks run in order (message, both dates, network); the first that fails shows
                // its message and nothing is sent.
                if(mEditTextLeave.getText().toString().trim().isEmpty()){
                    Toast.makeText(this, "Please enter a message...", Toast.LENGTH_LONG).show();
                }
                else{
                    if(mFromDate.equals("") || mToDate.equals("")){
                        Toast.makeText(this, "Please select from date and to date...", Toast.LENGTH_LONG).show();
                    }
                    else{
                        if(mCheck.isNetworkAvailable(this)){
                            // The trimmed text is what the server receives.
                            callApplyLeaveApi(mEditTextLeave.getText().toString().trim());
                        }
                        else{
                            mDisplay.displayAlert(this,
                                    "Network connection unavailable!\nPlease check your network connection...");
                        }
                    }
                }

                break;
        }
    }

    /**
     * Posts the student id, year, both dates and the message; the loading animation started here
     * is stopped in both callbacks.
     */
    private void callApplyLeaveApi(String message){

        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();

        params.put("studentid", mPrefs.getString("student_id", ""));

        params.put("year",mPrefs.getString("current_year", ""));

        // Dates go to the server in the "dd-MM-yyyy" form built by the pickers.
        params.put("fromdate", mFromDate);

        params.put("todate", mToDate);

        params.put("message", message);

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlApplyLeave(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();

                Log.d("apply leave", response);

                try {
                    JSONObject object = new JSONObject(response);

                    // The server's msg is shown whatever the status; if msg is missing, the
                    // JSONException skips both the toast and the status check.
                    Toast.makeText(LeaveApplicationActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();

                    if(object.getString("status").equals("success")){
                        // When opened from LeaveActivity, finishing returns there and its onResume
                        // reloads the list; on any other status the form keeps its entries so the
                        // user can retry.
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(LeaveApplicationActivity.this, error);
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Needed for the font interceptor set up in onCreate to apply to this screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
