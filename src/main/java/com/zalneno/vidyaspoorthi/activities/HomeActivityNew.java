/*
 * Shows the parent's home screen as a list of feature entries under a header with the selected
 * student's name, class and photo. When a network is available, onCreate builds the entry list and
 * then checks the installed app version against the server. The current academic year and child
 * count are fetched only after the version matches or an optional update is dismissed. That
 * response stores current_year and may show the switch-child layout, while onResume refills the
 * header from mPrefs and may hide it, so whichever runs last decides the button. Entries are
 * routed by label text, the header and switch layouts by view id.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.adapters.HomeGridAdapter;
import com.zalneno.vidyaspoorthi.models.HomeGrid;
import com.zalneno.vidyaspoorthi.utilities.Log;
import com.zalneno.vidyaspoorthi.utilities.Singleton;
import com.zalneno.vidyaspoorthi.utilities.VolleyResponseListener;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivityNew extends BaseActivity implements View.OnClickListener {

    /**
     * A ListView despite its name; it shows mGridList through HomeGridAdapter.
     */
    private ListView mGridView;
    private TextView mTextViewClass, mTextViewName;
    private ImageView mImageViewChild;
    /**
     * LinearLayouts used as buttons: the student header opens the profile and the switch layout
     * opens the child list.
     */
    private LinearLayout mButtonView, mButtonSwitch;
    /**
     * Entries in display order; filled once by setupGrid and indexed by the tapped position in the
     * item listener.
     */
    private List<HomeGrid> mGridList;
    /**
     * Version string received from the server, compared against the installed versionName.
     */
    private String mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);


        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_home_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Vidya Spoorthi");

        //get views from xml
        initializeViews();

        // Must follow initializeViews, which creates mGridList and finds the list view that
        // setupGrid fills.
        setupGrid();

        if (mCheck.isNetworkAvailable(this)) {
            // Only the version check starts here. getCurrentYear is reached from its callback, when
            // the installed version matches the server's or an optional update is dismissed.
            callVersionApi();
        } else {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }


        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Routing goes by the entry's label, so each string here must match the one set in
                // setupGrid exactly; a label with no matching branch opens nothing. Example:
                // position 2 holds "Attendance" and starts AttendanceActivity.
                String text = mGridList.get(i).getText();

                if (text.equals("Fee History")) {
                    startActivity(new Intent(HomeActivityNew.this, FeePaymentActivity.class));
                } else if (text.equals("Notifications")) {
                    startActivity(new Intent(HomeActivityNew.this, NotificationActivity.class));
                } else if (text.equals("Attendance")) {
                    startActivity(new Intent(HomeActivityNew.this, AttendanceActivity.class));
                } else if (text.equals("Calendar")) {
                    startActivity(new Intent(HomeActivityNew.this, CalendarActivity.class));
                } else if (text.equals("Leave")) {
                    startActivity(new Intent(HomeActivityNew.this, LeaveActivity.class));
                } else if (text.equals("Profile")) {
                    startActivity(new Intent(HomeActivityNew.this, ProfileActivity.class));
                } else if (text.equals("Circulars")) {
                    startActivity(new Intent(HomeActivityNew.this, CircularActivity.class));
                } else if (text.equals("Assignments")) {
                    startActivity(new Intent(HomeActivityNew.this, AssignmentActivity.class));
                } else if (text.equals("Report Card")) {
                    startActivity(new Intent(HomeActivityNew.this, ReportcardActivity.class));
                } else if (text.equals("Gallery")) {
                    startActivity(new Intent(HomeActivityNew.this, AlbumActivity.class));
                } else if (text.equals("Online Attendance")) {
                    startActivity(new Intent(HomeActivityNew.this, OnlineAttendanceActivity.class));
                }
            }
        });
    }

    /**
     * Looks up views from activity_home_new and creates the empty entry list; views are found only
     * after setContentView has run.
     */
    private void initializeViews() {
        mGridView = (ListView) findViewById(R.id.activity_home_new_gridview);
        mTextViewClass = (TextView) findViewById(R.id.activity_home_textview_class_section);
        mTextViewName = (TextView) findViewById(R.id.activity_home_textview_student_name);
        mImageViewChild = (ImageView) findViewById(R.id.activity_home_imageview_image);
        mButtonView = (LinearLayout) findViewById(R.id.activity_home_new_child_layout);
        mButtonSwitch = (LinearLayout) findViewById(R.id.activity_home_new_button_switch_layout);
        mGridList = new ArrayList<>();
    }

    /**
     * Adds eleven entries, and their order here is the order on screen. Reordering them does not
     * affect routing, which uses the text. "Attendance" and "Online Attendance" share
     * ic_attendance, so only their labels tell them apart.
     */
    private void setupGrid() {
        HomeGrid grid;

        grid = new HomeGrid();
        grid.setText("Fee History");
        grid.setImage(R.mipmap.ic_fee_payment);
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Notifications");
        grid.setImage(R.mipmap.ic_notification);
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Attendance");
        grid.setImage(R.mipmap.ic_attendance);
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Calendar");
        grid.setImage(R.mipmap.ic_calendar);
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Leave");
        grid.setImage(R.mipmap.ic_leave_application);
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Circulars");
        grid.setImage(R.mipmap.ic_circular);
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Assignments");
        grid.setImage(R.mipmap.ic_assignment);
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Report Card");
        grid.setImage(R.mipmap.ic_report_card);
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Profile");
        grid.setImage(R.mipmap.ic_profile);
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Gallery");
        grid.setImage(R.mipmap.ic_gallery);
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Online Attendance");
        grid.setImage(R.mipmap.ic_attendance);
        mGridList.add(grid);


        // The adapter receives the same list object that the click listener indexes, so positions
        // line up.
        HomeGridAdapter adapter = new HomeGridAdapter(this, mGridList);
        mGridView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            // Logout clears both the login and child-selection flags, then finish keeps back from
            // the login screen returning here.
            mPrefs.edit().putString("is_logged_in", "false").commit();
            mPrefs.edit().putString("child_selected", "false").commit();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (item.getItemId() == R.id.action_privacy) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(Singleton.getInstance().getUrlPrivacy()));
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unlike HomeActivity, sends the parent id (user_id in mPrefs, empty if absent), and the
     * response also reports how many children the parent has.
     */
    private void getCurrentYear() {
        mLoading.startAnim(this);

        final HashMap<String, String> request = new HashMap<>();
        request.put("parentid", mPrefs.getString("user_id", ""));
        String url = Singleton.getInstance().getUrlCurrentYear();

        mApiRequest.getApiResponse(this, request, url, new VolleyResponseListener() {

            @Override
            public void onResponse(String response) {
                // Stopped before parsing so the animation ends whatever the response contains.
                mLoading.stopAnim();

                Log.d("current_year", response);

                try {
                    JSONObject object = new JSONObject(response);

                    if (object.getString("message").equals("success")) {
                        mPrefs.edit().putString("current_year", object.getString("result")).commit();

                        // childcnt arrives as a string and is parsed to an int. Example: "2"
                        // stores single_child "false" and makes the switch layout visible,
                        // overriding a GONE set earlier by onResume; "1" changes neither the flag
                        // nor the button.
                        if (Integer.parseInt(object.getString("childcnt")) > 1) {
                            mPrefs.edit().putString("single_child", "false").commit();
                            mButtonSwitch.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(HomeActivityNew.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(HomeActivityNew.this, error);
            }
        });
    }

    private void callVersionApi() {
        // Skips the request when the activity is already closing, so no animation or dialog is
        // started for a finishing screen.
        if (!isFinishing()) {
            mLoading.startAnim(this);

            final HashMap<String, String> request = new HashMap<>();
            String url = Singleton.getInstance().getUrlAppVersion();

            mApiRequest.getApiResponse(this, request, url, new VolleyResponseListener() {

                @Override
                public void onResponse(String response) {
                    mLoading.stopAnim();

                    Log.d("version_response", response);

                    try {
                        JSONObject object = new JSONObject(response);

                        if (object.getString("message").equals("success")) {
                            // Only the first element of the result array is read; it supplies both
                            // "version" and "mandatory".
                            JSONArray array = object.getJSONArray("result");
                            JSONObject versionObject = array.getJSONObject(0);

                            mVersion = versionObject.getString("version");

                            PackageInfo packageInfo = null;
                            try {
                                // The installed versionName is read from the package manager for
                                // this app's own package.
                                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            String versionName = packageInfo.versionName;

                            Log.d("version", versionName);

                            // Plain string comparison, so any difference, newer or older, shows
                            // the dialog. Example: installed "2.1" against server "2.2" prompts,
                            // while "2.1" against "2.1" goes straight to the year request.
                            if (!versionName.equals(mVersion)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivityNew.this);
                                builder.setTitle("Alert");
                                builder.setMessage("A newer version of this app is available on play store.\nPlease update your app...");

                                builder.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.dismiss();
                                        // finish runs before the store page opens, so this screen
                                        // is not left underneath it.
                                        finish();
                                        // Opens the Play Store listing built from this app's
                                        // package name.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                                                + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                });

                                // "0" makes the update optional: the dialog can be cancelled and
                                // DISMISS continues to getCurrentYear. Any other value makes it
                                // non-cancelable with only UPDATE NOW, so this screen cannot
                                // continue without leaving for the store. Cancelling an optional
                                // dialog with back closes it without requesting the year.
                                if (versionObject.getString("mandatory").equals("0")) {
                                    builder.setCancelable(true);
                                    builder.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int i) {
                                            dialog.dismiss();
                                            if (mCheck.isNetworkAvailable(HomeActivityNew.this)) {
                                                getCurrentYear();
                                            } else {
                                                mDisplay.displayAlert(HomeActivityNew.this, "Network connection unavailable!\nPlease check your network connection...");
                                            }
                                        }
                                    });
                                } else {
                                    builder.setCancelable(false);
                                }

                                builder.show();
                            } else {
                                // Versions match, so the chain continues to the year request after
                                // a fresh network check.
                                if (mCheck.isNetworkAvailable(HomeActivityNew.this)) {
                                    getCurrentYear();
                                } else {
                                    mDisplay.displayAlert(HomeActivityNew.this, "Network connection unavailable!\nPlease check your network connection...");
                                }
                            }
                        } else {
                            // A message other than "success" shows a toast and ends the chain, so
                            // the year is not requested.
                            Toast.makeText(HomeActivityNew.this, "Some error occurred", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onError(VolleyError error) {
                    mLoading.stopAnim();
                    mHandle.handleError(HomeActivityNew.this, error);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // The header layout opens ProfileActivity and the switch layout opens ChildListActivity;
        // both listeners are set in onResume.
        switch (view.getId()) {
            case R.id.activity_home_new_child_layout:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.activity_home_new_button_switch_layout:
                startActivity(new Intent(this, ChildListActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on every resume so a child chosen in ChildListActivity appears on return; absent
        // prefs give empty text.
        mTextViewName.setText(mPrefs.getString("student_name", ""));
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Poppins_Bold.ttf");
        mTextViewName.setTypeface(typeface);

        String section = mPrefs.getString("student_section", "");
        mTextViewClass.setText("Class : " + mPrefs.getString("student_class", "") + "   Section: \"" + section + "\"");

        // Stored values "null", "0" and empty count as no section. Example: class "7" with section
        // "A" shows Class : 7   Section: "A", and with "null" shows Class : 7.
        if (section.equals("null") || section.equals("0") || section.equals("")) {
            mTextViewClass.setText("Class : " + mPrefs.getString("student_class", ""));
        }

        // The placeholder is set first, so a child without an image URL never keeps the previous
        // child's photo.
        mImageViewChild.setImageResource(R.mipmap.ic_user);

        if (!mPrefs.getString("student_image", "").equals("")) {
            Glide.with(this).load(mPrefs.getString("student_image", "")).into(mImageViewChild);
        }

        mButtonSwitch.setOnClickListener(this);
        mButtonView.setOnClickListener(this);

        // Hides the switch layout for a stored "true"; a later year response with more than one
        // child can show it again.
        if (mPrefs.getString("single_child", "").equals("true")) {
            mButtonSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Confirms before exit; only "Yes" passes on to the default back handling.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                HomeActivityNew.super.onBackPressed();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create();
        builder.show();
    }
}
