/*
 * Lists the notifications sent to the logged-in student for the current year. It relies on fields
 * inherited from BaseActivity (network check, alert, loading animation, request helper, error
 * handler, preferences) instead of creating its own. The fetch runs once from onCreate rather than
 * on each resume. The reply is parsed into mNotificationList, and then either the list or a
 * separate empty-state view is shown.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.adapters.NotificationAdapter;
import com.zalneno.vidyaspoorthi.models.NotificationBean;
import com.zalneno.vidyaspoorthi.utilities.Log;
import com.zalneno.vidyaspoorthi.utilities.Singleton;
import com.zalneno.vidyaspoorthi.utilities.VolleyResponseListener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity {

    private ListView mListview;
    private TextView mEmptyView;
    private List<NotificationBean> mNotificationList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_notification_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("  Notifications");

        // Runs after setContentView so the views can be found, and before the fetch whose callback
        // uses them.
        initializeViews();

        // Without a network only the alert appears and no request is made.
        if(mCheck.isNetworkAvailable(this)){
            callNotificationApi();
        }
        else{
            mDisplay.displayAlert(this,
                    "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    private void initializeViews() {
        mListview = (ListView) findViewById(R.id.activity_notification_listview);
        mEmptyView = (TextView) findViewById(R.id.activity_notification_empty_view);

        // Starts empty; the response callback appends to it.
        mNotificationList = new ArrayList<>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void callNotificationApi(){

        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();

        // The parameter names here are current_year and studentid, unlike the leave requests,
        // which send the year as "year".
        params.put("current_year",mPrefs.getString("current_year", ""));

        params.put("studentid",mPrefs.getString("student_id", ""));

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlNotifications(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();

                Log.d("notifications", response);

                try {
                    JSONObject object = new JSONObject(response);

                    // Any status other than "success" adds nothing, which leads to the empty view
                    // below.
                    if(object.getString("status").equals("success")){
                        JSONArray array = object.getJSONArray("notificationlist");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);

                            NotificationBean bean = new NotificationBean();
                            bean.setMessage(jsonObject.getString("message"));
                            bean.setDate(jsonObject.getString("sent_datetime"));
                            mNotificationList.add(bean);
                        }

                    }
                } catch (JSONException e) {
                    // A parse error partway through keeps the items read so far; the visibility
                    // choice below still runs.
                    e.printStackTrace();
                }

                // Exactly one of the empty view and the list is left visible.
                if(mNotificationList.isEmpty()){
                    mEmptyView.setVisibility(View.VISIBLE);
                    mListview.setVisibility(View.GONE);
                }
                else{
                    mListview.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);

                    // An adapter is bound only when there is at least one notification.
                    NotificationAdapter adapter = new NotificationAdapter(NotificationActivity.this, mNotificationList);
                    mListview.setAdapter(adapter);
                }

            }

            @Override
            public void onError(VolleyError error) {
                // On error neither view's visibility is changed, so the layout's initial
                // visibility stays.
                mLoading.stopAnim();
                mHandle.handleError(NotificationActivity.this, error);
            }
        });

    }

}
