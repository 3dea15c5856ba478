package com.zalneno.vidyaspoorthi.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.utilities.ApiRequest;
import com.zalneno.vidyaspoorthi.utilities.CheckNetworkConnection;
import com.zalneno.vidyaspoorthi.utilities.DisplayAlert;
import com.zalneno.vidyaspoorthi.utilities.HandleVolleyError;
import com.zalneno.vidyaspoorthi.utilities.LoadingAnimation;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Shared base for the screens. It sets the default font and creates the network, alert, loading,
 * error and request helpers plus the default preferences.
 */
public class BaseActivity extends AppCompatActivity {

    public CheckNetworkConnection mCheck;
    public DisplayAlert mDisplay;
    public LoadingAnimation mLoading;
    public HandleVolleyError mHandle;
    public ApiRequest mApiRequest;
    public SharedPreferences mPrefs;

    // permission
    public static final int RC_STORAGE_PERM = 456;

    // Storage Permissions
    public static final int REQUEST_EXTERNAL_STORAGE = 2;
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewPump is initialised before super.onCreate and before any subclass setContentView, so
        // views inflated afterwards get the default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        super.onCreate(savedInstanceState);
        // The helpers exist only after this runs, so subclasses must call super.onCreate before
        // using them.
        initializeViews();
    }

    private void initializeViews() {
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(BaseActivity.this);
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(BaseActivity.this);

        mLoading = new LoadingAnimation(BaseActivity.this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this);
    }

    /**
     * On a matching manufacturer, this opens the vendor file manager at the public Downloads
     * folder. If that package is absent, getLaunchIntentForPackage returns null, and the resulting
     * exception falls through to the toast. On other devices, a failure is only logged.
     */
    public static void openDownloads(Activity activity) {
        if (isSamsung()) {
            try {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.myfiles");
                intent.setAction("samsung.myfiles.intent.action.LAUNCH_MY_FILES");
                intent.putExtra("samsung.myfiles.intent.extra.START_PATH", getDownloadsFile().getPath());
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(), "File downloaded. Please check your downloads folder.", Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isSamsung() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            // The manufacturer name is matched case-insensitively, and a null name counts as no
            // match.
            return manufacturer.toLowerCase().equals("samsung");
        }
        return false;
    }

    public static File getDownloadsFile() {
        File downloads;
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return downloads;
    }

    public boolean isDownloadManagerEnabled() {
        String packageName = "com.android.providers.downloads";
        int state = getPackageManager().getApplicationEnabledSetting(packageName);
        // Any of the three disabled states shows an alert and returns false. The default and
        // enabled states count as available.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            mDisplay.displayAlert(BaseActivity.this, "Download Manager is disabled. Please enable it.");
            return false;
        }
        return true;
    }

    /**
     * True only when both read and write storage are granted.
     */
    public boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(BaseActivity.this, PERMISSIONS_STORAGE);
    }

    /**
     * The wrapped context is what lets the ViewPump interceptors see inflation. Without it, the
     * font configuration has no effect.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
