package com.zalneno.vidyaspoorthi;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start as its host runs it, for the README's start command (the test run leaves it
 * out): the stand-in school server, then the manifest's launcher activity under Robolectric. It
 * prints what the screen it opens shows.
 */
public class StartApp extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = start((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher);
        awaitAnswers();

        System.out.println("School server stand-in: " + System.getProperty("vidyaspoorthi.urlBase"));
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle().toString().trim());
        for (TextView view : find(screen.getWindow().getDecorView(), TextView.class)) {
            String kind = view instanceof EditText ? "field" : view instanceof Button ? "button" : "text";
            CharSequence shown = view.getText().length() > 0 ? view.getText() : view.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + kind + ": " + shown);
            }
        }
    }
}
