/*
 * Checks the error dialogs that RestAPISetup builds from a failed API response, and what pressing
 * their buttons does. Each test opens a Home screen first. Most responses are built by hand from
 * an error type, an HTTP status and an optional JSON error code, so those tests reach no server.
 * The retry test sends a real forgot-password request to StandInServer instead. Dialogs are
 * compared through describe, and button presses through afterPress, which reports whether the
 * screen finished and what intent it started.
 */
package com.ralletec.in2win.RestAPI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralletec.in2win.AppTest;
import com.ralletec.in2win.Jobs;
import com.ralletec.in2win.R;
import com.ralletec.in2win.RestAPISetup;
import com.ralletec.in2win.StandInServer;
import com.ralletec.in2win.activity.registerlogin.Home;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static com.ralletec.in2win.RestAPI.CallRecorder.describe;
import static com.ralletec.in2win.RestAPI.CallRecorder.request;
import static com.ralletec.in2win.RestAPI.CallRecorder.send;
import static com.ralletec.in2win.RestAPI.RestAPI.ApiErrorType.ErrorMessage;
import static com.ralletec.in2win.RestAPI.RestAPI.ApiErrorType.Exception;
import static com.ralletec.in2win.RestAPI.RestAPI.ApiErrorType.FailureNoErrorOrException;
import static com.ralletec.in2win.RestAPI.RestAPI.ApiErrorType.NoInternet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RestAPISetupTest extends AppTest {

    /**
     * The table rows and the button presses use the dialog's positive and negative buttons under
     * these names.
     */
    private static final int OK = DialogInterface.BUTTON_POSITIVE;
    private static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;

    private Activity screen;

    @Before
    public void openScreen() {
        screen = Jobs.open(Home.class);
    }

    /**
     * A null code leaves the message empty, so no error code can be read from it; code -5 gives
     * the body {"error":{"code":-5}}.
     */
    private static JSONServerResponse response(RestAPI.ApiErrorType type, int status, Integer code) {
        JSONServerResponse response = new JSONServerResponse();
        response.apiErrorType = type;
        response.setHttpStatus(status);
        response.setMessage(code == null ? "" : "{\"error\":{\"code\":" + code + "}}");
        return response;
    }

    @Test
    public void dialogTextAndButtonsFollowTheErrorCodeAndStatus() {
        // Each row holds the error type, HTTP status, error code or null, and the expected
        // describe text. For example, status 500 with code 1 expects only OK, while 404 with code
        // 3 expects RETRY and CANCEL.
        Object[][] table = {
                {NoInternet, 0, null, "No internet [RETRY|-|SETTINGS]"},
                {ErrorMessage, 400, -1, "Registration Fail [OK|-|-]"},
                {ErrorMessage, 400, -2, "Competition Closed [OK|-|-]"},
                {ErrorMessage, 400, -3, "Wrong entry code [OK|-|-]"},
                {ErrorMessage, 400, -4, "Entry Failed [OK|-|-]"},
                {ErrorMessage, 400, -5, "Entry Limit Reached [OK|-|-]"},
                {ErrorMessage, 400, -6, "State Not Included [OK|-|-]"},
                {ErrorMessage, 403, 2, screen.getString(R.string.app_out_of_date_text) + " [OK|-|CANCEL]"},
                {ErrorMessage, 500, 1, "Server Error [OK|-|-]"},
                {ErrorMessage, 404, 3, "Server Error [RETRY|-|CANCEL]"},
                {ErrorMessage, 400, null, "Server Error [RETRY|-|CANCEL]"}, // no readable code
                {FailureNoErrorOrException, 403, null, "Session Expired [OK|-|-]"},
                {Exception, 0, null, "Server Error [RETRY|-|CANCEL]"},
                {FailureNoErrorOrException, 502, null, "Server Error [RETRY|-|CANCEL]"},
        };
        // One builder for all rows, as each row must replace every button of the one before.
        AlertDialog.Builder builder = RestAPI.getInstance(screen).getDefaultBuilder();
        for (Object[] row : table) {
            // A row that sets fewer buttons must still show "-" for each button an earlier row
            // set.
            AlertDialog dialog = RestAPISetup.onApiErrorSetDialog(
                    response((RestAPI.ApiErrorType) row[0], (Integer) row[1], (Integer) row[2]), builder).create();
            dialog.show();
            assertEquals(row[3], describe(dialog));
            dialog.dismiss();
        }
    }

    @Test
    public void dialogButtonsOpenWhatTheirTextOffers() {
        // The out-of-date case (403 with code 2) is expected to view this market URI, which is
        // built from the package name.
        String store = "market://details?id=" + screen.getPackageName();
        assertEquals("Main", afterPress(response(ErrorMessage, 400, -5), OK));
        assertEquals("Main", afterPress(response(ErrorMessage, 400, -6), OK));
        assertEquals("finished, android.intent.action.VIEW " + store, afterPress(response(ErrorMessage, 403, 2), OK));
        assertEquals("finished, nothing", afterPress(response(ErrorMessage, 403, 2), CANCEL));
        // A 403 with no error code means an expired session, which finishes Home and opens Login.
        // NoInternet's negative button opens Wi-Fi settings, an intent with no data, hence "null".
        assertEquals("finished, Login", afterPress(response(FailureNoErrorOrException, 403, null), OK));
        assertEquals("android.settings.WIFI_SETTINGS null", afterPress(response(NoInternet, 0, null), CANCEL));
    }

    /** @return what pressing the button did on a fresh screen: finishing, and the screen or intent started */
    private String afterPress(JSONServerResponse response, int button) {
        // A new Home is opened for each press, so one press's finishing state and started intents
        // cannot carry over to the next.
        Activity shown = Jobs.open(Home.class);
        RestAPISetup.onApiErrorButton(response, new RestApiRequest(shown), button, new CallRecorder(shown), shown);
        Intent started = shadowOf(shown).getNextStartedActivity();
        // An explicit intent is reported by its class name after the last dot, so ".activity.Main"
        // gives "Main"; an implicit one is reported by its action and data.
        String what = started == null ? "nothing" : started.getComponent() != null
                ? started.getComponent().getShortClassName().replaceAll(".*\\.", "")
                : started.getAction() + " " + started.getDataString();
        return (shown.isFinishing() ? "finished, " : "") + what;
    }

    @Test
    public void retryOnServerErrorSendsTheRequestAgain() throws Exception {
        JSONObject reset = new JSONObject().put("endUser", new JSONObject().put("email", "later@example.com"));
        // The email is not yet registered, so the reset gets 404, which the table expects to offer
        // RETRY.
        CallRecorder call = send(request(screen, RestAPISetup.ENDPOINT_FORGOT_PASSWORD_REF), RestApiRequest.RequestMethod.POST, reset);
        assertEquals(404, call.failure.getHttpStatus());
        // Registering the email between the two tries lets the resent request succeed with 200,
        // and no dialog is left afterwards.
        StandInServer.register("later@example.com", "secret1");

        Jobs.press(Jobs.dialog(), OK);

        assertEquals(200, call.result.getHttpStatus());
        assertNull(Jobs.dialog());
    }
}
