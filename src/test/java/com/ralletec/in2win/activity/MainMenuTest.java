/*
 * Signs in a new user before each test and drives Main's options menu. Logout must clear the user
 * locally, revoke the token on the server, log the event and open Login on a fresh task, whose up
 * arrow leads to Home. The profile item must open Profile.
 */
package com.ralletec.in2win.activity;

import android.content.Intent;

import com.ralletec.in2win.AppTest;
import com.ralletec.in2win.R;
import com.ralletec.in2win.StandInServer;
import com.ralletec.in2win.activity.registerlogin.Home;
import com.ralletec.in2win.activity.registerlogin.Login;

import org.junit.Before;
import org.junit.Test;

import static com.ralletec.in2win.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends AppTest {

    @Before
    public void setUp() {
        signInAsNewUser();
    }

    @Test
    public void signsOutToLoginWhoseUpArrowOpensHome() {
        Main main = open(Main.class);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        idle();

        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // The extra name is spelled "singed_out", and Login is expected to read it under that
        // exact name.
        assertTrue(login.getBooleanExtra("singed_out", false));
        // FLAG_ACTIVITY_CLEAR_TASK drops Main from the back stack, so back cannot return to a
        // signed-out Main.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(app().getEndUser());
        assertTrue(logged("event category=User action=Logout"));
        // The token from sign-in now gets 403, so logout revoked the session on the server and not
        // just locally.
        assertTrue(StandInServer.call("GET", "end-user", null, token).startsWith("403"));

        Login screen = open(Login.class, login);
        // Opens Login with the same intent logout sent, so the up arrow is tested in the
        // signed-out state.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Home.class.getName(), next(screen));
    }

    @Test
    public void menuOpensProfile() {
        Main main = open(Main.class);
        shadowOf(main).clickMenuItem(R.id.action_profile);
        assertEquals(Profile.class.getName(), next(main));
    }
}
