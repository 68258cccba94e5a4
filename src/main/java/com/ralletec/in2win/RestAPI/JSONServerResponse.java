/*
 * JSONServerResponse holds the outcome of one HTTP call: status, headers, body text, any caught
 * exception and an error category. The background call fills it, and the result handler reads it
 * to test success against a list of accepted codes and to sort failures into an error body or an
 * exception. The JSON getters parse the stored body again on every call.
 */
package com.ralletec.in2win.RestAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONServerResponse {

    protected int httpStatus;
    protected Exception exception;
    protected String message;
    protected Map<String, List<String>> headers;
    /**
     * Null means no error category has been set; a successful result keeps it null.
     */
    protected RestAPI.ApiErrorType apiErrorType = null;

    public RestAPI.ApiErrorType getApiErrorType(){
        return this.apiErrorType;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    /**
     * Success needs an exact match with one listed code, so status 201 against [200] gives false,
     * and an empty list always gives false.
     */
    public boolean isSuccessful(ArrayList<Integer> HTTPSuccessCodes){
        boolean result = false;

        for(int httpResponseCode : HTTPSuccessCodes){
            if(httpStatus == httpResponseCode){
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * True if any element of the body array is an object with an "error" key; non-object elements
     * are skipped, and a body that cannot be parsed gives false.
     */
    public boolean isErrorMessageReturned(){
        boolean result = false;
        JSONArray jsonMessage = this.getJSONArray();
        if(jsonMessage != null) {
            for(int i = 0; i < jsonMessage.length(); i++) {
                try {
                    JSONObject obj = jsonMessage.getJSONObject(i);
                    if(obj.has("error")) {
                        result  = true;
                    }
                } catch (JSONException e) {
                }
            }
        }
        return result;
    }

    public boolean isExceptionThrown(){
        return exception != null;
    }

    @Deprecated
    public JSONObject getJSONObject(){
        JSONObject resultToReturn = null;
        if (this.message != null) {
            // A non-null body that is empty or does not start with "{" gives an empty object, not
            // null.
            if (!this.message.isEmpty() && this.message.startsWith("{")) {
                try {
                    resultToReturn = new JSONObject(this.message);
                }catch (JSONException e) {
                }
            } else {
                resultToReturn = new JSONObject();
            }
        }
        return resultToReturn;
    }

    public JSONArray getJSONArray(){
        JSONArray resultToReturn = null;
        if (this.message != null) {
            if (!this.message.isEmpty()) {
                try {
                    if (this.message.startsWith("[")) {
                        resultToReturn = new JSONArray(this.message);
                    } else {
                        // A body that is not an array is wrapped, so {"error":"x"} becomes a
                        // one-element array; if it still fails to parse, the result is null.
                        resultToReturn = new JSONArray("[" + this.message + "]");
                    }
                } catch (JSONException e) {
                }
            }else{
                // An empty body gives an empty array, while a null body gives null.
                resultToReturn = new JSONArray();
            }
        }
        return resultToReturn;
    }

}
