package com.ralletec.in2win.RestAPI;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.ralletec.in2win.Jobs;
import com.ralletec.in2win.RestAPISetup;

import org.json.JSONArray;
import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

/**
 * A listener as the screens have (dialogs and buttons from RestAPISetup) that keeps the result
 * and the failed response it got.
 */
final class CallRecorder implements RestAPI.ApiCallListener {

    final Activity screen;
    JSONServerResponse result;
    JSONServerResponse failure;

    CallRecorder(Activity screen) {
        this.screen = screen;
    }

    /** Sends the request (with body as its one parameter object, if any) and runs what it posts. */
    static CallRecorder send(RestApiRequest request, RestApiRequest.RequestMethod method, JSONObject body) {
        CallRecorder recorder = new CallRecorder((Activity) request.restAPI.context);
        if (body != null) {
            request.setParams(new JSONArray().put(body));
        }
        request.doRequest(method, recorder);
        Jobs.idle();
        return recorder;
    }

    static RestApiRequest request(Activity screen, String endpointRef) {
        return new RestApiRequest(screen).setEndpoint(RestAPIConfig.getEndpoint(endpointRef));
    }

    /** @return "title [positive|neutral|negative]" with "-" for a button not shown */
    static String describe(AlertDialog dialog) {
        return shadowOf(dialog).getTitle() + " [" + label(dialog, AlertDialog.BUTTON_POSITIVE) + "|"
                + label(dialog, AlertDialog.BUTTON_NEUTRAL) + "|" + label(dialog, AlertDialog.BUTTON_NEGATIVE) + "]";
    }

    private static String label(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        return button.getVisibility() == View.VISIBLE ? button.getText().toString() : "-";
    }

    @Override
    public void onApiResult(JSONServerResponse result) {
        this.result = result;
    }

    @Override
    public void onApiErrorButton(JSONServerResponse response, RestApiRequest request, int button) {
        RestAPISetup.onApiErrorButton(response, request, button, this, screen);
    }

    @Override
    public AlertDialog.Builder onApiErrorSetDialog(JSONServerResponse response, AlertDialog.Builder builder) {
        this.failure = response;
        return RestAPISetup.onApiErrorSetDialog(response, builder);
    }
}
