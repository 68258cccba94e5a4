/*
 * Configures the shared RestAPI client and turns failed responses into dialogs and button actions.
 * Setup registers the User-Agent and Authorization headers, the JSON content type, the base URL
 * and seven endpoints, each pairing a *_REF key with a *_PATH. When a call fails,
 * onApiErrorSetDialog fills an AlertDialog.Builder with a title, message and buttons chosen from
 * the error type, the HTTP status and the body's error code. onApiErrorButton later maps the
 * pressed button to a retry, a dismissal or another screen, using the same case split.
 * getErrorCode feeds both, so a given response lands in matching cases in the two methods.
 */
package com.ralletec.in2win;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.ralletec.in2win.RestAPI.Endpoint;
import com.ralletec.in2win.RestAPI.HeaderValue;
import com.ralletec.in2win.RestAPI.JSONServerResponse;
import com.ralletec.in2win.RestAPI.RestAPI;
import com.ralletec.in2win.RestAPI.RestAPIConfig;
import com.ralletec.in2win.RestAPI.RestApiRequest;
import com.ralletec.in2win.activity.Main;
import com.ralletec.in2win.activity.registerlogin.Login;

import java.net.HttpURLConnection;

import org.json.JSONException;

public class RestAPISetup {

    /**
     * Setup pairs each *_PATH with the *_REF of the same suffix in one Endpoint, so renaming a
     * path changes only the URL while the reference key stays the same.
     */
    public static final String ENDPOINT_PROMOS_PATH = "promotions";
    public static final String ENDPOINT_REGISTRATION_PATH = "end-users";
    public static final String ENDPOINT_LOGIN_PATH = "tokens";
    public static final String ENDPOINT_LOGOUT_PATH = "token";
    public static final String ENDPOINT_PROFILE_PATH = "end-user";
    public static final String ENDPOINT_ENTRY_PATH = "entries";
    public static final String ENDPOINT_FORGOT_PASSWORD_PATH = "password-resets";

    public static final String ENDPOINT_PROMOS_REF = "PROMOS";
    public static final String ENDPOINT_REGISTRATION_REF = "REGISTRATION";
    public static final String ENDPOINT_LOGIN_REF = "LOGIN";
    public static final String ENDPOINT_LOGOUT_REF = "LOGOUT";
    public static final String ENDPOINT_PROFILE_REF = "PROFILE";
    public static final String ENDPOINT_ENTRY_REF = "ENTRY";
    public static final String ENDPOINT_FORGOT_PASSWORD_REF = "FORGOTPASSWROD";

    public static final String jiraProjectId = "INTOWIN";

    public static final String TAG = RestAPISetup.class.getSimpleName();

    /**
     * Builds the whole configuration in one chained call on the RestAPIConfig singleton and passes
     * it to RestAPI.init; In2WinApplication.onCreate calls it once at startup. The User-Agent
     * value is computed at this moment and then reused for all requests.
     */
    public static void Setup() {

        RestAPI.init(
                RestAPIConfig.getInstance()
                        .addHeaderValue(
                                new HeaderValue("User-Agent", RestAPISetup.getMnetUserAgent(), HeaderValue.HeaderValueBehavior.ALL_REQUESTS)
                        )
                        .addHeaderValue(
                                new HeaderValue("Authorization", "", HeaderValue.HeaderValueBehavior.ALL_REQUESTS)
                        )
                        .setContentType(RestAPIConfig.ContentType.JSON)
                        // The in2win.api.url property points the app at another server, such as
                        // the stand-in in stubs/api on this machine.
                        .setBaseURL(System.getProperty("in2win.api.url", "https://app.example/in2win/api/"))

                        .addEndpoint(
                                new Endpoint(ENDPOINT_PROMOS_REF, ENDPOINT_PROMOS_PATH))
                        .addEndpoint(
                                new Endpoint(ENDPOINT_REGISTRATION_REF, ENDPOINT_REGISTRATION_PATH))
                        .addEndpoint(
                                new Endpoint(ENDPOINT_LOGIN_REF, ENDPOINT_LOGIN_PATH))
                        .addEndpoint(
                                new Endpoint(ENDPOINT_LOGOUT_REF, ENDPOINT_LOGOUT_PATH))
                        .addEndpoint(
                                new Endpoint(ENDPOINT_PROFILE_REF, ENDPOINT_PROFILE_PATH))
                        .addEndpoint(
                                new Endpoint(ENDPOINT_ENTRY_REF, ENDPOINT_ENTRY_PATH))
                        .addEndpoint(
                                new Endpoint(ENDPOINT_FORGOT_PASSWORD_REF, ENDPOINT_FORGOT_PASSWORD_PATH))
                        .setDialogStyle(0)
        );
    }

    /**
     * @return User-Agent header value for API requests
     */
    public static String getMnetUserAgent() {

        String appVersionName;
        // The version is a literal rather than read from the package manager, so it changes only
        // when this line is edited.
        appVersionName = "2.0.7";

        String osVersion = Build.VERSION.RELEASE;
        String hardwareModel = Build.MODEL;
        if (hardwareModel != null) {
            // Removes every character other than ASCII letters and digits, keeping spaces,
            // parentheses and semicolons out of the "(Android x; y)" part; for example "Pixel 4a
            // (5G)" becomes "Pixel4a5G". A null model is left as is and formats as "null".
            hardwareModel = hardwareModel.replaceAll("[^a-zA-Z0-9]", "");
        }
        
        // For example, release "9" and model "SMG960F" give "INTOWIN/2.0.7 (Android 9; SMG960F)".
        return String.format("%s/%s (Android %s; %s)", "INTOWIN", appVersionName, osVersion, hardwareModel);
    }

    /**
     * @param username Username
     * @param password Password
     * @return Basic Auth string for Authorization header
     */
    public static String getMnetBasicAuthString(String username, String password) {

        String credString = username + ":" + password;
        return "Basic " + Base64.encodeToString(credString.getBytes(), Base64.NO_WRAP);
    }


    /**
     * @param response     JSONServerResponse sent to this function
     * @param request      RestApiRequest sent to this function
     * @param which        Dialog Button ({@link DialogInterface#BUTTON_POSITIVE} or {@link DialogInterface#BUTTON_NEGATIVE})
     * @param apiCallback  ApiCallback object from calling code that has implemented abstract methods
     * @param context      Context the error dialog was shown in
     */
    public static void onApiErrorButton(JSONServerResponse response, RestApiRequest request, int which, RestAPI.ApiCallListener apiCallback, Context context) {

        // The branch taken mirrors onApiErrorSetDialog for the same response, since that method
        // decides which buttons exist; an ErrorMessage with code -3 shows only OK, so only
        // BUTTON_POSITIVE is expected there. Several branches cast context to Activity, so callers
        // pass the Activity that showed the dialog.
        switch (response.getApiErrorType()) {

            case ErrorMessage:

                // check if the app is out of date
                // if it is, redirect to playstore on ok, and close the screen on ok or cancel
                int httpStatus = response.getHttpStatus();
                int errorCode = getErrorCode(response);

                // HTTP 403 with code 2 is the out-of-date case; it is tested first, and the
                // negative codes below each compare one distinct value, so their order does not
                // change the outcome.
                if(httpStatus == HttpURLConnection.HTTP_FORBIDDEN && errorCode == 2) {

                    switch (which) {

                        case DialogInterface.BUTTON_POSITIVE:

                            //redirect to play
                            String packageName = context.getPackageName();
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }

                            // exit app
                            ((Activity) context).finish();

                            break;

                        case DialogInterface.BUTTON_NEGATIVE:

                            // exit app
                            ((Activity) context).finish();

                            break;
                    }
                }
                else {

                    // entry limit reached: go back to the main screen
                    if(errorCode == -5) {

                        switch (which) {

                            case DialogInterface.BUTTON_POSITIVE:

                                request.hideGenericConnectionRetryDialog();
                                context.startActivity(
                                        new Intent(context,
                                                Main.class));
                                break;

                            default:
                                break;
                        }

                        return;
                    }

                    // Codes -1, -2, -3 and -4 only close the dialog on OK and return early, so the
                    // generic retry switch at the end never reruns these requests; -6, like -5,
                    // also opens Main.
                    if(errorCode == -1) {

                        switch (which) {

                            case DialogInterface.BUTTON_POSITIVE:
                                request.hideGenericConnectionRetryDialog();
                                break;
                        }

                        return;
                    }

                    if(errorCode == -2) {

                        switch (which) {

                            case DialogInterface.BUTTON_POSITIVE:
                                request.hideGenericConnectionRetryDialog();
                                break;
                        }

                        return;
                    }

                    if(errorCode == -4) {

                        switch (which) {

                            case DialogInterface.BUTTON_POSITIVE:
                                request.hideGenericConnectionRetryDialog();
                                break;
                        }

                        return;
                    }

                    if(errorCode == -3) {

                        switch (which) {

                            case DialogInterface.BUTTON_POSITIVE:
                                request.hideGenericConnectionRetryDialog();
                                break;
                        }

                        return;
                    }

                    if(errorCode == -6) {

                        switch (which) {

                            case DialogInterface.BUTTON_POSITIVE:
                                request.hideGenericConnectionRetryDialog();
                                context.startActivity(
                                        new Intent(context,
                                                Main.class));
                                break;
                        }

                        return;
                    }

                    // A 500 whose code matched none of the above only closes the dialog, matching
                    // its OK-only dialog; every other ErrorMessage reaches the retry or cancel
                    // switch below.
                    if(httpStatus == HttpURLConnection.HTTP_INTERNAL_ERROR) {

                        switch (which) {

                            case DialogInterface.BUTTON_POSITIVE:
                                request.hideGenericConnectionRetryDialog();
                                break;
                        }

                        return;
                    }

                    switch (which) {

                        case DialogInterface.BUTTON_POSITIVE:

                            // retry
                            request.doRequest(request.getMethod(), apiCallback); // try request again
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:

                            // close dialog
                            request.hideGenericConnectionRetryDialog();
                            break;
                    }
                }

                break;

            case NoInternet:

                // Here the negative button is labelled SETTINGS, so it opens the Wi-Fi settings
                // screen instead of closing the dialog.
                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:

                        // retry
                        request.doRequest(request.getMethod(), apiCallback); // try request again
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        // go to phone settings
                        context.startActivity(
                                new Intent(Settings.ACTION_WIFI_SETTINGS));
                        break;
                }

                break;

            default:

                // The default case covers every error type other than ErrorMessage and NoInternet,
                // and here a 403 is treated as an expired session.
                int statusCode = response.getHttpStatus();

                /*
                if session expired
                 */
                // show msg and login screen
                if(statusCode == HttpURLConnection.HTTP_FORBIDDEN) {

                    switch (which) {

                        case DialogInterface.BUTTON_POSITIVE:

                            ((Activity) context ).finish();
                            // Finishing the current activity before starting Login keeps the
                            // screen with the expired session off the back stack, so Back from
                            // Login does not return to it.
                            context.startActivity(
                                    new Intent(context, Login.class));
                            break;
                    }

                }
                else {

                    // Any other status gets the same retry or close behaviour as the generic
                    // ErrorMessage case.
                    switch (which) {

                        case DialogInterface.BUTTON_POSITIVE:

                            // retry
                            request.doRequest(request.getMethod(), apiCallback); // try request again
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:

                            // close dialog
                            request.hideGenericConnectionRetryDialog();
                            break;
                    }
                }

                break;
        }
    }

    /**
     * @param response JSONServerResponse sent to this function
     * @return Int error code obtained from server
     */
    public static int getErrorCode(JSONServerResponse response) {

        // Expected body: a JSON array whose first element holds {"error": {"code": <int>}}. Any
        // JSONException leaves 0, which no server error uses (-1 is an email already registered).
        int errorCode = 0;

        // fall back to 0 when the response carries no readable error code
        try {
            // Each get throws JSONException on a missing key or wrong type, so [{"error":{}}]
            // yields 0 while [{"error":{"code":-4}}] yields -4. Only JSONException is caught here,
            // and a 0 makes both dialog methods fall through to their status-based cases.
            errorCode = response.getJSONArray().getJSONObject(0).getJSONObject("error").getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return errorCode;
    }

    /**
     * @param response JSONServerResponse sent to this function
     * @param dialog   AlertDialog.Builder
     * @return AlertDialog.Builder with configured title, text and buttons ready for display
     */
    public static AlertDialog.Builder onApiErrorSetDialog(JSONServerResponse response, AlertDialog.Builder dialog) {

        // The exception is only logged; the dialog is chosen from the error type, the status and
        // the code.
        if (response.getException() != null) {

            response.getException().printStackTrace();
        }

        // Every branch sets all three buttons, with null clearing any label already on the
        // builder, and passes null listeners. This method only chooses labels; onApiErrorButton
        // holds the matching actions.
        switch (response.getApiErrorType()) {

            case NoInternet:

                dialog.setTitle("No internet");
                dialog.setMessage("Please check your internet settings");
                dialog.setPositiveButton("RETRY", null);
                dialog.setNeutralButton(null, null);
                dialog.setNegativeButton("SETTINGS", null);

                break;

            case ErrorMessage:

                int httpStatus = response.getHttpStatus();
                // Codes are checked before the status, so a coded error shows its own dialog
                // whatever the status; for example a 403 with code -5 shows "Entry Limit Reached",
                // whose OK then opens Main.
                int errorCode = getErrorCode(response);

                if(errorCode == -3) {

                    dialog.setTitle("Wrong entry code");
                    dialog.setMessage("The code you entered is invalid. Please enter a valid code.");
                    dialog.setPositiveButton("OK", null);
                    dialog.setNeutralButton(null, null);
                    dialog.setNegativeButton(null, null);

                    return dialog;
                }

                if(errorCode == -1) {

                    dialog.setTitle("Registration Fail");
                    dialog.setMessage("This email has already been registered. Please sign in or contact In2Win for help.");
                    dialog.setPositiveButton("OK", null);
                    dialog.setNeutralButton(null, null);
                    dialog.setNegativeButton(null, null);

                    return dialog;
                }

                if(errorCode == -2) {

                    dialog.setTitle("Competition Closed");
                    dialog.setMessage("The competition you are trying to enter is now closed.");
                    dialog.setPositiveButton("OK", null);
                    dialog.setNeutralButton(null, null);
                    dialog.setNegativeButton(null, null);

                    return dialog;
                }

                if(errorCode == -4) {

                    dialog.setTitle("Entry Failed");
                    dialog.setMessage("You have submitted a duplicate entry. Only unique entries are valid.");
                    dialog.setPositiveButton("OK", null);
                    dialog.setNeutralButton(null, null);
                    dialog.setNegativeButton(null, null);

                    return dialog;
                }

                if(errorCode == -5) {

                    dialog.setTitle("Entry Limit Reached");
                    dialog.setMessage("You have reached the maximum allowed entries for this period. Please check the Terms and Conditions for more details.");
                    dialog.setPositiveButton("OK", null);
                    dialog.setNeutralButton(null, null);
                    dialog.setNegativeButton(null, null);

                    return dialog;
                }

                if(errorCode == -6) {

                    dialog.setTitle("State Not Included");
                    dialog.setMessage("Sorry, this competition is not open to residents in this postcode.");
                    dialog.setPositiveButton("OK", null);
                    dialog.setNeutralButton(null, null);
                    dialog.setNegativeButton(null, null);

                    return dialog;
                }

                // check if app is out of date
                if(httpStatus == HttpURLConnection.HTTP_FORBIDDEN && errorCode == 2) {

                    // Title and message come from string resources; OK opens the store listing and
                    // CANCEL closes the screen in onApiErrorButton.
                    dialog.setTitle(R.string.app_out_of_date_text);
                    dialog.setMessage(R.string.app_out_of_date_message);
                    dialog.setPositiveButton("OK", null);
                    dialog.setNeutralButton(null, null);
                    dialog.setNegativeButton("CANCEL", null);
                }
                else if (httpStatus == HttpURLConnection.HTTP_INTERNAL_ERROR) {

                    // onApiErrorButton only closes this dialog, so it offers OK alone.
                    dialog.setTitle("Server Error");
                    dialog.setMessage("We encountered an issue with the server, please try again.");
                    dialog.setPositiveButton("OK", null);
                    dialog.setNeutralButton(null, null);
                    dialog.setNegativeButton(null, null);
                }
                else {

                    dialog.setTitle("Server Error");
                    dialog.setMessage("We encountered an issue with the server, please try again.");
                    // RETRY arrives as BUTTON_POSITIVE, which reissues the request in
                    // onApiErrorButton, and CANCEL only closes the dialog.
                    dialog.setPositiveButton("RETRY", null);
                    dialog.setNeutralButton(null, null);
                    dialog.setNegativeButton("CANCEL", null);
                }


                break;

            default:

                if (response == null) {

                    break;
                }

                // A 403 here gets a single OK that leads to Login; any other status offers RETRY
                // and CANCEL like the generic server error.
                int statusCode = response.getHttpStatus();

                /*
                if session expired
                 */
                // show msg and login screen
                if(statusCode == HttpURLConnection.HTTP_FORBIDDEN) {

                    dialog.setTitle("Session Expired");
                    dialog.setMessage("Session Expired: Your session has expired. Please login again.");
                    dialog.setPositiveButton("OK", null);
                    dialog.setNeutralButton(null, null);
                    dialog.setNegativeButton(null, null);
                }
                else {

                    dialog.setTitle("Server Error");
                    dialog.setMessage("We encountered an issue with the server, please try again.");
                    dialog.setPositiveButton("RETRY", null);
                    dialog.setNeutralButton(null, null);
                    dialog.setNegativeButton("CANCEL", null);
                }

                break;
        }

        // The builder passed in is changed in place and returned, so callers can chain create() or
        // show() on the result.
        return dialog;
    }
}
