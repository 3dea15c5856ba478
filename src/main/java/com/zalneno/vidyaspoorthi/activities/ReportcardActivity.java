/*
 * Shows a student's report cards for one academic year and lets the parent acknowledge or download
 * each one. onCreate fetches the school's years; the first successful answer picks the first year
 * and fetches that year's report cards, and tapping the year row opens a picker that fetches
 * again. callReportCardListApi fills mReportCardList, and the public methods callAckApi and
 * downloadReportCard read it by list position. A download goes through a storage permission check
 * below API 29, then DownloadManager. A BroadcastReceiver opens the file when the download
 * completes; downloadFile registers it, onPause unregisters it and onResume registers it again.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.adapters.ReportCardListAdapter;
import com.zalneno.vidyaspoorthi.adapters.YearAdapter;
import com.zalneno.vidyaspoorthi.models.Instalment;
import com.zalneno.vidyaspoorthi.models.ReportCard;
import com.zalneno.vidyaspoorthi.utilities.Log;
import com.zalneno.vidyaspoorthi.utilities.Singleton;
import com.zalneno.vidyaspoorthi.utilities.VolleyResponseListener;
import com.android.volley.VolleyError;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class ReportcardActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{

    /**
     * mTextViewSelectYear shows the chosen year and opens the picker when tapped. mEmptyView
     * replaces the list when a year has no report cards.
     */
    private TextView mTextViewSelectYear, mEmptyView;
    private ListView mListView;

    /**
     * Years offered in the picker, held as Instalment objects whose name is the year text and
     * whose id is what is sent as "year". The selected flag marks the current choice, and at most
     * one entry has it set after a pick.
     */
    private List<Instalment> mYearsList;
    /**
     * Report cards for the selected year. Adapters and the position-based methods all share this
     * one list object, so clearing or refilling it changes what they see.
     */
    private List<ReportCard> mReportCardList;

    /**
     * Stays true until the first answer that returns years. While true, that answer auto-selects
     * the first year instead of opening the picker.
     */
    private boolean isFirstTime = true;
    /**
     * mSelectedId is the year id sent to the report card endpoint. mSelectedYear only keeps the
     * year's display name.
     */
    private String mSelectedYear = "",mSelectedId="";

    private DownloadManager mDownloadManager;
    /**
     * Id returned by enqueue. onResume uses it to ask DownloadManager whether the last download is
     * still running.
     */
    private long mDownloadId;
    private BroadcastReceiver downloadComplete;
    private String mFileName;
    /**
     * Records whether downloadComplete is currently registered, so unregisterReceiver is only
     * called on a registered receiver. The platform throws IllegalArgumentException for one that
     * is not registered.
     */
    private boolean isRegistered = false;
    /**
     * Kept as a field so that onPermissionsGranted can resume the download after the asynchronous
     * permission request returns.
     */
    private String mDownloadUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_card);

        Toolbar toolbar = findViewById(R.id.activity_report_card_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just been given the
        // layout's toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("  Report Card");

        // Must run before the click listener and the first API call, because both read mYearsList
        // and the views that initializeViews creates.
        initializeViews();

        mTextViewSelectYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty year list means no load has succeeded yet, so a tap retries the years
                // request instead of opening an empty picker.
                if(mYearsList.isEmpty()){
                    if (mCheck.isNetworkAvailable(ReportcardActivity.this)) {
                        callAcademicYearsApi();
                    } else {
                        mDisplay.displayAlert(ReportcardActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                    }
                }else {
                    final Dialog dialog = new Dialog(ReportcardActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_box_instalment);
                    ((TextView) dialog.findViewById(R.id.title_text)).setText("Select Year");
                    ListView listView = dialog.findViewById(R.id.dialog_box_instalment_listview);
                    final YearAdapter adapter = new YearAdapter(ReportcardActivity.this, mYearsList);
                    listView.setAdapter(adapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // i is the tapped row. It indexes mYearsList directly because the
                            // adapter was built over that same list.
                            mTextViewSelectYear.setText("Academic Year : " + mYearsList.get(i).getName());

                            // Every flag is cleared before the tapped one is set, so exactly one
                            // year stays marked. Example: picking row 2 of 3 leaves only index 2
                            // selected.
                            for (int j = 0; j < mYearsList.size(); j++) {
                                mYearsList.get(j).setSelected(false);
                            }
                            mYearsList.get(i).setSelected(true);
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();

                            // Only the id changes on this path; mSelectedYear keeps whatever name
                            // it held before.
                            mSelectedId = mYearsList.get(i).getId();

                            if (mCheck.isNetworkAvailable(ReportcardActivity.this)) {
                                callReportCardListApi();
                            } else {
                                mDisplay.displayAlert(ReportcardActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

        // The initial load runs once per onCreate. Without a network it only shows the alert, and
        // the year row stays empty until a later tap succeeds.
        if(mCheck.isNetworkAvailable(ReportcardActivity.this)) {
            callAcademicYearsApi();
        }else {
            mDisplay.displayAlert(ReportcardActivity.this,"Network connection unavailable!\nPlease check your network connection...");
        }
    }


    private void initializeViews(){
        mTextViewSelectYear = findViewById(R.id.activity_report_card_list_select_year);
        mListView = findViewById(R.id.activity_report_card_list_listview);
        mEmptyView = findViewById(R.id.activity_report_card_list_empty_view);

        // Both lists are created once here and later cleared and refilled, never replaced, so
        // adapters built over them stay bound to the current data.
        mReportCardList = new ArrayList<>();
        mYearsList = new ArrayList<>();
    }


    private void callAcademicYearsApi() {
        // The loading animation started here is stopped in both onResponse and onError.
        mLoading.startAnim(ReportcardActivity.this);
        HashMap<String, String> params = new HashMap<>();
        // A missing school_id in preferences is sent as the default empty string.
        params.put("school_id", mPrefs.getString("school_id", ""));
        Log.d("year params: ", params.toString());

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlYears(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("years", response);
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the message "success" with at least one year fills the year list. Any
                    // other answer leaves mYearsList unchanged and requests no report cards. A
                    // missing key throws JSONException, which is caught below.
                    if(jsonObject.getString("message").equals("success") && jsonObject.getJSONArray("result").length() > 0){
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // The list is cleared before refilling so that a repeated load does not
                        // duplicate years.
                        mYearsList.clear();
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject innerObject = jsonArray.getJSONObject(i);

                            Instalment instalment = new Instalment();
                            // The server's "year" text becomes the display name and its "id"
                            // becomes the value later sent as the "year" parameter.
                            instalment.setName(innerObject.getString("year"));
                            instalment.setId(innerObject.getString("id"));

                            mYearsList.add(instalment);
                        }
                        // The first successful load picks the first year returned without asking.
                        if(isFirstTime){
                            isFirstTime=false;
                            // Index 0 is always present here, because this branch needs a "result"
                            // array with at least one entry.
                            mTextViewSelectYear.setText("Academic Year : "+mYearsList.get(0).getName());
                            mSelectedYear = mYearsList.get(0).getName();
                            mSelectedId = mYearsList.get(0).getId();
                            for (int j = 0; j < mYearsList.size(); j++) {
                                mYearsList.get(j).setSelected(false);
                            }
                            mYearsList.get(0).setSelected(true);
                        }else {
                            // Later loads let the user choose from a dialog. Its click handler
                            // stores both the name and the id of the tapped year, then requests
                            // report cards.
                            final Dialog dialog = new Dialog(ReportcardActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_box_instalment);

                            TextView textView = dialog.findViewById(R.id.title_text);
                            ListView listView = dialog.findViewById(R.id.dialog_box_instalment_listview);
                            textView.setText("Select Year");

                            final YearAdapter adapter = new YearAdapter(ReportcardActivity.this, mYearsList);
                            listView.setAdapter(adapter);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    mTextViewSelectYear.setText("Academic Year : "+mYearsList.get(i).getName());

                                    for (int j = 0; j < mYearsList.size(); j++) {
                                        mYearsList.get(j).setSelected(false);
                                    }
                                    mYearsList.get(i).setSelected(true);
                                    mSelectedYear = mYearsList.get(i).getName();
                                    mSelectedId = mYearsList.get(i).getId();
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                    if(mCheck.isNetworkAvailable(ReportcardActivity.this)){
                                        callReportCardListApi();
                                    }else {
                                        mDisplay.displayAlert(ReportcardActivity.this,"Network connection unavailable!\nPlease check your network connection...");
                                    }
                                }
                            });
                            dialog.show();
                        }

                        // Runs after either branch, so report cards are requested for whatever
                        // mSelectedId holds at that point.
                        if(mCheck.isNetworkAvailable(ReportcardActivity.this)){
                            callReportCardListApi();
                        }else {
                            mDisplay.displayAlert(ReportcardActivity.this,"Network connection unavailable!\nPlease check your network connection...");
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // The list view gets an adapter over mReportCardList whatever the years answer
                // was, even when parsing failed. The list may still be empty at this point, and
                // callReportCardListApi later fills it and sets a new adapter.
                ReportCardListAdapter adapter = new ReportCardListAdapter(ReportcardActivity.this,mReportCardList);
                mListView.setAdapter(adapter);
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                // Network and server failures are passed to mHandle, and the year list is left as
                // it was.
                mHandle.handleError(ReportcardActivity.this, error);
            }
        });
    }


    private void callReportCardListApi(){
        mLoading.startAnim(ReportcardActivity.this);
        String endpoint = "";
        // Class groups "1" and "2" use the newer report card endpoint and every other value uses
        // the older one. Example: "2" selects getUrlReportCardsNew, while "3" or a missing value
        // (the empty default) selects getUrlReportCards.
        if(mPrefs.getString("class_group", "").equals("1") || mPrefs.getString("class_group", "").equals("2")){
            endpoint = Singleton.getInstance().getUrlReportCardsNew();
        }else {
            endpoint = Singleton.getInstance().getUrlReportCards();
        }
        Log.d("class_group", mPrefs.getString("class_group", ""));
        HashMap<String,String> params = new HashMap<>();
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        params.put("student_id", mPrefs.getString("student_id", ""));
        // The "year" parameter carries the selected year's id, not its display text.
        params.put("year", mSelectedId);
        params.put("school_id", mPrefs.getString("school_id", ""));
        Log.d("rc params", params.toString());

        mApiRequest.getApiResponse(this, params, endpoint, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("report_card", response);
                // The server answers with the literal text "null" for a year with no report cards.
                // Parsing is then skipped and mReportCardList is emptied.
                if(!response.equals("null")){
                    try{
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a "status" of "yes" is parsed. Any other status shows a toast and
                        // leaves mReportCardList as it was, so the previous year's cards can stay
                        // on screen.
                        if(jsonObject.getString("status").equals("yes")){
                            if(jsonObject.getString("msg").contains("Parent app deactivated")){
                                // commit writes the logged-out flags synchronously before the
                                // alert is shown. The examList parsing below still runs
                                // afterwards.
                                mPrefs.edit().putString("is_logged_in", "false")
                                        .putString("child_selected", "false")
                                        .commit();
                                mDisplay.displayAlertAndFinish(ReportcardActivity.this, "Alert!" ,jsonObject.getString("msg"));
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("examList");
                            // The list is cleared before the loop. If an entry lacks a key,
                            // JSONException stops the loop and the cards added before that entry
                            // remain.
                            mReportCardList.clear();
                            if(jsonArray.length()>0){
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject innerObject = jsonArray.getJSONObject(i);
                                    ReportCard reportCard = new ReportCard();

                                    reportCard.setId(innerObject.getString("exam_id"));
                                    reportCard.setName(innerObject.getString("label"));
                                    // The date is built as start and end joined by " - ". Example:
                                    // "10-03" and "15-03" become "10-03 - 15-03".
                                    reportCard.setDate(innerObject.getString("exam_start")+" - "+innerObject.getString("exam_end"));
                                    reportCard.setAname(innerObject.getString("ack_by"));
                                    reportCard.setAdate(innerObject.getString("ack"));
                                    reportCard.setViewId(innerObject.getString("view_link"));
                                    reportCard.setReportCardId(innerObject.getString("reportcard_id"));
                                    reportCard.setDownloadPath(innerObject.getString("reportcard_path"));

                                    mReportCardList.add(reportCard);
                                }
                            }
                        }else {
                            Toast.makeText(ReportcardActivity.this, "Could not fetch data from server...", Toast.LENGTH_LONG).show();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }else {
                    mReportCardList.clear();
                }
                // An empty result hides the list and shows the empty view without replacing the
                // adapter. A non-empty result binds a fresh adapter over the refilled list.
                if(mReportCardList.isEmpty()){
                    mEmptyView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }else {
                    mEmptyView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    ReportCardListAdapter adapter = new ReportCardListAdapter(ReportcardActivity.this,mReportCardList);
                    mListView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                // On error the list and its visibility stay as they were for the previous request.
                mHandle.handleError(ReportcardActivity.this, error);
            }
        });
    }


    public void callAckApi(int position){
        mLoading.startAnim(ReportcardActivity.this);
        HashMap<String,String> params = new HashMap<>();
        params.put("parent", mPrefs.getString("user_id", ""));
        params.put("student", mPrefs.getString("student_id", ""));
        // position must be a valid index into mReportCardList. The exam id and the report card id
        // of that entry identify what is acknowledged.
        params.put("examination", mReportCardList.get(position).getId());
        params.put("reportcard_id", mReportCardList.get(position).getReportCardId());

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlAck(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("ack", response);
                // The raw server response is shown to the user as the toast text.
                Toast.makeText(ReportcardActivity.this, response, Toast.LENGTH_LONG).show();
                if(mCheck.isNetworkAvailable(ReportcardActivity.this)){
                    // The list is reloaded after acknowledging so each card shows the updated
                    // acknowledgement fields from the server.
                    callReportCardListApi();
                }else {
                    mDisplay.displayAlert(ReportcardActivity.this,"Network connection unavailable!\nPlease check your network connection...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(ReportcardActivity.this, error);
            }
        });
    }


    public void downloadReportCard(int position){
        // The URL is the base URL with the card's path appended and no separator added. Example: a
        // path "rc/12.pdf" is appended as is, so the base must end with its own slash.
        mDownloadUrl = Singleton.getInstance().getUrlBase()+mReportCardList.get(position).getDownloadPath();
        // An empty path means the server has no file for this card, so the method stops here and
        // does not request any permission.
        if(mReportCardList.get(position).getDownloadPath().isEmpty()){
            mDisplay.displayAlert(ReportcardActivity.this, "Report card not found. Please contact admin...");
            return;
        }
        // Below API 29, saving to public Downloads needs storage permission. Request code
        // RC_STORAGE_PERM is checked again in onPermissionsDenied. From 29 on, the download goes
        // ahead without asking.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Check for storage permission
            if(!hasStoragePermission()) {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage), RC_STORAGE_PERM, PERMISSIONS_STORAGE);
            }else {
                // Calls the overload that takes a URL string, not this int version.
                downloadReportCard(mDownloadUrl);
            }
        }else {
            downloadReportCard(mDownloadUrl);
        }
    }


    public void downloadReportCard(String url) {
        // guessFileName uses the last segment of the URL path, since no content disposition or
        // MIME type is passed. Example: a URL ending in "/rc/12.pdf" gives "12.pdf".
        mFileName = URLUtil.guessFileName(url, null, null);
        System.out.println("filename" + mFileName);

        // The network is checked before the local file, so even an already downloaded card cannot
        // be opened while offline.
        if (mCheck.isNetworkAvailable(ReportcardActivity.this)) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mFileName);
            // A file with the same name in public Downloads is reused instead of downloaded again.
            // Two cards with the same final path segment therefore resolve to the same file.
            if (file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    openDownloads(this);
                }else {
                    openFile(file);
                }
            } else {
                downloadFile(url, mFileName);
            }
        } else {
            mDisplay.displayAlert(ReportcardActivity.this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }


    private void downloadFile(String url, final String fileName) {
        mLoading.startAnim(ReportcardActivity.this);

        // The DownloadManager is kept in a field because onResume queries it later with
        // mDownloadId.
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        System.out.println("url" + url);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The system notification appears while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // enqueue returns immediately and the transfer runs in the system download service.
        // Completion arrives only as the broadcast handled below.
        mDownloadId = mDownloadManager.enqueue(request);

        // A new receiver is made for each download, and the previous one is unregistered first.
        // onPause unregisters it, so a download that finishes after leaving the screen does not
        // open anything.
        if (isRegistered) {
            unregisterReceiver(downloadComplete);
        }
        downloadComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                // The receiver does not compare the broadcast's download id with mDownloadId, so
                // any completed download it hears stops the spinner and opens fileName. fileName
                // is captured from this call.
                mLoading.stopAnim();
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    openDownloads(ReportcardActivity.this);
                }else {
                    openFile(file);
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the overload with a flags argument is used. The exported flag lets the
            // system DownloadManager's broadcast reach this receiver.
            registerReceiver(downloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        }else {
            registerReceiver(downloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        // Set after either registration path so that onPause and the next downloadFile call know
        // to unregister.
        isRegistered = true;
    }


    public void openFile(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Allow file:// URIs to be handed to other apps
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Uri uri = Uri.fromFile(file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The type is chosen by the first substring the whole path contains, in this order.
        // Example: "report.docx" contains ".doc" and gets application/msword, and "term1.pdf" gets
        // application/pdf.
        if (file.toString().contains(".doc") || file.toString().contains(".docx")) {
            // Word document
            intent.setDataAndType(uri, "application/msword");
        } else if (file.toString().contains(".pdf")) {
            // PDF file
            intent.setDataAndType(uri, "application/pdf");
        } else if (file.toString().contains(".ppt") || file.toString().contains(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (file.toString().contains(".xls") || file.toString().contains(".xlsx")) {
            // Excel file
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (file.toString().contains(".zip") || file.toString().contains(".rar")) {
            // ZIP or RAR archive
            intent.setDataAndType(uri, "application/zip");
        } else if (file.toString().contains(".rtf")) {
            // RTF file
            intent.setDataAndType(uri, "application/rtf");
        } else if (file.toString().contains(".wav") || file.toString().contains(".mp3")) {
            // WAV audio file
            intent.setDataAndType(uri, "audio/x-wav");
        } else if (file.toString().contains(".gif")) {
            // GIF file
            intent.setDataAndType(uri, "image/gif");
        } else if (file.toString().contains(".jpg") || file.toString().contains(".jpeg")
                || file.toString().contains(".png")) {
            // JPG file
            intent.setDataAndType(uri, "image/jpeg");
        } else if (file.toString().contains(".txt")) {
            // Text file
            intent.setDataAndType(uri, "text/plain");
        } else if (file.toString().contains(".3gp") || file.toString().contains(".mpg")
                || file.toString().contains(".mpeg") || file.toString().contains(".mpe")
                || file.toString().contains(".mp4") || file.toString().contains(".avi")) {
            // Video files
            intent.setDataAndType(uri, "video/*");
        } else {
            // An unmatched extension gets the wildcard type, so the system chooser is left to
            // decide which app opens it.
            intent.setDataAndType(uri, "*/*");
        }
        // FLAG_ACTIVITY_NEW_TASK lets the viewer start from the receiver callback path as well as
        // from a click.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When no installed app handles the type, the alert tells the user the file is saved
            // but could not be opened.
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            mDisplay.displayAlert(ReportcardActivity.this, "File was downloaded successfully but could not be opened! Please open it from your internal storage.");
        }
    }


    // Storage Permissions
    public boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write and read permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Returns true only when both write and read access are granted. Otherwise it starts a
        // request with code REQUEST_EXTERNAL_STORAGE and returns false, so the result arrives
        // later.
        int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        // Both permissions must be granted; holding only one of them still leads to a request.
        if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, ReportcardActivity.this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button. The item still goes to super, and
        // its result is what is returned.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        System.out.println("onPermissionsGranted: " + requestCode + " : " + perms.size());
        // The request code is not checked. The download resumes with the URL that
        // downloadReportCard(int) stored before asking.
        downloadReportCard(mDownloadUrl);
    }


    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        System.out.println("onPermissionsDenied: " + requestCode + " : " + perms.size());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the alert appears only when the platform no longer wants a rationale
            // shown, for example after "don't ask again". A plain denial shows nothing, and a
            // later tap asks again.
            if (!shouldShowRequestPermissionRationale(PERMISSIONS_STORAGE[0])) {
                mDisplay.displayAlert(ReportcardActivity.this, "Photos and Videos permission is required to download report card. Please enable it in your settings.");
            }
        }else {
            // Below API 23, only request code RC_STORAGE_PERM from downloadReportCard triggers the
            // alert.
            if (requestCode == RC_STORAGE_PERM) {
                mDisplay.displayAlert(ReportcardActivity.this, "Photos and Videos permission is required to download report card. Please enable it in your settings.");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A download that was still running when the screen paused gets its receiver back, so its
        // end stops the spinner. One that ended meanwhile only stops the spinner.
        if (downloadComplete != null && !isRegistered) {
            // mDownloadManager is non-null here because downloadComplete is only created in
            // downloadFile, after the manager is fetched.
            Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(mDownloadId));
            // If the query finds no row, for example because the download was removed, it is
            // treated as failed. Example: STATUS_RUNNING or STATUS_PENDING leads to registering
            // again, and STATUS_SUCCESSFUL only stops the spinner.
            int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : DownloadManager.STATUS_FAILED;
            cursor.close();
            // A download that ended while paused is not opened here; only the loading animation
            // stops.
            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                mLoading.stopAnim();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    registerReceiver(downloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(downloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                }
                isRegistered = true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here means a download that completes while the screen is paused is not
        // auto-opened. onResume registers it again if the download still runs.
        if(downloadComplete != null){
            // The flag is cleared before unregistering, so onResume can tell that the receiver
            // needs to be registered again.
            if(isRegistered){
                isRegistered = false;
                unregisterReceiver(downloadComplete);
            }
        }
    }
}
