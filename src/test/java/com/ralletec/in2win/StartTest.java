/*
 * Launches the app with nobody signed in and checks that it lands on Home. Home's text description
 * must show both the login and register labels, each in brackets.
 */
package com.ralletec.in2win;

import android.app.Activity;

import com.ralletec.in2win.activity.registerlogin.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnHomeWhenNobodyIsSignedIn() {
        Activity screen = AppStart.launch();

        assertTrue(screen instanceof Home);
        String shown = AppStart.describe(screen);
        // The description is also the failure message, so a failed check prints everything the
        // screen showed.
        assertTrue(shown, shown.contains("[" + screen.getString(R.string.login) + "]"));
        assertTrue(shown, shown.contains("[" + screen.getString(R.string.register) + "]"));
    }
}
