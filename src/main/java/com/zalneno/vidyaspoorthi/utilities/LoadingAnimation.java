package com.zalneno.vidyaspoorthi.utilities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal spinner shown while a server call runs. Starting it while it shows keeps the one
 * dialog, so a single stopAnim always hides it.
 */
public class LoadingAnimation {

    private final Dialog mDialog;

    public LoadingAnimation(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(false);
        mDialog.setContentView(new ProgressBar(context));
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The dialog belongs to the context given to the constructor, which is the screen that
     * passes itself here too.
     */
    public void startAnim(Context context) {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void stopAnim() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
