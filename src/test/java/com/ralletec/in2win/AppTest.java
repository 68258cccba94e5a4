package com.ralletec.in2win;

import com.ralletec.in2win.RestAPI.RestAPIConfig;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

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

    /** What a test does while the app talks to another server. */
    protected interface Steps {
        void run() throws Exception;
    }

    /**
     * Runs the steps with the app pointed at a server on this machine that answers with the
     * handler, then points it back at the stand-in.
     */
    protected static void withServer(HttpHandler answer, Steps steps) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", answer);
        server.start();
        RestAPIConfig.getInstance().setBaseURL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            steps.run();
        } finally {
            RestAPIConfig.getInstance().setBaseURL(apiUrl);
            server.stop(0);
        }
    }

    /**
     * Registers a new user on the stand-in and leaves the app signed in as Login does.
     */
    protected void signInAsNewUser() {
        token = StandInServer.register("dana" + System.nanoTime() + "@example.com", "secret12");
        Jobs.signIn("dana@example.com", token);
    }
}
