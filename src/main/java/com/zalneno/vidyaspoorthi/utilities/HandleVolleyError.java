package com.zalneno.vidyaspoorthi.utilities;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Tells the user, in an alert, which kind of failure ended a server call.
 */
public class HandleVolleyError {

    public void handleError(Context context, VolleyError error) {
        String message;
        // NoConnectionError is a NetworkError, so both read as a connection failure.
        if (error instanceof TimeoutError) {
            message = "The server is taking too long to respond.\nPlease try again...";
        } else if (error instanceof NetworkError) {
            message = "Unable to connect to the server.\nPlease check your network connection...";
        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
            message = "The server could not process the request.\nPlease try again later...";
        } else {
            message = "Something went wrong!\nPlease try again...";
        }
        Log.d("volley_error", message);
        new DisplayAlert().displayAlert(context, message);
    }
}
