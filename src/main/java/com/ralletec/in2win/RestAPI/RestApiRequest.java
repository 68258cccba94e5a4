package com.ralletec.in2win.RestAPI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Used to hold the request options.
 */
public class RestApiRequest {
    private static final String TAG = RestApiRequest.class.getSimpleName();

    Endpoint endpoint;

    /**
     * Defaults are a 20 second connect timeout and no retries, so a single attempt.
     */
    int timeOutSeconds = RestAPIConfig.DEFAULT_TIMEOUT_SECONDS;
    int retries = 0;

    ArrayList<HeaderValue> headerValues;
    /**
     * Left empty here. APICall adds 200 only when nothing was added, so adding any code replaces
     * that default rather than extending it.
     */
    ArrayList<Integer> httpSuccessCodes;
    JSONArray params = null;
    RequestMethod method;

    /**
     * Non-null while the retry dialog is open, which stops a second failure from opening another.
     */
    AlertDialog noConnectionDialog = null;

    RestAPI restAPI;


    public interface GenericConnectionRetryListener{
        void onPositive(DialogInterface dialog);
        void onNeutral(DialogInterface dialog);
        void onNegative(DialogInterface dialog);
    }

    public enum RequestMethod {
        POST, GET, HEAD, PUT, DELETE
    }

    public RestApiRequest(Context context){
        // Throws RestAPINotInitialisedException if RestAPI.init has not been called.
        this.restAPI = RestAPI.getInstance(context);
        this.headerValues = new ArrayList<>();
        //setting the header values from the config
        ArrayList<HeaderValue> defaultHeaderValues = RestAPIConfig.getHeaderValues();
        for (HeaderValue header : defaultHeaderValues) {
            // Copies of the configured headers, so changes made on this request leave the config
            // defaults unchanged.
            headerValues.add(new HeaderValue(
                    header.getName(),
                    header.getValue(),
                    header.getBehavior())
            );
        }
        this.httpSuccessCodes = new ArrayList<>();
    }

    /**Sets which endpoint the request should use
     * @param endpoint - the Endpoint to set
     * @return returns RestApiRequest to allow chaining
     */
    public RestApiRequest setEndpoint(Endpoint endpoint){
        this.endpoint  = endpoint;
        return this;
    }

    /** Sets the number of seconds until request times out
     * @param seconds - the number of seconds till time out
     * @return returns RestApiRequest to allow chaining
     */
    public RestApiRequest setTimeoutSeconds(int seconds){
        this.timeOutSeconds  = seconds;
        return this;
    }

    /** Sets the number of reties until the requests stops
     * @param retries number to allow
     * @return returns RestApiRequest to allow chaining
     */
    public RestApiRequest setRetries(int retries){
        this.retries  = retries;
        return this;
    }

    /** Allows for the request to send values to the server
     * @param params an array of values to send
     * @return RestApiRequest to allow chaining
     */
    public RestApiRequest setParams(JSONArray params){
        this.params  = params;
        return this;
    }

    /** Used to set the header value on the request
     * @param headerValueName - the header value name to set
     * @param value - the value of the header to change to
     * @return returns RestApiRequest to allow chaining
     */
    public RestApiRequest setHeaderValue(String headerValueName, String value){
        for (int i = 0; i<headerValues.size(); i++) {
            // Only headers copied from the config can be changed; an unknown name is ignored.
            if(headerValues.get(i).getName().equals(headerValueName)){
                headerValues.get(i).setValue(value);
            }
        }
        return this;
    }

    /** Allows to add a HTTP response code to the
     * success response array so that a retry will not
     * be attempted
     * @param httpResponseCode - The response to set as a success
     * @return RestApiRequest object so that it can have chaining
     * applied to it
     */
    public RestApiRequest addHttpSuccessCode(int httpResponseCode){
        this.httpSuccessCodes.add(httpResponseCode);
        return this;
    }

    public RequestMethod getMethod() {
        return method;
    }

    /** Allows to set behavior on a per request basis
     * @param headerValueName - name of the HTTP header field
     * @return RestApiRequest object so that it can utilise
     * chaining
     */
    public RestApiRequest ignoreHeaderValue(String headerValueName){
        for (int i = 0; i<headerValues.size(); i++) {
            if(headerValues.get(i).getName().equals(headerValueName)){
                // IGNORE never matches the send conditions in APICall, so the header is left out
                // of this request.
                headerValues.get(i).setBehavior(HeaderValue.HeaderValueBehavior.IGNORE);
            }
        }
        return this;
    }

    /** This is called when the request has failed and shows
     * the error dialog, unless one is already open. Button
     * presses on the dialog are passed on to the listener
     * @param listener - listener to bind to
     * @param builder - builder can be set or use default settings
     *                also it can be customised
     */
    public void showGenericConnectionRetryDialog(final GenericConnectionRetryListener listener, AlertDialog.Builder builder) {

        DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                // Button values other than these three are ignored.
                switch (button) {
                    case DialogInterface.BUTTON_POSITIVE:
                        listener.onPositive(dialog);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        listener.onNeutral(dialog);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        listener.onNegative(dialog);
                        break;
                    default:

                        break;
                }
            }
        };

        //if there is not already a dialog open
        if(noConnectionDialog == null) {
            // A dialog that is already open is left as it is, and the new listener and builder go
            // unused.
            showNoConnectionDialog(buttonClickListener, builder);
        }

    }

    public void hideGenericConnectionRetryDialog() {
        hideNoConnectionDialog();
    }

    private void showNoConnectionDialog(final DialogInterface.OnClickListener listener, AlertDialog.Builder builder) {
        noConnectionDialog = builder.create();
        noConnectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Closed with back or an outside tap: the next failure shows a new dialog.
                noConnectionDialog = null;
            }
        });
        noConnectionDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // Setting the button handlers after show keeps the dialog open when a button is
                // clicked. Only hideGenericConnectionRetryDialog closes it, which a later
                // successful call does.
                noConnectionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onClick(noConnectionDialog, AlertDialog.BUTTON_POSITIVE);
                    }
                });

                noConnectionDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onClick(noConnectionDialog, AlertDialog.BUTTON_NEUTRAL);
                    }
                });
                
                noConnectionDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onClick(noConnectionDialog, AlertDialog.BUTTON_NEGATIVE);
                    }
                });
            }
        });

        noConnectionDialog.show();
    }

    private void hideNoConnectionDialog() {
        if(noConnectionDialog != null) {
            noConnectionDialog.dismiss();
            // Cleared so the next failure can show a new dialog.
            noConnectionDialog = null;
        }
    }

    /**
     * Called from the background thread of APICall. Returns true only when there is an active
     * network that reports it is connected.
     */
    public boolean doCheckForInternetConnection() {
        // test for connection
        ConnectivityManager connMgr = (ConnectivityManager) restAPI.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public void doRequest(RequestMethod requestMethod, RestAPI.ApiCallListener listener){
        this.method = requestMethod;
        // Without params, doInBackground receives an empty array and no payload is sent.
        if(params != null) {
            new APICall(listener, this).execute(params);
        } else {
            new APICall(listener, this).execute();
        }
    }

    @Deprecated
    public void get(RestAPI.ApiCallListener listener){
        RequestMethod requestMethod = RequestMethod.GET;
        doRequest(requestMethod,listener);
    }

    @Deprecated
    public void post(RestAPI.ApiCallListener listener){
        RequestMethod requestMethod = RequestMethod.POST;
        doRequest(requestMethod,listener);
    }

    @Deprecated
    public void head(RestAPI.ApiCallListener listener){
        RequestMethod requestMethod = RequestMethod.HEAD;
        doRequest(requestMethod,listener);
    }

}
