/*
 * Loads the current student's profile from the profile endpoint and fills the screen with student,
 * parent and class teacher details. onCreate binds the views, sets up the toolbar and, when a
 * network is available, calls callProfileApi; the Change Password row opens
 * ChangePasswordActivity. The response handler writes each JSON field into its view and
 * substitutes "N/A" or "Not Allotted" for empty values. It also spaces phone numbers, picks a
 * gender icon and loads photos with Glide. The main layout is revealed as soon as the response
 * parses as JSON.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.utilities.Log;
import com.zalneno.vidyaspoorthi.utilities.Singleton;
import com.zalneno.vidyaspoorthi.utilities.VolleyResponseListener;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity{

    private LinearLayout mLayoutMain, mLayoutChangePassword;
    private ImageView mProfileImage, mFatherImage, mMotherImage, mTeacherImage, mGenderImage;
    private TextView mTextViewStudentName,mTextViewClass, mTextViewSection, mTextViewStudentId, mTextViewRollNo, mTextViewBloodGroup, mTextViewGender,
            mTextViewBirthDate, mTextViewAddress, mTextViewFatherName, mTextViewFatherPhone, mTextViewFatherEmail, mTextViewMotherName, mTextViewMotherPhone, mTextViewTeacherName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Runs first so that every view field is bound before the address view is configured and
        // before the request can return.
        initializeViews();
        Toolbar toolbar=(Toolbar)findViewById(R.id.activity_profile_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Profile");

        // Being selected and single-line keeps a long address on one line. A marquee ellipsize, if
        // the layout sets one, scrolls only while the view is selected.
        mTextViewAddress.setSelected(true);
        mTextViewAddress.setSingleLine(true);

        if(mCheck.isNetworkAvailable(this)) {
            callProfileApi();
        }
        else{
            // Without a network no request is made and the screen keeps its layout state.
            mDisplay.displayAlert(this,"Network connection unavailable!\nPlease check your network connection...");
        }

        mLayoutChangePassword.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                startActivity(new Intent(ProfileActivity.this,ChangePasswordActivity.class));
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle the Home/Up button in the action bar.
        int id = item.getItemId();


        // Home calls onBackPressed and still falls through to super, whose result is returned.
        if(id == android.R.id.home){
            onBackPressed();

        }

        return super.onOptionsItemSelected(item);
    }


    private void initializeViews() {
        mLayoutMain=(LinearLayout)findViewById(R.id.activity_profile_main_layout);
        mLayoutChangePassword=(LinearLayout)findViewById(R.id.activity_profile_ll_change_password);
        mProfileImage=(ImageView)findViewById(R.id.activity_profile_imageview_image);
        mGenderImage=(ImageView)findViewById(R.id.activity_profile_imageview_gender);
        mFatherImage=(ImageView)findViewById(R.id.activity_profile_imageview_father);
        mMotherImage=(ImageView)findViewById(R.id.activity_profile_imageview_mother);
        mTeacherImage=(ImageView)findViewById(R.id.activity_profile_imageview_teacher);
        mTextViewStudentName=(TextView)findViewById(R.id.activity_profile_textview_name);
        mTextViewClass=(TextView)findViewById(R.id.activity_profile_textview_class);
        mTextViewSection=(TextView)findViewById(R.id.activity_profile_textview_section);
        mTextViewStudentId=(TextView)findViewById(R.id.activity_profile_textview_student_id);
        mTextViewRollNo=(TextView)findViewById(R.id.activity_profile_textview_roll_no);
        mTextViewBloodGroup=(TextView)findViewById(R.id.activity_profile_textview_blood_group);
        mTextViewBirthDate=(TextView)findViewById(R.id.activity_profile_textview_birth_date);
        mTextViewGender=(TextView)findViewById(R.id.activity_profile_textview_gender);
        mTextViewAddress=(TextView)findViewById(R.id.activity_profile_textview_address);
        mTextViewFatherName=(TextView)findViewById(R.id.activity_profile_textview_father_name);
        mTextViewFatherPhone=(TextView)findViewById(R.id.activity_profile_textview_father_phone);
        mTextViewFatherEmail=(TextView)findViewById(R.id.activity_profile_textview_father_email);
        mTextViewMotherName=(TextView)findViewById(R.id.activity_profile_textview_mother_name);
        mTextViewMotherPhone=(TextView)findViewById(R.id.activity_profile_textview_mother_phone);
        mTextViewTeacherName=(TextView)findViewById(R.id.activity_profile_textview_teacher_name);
    }

    /**
     * The request carries only the stored student_id, sent as an empty string if it was never
     * saved. Both callbacks stop the loading animation before anything else.
     */
    private void callProfileApi() {
        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        Log.d("student id",mPrefs.getString("student_id",""));
        params.put("studentid", mPrefs.getString("student_id",""));
        mApiRequest.getApiResponse(ProfileActivity.this, params, Singleton.getInstance().getUrlProfile(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("profile", response);
                try {
                    JSONObject obj=new JSONObject(response);
                    // Revealed as soon as the body parses and before the status check, so a status
                    // other than "success" shows the layout with its default contents and no
                    // alert.
                    mLayoutMain.setVisibility(View.VISIBLE);
                    if(obj.getString("status").equals("success")){
                        // Each getString below throws JSONException if its key is missing. The
                        // catch then shows an alert, and views already filled keep their new
                        // values.
                        JSONObject profileObject=obj.getJSONObject("myprofile");
                        mTextViewStudentName.setText(profileObject.getString("studentname"));
                        // The bold Poppins asset is loaded on every response and applied only to
                        // the student name.
                        Typeface typefaceBold = Typeface.createFromAsset(getAssets(),
                                "Poppins_Bold.ttf");
                        mTextViewStudentName.setTypeface(typefaceBold);
                        mTextViewStudentId.setText(profileObject.getString("studentid"));
                        // From API 24 the flags overload of fromHtml is used; older versions only
                        // have the one-argument form. Both turn HTML tags and entities in the
                        // address into styled text.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            mTextViewAddress.setText(Html.fromHtml(profileObject.getString("address"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            mTextViewAddress.setText(Html.fromHtml(profileObject.getString("address")));
                        }
                        mTextViewRollNo.setText(profileObject.getString("studentrollno"));
                        mTextViewClass.setText("Class : "+profileObject.getString("classname"));
                        String sectionName=profileObject.getString("sectionname");
                        // The literal strings "null" and "0" are treated like an empty section.
                        // The result is shown quoted, as in Section : "Not Allotted".
                        if(sectionName.equals("") || sectionName.equals("null") || sectionName.equals("0")){
                            sectionName="Not Allotted";
                        }
                        mTextViewSection.setText("Section : \""+sectionName+"\"");
                        mTextViewFatherName.setText(profileObject.getString("fathername"));
                        mTextViewMotherName.setText(profileObject.getString("mothername"));
                        // Only an exactly empty string counts as missing here, unlike the wider
                        // section check above.
                        if(profileObject.getString("dob").equals(""))
                        {
                            mTextViewBirthDate.setText("N/A");
                        }
                        else{
                            mTextViewBirthDate.setText(profileObject.getString("dob"));
                        }
                        mTextViewTeacherName.setText(profileObject.getString("classteachername"));
                        if(profileObject.getString("bloodgroup").equals("")){
                            mTextViewBloodGroup.setText("N/A");
                        }
                        else{
                            mTextViewBloodGroup.setText(profileObject.getString("bloodgroup"));
                        }
                        if(profileObject.getString("fatherphoneno").equals("")){
                            mTextViewFatherPhone.setText("N/A");
                        }
                        else{
                            // Inserts a space before the sixth character and prefixes +91, so
                            // "0123456789" becomes "+91 01234 56789". A number of five or fewer
                            // characters gets no space.
                            String phoneNumber = profileObject.getString("fatherphoneno");
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < phoneNumber.length(); i++) {
                                if (i == 5) {
                                    sb.append(" ");
                                }

                                sb.append(phoneNumber.charAt(i));

                            }
                            mTextViewFatherPhone.setText("+91 "+sb);
                        }
                        if(profileObject.getString("motherphoneno").equals("")){
                            mTextViewMotherPhone.setText("N/A");
                        }
                        else{

                            // Same spacing and prefix as the father's number above.
                            String phoneNumber = profileObject.getString("motherphoneno");
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < phoneNumber.length(); i++) {
                                if (i == 5) {
                                    sb.append(" ");
                                }

                                sb.append(phoneNumber.charAt(i));

                            }
                            mTextViewMotherPhone.setText("+91 "+sb);
                        }
                        // The single emailid field is shown in the father's email view.
                        if(profileObject.getString("emailid").equals("")){
                            mTextViewFatherEmail.setText("N/A");
                        }
                        else{
                            mTextViewFatherEmail.setText(profileObject.getString("emailid"));
                        }
                        mTextViewGender.setText(profileObject.getString("gender"));
                        // An exact, case-sensitive match; any other value, including an empty one,
                        // gets the girl icon.
                        if(profileObject.getString("gender").equals("Boy")){
                            mGenderImage.setImageResource(R.mipmap.ic_boy);
                        }
                        else{
                            mGenderImage.setImageResource(R.mipmap.ic_girl);
                        }

                        // Each photo is loaded only when its URL is non-empty; otherwise the image
                        // view keeps whatever the layout gives it.
                        if(!profileObject.getString("studentphoto").equals("")){
                            Glide.with(ProfileActivity.this).load(profileObject.getString("studentphoto")).into(mProfileImage);
                        }
                        if(!profileObject.getString("fatherphoto").equals("")){
                            Glide.with(ProfileActivity.this).load(profileObject.getString("fatherphoto")).into(mFatherImage);
                        }
                        if(!profileObject.getString("motherphoto").equals("")){
                            Glide.with(ProfileActivity.this).load(profileObject.getString("motherphoto")).into(mMotherImage);
                        }
                        if(!profileObject.getString("classteacherphoto").equals("")){
                            Glide.with(ProfileActivity.this).load(profileObject.getString("classteacherphoto")).into(mTeacherImage);
                        }
                        mLayoutMain.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Shown for a malformed body or for any missing key. In the second case the
                    // layout is already visible with some fields filled.
                    mDisplay.displayAlert(ProfileActivity.this,"Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                // A failed request leaves the main layout's visibility as the layout file sets it,
                // since only onResponse changes it.
                mHandle.handleError(ProfileActivity.this,error);
            }
        });

    }
}
