/*
 * Covers what a parent sees after login: the child list that picks a child, the newer home screen
 * with its entry list, the update prompt that holds back loading the year, the menu with privacy
 * policy and logout, and the older tile home. Choices are checked through the shared preferences
 * the screens write and through the intents they start, which nextStarted and follow read. Server
 * rows for students and the app version are changed before a screen starts so that it takes the
 * single-child and update branches.
 */
package com.zalneno.vidyaspoorthi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zalneno.vidyaspoorthi.activities.AlbumActivity;
import com.zalneno.vidyaspoorthi.activities.AssignmentActivity;
import com.zalneno.vidyaspoorthi.activities.AttendanceActivity;
import com.zalneno.vidyaspoorthi.activities.CalendarActivity;
import com.zalneno.vidyaspoorthi.activities.ChildListActivity;
import com.zalneno.vidyaspoorthi.activities.CircularActivity;
import com.zalneno.vidyaspoorthi.activities.FeePaymentActivity;
import com.zalneno.vidyaspoorthi.activities.HomeActivity;
import com.zalneno.vidyaspoorthi.activities.HomeActivityNew;
import com.zalneno.vidyaspoorthi.activities.LeaveActivity;
import com.zalneno.vidyaspoorthi.activities.LoginActivity;
import com.zalneno.vidyaspoorthi.activities.NotificationActivity;
import com.zalneno.vidyaspoorthi.activities.OnlineAttendanceActivity;
import com.zalneno.vidyaspoorthi.activities.ProfileActivity;
import com.zalneno.vidyaspoorthi.activities.ReportcardActivity;
import com.zalneno.vidyaspoorthi.utilities.Singleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class HomeTest extends AppTest {

    @Test
    public void childListChoosesAChildAndOpensHome() {
        // Only the user id is stored; the child list loads the parent's children itself.
        prefs().edit().putString("user_id", "101").commit();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChildListActivity.class);
        intent.putExtra("coming_from", "login");
        ChildListActivity list = start(ChildListActivity.class, intent);
        awaitAnswers();

        String parents = text(list.findViewById(R.id.activity_child_list_parent_layout));
        // The whole parent block is the failure message, so a missing part is easy to spot.
        assertTrue(parents, parents.contains("Ramesh Kumar") && parents.contains("9876543210") && parents.contains("N/A"));
        android.view.ViewGroup rows = list.findViewById(R.id.activity_child_list_listview);
        assertEquals(2, rows.getChildCount());
        // A child without a section shows "Not Allotted", in quotes.
        assertEquals("Rohan Kumar | 2\nSection: \"Not Allotted\"", text(rows.getChildAt(1)));

        rows.getChildAt(1).performClick();

        // The tap stores the chosen child's id and name, and records that a child is chosen and
        // that there are several.
        assertEquals("502", prefs().getString("student_id", ""));
        assertEquals("Rohan Kumar", prefs().getString("student_name", ""));
        assertEquals("true", prefs().getString("child_selected", ""));
        assertEquals("false", prefs().getString("single_child", ""));
        follow(HomeActivityNew.class);
    }

    @Test
    public void aSingleChildIsChosenByItself() {
        // Removing the second student leaves one child, whom the list picks without a tap.
        SERVER.rows("student").remove(1);
        prefs().edit().putString("user_id", "101").commit();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChildListActivity.class);
        intent.putExtra("coming_from", "login");
        start(ChildListActivity.class, intent);
        awaitAnswers();

        assertEquals("501", prefs().getString("student_id", ""));
        assertEquals("true", prefs().getString("single_child", ""));
        follow(HomeActivityNew.class);
    }

    @Test
    public void homeShowsTheChildTheYearAndOpensEachEntry() {
        loggedInWithChild();
        HomeActivityNew home = start(HomeActivityNew.class);
        awaitAnswers();

        assertEquals("Anika Kumar", text(home.findViewById(R.id.activity_home_textview_student_name)));
        assertEquals("Class : 5   Section: \"A\"", text(home.findViewById(R.id.activity_home_textview_class_section)));
        // Loading home stores the current year id, 2, in preferences.
        assertEquals("2", prefs().getString("current_year", ""));
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_home_new_button_switch_layout).getVisibility());

        ListView entries = home.findViewById(R.id.activity_home_new_gridview);
        // Order matters: each position in the list must match the screen its tap opens.
        List<Class<?>> screens = Arrays.asList(FeePaymentActivity.class, NotificationActivity.class, AttendanceActivity.class,
                CalendarActivity.class, LeaveActivity.class, CircularActivity.class, AssignmentActivity.class,
                ReportcardActivity.class, ProfileActivity.class, AlbumActivity.class, OnlineAttendanceActivity.class);
        assertEquals(screens.size(), rowCount(entries));
        assertEquals("Leave", text(row(entries, 4)));
        for (int i = 0; i < screens.size(); i++) {
            entries.performItemClick(null, i, i);
            // Taps are read back from the started intents one at a time, so the sequence mirrors
            // the list.
            assertEquals(screens.get(i).getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void aSingleChildHidesTheSwitchButton() {
        loggedInWithChild();
        // The switch button follows the stored single_child flag together with the single student
        // left.
        prefs().edit().putString("single_child", "true").commit();
        SERVER.rows("student").remove(1);
        HomeActivityNew home = start(HomeActivityNew.class);
        awaitAnswers();

        assertEquals(View.GONE, home.findViewById(R.id.activity_home_new_button_switch_layout).getVisibility());
    }

    @Test
    public void aDismissedOptionalUpdateGoesOnAndAMandatoryOneCannotBeDismissed() {
        // Raising the server's app version to 1.1 makes home show the update prompt after a full
        // login.
        SERVER.rows("app").get(0).put("version", "1.1");
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.activity_login_edittext_username)).setText("parent1");
        ((EditText) login.findViewById(R.id.activity_login_edittext_password)).setText("school123");
        login.findViewById(R.id.activity_login_button_login).performClick();
        awaitAnswers();
        android.view.ViewGroup children = follow(ChildListActivity.class).findViewById(R.id.activity_child_list_listview);
        awaitAnswers();
        children.getChildAt(0).performClick();
        HomeActivityNew home = follow(HomeActivityNew.class);
        awaitAnswers();

        AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A newer version of this app is available on play store.\nPlease update your app...", alertMessage());
        assertTrue(shadowOf(optional).isCancelable());
        // The year is not fetched while the prompt is open; it loads only once the prompt is
        // dismissed.
        assertEquals("", prefs().getString("current_year", ""));
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitAnswers();

        // Dismissing lets home carry on: the year is stored and the switch button shows.
        assertEquals("2", prefs().getString("current_year", ""));
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_home_new_button_switch_layout).getVisibility());
        ((ListView) home.findViewById(R.id.activity_home_new_gridview)).performItemClick(null, 1, 1);
        NotificationActivity notifications = follow(NotificationActivity.class);
        awaitAnswers();
        assertEquals(2, rowCount(notifications.findViewById(R.id.activity_notification_listview)));

        // Marking the update mandatory and clearing the year checks that home then stays blocked.
        SERVER.rows("app").get(0).put("mandatory", "1");
        prefs().edit().remove("current_year").commit();
        start(HomeActivityNew.class);
        awaitAnswers();

        AlertDialog mandatory = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(mandatory).isCancelable());
        // The mandatory prompt offers no way out, with no cancel and no negative button, and the
        // year is never loaded.
        assertEquals(View.GONE, mandatory.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("", prefs().getString("current_year", ""));
    }

    @Test
    public void menuLogsOutAndOpensThePrivacyPolicy() {
        loggedInWithChild();
        HomeActivityNew home = start(HomeActivityNew.class);
        awaitAnswers();

        shadowOf(home).clickMenuItem(R.id.action_privacy);
        Intent privacy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy entry opens the policy URL held by Singleton in a viewer.
        assertEquals(Singleton.getInstance().getUrlPrivacy(), privacy.getDataString());

        shadowOf(home).clickMenuItem(R.id.action_logout);
        // Logout clears both the login and child flags, starts login and finishes home.
        assertEquals("false", prefs().getString("is_logged_in", ""));
        assertEquals("false", prefs().getString("child_selected", ""));
        LoginActivity login = follow(LoginActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void tileHomeFetchesTheYearAndOpensItsTiles() {
        loggedInWithChild();
        // The year is removed so the tile home must fetch it again.
        prefs().edit().remove("current_year").commit();
        HomeActivity home = start(HomeActivity.class);
        awaitAnswers();

        assertEquals("2", prefs().getString("current_year", ""));
        // Tiles and screens are paired by index; the switch tile goes back to the child list.
        int[] tiles = {R.id.activity_home_fee_payment_layout, R.id.activity_home_attendance_layout, R.id.activity_home_calendar_layout,
                R.id.activity_home_leave_appn_layout, R.id.activity_home_notification_layout, R.id.activity_home_profile_layout,
                R.id.activity_home_button_switch};
        List<Class<? extends Activity>> screens = Arrays.asList(FeePaymentActivity.class, AttendanceActivity.class, CalendarActivity.class,
                LeaveActivity.class, NotificationActivity.class, ProfileActivity.class, ChildListActivity.class);
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens.get(i).getName(), nextStarted().getComponent().getClassName());
        }
        home.findViewById(R.id.activity_home_gallery_layout).performClick();
        // The gallery tile starts nothing on this screen.
        assertNull(nextStarted());

        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertEquals("false", prefs().getString("is_logged_in", ""));
        follow(LoginActivity.class);
    }
}
