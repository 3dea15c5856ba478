/*
 * Lists the student's fee payment history for the current year in a ListView. onAttach stores the
 * host activity, and onCreateView builds the views and helpers from it. If the device is online,
 * it then posts the student id and year read from shared preferences to the fee history endpoint.
 * The callback turns each returned record into a FeeHistory, including receipt view and download
 * URLs, and then shows either the list or the empty view. Unlike the album screen, the views are
 * updated only after a full, successful parse.
 */
package com.zalneno.vidyaspoorthi.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.activities.FeePaymentActivity;
import com.zalneno.vidyaspoorthi.adapters.FeeHistoryAdapter;
import com.zalneno.vidyaspoorthi.models.FeeHistory;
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

public class FeeHistoryFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView, so it is always available when
     * initializeViews builds the helpers.
     */
    private FeePaymentActivity mActivity;
    private View mView;
    private ListView mListView;
    private TextView mEmptyView;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private ApiRequest mApiRequest;
    private HandleVolleyError mHandle;
    private List<FeeHistory> mFeeHistoryList;
    private SharedPreferences mPrefs;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException unless the host is a FeePaymentActivity.
        mActivity = (FeePaymentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_fee_history, container, false);
        initializeViews();
        // With no network only an alert is shown, and both views keep their visibility from the
        // layout.
        if(mCheck.isNetworkAvailable(mActivity)) {
            callFeeHistoryApi();
        } else {
            mDisplay.displayAlert(mActivity, "Network connection unavailable!\n" +
                    "Please check your network connection...");
        }
        return mView;
    }

    private void initializeViews() {
        mListView = mView.findViewById(R.id.fragment_fee_history_listview);
        mEmptyView = mView.findViewById(R.id.fragment_fee_history_empty_view);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(mActivity);
        mHandle = new HandleVolleyError();

        mApiRequest = new ApiRequest(mActivity);
        // Recreated with each view, so each response fills a fresh list.
        mFeeHistoryList = new ArrayList<>();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    private void callFeeHistoryApi() {
        mLoading.startAnim(mActivity);

        HashMap<String, String> params = new HashMap<>();
        // The student and year come from preferences saved elsewhere in the app, not from fragment
        // arguments; missing keys are sent as empty strings.
        params.put("studentid", mPrefs.getString("student_id", ""));
        params.put("year", mPrefs.getString("current_year", ""));
        mApiRequest.getApiResponse(mActivity, params, Singleton.getInstance().getUrlFeeHistory(),
                new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // Stopped before parsing, so the loader is cleared on both the success and
                // malformed-response paths.
                mLoading.stopAnim();
                Log.d("history", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // The success value here is "success", not the "yes" used by the album
                    // endpoint. Any other status leaves both views untouched.
                    if (obj.getString("status").equals("success")) {
                        JSONArray array = obj.getJSONArray("feehistory");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            FeeHistory fee = new FeeHistory();
                            // Every field uses getString, so one missing key in any record throws
                            // and abandons the whole loop.
                            fee.setFeeid(object.getString("feeid"));
                            fee.setFeetype(object.getString("feetype"));
                            fee.setYear(object.getString("year"));
                            fee.setStudentid(object.getString("studentid"));
                            fee.setClassname(object.getString("classname"));
                            fee.setSection(object.getString("section"));
                            fee.setPaydate(object.getString("paydate"));
                            fee.setReceiptno(object.getString("receiptno"));
                            fee.setPaytype(object.getString("paytype"));
                            fee.setChequeno(object.getString("chequeno"));
                            fee.setChequedate(object.getString("chequedate"));
                            fee.setBank(object.getString("bank"));
                            fee.setTransactionid(object.getString("transactionid"));
                            // The response key is read as "penality" and stored through
                            // setPenalty.
                            fee.setPenalty(object.getString("penality"));
                            fee.setAmount(object.getString("amount"));
                            // The receipturl and receiptpdf keys become the view and download URLs
                            // for each receipt.
                            fee.setViewUrl(object.getString("receipturl"));
                            fee.setDownloadUrl(object.getString("receiptpdf"));
                            mFeeHistoryList.add(fee);
                        }
                        // This check sits inside the try block after the loop, so a JSONException
                        // skips it. For example, if the second of three records is malformed,
                        // nothing is shown and only the alert appears.
                        if(mFeeHistoryList.isEmpty()) {
                            mEmptyView.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            // The adapter gets the activity as its context and is given this same
                            // list of records.
                            FeeHistoryAdapter adapter = new FeeHistoryAdapter(mActivity, mFeeHistoryList);
                            mListView.setAdapter(adapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(mActivity, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Stops the loader, then passes the Volley error and the activity to
                // HandleVolleyError.
                mLoading.stopAnim();
                mHandle.handleError(mActivity, error);
            }
        });
    }
}
