/*
 * Shows the parent's home screen for the selected student: feature tiles, the student's name,
 * class and photo, and buttons to view the profile or switch child. onCreate binds the views and
 * asks the server for the current academic year when a network is available. It also registers
 * this activity as the click listener for the tiles. onResume refills the student header from
 * mPrefs every time the screen returns, so a child picked elsewhere shows up here. Taps go through
 * the single onClick switch, the menu handles logout, and back asks for confirmation before
 * leaving.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.utilities.Log;
import com.zalneno.vidyaspoorthi.utilities.Singleton;
import com.zalneno.vidyaspoorthi.utilities.VolleyResponseListener;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself so one onClick method can serve every tile and button by
 * comparing view ids.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tile containers from activity_home; each is looked up once in initializeViews and then
     * receives this activity as its click listener.
     */
    private LinearLayout mFeeLayout, mComplaintLayout, mLeaveLayout, mGallerylayout, mReportCardLayout, mTimeTableLayout,
            mCalendarLayout, mAttendanceLayout, mNotificationLayout, mAssignmentLayout, mProfileLayout, mExamLayout;
    private TextView mTextViewClass, mTextViewName;
    private ImageView mImageViewChild;
    private Button mButtonView, mButtonSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_home_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Parent");

        //get views from xml
        initializeViews();

        // The year request is sent only when a connection is detected; otherwise an alert is shown
        // and any current_year already in mPrefs is left as it was.
        if (mCheck.isNetworkAvailable(this)) {
            getCurrentYear();
        } else {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }

        // Listeners are attached after initializeViews, because the fields stay null until it has
        // run.
        mFeeLayout.setOnClickListener(this);
        mComplaintLayout.setOnClickListener(this);
        mLeaveLayout.setOnClickListener(this);
        mGallerylayout.setOnClickListener(this);
        mReportCardLayout.setOnClickListener(this);
        mTimeTableLayout.setOnClickListener(this);
        mCalendarLayout.setOnClickListener(this);
        mAttendanceLayout.setOnClickListener(this);
        mNotificationLayout.setOnClickListener(this);
        mAssignmentLayout.setOnClickListener(this);
        mProfileLayout.setOnClickListener(this);
        mExamLayout.setOnClickListener(this);
    }

    /**
     * Every lookup searches the content view, so this must run after
     * setContentView(R.layout.activity_home).
     */
    private void initializeViews() {
        mFeeLayout = (LinearLayout) findViewById(R.id.activity_home_fee_payment_layout);
        mComplaintLayout = (LinearLayout) findViewById(R.id.activity_home_complaint_layout);
        mLeaveLayout = (LinearLayout) findViewById(R.id.activity_home_leave_appn_layout);
        mGallerylayout = (LinearLayout) findViewById(R.id.activity_home_gallery_layout);
        mReportCardLayout = (LinearLayout) findViewById(R.id.activity_home_report_card_layout);
        mTimeTableLayout = (LinearLayout) findViewById(R.id.activity_home_time_table_layout);
        mCalendarLayout = (LinearLayout) findViewById(R.id.activity_home_calendar_layout);
        mAttendanceLayout = (LinearLayout) findViewById(R.id.activity_home_attendance_layout);
        mNotificationLayout = (LinearLayout) findViewById(R.id.activity_home_notification_layout);
        mAssignmentLayout = (LinearLayout) findViewById(R.id.activity_home_assignment_layout);
        mProfileLayout = (LinearLayout) findViewById(R.id.activity_home_profile_layout);
        mExamLayout = (LinearLayout) findViewById(R.id.activity_home_exam_layout);
        mTextViewClass = (TextView) findViewById(R.id.activity_home_textview_class_section);
        mTextViewName = (TextView) findViewById(R.id.activity_home_textview_student_name);
        mImageViewChild = (ImageView) findViewById(R.id.activity_home_imageview_image);
        mButtonView = (Button) findViewById(R.id.activity_home_button_view);
        mButtonSwitch = (Button) findViewById(R.id.activity_home_button_switch);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout writes "false" to both the login flag and the child-selection flag before opening
        // LoginActivity. finish removes this screen so that back from the login screen does not
        // return here. Other items fall through to the superclass.
        if (item.getItemId() == R.id.action_logout) {
            mPrefs.edit().putString("is_logged_in", "false").commit();
            mPrefs.edit().putString("child_selected", "false").commit();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the current academic year with an empty parameter map and stores the server's
     * "result" value as current_year in mPrefs. The loading animation starts here and is stopped
     * first in both callbacks, so it ends on success, parse failure and network error alike.
     */
    private void getCurrentYear() {
        mLoading.startAnim(this);

        HashMap<String, String> request = new HashMap<>();
        String url = Singleton.getInstance().getUrlCurrentYear();

        mApiRequest.getApiResponse(this, request, url, new VolleyResponseListener() {

            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();

                Log.d("current_year", response);

                try {
                    JSONObject object = new JSONObject(response);

                    // A message other than "success" is ignored, so the previously stored
                    // current_year stays.
                    if (object.getString("message").equals("success")) {
                        mPrefs.edit().putString("current_year", object.getString("result")).commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(HomeActivity.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(HomeActivity.this, error);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_home_fee_payment_layout:
                startActivity(new Intent(this, FeePaymentActivity.class));
                break;
            case R.id.activity_home_attendance_layout:
                startActivity(new Intent(this, AttendanceActivity.class));
                break;
            case R.id.activity_home_calendar_layout:
                startActivity(new Intent(this, CalendarActivity.class));
                break;
            case R.id.activity_home_leave_appn_layout:
                startActivity(new Intent(this, LeaveActivity.class));
                break;
            case R.id.activity_home_notification_layout:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.activity_home_button_switch:
                startActivity(new Intent(this, ChildListActivity.class));
                break;
            // The View button and the profile tile both open ProfileActivity.
            case R.id.activity_home_button_view:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.activity_home_profile_layout:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The header is rebuilt on each resume rather than once in onCreate, so returning from
        // ChildListActivity shows the newly chosen student; missing prefs give empty strings.
        mTextViewName.setText(mPrefs.getString("student_name", ""));
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Poppins_Bold.ttf");
        mTextViewName.setTypeface(typeface);

        String section = mPrefs.getString("student_section", "");
        mTextViewClass.setText("Class : " + mPrefs.getString("student_class", "") + "   Section: \"" + section + "\"");

        // The section part is dropped when stored as "null", "0" or empty. Example: class "5" with
        // section "B" reads Class : 5   Section: "B", while section "0" reads Class : 5.
        if (section.equals("null") || section.equals("0") || section.equals("")) {
            mTextViewClass.setText("Class : " + mPrefs.getString("student_class", ""));
        }

        // Resetting to the placeholder first keeps a previous child's photo from lingering when
        // the new child has no image URL; Glide replaces it when one is stored.
        mImageViewChild.setImageResource(R.mipmap.ic_user);

        if (!mPrefs.getString("student_image", "").equals("")) {
            Glide.with(this).load(mPrefs.getString("student_image", "")).into(mImageViewChild);
        }

        mButtonSwitch.setOnClickListener(this);
        mButtonView.setOnClickListener(this);

        // Only the exact value "true" hides the switch button; any other value leaves the
        // visibility it already had.
        if (mPrefs.getString("single_child", "").equals("true")) {
            mButtonSwitch.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        // Back only leaves after "Yes", which hands over to the default back handling; "No" just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                HomeActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create();
        builder.show();
    }
}
