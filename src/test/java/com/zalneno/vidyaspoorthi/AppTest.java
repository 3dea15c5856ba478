package com.zalneno.vidyaspoorthi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * Runs the app under Robolectric against the stand-in school server, started once per sandbox on
 * a free loopback port before the app's Singleton reads its base URL. Each test starts from the
 * server's data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final SchoolServer SERVER = startServer();

    private static SchoolServer startServer() {
        try {
            SchoolServer server = new SchoolServer(Paths.get(SchoolServer.DEFAULT_DATA));
            server.start(0);
            System.setProperty("vidyaspoorthi.urlBase", server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Before
    public void resetServer() throws IOException {
        SERVER.reload();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * What login and the child list leave behind: the data's parent, logged in, with its first
     * child chosen and the current year known.
     */
    protected static void loggedInWithChild() {
        prefs().edit().putString("user_id", "101").putString("school_id", "1").putString("branch_id", "1")
                .putString("is_logged_in", "true").putString("child_selected", "true").putString("single_child", "false")
                .putString("student_id", "501").putString("student_name", "Anika Kumar").putString("student_image", "")
                .putString("student_class", "5").putString("student_section", "A").putString("current_year", "2").commit();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Starts the screen that the app asked for last, with the intent it built.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = nextStarted();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to be started, got " + intent);
        }
        return start(screen, intent);
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Lets the main looper run, with real time passing for the server, until the condition holds.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Moving the looper's clock too lets layout passes (ViewPager pages) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until every server call has been answered: each shows the spinner until its answer.
     */
    protected static void awaitAnswers() {
        waitUntil(() -> !spinnerShowing());
    }

    protected static boolean spinnerShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !find(dialog.getWindow().getDecorView(), ProgressBar.class).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The message of the alert on top, or null when none shows.
     */
    protected static String alertMessage() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView message = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(android.R.id.message) : null;
            if (message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * The texts that a view and the views in it show, joined by " | ".
     */
    protected static String text(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return String.join(" | ", texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Row i of an adapter view, drawn by its adapter as the list draws it.
     */
    protected static View row(android.widget.AdapterView<?> list, int i) {
        Adapter adapter = list.getAdapter();
        return adapter.getView(i, null, list);
    }

    protected static int rowCount(android.widget.AdapterView<?> list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * The URL of the newest DownloadManager request.
     */
    protected static Uri lastDownload() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        int count = shadowOf(manager).getRequestCount();
        return count == 0 ? null : shadowOf(shadowOf(manager).getRequest(count - 1)).getUri();
    }
}
