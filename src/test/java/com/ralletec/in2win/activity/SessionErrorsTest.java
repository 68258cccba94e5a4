/*
 * Walks Main through three failures in turn. A revoked token must raise a session-expired dialog
 * that leads to Login. A missing network must raise a dialog whose buttons open Wi-Fi settings or
 * retry. A server that demands a newer app version must raise an out-of-date dialog that opens the
 * store listing and closes Main.
 */
package com.ralletec.in2win.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.ListView;

import com.ralletec.in2win.AppTest;
import com.ralletec.in2win.R;
import com.ralletec.in2win.RestAPI.RestAPIConfig;
import com.ralletec.in2win.StandInServer;
import com.ralletec.in2win.activity.registerlogin.Login;

import org.junit.Test;

import static com.ralletec.in2win.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionErrorsTest extends AppTest {

    @Test
    public void showsSessionExpiredNoInternetAndOutOfDate() {
        String ended = StandInServer.register("ash@example.com", "secret12");
        // Deleting the token right after registering leaves the app holding a session the server
        // no longer accepts.
        StandInServer.call("DELETE", "token", null, ended);
        signIn("ash@example.com", ended);
        Main main = open(Main.class);
        AlertDialog expired = dialog();
        // The dialog title is followed by a message that itself begins with the same words, hence
        // the repetition.
        assertEquals("Session Expired: Session Expired: Your session has expired. Please login again.",
                dialogText(expired));
        press(expired, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Login.class.getName(), next(main));
        assertTrue(main.isFinishing());

        // The token comes from a second, live registration, so this stage fails only for lack of
        // network.
        signIn("ash@example.com", StandInServer.register("ash2@example.com", "secret12"));
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is how the app detects being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main = open(Main.class);
        AlertDialog offline = dialog();
        assertEquals("No internet: Please check your internet settings", dialogText(offline));
        // The negative button leads to Wi-Fi settings without dismissing the dialog, so the test
        // can still press retry afterwards.
        press(offline, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Retrying with the network restored loads the promotions and shows no dialog.
        press(offline, AlertDialog.BUTTON_POSITIVE);
        assertNull(dialog());
        assertTrue(((ListView) main.findViewById(R.id.promo_list)).getCount() > 0);

        // The app reads the API address only at startup. The new server's URL therefore has to be
        // set on the config directly. That server serves only versions from 3.0.0 on.
        RestAPIConfig.getInstance().setBaseURL(StandInServer.start("3.0.0"));
        main = open(Main.class);
        AlertDialog outOfDate = dialog();
        assertEquals(main.getString(R.string.app_out_of_date_text), shadowOf(outOfDate).getTitle());
        press(outOfDate, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        // The store link names the app's package so the user lands on its listing.
        assertEquals("market://details?id=com.ralletec.in2win", store.getDataString());
        assertTrue(main.isFinishing());
    }
}
