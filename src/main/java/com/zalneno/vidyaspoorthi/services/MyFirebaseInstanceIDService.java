/*
 * Handles a refreshed Firebase instance ID token. The token is saved to default shared preferences
 * under "gcm_id", sent with the device's ANDROID_ID to the update URL when a network is available,
 * and broadcast inside the app.
 */
package com.zalneno.vidyaspoorthi.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalneno.vidyaspoorthi.utilities.ApiRequest;
import com.zalneno.vidyaspoorthi.utilities.CheckNetworkConnection;
import com.zalneno.vidyaspoorthi.utilities.Log;
import com.zalneno.vidyaspoorthi.utilities.Singleton;
import com.zalneno.vidyaspoorthi.utilities.VolleyResponseListener;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;


public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();
    private CheckNetworkConnection mCheck;
    private ApiRequest mApiRequest;

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Both helpers must be created before storeRegIdInPref runs, because it calls mCheck and
        // callUpdateGcmApi calls mApiRequest.
        mCheck = new CheckNetworkConnection();
        mApiRequest = new ApiRequest(this);
        // Saving reg id to shared preferences
        storeRegIdInPref(refreshedToken);

        // Notify UI that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        // A local broadcast reaches only receivers in this app's process that listen for the
        // "registrationComplete" action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void storeRegIdInPref(String token) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("gcm_id", token);
        // commit writes synchronously, so the token is saved before any server call. With no
        // network the token is kept only locally and no later retry is set up here.
        editor.commit();

        // call update gcm-id api
        if (mCheck.isNetworkAvailable(this)) {
            callUpdateGcmApi(token);
        }
    }

    private void callUpdateGcmApi(String token) {
        String url = Singleton.getInstance().getUrlUpdateGcmId();

        HashMap<String, String> mParams = new HashMap<>();
        // Sends the device's ANDROID_ID together with the token so the request names this device.
        mParams.put("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        // Getting Gcm-id
        mParams.put("gcmid", token);

        mApiRequest.getApiResponse(this, mParams, url, new VolleyResponseListener() {
            @Override
            public void onResponse(String result) {
                // Success and failure are only logged, and the saved preference stays the same in
                // both cases.
                Log.d("update_gcm_id", result);
            }

            @Override
            public void onError(VolleyError volleyError) {
                Log.d("update_gcm_id", "Some error occurred...");
            }
        });
    }
}
