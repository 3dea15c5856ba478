/*
 * Builds and shows AlertDialogs with a single OK button. displayAlert only closes its dialog.
 * displayAlertAndFinish adds a title, turns off cancelling by back or outside touch, and finishes
 * the given activity when OK is pressed.
 */
package com.zalneno.vidyaspoorthi.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a message in an alert with an OK button.
 */
public class DisplayAlert {

    /**
     * Needs a context that can host a dialog, such as an activity. Cancelable is left at the
     * builder's default, so back or an outside touch can also close this alert.
     */
    public void displayAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * The alert can't be cancelled; its OK closes the activity.
     */
    public void displayAlertAndFinish(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before the activity is finished.
                        dialog.dismiss();
                        activity.finish();
                    }
                }).show();
    }
}
