/*
 * Decides on launch where a parent goes and, if no one is logged in, runs the login form. A saved
 * login flag sends the user straight on and finishes this screen before any layout is set.
 * Otherwise the button checks the two fields and the network, then posts the credentials along
 * with the stored gcm id. A success response saves the user, school and branch ids that other
 * screens read from preferences, sets the login flag and opens the child list.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

/**
 * The app's start. A parent who is still logged in goes on to the home screen, or to the child
 * list while no child is chosen; anyone else logs in here with a username and password.
 */
public class LoginActivity extends BaseActivity {

    private EditText mEditTextUsername, mEditTextPassword;
    private Button mButtonLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Flags are stored as the text "true", not as booleans, so any other value or a missing
        // key counts as not set.
        if (mPrefs.getString("is_logged_in", "").equals("true")) {
            if (mPrefs.getString("child_selected", "").equals("true")) {
                startActivity(new Intent(this, HomeActivityNew.class));
            } else {
                openChildList();
            }
            // Finishing keeps the login screen off the back stack, and the return skips
            // setContentView and the form setup.
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_login_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // There is no up arrow here, unlike the other screens.
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Login");

        mEditTextUsername = (EditText) findViewById(R.id.activity_login_edittext_username);
        mEditTextPassword = (EditText) findViewById(R.id.activity_login_edittext_password);
        mButtonLogin = (Button) findViewById(R.id.activity_login_button_login);

        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are trimmed, so input made only of spaces counts as empty.
                String username = mEditTextUsername.getText().toString().trim();
                String password = mEditTextPassword.getText().toString().trim();

                // The checks run in order, username, then password, then network, with one message
                // for the first thing missing.
                if (username.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter your username...", Toast.LENGTH_LONG).show();
                } else if (password.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter your password...", Toast.LENGTH_LONG).show();
                } else if (mCheck.isNetworkAvailable(LoginActivity.this)) {
                    callLoginApi(username, password);
                } else {
                    mDisplay.displayAlert(LoginActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                }
            }
        });
    }

    /**
     * The coming_from extra makes the child list go on to the home screen once a child is chosen.
     */
    private void openChildList() {
        Intent intent = new Intent(this, ChildListActivity.class);
        intent.putExtra("coming_from", "login");
        startActivity(intent);
    }

    private void callLoginApi(String username, String password) {
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        // Sent as an empty string when no gcm id has been saved.
        params.put("gcmid", mPrefs.getString("gcm_id", ""));

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlLogin(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("login", response);

                try {
                    JSONObject object = new JSONObject(response);

                    // Only a success status touches preferences. Any other status shows the
                    // server's msg text, and if msg is absent the JSONException path shows the
                    // generic alert.
                    if (object.getString("status").equals("success")) {
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putString("user_id", object.getString("user_id"));
                        editor.putString("school_id", object.getString("school_id"));
                        editor.putString("branch_id", object.getString("branch_id"));
                        editor.putString("is_logged_in", "true");
                        // commit writes synchronously, so the ids are stored before the next
                        // screen starts.
                        editor.commit();

                        // The login screen finishes after opening the child list, so back does not
                        // return to it.
                        openChildList();
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(LoginActivity.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(LoginActivity.this, error);
            }
        });
    }
}
