/*
 * Requests one album's image paths using the cat_id extra, collects them into a string list, and
 * shows them in a GridView through GalleryAdapter. When none arrive it shows an empty-state text
 * instead. When a cell is tapped, the same list is handed whole to FullScreenImageActivity
 * together with the tapped position. The spinner, alerts and error handling come from inherited
 * BaseActivity members.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.adapters.GalleryAdapter;
import com.zalneno.vidyaspoorthi.utilities.Log;
import com.zalneno.vidyaspoorthi.utilities.Singleton;
import com.zalneno.vidyaspoorthi.utilities.VolleyResponseListener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The images of one album (the cat_id and title extras from AlbumFragment) in a grid; tapping one
 * pages through them full screen.
 */
public class GalleryActivity extends BaseActivity {

    private GridView mGridView;
    private TextView mEmptyView;
    /**
     * This is an ArrayList rather than a List because putStringArrayListExtra needs one; it is
     * filled once and never cleared.
     */
    private ArrayList<String> mImageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_gallery_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // The album title passed in the intent becomes the toolbar title, with leading spaces as a
        // gap after the icon.
        setTitle("  " + getIntent().getStringExtra("title"));

        mGridView = (GridView) findViewById(R.id.activity_gallery_grid_view);
        mEmptyView = (TextView) findViewById(R.id.activity_gallery_empty_view);
        mImageList = new ArrayList<>();

        if (mCheck.isNetworkAvailable(this)) {
            callGalleryApi(getIntent().getStringExtra("cat_id"));
        } else {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }

        // The listener is set whether or not the request runs; until images load, the grid has no
        // cells to tap.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GalleryActivity.this, FullScreenImageActivity.class);
                // The position is sent as a string, so the receiving screen must read it with
                // getStringExtra and convert it.
                intent.putExtra("pos", String.valueOf(position));
                intent.putStringArrayListExtra("list", mImageList);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void callGalleryApi(String catId) {
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        // Unlike the other screens, only the album id is sent, with no school id from preferences.
        params.put("cat_id", catId);

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlGallery(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("gallery", response);

                try {
                    JSONObject object = new JSONObject(response);

                    // This endpoint signals success with "yes" rather than "success"; any other
                    // value reads nothing and leads to the empty-state text.
                    if (object.getString("status").equals("yes")) {
                        JSONArray array = object.getJSONArray("gallery_list");
                        for (int i = 0; i < array.length(); i++) {
                            // Only the image field of each entry is kept, unchanged, with no base
                            // URL added.
                            mImageList.add(array.getJSONObject(i).getString("image"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(GalleryActivity.this, "Something went wrong!\nPlease try again...");
                }

                // This runs after the try block, so images read before a parse failure are still
                // shown beneath the alert.
                if (mImageList.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mGridView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                    mGridView.setAdapter(new GalleryAdapter(GalleryActivity.this, mImageList));
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(GalleryActivity.this, error);
            }
        });
    }
}
