package com.zalneno.vidyaspoorthi.utilities;

/**
 * The app's debug log, written through android.util.Log.
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }
}
