/*
 * Lets a parent pick which child the rest of the app works with. On create it binds the views and,
 * when the network is up, posts the stored user id to the children endpoint. The response fills a
 * parent card, then either selects the only child automatically or builds one tappable row per
 * child. Every selection is written to shared preferences under the student_* keys, which other
 * screens such as the fee screen read in onResume. The coming_from intent extra decides whether a
 * selection opens HomeActivityNew with the child_selected and single_child flags, and whether back
 * asks for confirmation.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.adapters.ChildListAdapter;
import com.zalneno.vidyaspoorthi.models.Child;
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

/**
 * Helpers such as mCheck, mDisplay, mLoading, mPrefs, mApiRequest and mHandle are inherited from
 * BaseActivity; this class adds only the view fields and the child list.
 */
public class ChildListActivity extends BaseActivity
{
    /**
     * mListView is a plain LinearLayout; rows are taken from the adapter and added to it by hand
     * rather than bound through a ListView.
     */
    private LinearLayout mLayoutMain, mListView;
    private ImageView mFatherImage, mMotherImage;
    private TextView mFatherName, mMotherName, mFatherPhone, mMotherPhone;
    private LinearLayout mParentLayout;
    /**
     * Filled from the childlist array in the same order as the rows are added, so a row's index is
     * also its index here.
     */
    private List<Child> mChildList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_child_list);

        Toolbar toolbar = (Toolbar)findViewById(R.id.activity_child_list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Select Child");

        // Views must be bound before the request starts, since the response callback writes into
        // them.
        initializeViews();
        // With no network the request is skipped and only the alert is shown; nothing here retries
        // later.
        if(mCheck.isNetworkAvailable(this))
            callChildrenApi();
        else
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
    }

    private void initializeViews()
    {
        mLayoutMain = (LinearLayout)findViewById(R.id.activity_child_list_main_layout);
        mListView = (LinearLayout)findViewById(R.id.activity_child_list_listview);


        mFatherImage = (ImageView)findViewById(R.id.activity_child_list_father_image);
        mMotherImage = (ImageView)findViewById(R.id.activity_child_list_mother_image);

        mFatherName = (TextView)findViewById(R.id.activity_child_list_textview_father_name);
        mMotherName = (TextView)findViewById(R.id.activity_child_list_textview_mother_name);
        mFatherPhone = (TextView)findViewById(R.id.activity_child_list_textview_father_phone);
        mMotherPhone = (TextView)findViewById(R.id.activity_child_list_textview_mother_phone);
        mParentLayout = (LinearLayout)findViewById(R.id.activity_child_list_parent_layout);
        mChildList = new ArrayList<>();
    }

    private void callChildrenApi()
    {
        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        // The parent is identified by the user_id saved in preferences; if it is absent, an empty
        // string is sent.
        params.put("parentid", mPrefs.getString("user_id", ""));
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlChildren(), new VolleyResponseListener()
        {
            @Override
            public void onResponse(String response)
            {
                // The spinner is stopped before parsing, so it ends even when the parsing below
                // throws.
                mLoading.stopAnim();
                Log.d("children", response);
                try
                {
                    JSONObject responseObject = new JSONObject(response);
                    // Any status other than success falls through silently, with no rows and no
                    // alert.
                    if(responseObject.getString("status")
                            .equals("success"))
                    {
                        JSONArray jsonArray = responseObject.getJSONArray("childlist");
                        JSONArray parentArray = responseObject.getJSONArray("parentdetails");
                        // Only the first parent record is shown; an empty array leaves the parent
                        // layout as the layout file sets it.
                        if(parentArray.length() > 0)
                        {
                            mParentLayout.setVisibility(View.VISIBLE);
                            JSONObject parentObject = parentArray.getJSONObject(0);
                            mFatherName.setText(parentObject.getString("fathername"));
                            mMotherName.setText(parentObject.getString("mothername"));
                            mFatherPhone.setText(parentObject.getString("fatherphonenumber"));
                            // An empty phone number is overwritten with N/A right after the first
                            // setText, so the field never shows blank.
                            if(parentObject.getString("fatherphonenumber").equals(""))
                                mFatherPhone.setText("N/A");
                            mMotherPhone.setText(parentObject.getString("motherphonenumber"));
                            if(parentObject.getString("motherphonenumber").equals(""))
                                mMotherPhone.setText("N/A");

                            // Placeholder icons are set first, so a parent without a photo still
                            // shows an image; Glide replaces the icon only when the photo URL is
                            // non-empty.
                            mFatherImage.setImageResource(R.mipmap.ic_user);
                            mMotherImage.setImageResource(R.mipmap.ic_user);
                            if(!parentObject.getString("fatherphoto").equals(""))
                                Glide.with(ChildListActivity.this).load(parentObject.getString("fatherphoto")).into(mFatherImage);
                            if(!parentObject.getString("motherphoto").equals(""))
                                Glide.with(ChildListActivity.this).load(parentObject.getString("motherphoto")).into(mMotherImage);
                        }
                        // Exactly one child skips the picker: it is saved and the screen closes.
                        // Zero children go to the else branch, which shows the main layout with no
                        // rows.
                        if(jsonArray.length() == 1)
                        {
                            JSONObject object = jsonArray.getJSONObject(0);
                            SharedPreferences.Editor editor = mPrefs.edit();
                            editor.putString("student_id", object.getString("id"));
                            editor.putString("student_name", object.getString("name"));
                            editor.putString("student_image", object.getString("photo"));
                            editor.putString("student_class", object.getString("class"));
                            editor.putString("student_section", object.getString("section"));
                            // commit writes synchronously, so the next screen reads the new
                            // student_* values.
                            editor.commit();
                            if(getIntent().getStringExtra("coming_from") != null)
                            {
                                // The same editor is reused and each putString is committed on its
                                // own. single_child set to true is what hides the switch button on
                                // the fee screen.
                                editor.putString("child_selected", "true").commit();
                                editor.putString("single_child", "true").commit();
                                startActivity(new Intent(ChildListActivity.this, HomeActivityNew.class));
                            }
                            // finish runs whether or not the home screen was started, so a caller
                            // without coming_from gets back its own screen with the new selection
                            // in preferences.
                            ChildListActivity.this.finish();
                        }
                        else
                        {
                            mLayoutMain.setVisibility(View.VISIBLE);
                            // Example: three entries give three Child objects at indexes 0, 1 and
                            // 2, matching the rows built below.
                            for(int i = 0; i < jsonArray.length(); i++)
                            {

                                JSONObject object = jsonArray.getJSONObject(i);
                                Child child = new Child();
                                child.setStudentId(object.getString("id"));
                                child.setName(object.getString("name"));
                                child.setImage(object.getString("photo"));
                                child.setSclass(object.getString("class"));
                                child.setSection(object.getString("section"));
                                mChildList.add(child);

                            }
                            ChildListAdapter adapter = new ChildListAdapter(ChildListActivity.this, mChildList);
                            for(int ii = 0; ii< adapter.getCount(); ii++)
                            {
                                // The anonymous listener needs a final copy of the loop index;
                                // tapping the second row reads mChildList.get(1).
                                final int position = ii;
                                // No view is recycled in a LinearLayout, so null is passed as the
                                // convertView each time.
                                View childView = adapter.getView(ii, null, mListView);
                                childView.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        Child child = mChildList.get(position);
                                        SharedPreferences.Editor editor = mPrefs.edit();
                                        editor.putString("student_id", child.getStudentId());
                                        editor.putString("student_name", child.getName());
                                        editor.putString("student_image", child.getImage());
                                        editor.putString("student_class", child.getSclass());
                                        editor.putString("student_section", child.getSection());
                                        editor.commit();
                                        if(getIntent().getStringExtra("coming_from") != null)
                                        {
                                            editor.putString("child_selected", "true").commit();
                                            // Unlike the single-child path, single_child is set to
                                            // false, so the fee screen keeps its switch button
                                            // visible.
                                            editor.putString("single_child", "false").commit();
                                            startActivity(new Intent(ChildListActivity.this, HomeActivityNew.class));
                                        }
                                        ChildListActivity.this.finish();
                                    }
                                });
                                mListView.addView(childView);
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    // A missing key or malformed body makes any getString or getJSONArray above
                    // throw, which stops parsing at that point and shows a generic alert.
                    e.printStackTrace();
                    mDisplay.displayAlert(ChildListActivity.this, "Something went wrong!\nPlease try again...");
                }

            }

            @Override
            public void onError(VolleyError error)
            {
                mLoading.stopAnim();
                // Volley failures are passed to the shared error handler after the spinner stops.
                mHandle.handleError(ChildListActivity.this, error);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Only when opened with coming_from does back ask for confirmation; otherwise it just
        // closes and leaves any earlier selection in preferences.
        if(getIntent().getStringExtra("coming_from") != null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to exit?");

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // super.onBackPressed is called explicitly to bypass this override, which
                    // would otherwise show the dialog again.
                    ChildListActivity.super.onBackPressed();
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();

            alertDialog.show();
        }
        else
            finish();
    }
}
