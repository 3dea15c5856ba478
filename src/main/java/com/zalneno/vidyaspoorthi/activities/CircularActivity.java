/*
 * Requests the circulars for the school, branch and child stored in preferences, builds a
 * CircularBean from each JSON entry, and lists them with CircularAdapter. When none are read it
 * falls back to an empty-state text. The single request starts in onCreate, and the spinner,
 * alerts, network check and error handling are inherited BaseActivity members. File paths from the
 * server are relative, so they are prefixed with the base URL here.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.adapters.CircularAdapter;
import com.zalneno.vidyaspoorthi.models.CircularBean;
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
 * Lists the school's circulars; CircularAdapter's pdf icon downloads a circular's file through
 * downloadFile.
 */
public class CircularActivity extends BaseActivity {

    private ListView mListView;
    private TextView mEmptyView;
    /**
     * Filled once by the response callback, never cleared, and then passed to the adapter.
     */
    private List<CircularBean> mCircularList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_circular_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Circulars");

        mListView = (ListView) findViewById(R.id.activity_circular_listview);
        mEmptyView = (TextView) findViewById(R.id.activity_circular_empty_view);
        mCircularList = new ArrayList<>();

        // With no network nothing is requested, and the views keep the visibility the layout gives
        // them.
        if (mCheck.isNetworkAvailable(this)) {
            callCircularApi();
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

    private void callCircularApi() {
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        // These ids are read from preferences, and a missing one is sent as an empty string.
        params.put("school_id", mPrefs.getString("school_id", ""));
        params.put("branch_id", mPrefs.getString("branch_id", ""));
        params.put("student_id", mPrefs.getString("student_id", ""));

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlCircular(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // The spinner is stopped before parsing, so it ends even if the body is not valid
                // JSON.
                mLoading.stopAnim();
                Log.d("circulars", response);

                try {
                    JSONObject object = new JSONObject(response);

                    // Any status other than success reads nothing, which ends in the empty-state
                    // text.
                    if (object.getString("status").equals("success")) {
                        JSONArray array = object.getJSONArray("circulars");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);

                            CircularBean bean = new CircularBean();
                            bean.setTitle(jsonObject.getString("title"));
                            bean.setCateg(jsonObject.getString("category"));
                            bean.setDesc(jsonObject.getString("description"));
                            bean.setDate(jsonObject.getString("date"));
                            // An empty path means the circular has no file; the adapter hides
                            // its icon then.
                            String pdf = jsonObject.getString("pdf");
                            // For example, a path of circulars/a.pdf becomes the base URL followed
                            // by circulars/a.pdf, while an empty path stays empty instead of
                            // becoming the bare base URL.
                            bean.setPdf(pdf.isEmpty() ? "" : Singleton.getInstance().getUrlBase() + pdf);
                            // Beans are added one at a time, so entries read before a missing
                            // field stay in the list.
                            mCircularList.add(bean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(CircularActivity.this, "Something went wrong!\nPlease try again...");
                }

                // This is checked after the try block, so it runs after a parse failure too:
                // whatever was read is shown beneath the alert, or the empty text if nothing was
                // read.
                if (mCircularList.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mListView.setAdapter(new CircularAdapter(CircularActivity.this, mCircularList));
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a request error the list and the empty text are left as they were, and the
                // inherited handler reports the error.
                mLoading.stopAnim();
                mHandle.handleError(CircularActivity.this, error);
            }
        });
    }
}
