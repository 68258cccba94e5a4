package com.ralletec.in2win.RestAPI;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import org.json.JSONArray;

/**
 * Entry point of the RestAPI. Holds the shared configuration
 * and the loading dialog for a context.
 */
public class RestAPI {
    private static final String TAG = RestAPI.class.getSimpleName();

    Context context;
    /**
     * Shared by every instance and by APICall; set by init.
     */
    static RestAPIConfig config;
    ProgressDialog loadingDialog;

    public enum ApiErrorType{
        NoInternet, FailureNoErrorOrException, ErrorMessage, Exception
    }

    public interface ApiCallListener {
        void onApiResult(JSONServerResponse result);
        void onApiErrorButton(JSONServerResponse response, RestApiRequest request, int button);
        AlertDialog.Builder onApiErrorSetDialog(JSONServerResponse response, AlertDialog.Builder builder);
    }

    /** Gets the instance of the RestAPI to allow calling of
     *  the non-static RestAPI methods
     * @param context - application context
     * @return Instance of RestAPI
     */
    public static RestAPI getInstance(Context context){
        // Throws until init has been called. Each call returns a new instance with its own loading
        // dialog, so showing and hiding must use the same instance.
        if(config == null){
            throw new RestAPINotInitialisedException();
        }
        return new RestAPI(context);
    }

    /** Initialisation method
     * @param config - the configuration
     */
    public static void init(RestAPIConfig config) {
        RestAPI.config = config;
    }

    /** Allows the setting of header values at runtime
     * this can be used to setup authentication
     * @param authValueName - the name of the header value
     * @param value - the value of the header field
     */
    public static void setAuthValueDefault(String authValueName, String value) {
        if(config == null){
            throw new RestAPINotInitialisedException();
        }
        // Updates the shared defaults. Only requests created afterwards pick up the new value,
        // because requests copy the headers.
        RestAPIConfig.setHeaderValueDefault(authValueName, value);
    }

    public AlertDialog.Builder getDefaultBuilder(){
        // Uses the theme of the config passed to init. The default text and buttons can be
        // replaced in onApiErrorSetDialog.
        return RestAPIConfig.getDialogStyles(new AlertDialog.Builder(context, RestAPI.config.getDialogTheme()));
    }

    private RestAPI(Context context){
        this.context = context;
        loadingDialog = new ProgressDialog(context);
    }

    /**
     * Shows the loading dialog
     */
    public void showLoadingDialog(){
        if(loadingDialog != null && !loadingDialog.isShowing()) {
            // The user cannot dismiss the dialog; only hideLoadingDialog closes it.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog(){
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Takes a JSON array and returns a String of all
     * the values.
     * @param params - an array of JSON objects
     * @return returns a string of all the params values
     */
    public static String encodeParams(JSONArray params){
        String strPayload;
        // null or empty gives an empty string, otherwise the array's JSON text.
        if(params == null || params.length() == 0){
            strPayload = new String();
        } else {
            strPayload = params.toString();
        }
        return strPayload;
    }

}
