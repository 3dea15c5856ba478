/*
 * Base activity for the app's screens. It sets a default font for inflated views, creates helper
 * objects and the default SharedPreferences, and subclasses use these through public fields after
 * super.onCreate. It also saves a URL to the public Downloads folder with DownloadManager and
 * opens a Downloads viewer when the file exists or a download completes. downloadFile registers
 * one completion receiver for each pause cycle, and onPause removes it, so calls between resume
 * and pause share it. The static helpers pick the viewer from the device manufacturer and locate
 * the Downloads folder.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.URLUtil;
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
    /**
     * Read and write storage are checked and requested together. hasStoragePermission needs both
     * of them granted.
     */
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Registered while a download started by downloadFile runs; onPause unregisters it.
     */
    private BroadcastReceiver mDownloadComplete;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate so the font interceptor is in place before any subclass
        // inflates its layout in its own onCreate.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate first, so every helper field below exists before their
        // own setup or API calls use it.
        initializeViews();
    }

    private void initializeViews() {
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(BaseActivity.this);
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(BaseActivity.this);

        mLoading = new LoadingAnimation(BaseActivity.this);
        // The app's default preferences store, where subclasses read keys such as student_id and
        // current_year.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this);
    }

    public static void openDownloads(Activity activity) {
        // Devices matching isSamsung get a file manager opened at the Downloads path. All others
        // get the system downloads view.
        if (isSamsung()) {
            try {
                // getLaunchIntentForPackage returns null when that package is missing. The
                // exception from setAction then lands in the catch below, which shows a toast
                // instead.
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
                // If no app handles this intent, the exception is only printed and nothing is
                // shown to the user.
                Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isSamsung() {
        String manufacturer = Build.MANUFACTURER;
        // A null manufacturer counts as no match. Otherwise the lower-cased name must equal the
        // fixed string exactly.
        if (manufacturer != null) {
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
        // Any of the three disabled states shows an alert and returns false. Default and enabled
        // states return true.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            mDisplay.displayAlert(BaseActivity.this, "Download Manager is disabled. Please enable it.");
            return false;
        }
        return true;
    }

    public boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(BaseActivity.this, PERMISSIONS_STORAGE);
    }

    /**
     * Saves the file at url into the public Downloads folder through DownloadManager, as
     * ReportcardActivity saves a report card: below API 29 only with storage permission, and a file
     * already there is not fetched again. Downloads opens when the file is there.
     */
    public void downloadFile(String url) {
        // From API 29 on, permission is not checked. Below that, a missing permission only
        // triggers the request with RC_STORAGE_PERM, and this call returns without starting the
        // download.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !hasStoragePermission()) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage), RC_STORAGE_PERM, PERMISSIONS_STORAGE);
        } else if (!mCheck.isNetworkAvailable(this)) {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        } else {
            // The name comes from the URL alone, since no content-disposition or MIME type is
            // passed: a URL ending in /card.pdf gives card.pdf.
            String fileName = URLUtil.guessFileName(url, null, null);
            // A file with the same name already in Downloads is not fetched again. Downloads just
            // opens and the method returns.
            if (new File(getDownloadsFile(), fileName).exists()) {
                openDownloads(this);
                return;
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);

            // Only one receiver is registered until onPause clears it, so several downloads in one
            // session share it.
            if (mDownloadComplete == null) {
                mDownloadComplete = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The filter does not check the download id, so any completed download
                        // broadcast opens Downloads.
                        openDownloads(BaseActivity.this);
                    }
                };
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The completion broadcast comes from the system download service, and this
                    // flag lets it reach the receiver. The flags overload is used from API 26.
                    registerReceiver(mDownloadComplete, filter, Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(mDownloadComplete, filter);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mDownloadComplete != null) {
            // Nulled so the next downloadFile registers a fresh receiver. A download that finishes
            // while the activity is paused does not open Downloads.
            unregisterReceiver(mDownloadComplete);
            mDownloadComplete = null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept inflation and apply the font set up in
        // onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
