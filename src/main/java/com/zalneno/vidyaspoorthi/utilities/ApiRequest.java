/*
 * Sends form-encoded POST requests through one Volley queue held in a static field and shared by
 * every instance. The constructor creates that queue on first use and later constructions reuse
 * it, so an instance must be built before getApiResponse runs. Each call wraps the params in a
 * StringRequest, hands the body or the VolleyError to the caller's listener, and adds the request
 * to the queue.
 */
package com.zalneno.vidyaspoorthi.utilities;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's server calls: each is a form-encoded POST on one request queue shared by all
 * screens, and its body or error reaches the listener on the main thread.
 */
public class ApiRequest {

    private static RequestQueue sQueue;

    public ApiRequest(Context context) {
        synchronized (ApiRequest.class) {
            if (sQueue == null) {
                // The application context is used so the static queue does not keep a reference to
                // the screen that built it.
                sQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
    }

    public void getApiResponse(Context context, final HashMap<String, String> params, String url, final VolleyResponseListener listener) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The same map is returned as given, and Volley encodes its entries into the form
                // body.
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Thirty-second timeout with zero retries, so a slow POST fails once instead of being sent
        // again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With caching off, every call goes to the server.
        request.setShouldCache(false);
        sQueue.add(request);
    }
}
