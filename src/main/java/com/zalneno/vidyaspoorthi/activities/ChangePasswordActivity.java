/*
 * Changes the logged-in student's password. A click reads and trims the three fields, checks them
 * in order (old empty, new empty, retype empty, new and retype differ), and shows the first
 * failure as a toast. When all checks pass and the network is available, callChangePasswordApi
 * sends the student id with the old and new passwords. It shows the server's message and closes
 * the screen on success. The trimmed values sit in fields between the click handler and the API
 * call, so they must be read before the request is built.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.utilities.Log;
import com.zalneno.vidyaspoorthi.utilities.Singleton;
import com.zalneno.vidyaspoorthi.utilities.VolleyResponseListener;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

    private EditText mEditTextOldPassword, mEditTextNewPassword, mEditTextRetypePassword;
    private Button mButtonSubmit;
    /**
     * Set in the click handler just before callChangePasswordApi reads them. They are never read
     * from the views again.
     */
    private String mOldPass, mNewPass, mRetypePass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initializeViews();

        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimming makes input of spaces only count as empty and drops spaces at both ends
                // of the password that is sent.
                mOldPass = mEditTextOldPassword.getText().toString().trim();
                mNewPass = mEditTextNewPassword.getText().toString().trim();
                mRetypePass = mEditTextRetypePassword.getText().toString().trim();

                if (mOldPass.isEmpty()) {
                    Toast.makeText(ChangePasswordActivity.this, "Please enter your old password...", Toast.LENGTH_LONG).show();
                } else if (mNewPass.isEmpty()) {
                    Toast.makeText(ChangePasswordActivity.this, "Please enter your new password...", Toast.LENGTH_LONG).show();
                } else if (mRetypePass.isEmpty()) {
                    Toast.makeText(ChangePasswordActivity.this, "Please re-enter your new password...", Toast.LENGTH_LONG).show();
                } else if (!mNewPass.equals(mRetypePass)) {
                    Toast.makeText(ChangePasswordActivity.this, "Passwords do not match!", Toast.LENGTH_LONG).show();
                } else {
                    // change password api call
                    if (mCheck.isNetworkAvailable(ChangePasswordActivity.this)) {
                        // Reached only after all four checks pass and the network check succeeds.
                        callChangePasswordApi();
                    } else {
                        mDisplay.displayAlert(ChangePasswordActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                    }
                }
            }
        });
    }

    private void initializeViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_change_password_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Change Password");

        mEditTextNewPassword = (EditText) findViewById(R.id.activity_change_editText_new_password);
        mEditTextOldPassword = (EditText) findViewById(R.id.activity_change_editText_old_password);
        mEditTextRetypePassword = (EditText) findViewById(R.id.activity_change_editText_retype_password);
        mButtonSubmit = (Button) findViewById(R.id.activity_change_button_change);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            // Returns true so the up press is consumed here and not passed on to super.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void callChangePasswordApi() {

        mLoading.startAnim(ChangePasswordActivity.this);

        HashMap<String, String> mData = new HashMap<>();
        // Student id falls back to an empty string when none is saved.
        mData.put("studentid", mPrefs.getString("student_id", ""));
        mData.put("oldpassword", mOldPass);
        // The retyped password is not sent; it is used only for the match check.
        mData.put("newpassword", mNewPass);

        mApiRequest.getApiResponse(ChangePasswordActivity.this, mData, Singleton.getInstance().getUrlChangePassword(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // Stopped before parsing so the animation ends even if the response is not valid
                // JSON.
                mLoading.stopAnim();

                Log.d("change_password", response);

                try {
                    JSONObject mObject = new JSONObject(response);

                    // The message is shown for both outcomes. A missing msg key throws before
                    // status is read, so the screen stays open.
                    Toast.makeText(ChangePasswordActivity.this, mObject.getString("msg"), Toast.LENGTH_LONG).show();

                    if (mObject.getString("status").equals("success")) {
                        // Only a "success" status closes the screen. Any other status leaves the
                        // typed fields in place for another try.
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                // Request errors go to the shared Volley error handler after the animation stops.
                // The screen stays open.
                mHandle.handleError(ChangePasswordActivity.this, error);
            }
        });
    }
}
