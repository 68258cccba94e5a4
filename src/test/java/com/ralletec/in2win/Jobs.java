package com.ralletec.in2win;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralletec.in2win.RestAPI.RestAPI;
import com.ralletec.in2win.data.EndUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on a screen, for the tests: open it, type, tap, read the dialog. Background
 * calls run as soon as they are made (call {@link #callsRunAtOnce()} first), and what they post
 * to the main thread runs on each tap.
 */
public final class Jobs {

    private Jobs() {
    }

    public static void callsRunAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static In2WinApplication app() {
        return (In2WinApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Leaves the app as Login does: the user set and the token as the bearer header.
     */
    public static void signIn(String email, String token) {
        app().setUser(new EndUser(email));
        RestAPI.setAuthValueDefault("Authorization", "Bearer " + token);
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /**
     * @return the class name of the activity the screen started last, or null
     */
    public static String next(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    public static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String dialogText(AlertDialog dialog) {
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * @return whether analytics logged the hit, e.g. "event category=User action=Logout"
     */
    public static boolean logged(String hit) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.startsWith(hit)) {
                return true;
            }
        }
        return false;
    }
}
