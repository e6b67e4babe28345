/*
 * Launches MainActivity under Robolectric, either through main or as a JUnit test, then writes the
 * loaded page, the view tree and every posted notification to standard output. The order matters:
 * the backend and its one notification are set up before the activity is built, and the sign-in
 * message is posted and the main looper idled before the notification check runs.
 */
package com.ajdnikov.anzilock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import backend.Backend;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): MainActivity launched under Robolectric as the launcher does, or as a
 * notification's tap does with -Dstart.url; it prints the screen, then signs in through the page
 * bridge against the backend stand-in and runs the notification check. Surefire does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        // The @RunWith runner is applied here too, so running main gives the same Robolectric
        // environment as a test run, and the exit code is 0 only when every test passed.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Backend backend = Harness.backend("demo-token", false);
        backend.addNotification("Welcome", "Your account is ready", backend.url() + "/account", false);
        // When the property is unset, the empty default selects a launcher intent; any other value
        // is parsed as a Uri for an ACTION_VIEW intent.
        String url = System.getProperty("start.url", "");
        Intent intent = url.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setClass fixes the component, so the intent reaches MainActivity whichever action it
        // carries, and setup() drives the activity through its lifecycle up to visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent.setClass(Harness.ctx(), MainActivity.class)).setup().get();
        System.out.println("page: " + activity.web.getUrl());
        print(activity.findViewById(android.R.id.content), "");

        ((MainActivity.Bridge) shadowOf(activity.web).getJavascriptInterface("AnziApp"))
                .postMessage("{\"t\":\"account\",\"v\":{\"device\":\"demo\",\"token\":\"demo-token\"}}");
        // Runs whatever the bridge message queued on the main looper, so the sign-in has taken
        // effect before the check.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("signed in; notification check: " + Harness.run("notify-now").getState());
        for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification on " + n.getChannelId() + ": " + n.extras.getString(Notification.EXTRA_TITLE)
                    + " - " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        backend.stop();
    }

    private static void print(View view, String indent) {
        // Views without an id print no tag; "(hidden)" marks both INVISIBLE and GONE, since only
        // VISIBLE prints nothing.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + id + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            // Depth-first recursion, adding two spaces of indent per level of nesting.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
