package com.ralletec.in2win.RestAPI;

import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one HTTP attempt off the UI thread. On failure it starts a new APICall until retries reach
 * zero, then shows the error dialog. An AsyncTask can execute only once, so each retry needs a new
 * object.
 */
public class APICall extends AsyncTask<JSONArray, Void, JSONServerResponse> {
    private static final String TAG = APICall.class.getSimpleName();

    RestAPI.ApiCallListener listener;
    int retries;
    Endpoint endpoint;
    RestAPI restAPI;
    int timeoutSeconds;
    ArrayList<HeaderValue> headerValues;
    ArrayList<Integer> httpSuccessCodes;
    RestApiRequest.RequestMethod requestMethod;
    JSONArray params;
    RestApiRequest request;

    /** Performs the api call
     * @param listener - the listener so results can
     *                 be returned to the activity properly
     * @param request - the request object
     */
    public APICall(RestAPI.ApiCallListener listener,
                   RestApiRequest request) {
        this.requestMethod = request.method;
        this.listener = listener;
        this.restAPI = request.restAPI;
        this.endpoint = request.endpoint;
        this.timeoutSeconds = request.timeOutSeconds;
        this.retries = request.retries;
        this.headerValues = request.headerValues;
        this.httpSuccessCodes = request.httpSuccessCodes;
        // An empty success list gets 200 here. The list belongs to the request, so the request
        // itself keeps that 200 afterwards.
        if (httpSuccessCodes.isEmpty()){
            httpSuccessCodes.add(HttpURLConnection.HTTP_OK);
        }
        this.request = request;
    }

    //private constructor to help with the retries
    private APICall(APICall lastAttempt) {
        this.requestMethod = lastAttempt.requestMethod;
        this.listener = lastAttempt.listener;
        this.restAPI = lastAttempt.restAPI;
        this.retries = lastAttempt.retries-1;
        this.endpoint = lastAttempt.endpoint;
        this.request = lastAttempt.request;
        this.timeoutSeconds = lastAttempt.timeoutSeconds;
        this.headerValues = lastAttempt.headerValues;
        this.httpSuccessCodes = lastAttempt.httpSuccessCodes;
    }

    /**
     * The method that is performed on the UI thread
     * and is the first method called
     */
    protected void onPreExecute() {
        // showLoadingDialog skips a dialog that is already visible, so later attempts reuse the
        // one shown by the first.
        restAPI.showLoadingDialog();
    }

    /** A method that is performed on a separate thread.
     * This is where the background work is completed.
     * The HTTP call is perfromed in here
     * @param params array of parameters to be used in the call
     * @return returns JSONServerResponse which contains
     * a message and possible Exception
     */
    @Override
    protected JSONServerResponse doInBackground(JSONArray... params) {
        JSONServerResponse responseToReturn = new JSONServerResponse();

        // Without an active connection no request is made, and the response carries NoInternet
        // with status 0.
        if (this.request.doCheckForInternetConnection()) {
            try {
                String strPayload = "";
                boolean parametersAddedToURL = false;
                boolean bodyExpected = true;

                // HEAD and GET carry parameters in the query string, while POST, PUT and DELETE
                // send them as the body. HEAD response bodies are not read.
                switch(this.requestMethod){
                    case HEAD:
                        parametersAddedToURL = true;
                        bodyExpected = false;
                        break;
                    case GET:
                        parametersAddedToURL = true;
                        bodyExpected = true;
                        break;
                    case POST:
                    case PUT:
                    case DELETE:
                        parametersAddedToURL = false;
                        bodyExpected = true;
                        break;
                }

                if (params != null && params.length != 0) {
                    // Only the first object of the first array is sent. An empty array makes
                    // getJSONObject throw, which ends up as the response exception.
                    this.params = params[0];

                    //get the passed values from the params array
                    JSONObject payloadValues = this.params.getJSONObject(0);

                    //encode the payload depending on the request method
                    // and the configured content type
                    if (!parametersAddedToURL) {
                        //using the configured content type
                        if (RestAPI.config.getContentType() == RestAPIConfig.ContentType.FORM_URL_ENCODED) {
                            strPayload = RestAPIConfig.generateFormUrlEncodedString(payloadValues);
                        } else {
                            strPayload = payloadValues.toString();
                        }
                    } else {
                        // Query parameters are always form encoded, whatever content type is
                        // configured.
                        strPayload = RestAPIConfig.generateFormUrlEncodedString(payloadValues);
                    }
                }

                //Generate the URL to connect to using the endpoint URL and the payload string
                URL url;
                //if we have parameters then add them to the GET paramters
                if (parametersAddedToURL && !strPayload.isEmpty()) {
                    // A query string is added only when there is a payload, so an empty one leaves
                    // no trailing "?".
                    url = restAPI.config.createURL(endpoint, strPayload);
                } else {
                    url = restAPI.config.createURL(endpoint);
                }

                //Set up the connection to the server
                HttpURLConnection conn;

                if (RestAPI.config.useHttps()) {
                    conn = (HttpsURLConnection) url.openConnection();
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }
                // Seconds to milliseconds, so the default 20 becomes 20000.
                conn.setConnectTimeout(this.timeoutSeconds * 1000);
                conn.setRequestMethod(this.requestMethod.toString());
                conn.setDefaultUseCaches(false);

                //set the Content Type HTTP Header which determines encoding type
                conn.setRequestProperty("Content-Type", RestAPI.config.getContentType().getValue());

                for (HeaderValue header : this.headerValues) {
                    // IGNORE matches none of these branches, so such headers are never sent.
                    if (header.getBehavior() == HeaderValue.HeaderValueBehavior.ALL_REQUESTS ||
                            (header.getBehavior() == HeaderValue.HeaderValueBehavior.ONLY_WITH_PARAMETERS && !strPayload.equals("")) ||
                            (header.getBehavior() == HeaderValue.HeaderValueBehavior.ONLY_WITHOUT_PARAMETERS && strPayload.equals(""))) {
                        conn.setRequestProperty(header.getName(), header.getValue());
                    }
                }

                //if the http method was POST, PUT or DELETE and parameters to send then add them to the connection
                if (!parametersAddedToURL && !strPayload.isEmpty() && strPayload.length() > 0) {
                    // setDoOutput must come before getOutputStream. Opening the output stream
                    // already connects, so the later connect call has no further effect in that
                    // case.
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(strPayload);
                    writer.flush();
                    writer.close();
                    os.close();
                }

                //connect and get the server response
                conn.connect();
                int responseCode = conn.getResponseCode();
                responseToReturn.setHttpStatus(responseCode);

                //Set the headers in the request object
                responseToReturn.setHeaders(conn.getHeaderFields());

                //get message from the server
                if (bodyExpected) {
                    BufferedReader in;

                    // For status 400 and above getInputStream throws, so the body is read from the
                    // error stream instead.
                    if(responseCode >= HttpURLConnection.HTTP_BAD_REQUEST){
                         in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                    } else {
                         in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    }
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        // readLine drops line breaks, so a multi-line body is joined into one
                        // line.
                        result.append(line);
                    }
                    in.close();

                    //set the message in the response
                    responseToReturn.setMessage(result.toString());
                }
                conn.disconnect();

            } catch (Exception e) {
                // Any failure, such as a bad URL or JSON error, is returned as the exception
                // instead of propagating. The status stays 0 if it happened before a response.
                responseToReturn.setException(e);
            }
        } else {
            responseToReturn.apiErrorType = RestAPI.ApiErrorType.NoInternet;
        }

        return responseToReturn;
    }

    //This method is called after the HTTP call has been made
    //Here happens on the UI thread so the actions can be carried out
    //on the UI elements. A check if made to see if the call
    //passed or failed
    @Override
    protected void onPostExecute(final JSONServerResponse result) {
        // A call succeeds only if its status is in the success list and no error type was set.
        // NoInternet therefore always fails and may be retried.
        if(result.isSuccessful(httpSuccessCodes) && result.getApiErrorType() == null) {
            //Hide loading dialog and return results
            restAPI.hideLoadingDialog();

            //Hide any error dialog in the request object
            request.hideGenericConnectionRetryDialog();

            //Return the json server result to the calling object
            this.listener.onApiResult(result);
        } else {
            if(retries > 0){
                // The loading dialog stays open during the retry.
                new APICall(this).execute(params == null ? new JSONArray[0] : new JSONArray[]{params});
            } else {
                // An error type set earlier, such as NoInternet, is kept. Otherwise an error
                // message takes precedence over an exception.
                if(result.getApiErrorType() == null) {
                    if (result.isErrorMessageReturned()) {
                        result.apiErrorType = RestAPI.ApiErrorType.ErrorMessage;
                    } else if (result.isExceptionThrown()) {
                        result.apiErrorType = RestAPI.ApiErrorType.Exception;
                    } else {
                        result.apiErrorType = RestAPI.ApiErrorType.FailureNoErrorOrException;
                    }
                }

                //Hide loading dialog and show no connection dialog
                restAPI.hideLoadingDialog();

                final JSONServerResponse response = result;
                //set up the listener so the request can be retried or cancelled
                RestApiRequest.GenericConnectionRetryListener listener = new RestApiRequest.GenericConnectionRetryListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        APICall.this.listener.onApiErrorButton(response, request, DialogInterface.BUTTON_POSITIVE);
                    }
                    @Override
                    public void onNeutral(DialogInterface dialog) {
                        APICall.this.listener.onApiErrorButton(response, request, DialogInterface.BUTTON_NEUTRAL);
                    }
                    @Override
                    public void onNegative(DialogInterface dialog) {
                        APICall.this.listener.onApiErrorButton(response, request, DialogInterface.BUTTON_NEGATIVE);
                    }
                };

                //Make the request to show the no connection dialog
                //the request view stays in front and the Button listener
                //catches any user responces
                request.showGenericConnectionRetryDialog(
                        listener,
                        this.listener.onApiErrorSetDialog(
                                response,
                                restAPI.getDefaultBuilder()
                        ));
            }
        }
    }
}
