/*
 * Requests the assignments for the child, school and year stored in preferences, turns each JSON
 * entry into an Assignment, and shows them in a ListView through AssignmentAdapter. When none
 * arrive it shows an empty-state text instead. Everything happens in one request started from
 * onCreate, with the spinner, alerts and error handling supplied by inherited BaseActivity
 * members. The list is filled once and never cleared, so it relies on the request running only
 * once per screen.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.adapters.AssignmentAdapter;
import com.zalneno.vidyaspoorthi.models.Assignment;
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

/**
 * Lists the chosen child's assignments; AssignmentAdapter's download button fetches an
 * assignment's file through downloadFile.
 */
public class AssignmentActivity extends BaseActivity {

    private ListView mListView;
    private TextView mEmptyView;
    /**
     * Filled only by the response callback and handed as it is to the adapter.
     */
    private List<Assignment> mAssignmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_assignment_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Assignments");

        mListView = (ListView) findViewById(R.id.activity_assignment_listview);
        mEmptyView = (TextView) findViewById(R.id.activity_assignment_empty_view);
        mAssignmentList = new ArrayList<>();

        // With no network no request runs, and this code does not switch on either the list or the
        // empty text.
        if (mCheck.isNetworkAvailable(this)) {
            callAssignmentApi();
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

    private void callAssignmentApi() {
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("school_id", mPrefs.getString("school_id", ""));
        params.put("student_id", mPrefs.getString("student_id", ""));
        // The year comes from current_year, and each missing preference is sent as an empty
        // string.
        params.put("year", mPrefs.getString("current_year", ""));

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlAssignment(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // The spinner is stopped first, so it ends whichever way parsing goes.
                mLoading.stopAnim();
                Log.d("assignments", response);

                try {
                    JSONObject object = new JSONObject(response);

                    // Any other status adds nothing, which leads to the empty-state text below.
                    if (object.getString("status").equals("success")) {
                        JSONArray array = object.getJSONArray("assignments");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);

                            Assignment assignment = new Assignment();
                            assignment.setTitle(jsonObject.getString("title"));
                            assignment.setTeacher(jsonObject.getString("teacher"));
                            assignment.setDate(jsonObject.getString("date"));
                            assignment.setContent(jsonObject.getString("content"));
                            // With no file this is the base URL alone, which hides the download
                            // button.
                            assignment.setUrl(Singleton.getInstance().getUrlBase() + jsonObject.getString("file"));
                            // Entries are added one at a time, so if a later entry lacks a field,
                            // the ones before it stay in the list.
                            mAssignmentList.add(assignment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(AssignmentActivity.this, "Something went wrong!\nPlease try again...");
                }

                // This runs after the try block, so it also runs after a parse failure: a partly
                // read list is still shown, and an empty one shows the empty text beneath the
                // alert.
                if (mAssignmentList.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mListView.setAdapter(new AssignmentAdapter(AssignmentActivity.this, mAssignmentList));
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(AssignmentActivity.this, error);
            }
        });
    }
}
