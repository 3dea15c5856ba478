/*
 * Drives the login form under Robolectric against the test server. It covers a successful login
 * that stores the parent's ids and token and opens the child list. It also covers blank fields
 * refused before any request, a rejection coming from the server, and the redirect of an already
 * logged-in parent. The logIn helper fills both fields and clicks the button, so each call is one
 * full submission.
 */
package com.zalneno.vidyaspoorthi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.zalneno.vidyaspoorthi.activities.ChildListActivity;
import com.zalneno.vidyaspoorthi.activities.HomeActivityNew;
import com.zalneno.vidyaspoorthi.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private static void logIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.activity_login_edittext_username)).setText(username);
        ((EditText) login.findViewById(R.id.activity_login_edittext_password)).setText(password);
        ((Button) login.findViewById(R.id.activity_login_button_login)).performClick();
    }

    @Test
    public void loginStoresTheParentAndOpensTheChildList() {
        // A saved push token must travel with the login, so the server's parent row ends up
        // holding it.
        prefs().edit().putString("gcm_id", "token-1").commit();
        LoginActivity login = start(LoginActivity.class);

        logIn(login, "parent1", "school123");
        awaitAnswers();

        assertEquals("101", prefs().getString("user_id", ""));
        assertEquals("1", prefs().getString("school_id", ""));
        assertEquals("1", prefs().getString("branch_id", ""));
        assertEquals("true", prefs().getString("is_logged_in", ""));
        assertEquals("token-1", SERVER.rows("parent").get(0).get("gcm_id"));
        // follow expects the child list as the next screen, and that screen must be told it was
        // opened from login.
        assertEquals("login", follow(ChildListActivity.class).getIntent().getStringExtra("coming_from"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedInOrderWithoutACall() {
        LoginActivity login = start(LoginActivity.class);

        // A lone space counts as empty, and the username is checked before the password.
        logIn(login, " ", "school123");
        assertEquals("Please enter your username...", ShadowToast.getTextOfLatestToast());
        logIn(login, "parent1", "");
        assertEquals("Please enter your password...", ShadowToast.getTextOfLatestToast());
        // Neither refusal may reach the server.
        assertTrue(SERVER.requests("parentapi/parentlogin").isEmpty());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        LoginActivity login = start(LoginActivity.class);

        logIn(login, "parent1", "wrong");
        awaitAnswers();

        // The toast shows the server's own message, and no logged-in flag is written.
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("is_logged_in", ""));
    }

    @Test
    public void aLoggedInParentSkipsTheForm() {
        loggedInWithChild();
        start(LoginActivity.class);
        // With a child already selected, the form is skipped and home opens directly.
        follow(HomeActivityNew.class);

        // Marking no child as selected sends the same logged-in parent to the child list instead.
        prefs().edit().putString("child_selected", "false").commit();
        start(LoginActivity.class);
        assertEquals("login", follow(ChildListActivity.class).getIntent().getStringExtra("coming_from"));
    }
}
