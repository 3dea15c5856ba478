/*
 * Shows the logged-in student's leave requests for the current year and opens the leave
 * application screen. onCreate sets up fonts, the layout, the toolbar and the apply button.
 * onResume checks connectivity and reloads the list each time the screen comes to the front, so
 * returning from the application form refreshes it. The response is parsed into mLeaveList, which
 * is reused across loads and bound to a new LeaveListAdapter after each reply. Student id and year
 * are read from the default SharedPreferences.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.adapters.LeaveListAdapter;
import com.zalneno.vidyaspoorthi.models.LeaveBean;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveActivity extends AppCompatActivity {

    private Button mButtonApply;
    private ListView mListView;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private ApiRequest mApiRequest;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private SharedPreferences mPrefs;
    private List<LeaveBean> mLeaveList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the layout inflated next already goes through the
        // Calligraphy interceptor; views without their own fontPath attribute get Poppins.ttf.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_leave);

        // Must come after setContentView, since findViewById only finds views once the layout is
        // set, and before the button listener below, which uses mButtonApply.
        initializeViews();

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_leave_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was just called
        // with the toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // The two leading spaces put a gap between the launcher icon and the title text.
        setTitle("  Leaves");

        mButtonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is read back; the list is refreshed by onResume when the user returns.
                startActivity(new Intent(LeaveActivity.this, LeaveApplicationActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button; the call still falls through to the
        // superclass result.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mButtonApply = (Button) findViewById(R.id.activity_leave_button_apply);
        mListView = (ListView) findViewById(R.id.activity_leave_listview);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(this);
        mLoading = new LoadingAnimation(this);

        // One list instance is kept for the activity's lifetime; each load clears and refills it.
        mLeaveList = new ArrayList<>();
        // Holds student_id and current_year; a missing key is sent as an empty string, not left
        // out.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(LeaveActivity.this);
    }

    /**
     * Sends the student id and year to the leave-list URL; the loading animation started here is
     * stopped in both the success and the error callback.
     */
    private void callLeaveListApi(){

        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();

        params.put("studentid", mPrefs.getString("student_id", ""));

        Log.d("stuid",mPrefs.getString("student_id", ""));

        params.put("year",mPrefs.getString("current_year", ""));

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlLeaveList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();

                Log.d("leave list", response);

                try {
                    JSONObject object = new JSONObject(response);

                    // Only a "success" status refills the list; any other status leaves the
                    // entries from the previous load.
                    if(object.getString("status").equals("success")){
                        JSONArray array = object.getJSONArray("leaveslist");

                        // Cleared before refilling so repeated onResume calls do not duplicate
                        // rows.
                        mLeaveList.clear();
                        for(int i = 0; i < array.length(); i++){
                            JSONObject jsonObject = array.getJSONObject(i);

                            LeaveBean bean = new LeaveBean();
                            bean.setFromDate(jsonObject.getString("from_date"));
                            bean.setToDate(jsonObject.getString("to_date"));
                            bean.setAddedDate(jsonObject.getString("addeddate"));
                            bean.setStatus(jsonObject.getString("status"));
                            mLeaveList.add(bean);
                        }

                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing key stops parsing; items added before the
                    // failing one stay in the list, and the adapter below is still set.
                    e.printStackTrace();
                }

                // A new adapter is bound after every reply, including failed parses, so the view
                // always shows whatever mLeaveList now holds.
                LeaveListAdapter adapter = new LeaveListAdapter(LeaveActivity.this, mLeaveList);
                mListView.setAdapter(adapter);

            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(LeaveActivity.this, error);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first start too, because onResume follows onCreate.
        if(mCheck.isNetworkAvailable(this)){
            callLeaveListApi();
        }
        else{
            mDisplay.displayAlert(this,
                    "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation; without it the font
        // interceptor set in onCreate has no effect.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
