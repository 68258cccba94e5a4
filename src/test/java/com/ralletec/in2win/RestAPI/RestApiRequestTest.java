/*
 * Checks RestApiRequest and APICall against StandInServer, or against a local server from
 * withServer when exact answers are needed. The tests cover which statuses count as success, how
 * default and per-request headers combine, and how GET parameters reach the query string. They
 * also cover retries, how the error type is chosen, and sending with no connection. Every call
 * goes through CallRecorder, which keeps the delivered result or the failed response.
 */
package com.ralletec.in2win.RestAPI;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.ralletec.in2win.AppTest;
import com.ralletec.in2win.Jobs;
import com.ralletec.in2win.RestAPISetup;
import com.ralletec.in2win.StandInServer;
import com.ralletec.in2win.activity.registerlogin.Home;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static com.ralletec.in2win.RestAPI.CallRecorder.describe;
import static com.ralletec.in2win.RestAPI.CallRecorder.request;
import static com.ralletec.in2win.RestAPI.CallRecorder.send;
import static com.ralletec.in2win.RestAPI.RestApiRequest.RequestMethod.GET;
import static com.ralletec.in2win.RestAPI.RestApiRequest.RequestMethod.POST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RestApiRequestTest extends AppTest {

    private Activity screen;

    @Before
    public void openScreen() {
        screen = Jobs.open(Home.class);
    }

    private static JSONObject newUser(String email) throws Exception {
        return new JSONObject().put("endUser", new JSONObject().put("email", email).put("password", "secret1"));
    }

    /**
     * Folds both outcomes into one number: -400 means the call failed with 400, and 200 means a
     * result arrived with 200.
     */
    private int status(CallRecorder call) {
        return call.result != null ? call.result.getHttpStatus() : -call.failure.getHttpStatus();
    }

    @Test
    public void only200SucceedsUntilOtherCodesAreAddedWhichThenReplaceIt() throws Exception {
        String ref = RestAPISetup.ENDPOINT_REGISTRATION_REF;
        // This email is registered first, so registering it again gets 400.
        StandInServer.register("taken@example.com", "secret1");

        // positive: delivered as a result, negative: failed with that status
        assertEquals(200, status(send(request(screen, ref), POST, newUser("new1@example.com"))));
        assertEquals(-400, status(send(request(screen, ref), POST, newUser("taken@example.com"))));
        // With 400 added as a success code, the taken email is delivered as a result, while a new
        // email's 200 now fails. So the added codes replace 200 rather than join it.
        assertEquals(400, status(send(request(screen, ref).addHttpSuccessCode(400), POST,
                newUser("taken@example.com"))));
        assertEquals(-200, status(send(request(screen, ref).addHttpSuccessCode(400), POST,
                newUser("new2@example.com"))));
    }

    @Test
    public void ignoredBearerIsLeftOutSoAnAuthorisedCallGets403() throws Exception {
        // signIn sets the bearer token as a default header; ignoreHeaderValue drops it for this
        // request only, so the profile call gets 403.
        Jobs.signIn("ignore@example.com", StandInServer.register("ignore@example.com", "secret1"));

        CallRecorder call = send(request(screen, RestAPISetup.ENDPOINT_PROFILE_REF)
                .ignoreHeaderValue("Authorization"), GET, null);

        assertEquals(403, call.failure.getHttpStatus());
    }

    @Test
    public void defaultHeaderChangesReachLaterRequestsAndRequestChangesStayOnTheirRequest() throws Exception {
        String ref = RestAPISetup.ENDPOINT_PROFILE_REF;
        String token = StandInServer.register("scope@example.com", "secret1");
        // This request is made before sign-in and still fails after it, so defaults reach only
        // requests made later.
        RestApiRequest madeBefore = request(screen, ref);
        Jobs.signIn("scope@example.com", token);
        // The per-request header wins over the default, so the wrong token gets 403, while a fresh
        // request gets 200.
        RestApiRequest overridden = request(screen, ref).setHeaderValue("Authorization", "Bearer wrong");

        assertEquals(-403, status(send(madeBefore, GET, null)));
        assertEquals(-403, status(send(overridden, GET, null)));
        assertEquals(200, status(send(request(screen, ref), GET, null)));
    }

    @Test
    public void getParametersGoFormEncodedIntoTheQueryStringWhateverTheContentType() throws Exception {
        final List<String> seen = new ArrayList<>();
        // The handler records the method, the URI and the first body byte, where -1 means an empty
        // body.
        Endpoint endpoint = new Endpoint("Q", "q");
        // The value "fish & chips=" checks escaping: a space becomes '+', '&' becomes %26 and '='
        // becomes %3D.
        JSONObject params = new JSONObject().put("a", 1).put("b", "x").put("c", "fish & chips=");
        withServer(ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestBody().read());
            ex.sendResponseHeaders(200, -1);
            ex.close();
        }, () -> {
            try {
                // The expected list has one entry with the query per content type, then one for
                // the empty object.
                for (RestAPIConfig.ContentType type : RestAPIConfig.ContentType.values()) {
                    RestAPIConfig.getInstance().setContentType(type);
                    send(new RestApiRequest(screen).setEndpoint(endpoint), GET, params);
                }
                // An empty parameter object adds no '?' to the URL.
                send(new RestApiRequest(screen).setEndpoint(endpoint), GET, new JSONObject());
            } finally {
                // JSON is restored so later tests run with the default content type.
                RestAPIConfig.getInstance().setContentType(RestAPIConfig.ContentType.JSON);
            }
        });

        String query = "a=1&b=x&c=fish+%26+chips%3D";
        assertEquals(query, RestAPIConfig.generateFormUrlEncodedString(params));
        assertEquals(apiUrl + "q?" + query, RestAPIConfig.createURL(endpoint, query).toString());
        assertEquals(Arrays.asList("GET /q?" + query + " -1", "GET /q?" + query + " -1", "GET /q -1"), seen);
    }

    @Test
    public void aRequestWithoutParametersIsRetriedAsSent() throws Exception {
        // The server answers 502 first and then 200, and one retry is allowed, so the call ends
        // with 200.
        final List<Integer> answers = new ArrayList<>(Arrays.asList(502, 200));
        withServer(ex -> {
            ex.sendResponseHeaders(answers.remove(0), -1);
            ex.close();
        }, () -> assertEquals(200, status(send(request(screen, RestAPISetup.ENDPOINT_PROMOS_REF).setRetries(1), GET, null))));
    }

    @Test
    public void errorBodyBeatsExceptionAndAnEarlierNoInternetIsKept() throws Exception {
        String errorBody = "{\"error\":{\"code\":1}}";
        // A readable error body beats an exception, an exception alone gives Exception, and 502
        // with neither gives FailureNoErrorOrException. A preset NoInternet survives even status
        // 200 with an error body.
        assertEquals(RestAPI.ApiErrorType.ErrorMessage, typeAfterPost(500, errorBody, new IOException(), null));
        assertEquals(RestAPI.ApiErrorType.Exception, typeAfterPost(0, null, new IOException(), null));
        assertEquals(RestAPI.ApiErrorType.FailureNoErrorOrException, typeAfterPost(502, "", null, null));
        assertEquals(RestAPI.ApiErrorType.NoInternet,
                typeAfterPost(200, errorBody, null, RestAPI.ApiErrorType.NoInternet));
    }

    private RestAPI.ApiErrorType typeAfterPost(int status, String body, Exception e, RestAPI.ApiErrorType preset) {
        JSONServerResponse response = new JSONServerResponse();
        response.setHttpStatus(status);
        response.setMessage(body);
        response.setException(e);
        response.apiErrorType = preset;
        CallRecorder recorder = new CallRecorder(screen);
        // onPostExecute is called directly, skipping the network; each case must fail, so no
        // result may be set.
        new APICall(recorder, new RestApiRequest(screen)).onPostExecute(response);
        assertNull(recorder.result);
        return recorder.failure.getApiErrorType();
    }

    @Test
    public void withoutConnectionTheServerIsNotReachedAndRetryOrSettingsIsOffered() throws Exception {
        // A null active network makes the app see no connection.
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        RestApiRequest request = request(screen, RestAPISetup.ENDPOINT_REGISTRATION_REF);
        CallRecorder call = send(request, POST, newUser("offline@example.com"));

        assertEquals(RestAPI.ApiErrorType.NoInternet, call.failure.getApiErrorType());
        // Status 0 shows the server was never reached.
        assertEquals(0, call.failure.getHttpStatus());
        assertTrue(describe(Jobs.dialog()).endsWith("[RETRY|-|SETTINGS]"));
        Jobs.dialog().cancel(); // back
        Jobs.idle();
        // The same request and recorder are reused, and the no-internet dialog comes back.
        request.doRequest(POST, call); // the same request fails again
        Jobs.idle();
        assertTrue(describe(Jobs.dialog()).endsWith("[RETRY|-|SETTINGS]"));
        // Registering the same email straight on the server still gets 200, so the offline tries
        // never created the user.
        assertTrue(StandInServer.call("POST", "end-users", newUser("offline@example.com"), null)
                .startsWith("200 "));
    }
}
