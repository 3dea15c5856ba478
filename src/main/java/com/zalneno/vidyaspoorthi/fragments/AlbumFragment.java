/*
 * Shows the photo albums for one academic year in a grid and opens the gallery for whichever album
 * is tapped. A year id passed to newInstance is read in onCreate. onCreateView builds the views
 * and helpers, then posts the year and the stored login ids to the album endpoint. The response
 * callback parses the albums into mAlbumList and either fills the grid or shows the empty view.
 * onAttach must run first, because every helper is built from the host activity it stores.
 */
package com.zalneno.vidyaspoorthi.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.activities.AlbumActivity;
import com.zalneno.vidyaspoorthi.activities.GalleryActivity;
import com.zalneno.vidyaspoorthi.adapters.AlbumAdapter;
import com.zalneno.vidyaspoorthi.models.AlbumBean;
import com.zalneno.vidyaspoorthi.utilities.ApiRequest;
import com.zalneno.vidyaspoorthi.utilities.CheckNetworkConnection;
import com.zalneno.vidyaspoorthi.utilities.DisplayAlert;
import com.zalneno.vidyaspoorthi.utilities.HandleVolleyError;
import com.zalneno.vidyaspoorthi.utilities.LoadingAnimation;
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

public class AlbumFragment extends Fragment {

    private AlbumActivity mActivity;
    private View mView;
    private GridView mGridView;
    private TextView mEmptyView;
    /**
     * Replaced in onCreate by the year id argument, so the empty default only lasts until then.
     */
    private String mYearId = "";
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private ApiRequest mApiRequest;
    private HandleVolleyError mHandle;
    /**
     * Filled by the API callback and read by the click listener, so a grid position is used
     * directly as an index into this list.
     */
    private List<AlbumBean> mAlbumList;
    private SharedPreferences mPrefs;

    /**
     * Stores the year in the arguments Bundle rather than a field, so the framework keeps it when
     * it recreates the fragment.
     */
    public static AlbumFragment newInstance(String year_id) {

        Bundle b = new Bundle();
        b.putString("year_id", year_id);
        AlbumFragment albumFragment = new AlbumFragment();
        albumFragment.setArguments(b);
        return albumFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null unless the fragment came from newInstance or had arguments set,
        // and this call would then throw.
        mYearId = getArguments().getString("year_id");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_album, container, false);
        initializeViews();
        // With no network the request is skipped, and neither the grid nor the empty view is
        // changed.
        if(mCheck.isNetworkAvailable(mActivity)) {
            callAlbumApi();
        } else {
            mDisplay.displayAlert(mActivity, "Network connection unavailable!\n" +
                    "Please check your network connection...");
        }
        // The listener is attached even before any data arrives; taps can only happen once the
        // adapter is set in the callback.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, GalleryActivity.class);
                intent.putExtra("cat_id", mAlbumList.get(position).getId());
                intent.putExtra("title", mAlbumList.get(position).getName());
                startActivity(intent);
            }
        });
        return mView;
    }

    /**
     * Runs on every view creation, so the album list starts empty each time and the callback never
     * appends to albums from an earlier view.
     */
    private void initializeViews() {
        mGridView = mView.findViewById(R.id.fragment_album_grid_view);
        mEmptyView = mView.findViewById(R.id.fragment_album_empty_view);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(mActivity);
        mHandle = new HandleVolleyError();

        mApiRequest = new ApiRequest(mActivity);
        mAlbumList = new ArrayList<>();

        // The user_id, student_id and branch_id read below come from the default shared
        // preferences; missing keys are sent as empty strings.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    private void callAlbumApi() {
        mLoading.startAnim(mActivity);

        HashMap<String, String> params = new HashMap<>();
        params.put("academic_year_id", mYearId);
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        params.put("student_id", mPrefs.getString("student_id", ""));
        params.put("branch_id", mPrefs.getString("branch_id", ""));
        mApiRequest.getApiResponse(mActivity, params, Singleton.getInstance().getUrlAlbum(),
                new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // Stops the loader before parsing, so it also stops on the malformed-response
                // path.
                mLoading.stopAnim();
                Log.d("album", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // A status other than "yes" leaves the list empty, which the code below shows
                    // as the empty view.
                    if(obj.getString("status").equals("yes")) {
                        JSONArray array = obj.getJSONArray("gallerycategory_list");
                        for(int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            AlbumBean bean = new AlbumBean();
                            // getString throws JSONException on a missing key, which ends the
                            // loop; albums added before that item stay in the list.
                            bean.setId(object.getString("id"));
                            bean.setName(object.getString("cname"));
                            bean.setImage(object.getString("image"));
                            mAlbumList.add(bean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Control then falls through to the visibility check, so a partial parse is
                    // still displayed. For example, with three albums where the third lacks
                    // "image", two albums are shown along with this alert.
                    mDisplay.displayAlert(mActivity, "Something went wrong!\n" +
                            "Please try again...");
                }
                if(mAlbumList.isEmpty()) {
                    mGridView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mGridView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    // A new adapter is created for each response rather than updating an existing
                    // one.
                    AlbumAdapter adapter = new AlbumAdapter(mActivity, mAlbumList);
                    mGridView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The loader is stopped here too, so it never stays on screen after a failed
                // request.
                mLoading.stopAnim();
                mHandle.handleError(mActivity, error);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is an AlbumActivity. This runs before
        // onCreateView, so mActivity is set before initializeViews uses it.
        mActivity = (AlbumActivity) context;
    }
}
