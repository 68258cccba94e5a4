package com.ralletec.in2win;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A test of the app under Robolectric against a fresh REST API stand-in for the class, with
 * background calls run as soon as they are made.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static String apiUrl;
    /**
     * The session token of the user that {@link #signInAsNewUser()} signed in.
     */
    protected String token;

    @BeforeClass
    public static void startApi() {
        apiUrl = StandInServer.start();
    }

    @Before
    public void runCallsAtOnce() {
        Jobs.callsRunAtOnce();
    }

    /**
     * Registers a new user on the stand-in and leaves the app signed in as Login does.
     */
    protected void signInAsNewUser() {
        token = StandInServer.register("dana" + System.nanoTime() + "@example.com", "secret12");
        Jobs.signIn("dana@example.com", token);
    }
}
