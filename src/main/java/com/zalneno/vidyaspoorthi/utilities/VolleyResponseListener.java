/*
 * Callback receiving either a Volley error or a response body string.
 */
package com.zalneno.vidyaspoorthi.utilities;

import com.android.volley.VolleyError;

public interface VolleyResponseListener {
    void onError(VolleyError message);

    void onResponse(String response);
}
