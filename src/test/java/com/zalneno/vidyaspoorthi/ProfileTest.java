/*
 * Checks the child's profile screen and the change-password flow under Robolectric against the
 * test server. The profile is reached from the home screen's child card and must show the server's
 * child, parent and teacher details, with N/A for blank fields. A second child with blank details
 * checks those fallbacks. The password tests fill the three fields through change and check the
 * client-side refusals in their order. They prove a successful change by logging in again with the
 * new password.
 */
package com.zalneno.vidyaspoorthi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalneno.vidyaspoorthi.activities.ChangePasswordActivity;
import com.zalneno.vidyaspoorthi.activities.HomeActivityNew;
import com.zalneno.vidyaspoorthi.activities.LoginActivity;
import com.zalneno.vidyaspoorthi.activities.ProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    /**
     * Reads the visible text of the view with the given id on the profile screen.
     */
    private static String shown(ProfileActivity profile, int id) {
        return text(profile.findViewById(id));
    }

    @Test
    public void profileShowsTheChildParentsAndTeacher() {
        loggedInWithChild();
        HomeActivityNew home = start(HomeActivityNew.class);
        awaitAnswers();
        // Tapping the child card on home must open the profile, which then loads its own data;
        // that is why there is a second wait.
        home.findViewById(R.id.activity_home_new_child_layout).performClick();
        ProfileActivity profile = follow(ProfileActivity.class);
        awaitAnswers();

        assertEquals("Anika Kumar", shown(profile, R.id.activity_profile_textview_name));
        assertEquals("Class : 5", shown(profile, R.id.activity_profile_textview_class));
        // The section is shown wrapped in double quotes.
        assertEquals("Section : \"A\"", shown(profile, R.id.activity_profile_textview_section));
        assertEquals("12, MG Road, Bengaluru", shown(profile, R.id.activity_profile_textview_address));
        assertEquals("Meena Rao", shown(profile, R.id.activity_profile_textview_teacher_name));
        assertEquals("+91 98765 43210", shown(profile, R.id.activity_profile_textview_father_phone));
        // A missing mother's phone falls back to N/A.
        assertEquals("N/A", shown(profile, R.id.activity_profile_textview_mother_phone));
        assertEquals("ramesh.kumar@example.com", shown(profile, R.id.activity_profile_textview_father_email));

        // The change-password row must lead to ChangePasswordActivity.
        profile.findViewById(R.id.activity_profile_ll_change_password).performClick();
        follow(ChangePasswordActivity.class);
    }

    @Test
    public void blankDetailsShowNotAvailable() {
        loggedInWithChild();
        // Switching to student 502 loads a child whose blank details must fall back to N/A.
        prefs().edit().putString("student_id", "502").commit();
        ProfileActivity profile = start(ProfileActivity.class);
        awaitAnswers();

        assertEquals("N/A", shown(profile, R.id.activity_profile_textview_birth_date));
        assertEquals("N/A", shown(profile, R.id.activity_profile_textview_blood_group));
        assertEquals("N/A", shown(profile, R.id.activity_profile_textview_father_email));
        // An unset section reads Not Allotted, still inside quotes.
        assertEquals("Section : \"Not Allotted\"", shown(profile, R.id.activity_profile_textview_section));
    }

    private static void change(ChangePasswordActivity screen, String old, String fresh, String again) {
        ((EditText) screen.findViewById(R.id.activity_change_editText_old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.activity_change_editText_new_password)).setText(fresh);
        ((EditText) screen.findViewById(R.id.activity_change_editText_retype_password)).setText(again);
        // The click submits all three values at once, so each call is one attempt.
        screen.findViewById(R.id.activity_change_button_change).performClick();
    }

    @Test
    public void aChangedPasswordIsTheOneThatLogsIn() {
        loggedInWithChild();
        ChangePasswordActivity screen = start(ChangePasswordActivity.class);

        change(screen, "school123", "newpass9", "newpass9");
        awaitAnswers();
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // Clearing preferences logs the parent out, so the login below goes through the form and
        // is checked against the server's stored password.
        prefs().edit().clear().commit();
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.activity_login_edittext_username)).setText("parent1");
        ((EditText) login.findViewById(R.id.activity_login_edittext_password)).setText("newpass9");
        login.findViewById(R.id.activity_login_button_login).performClick();
        awaitAnswers();
        // A stored logged-in flag shows the new password was accepted.
        assertEquals("true", prefs().getString("is_logged_in", ""));
    }

    @Test
    public void passwordFieldsAreCheckedInOrderAndAWrongOldOneIsRefused() {
        loggedInWithChild();
        ChangePasswordActivity screen = start(ChangePasswordActivity.class);

        // The fields are checked in the order old, new, retype, then match, and only the first
        // failing check shows its toast.
        change(screen, "", "", "");
        assertEquals("Please enter your old password...", ShadowToast.getTextOfLatestToast());
        // A lone space counts as an empty new password, so the retype value x is never looked at.
        change(screen, "school123", " ", "x");
        assertEquals("Please enter your new password...", ShadowToast.getTextOfLatestToast());
        change(screen, "school123", "abc", "");
        assertEquals("Please re-enter your new password...", ShadowToast.getTextOfLatestToast());
        // abc and abd differ by one letter, which is enough to fail the match.
        change(screen, "school123", "abc", "abd");
        assertEquals("Passwords do not match!", ShadowToast.getTextOfLatestToast());
        // None of the four refusals may send a request.
        assertTrue(SERVER.requests("parentapi/changepassword").isEmpty());

        // A wrong old password passes the local checks and is then refused by the server.
        change(screen, "wrong", "abc", "abc");
        awaitAnswers();
        assertEquals("Old password is incorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The stored password stays school123, and the screen stays open.
        assertEquals("school123", SERVER.rows("parent").get(0).get("password"));
    }
}
