/*
 * Fetches the school's academic years once, on creation, and turns them into tabs. Each year in
 * the response becomes an AlbumFragment built from the year's id and titled with its name, placed
 * in a ViewPager that the TabLayout mirrors. The request, loading spinner, alerts, network check
 * and stored preferences all come from members inherited from BaseActivity. The tabs exist only
 * after a successful response, so with no network, a failed request or a non-success status the
 * pager has no adapter.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.fragments.AlbumFragment;
import com.zalneno.vidyaspoorthi.utilities.Log;
import com.zalneno.vidyaspoorthi.utilities.Singleton;
import com.zalneno.vidyaspoorthi.utilities.VolleyResponseListener;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gallery: one tab per academic year, each page an AlbumFragment with that year's albums.
 */
public class AlbumActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_album_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // The leading spaces put a gap between the launcher icon and the title text.
        setTitle("  Gallery");

        mTabLayout = (TabLayout) findViewById(R.id.activity_album_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.activity_album_viewpager);

        // The request starts only when a network is reachable; otherwise an alert shows and the
        // pager stays empty.
        if (mCheck.isNetworkAvailable(this)) {
            callYearListApi();
        } else {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the back button, and the event still goes on to the
            // superclass afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void callYearListApi() {
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        // The school id is read from preferences and sent as an empty string if none is stored.
        params.put("school_id", mPrefs.getString("school_id", ""));

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlYearList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // The spinner is stopped before parsing, so it stops even when the body is not
                // valid JSON.
                mLoading.stopAnim();
                Log.d("academic_years", response);

                try {
                    JSONObject object = new JSONObject(response);

                    if (object.getString("status").equals("success")) {
                        JSONArray array = object.getJSONArray("yearlist");
                        // Every fragment is added before the adapter reaches the pager, so the
                        // pager sees the full count from the start.
                        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject year = array.getJSONObject(i);
                            // Fragments and titles go in at the same index, so tab i shows year
                            // i's name and album list.
                            adapter.addFrag(AlbumFragment.newInstance(year.getString("id")), year.getString("name"));
                        }
                        mViewPager.setAdapter(adapter);
                        // This runs after setAdapter so that the tabs are built from the adapter's
                        // page titles.
                        mTabLayout.setupWithViewPager(mViewPager);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(AlbumActivity.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(AlbumActivity.this, error);
            }
        });
    }

    /**
     * Keeps two parallel lists that are filled only through addFrag, which adds to both together.
     * getItem and getPageTitle index them by the same position, and getCount uses the fragment
     * list's size.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        private void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
