/*
 * Host-side checks under Robolectric against the test school server held in SERVER. They cover a
 * token refresh that must reach preferences, a local broadcast and the server, and the complaint
 * screen's layout. They also cover how screens react when there is no network or when the server
 * fails. Each test builds its state and starts a screen or service. It then waits for the server's
 * answers with awaitAnswers or waitUntil. Finally it reads preferences, views, alerts and the
 * server's recorded rows and requests.
 */
package com.zalneno.vidyaspoorthi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zalneno.vidyaspoorthi.activities.ComplaintActivity;
import com.zalneno.vidyaspoorthi.activities.HomeActivityNew;
import com.zalneno.vidyaspoorthi.activities.NotificationActivity;
import com.zalneno.vidyaspoorthi.services.MyFirebaseInstanceIDService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class HostTest extends AppTest {

    @Test
    public void aRefreshedTokenIsStoredBroadcastAndSentToTheServer() {
        Context app = RuntimeEnvironment.getApplication();
        // The device id is fixed so that the device row's deviceid can be matched exactly further
        // down.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        List<String> broadcast = new ArrayList<>();
        // The receiver is registered before the service starts so the "registrationComplete"
        // broadcast cannot be missed; it records the token extra of each broadcast it gets.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("registrationComplete"));

        // create and startCommand take the service through its lifecycle as a started service
        // would go.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // Both effects are awaited because the broadcast and the server's device row need not
        // arrive together.
        waitUntil(() -> !broadcast.isEmpty() && !SERVER.rows("device").isEmpty());

        // FirebaseInstanceId keeps one instance holding one token, so this is the same token the
        // service passed on.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs().getString("gcm_id", ""));
        // Exactly one broadcast is expected, and it must carry that token.
        assertEquals(List.of(token), broadcast);
        assertEquals("device-42", SERVER.rows("device").get(0).get("deviceid"));
        assertEquals(token, SERVER.rows("device").get(0).get("gcmid"));
    }

    @Test
    public void complaintScreenShowsItsListFieldAndSend() {
        ComplaintActivity screen = start(ComplaintActivity.class);

        // The title's two leading spaces are part of the expected text.
        assertEquals("  Complaints", screen.getSupportActionBar().getTitle().toString());
        assertTrue(screen.findViewById(R.id.activity_complaint_listview) instanceof ListView);
        assertTrue(screen.findViewById(R.id.activity_complaint_edittext) instanceof EditText);
        assertEquals("Send", text(screen.findViewById(R.id.activity_complaint_button_send)));
    }

    @Test
    public void offlineScreensAlertAndSendNothing() throws InterruptedException {
        loggedInWithChild();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the screen's connectivity check sees as no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        start(NotificationActivity.class);
        Thread.sleep(300);
        awaitAnswers();

        assertEquals("Network connection unavailable!\nPlease check your network connection...", alertMessage());
        // An empty request list for the notification path shows the offline check stops the screen
        // before any call is made.
        assertTrue(SERVER.requests("parentapi/notificationlist").isEmpty());
    }

    @Test
    public void aServerErrorShowsTheErrorAlertAndStopsTheSpinner() {
        loggedInWithChild();
        // With no app rows, the server's answer to the home screen is an error, as the assertions
        // below expect.
        SERVER.rows("app").clear();
        start(HomeActivityNew.class);
        awaitAnswers();

        assertEquals("The server could not process the request.\nPlease try again later...", alertMessage());
        // The spinner must also be gone, so a failure does not leave the screen looking busy.
        assertFalse(spinnerShowing());
    }
}
