package com.ralletec.in2win.RestAPI;

import android.app.AlertDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The RestAPI Configuration object
 * Allows the setting of endpoints
 * and the API base URL
 */
public class RestAPIConfig {
    private static final String TAG = RestAPIConfig.class.getSimpleName();

    /**
     * Set only by getInstance. Most settings below are static, so every instance writes the same
     * values.
     */
    static RestAPIConfig config;

    public static final int DEFAULT_TIMEOUT_SECONDS = 20;

    private static String baseURL = "";
    /**
     * JSON unless changed. Decides both the Content-Type header and how POST, PUT and DELETE
     * bodies are encoded.
     */
    private static ContentType contentType = ContentType.JSON;
    private static ArrayList<Endpoint> endpoints;
    private static ArrayList<HeaderValue> headerValues;
    /**
     * Unlike the other settings this is per instance; RestAPI reads it from the object passed to
     * init.
     */
    int dialogTheme = 0;

    public enum ContentType{
        FORM_URL_ENCODED("application/x-www-form-urlencoded; charset=utf-8"),
        JSON("application/json");

        private String value;
        ContentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static RestAPIConfig getInstance(){
        if(config == null){
            config = new RestAPIConfig();
        }
        return config;
    }

    /**
     * Creating an instance replaces the static endpoint and header lists, dropping any that were
     * added before.
     */
    RestAPIConfig(){
        endpoints = new ArrayList<>();
        headerValues = new ArrayList<>();
    }

    public RestAPIConfig setBaseURL(String input){
        baseURL = input;
        return this;
    }

    public RestAPIConfig setContentType(ContentType contentType){
        RestAPIConfig.contentType = contentType;
        return this;
    }

    public RestAPIConfig addEndpoint(Endpoint endpoint){
        endpoints.add(endpoint);
        return this;
    }

    public RestAPIConfig addHeaderValue(HeaderValue headerValue){
        headerValues.add(headerValue);
        return this;
    }

    protected static void setHeaderValueDefault(String headerValueName, String value){
        for (int i = 0; i<headerValues.size(); i++) {
            // Every header with this name is changed; unknown names are ignored.
            if(headerValues.get(i).getName().equals(headerValueName)){
                headerValues.get(i).setValue(value);
            }
        }
    }

    /** Sets the theme for the dialogs
     * @param theme - a theme type from AlertDialog
     * @return RestAPIConfig instance to allow chaining
     */
    public RestAPIConfig setDialogStyle(int theme){
        this.dialogTheme = theme;
        return this;
    }

    protected int getDialogTheme(){
        return this.dialogTheme;
    }

    public static ContentType getContentType(){
        return contentType;
    }

    protected static ArrayList<HeaderValue> getHeaderValues() {
        return headerValues;
    }

    protected static AlertDialog.Builder getDialogStyles(AlertDialog.Builder builder){
        return  builder
                .setMessage("This is the default dialog, please use onApiErrorSetDialog callback to customise this.")
                .setTitle("No Dialog Set")
                .setPositiveButton(null, null)
                .setNeutralButton(null, null)
                .setNegativeButton(null, null)
                .setCancelable(false);
    }

    public static Endpoint getEndpoint(String endpointRef){
        Endpoint endpointToReturn =null;
        for (int i = 0; i<endpoints.size(); i++) {
            // Returns the first endpoint whose ref matches, or null when none does.
            if(endpoints.get(i).ref.equals(endpointRef)){
                endpointToReturn = endpoints.get(i);
                break;
            }
        }
        return endpointToReturn;
    }

    /** Checks to see if a HttpsURLConnection method is required
     * @return true/false to determine if HTTP or HTTPS is used
     */
    public static boolean useHttps(){
        // Only the lowercase prefix counts; any other base URL gets a plain HttpURLConnection.
        return baseURL.startsWith("https://");
    }

    /**This is used to return a string of key=value pairs joined by '&amp;'
    * @param payloadValues - the JSON object
     * @return returns the newly formed string
     */
    public static String generateFormUrlEncodedString(JSONObject payloadValues){
        String strPayload = "";
        Iterator<?> keys = payloadValues.keys();

        try {
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object obj = payloadValues.get(key);
                String content = obj.toString();
                // Keys and values are URL-encoded and joined, so {"a":1,"b":"x y"} gives a=1&b=x+y
                // in the order the iterator returns. An empty object gives an empty string.
                strPayload += URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(content, "UTF-8") + (keys.hasNext() ? "&" : "");
            }
        } catch (Exception e) {
            // On failure the pairs built so far are returned.
            e.printStackTrace();
        }
        return strPayload;
    }

    /**Generates the URL using the Endpoint object
     * @param endpoint - the Endpoint object
     * @return URL
     * @throws MalformedURLException
     */
    public static URL createURL(Endpoint endpoint) throws MalformedURLException {
        // Plain concatenation, so the base URL and path must supply the slash between them.
        return new URL(baseURL + endpoint.getPath());
    }

    /** Generates the URL using the Endpoint object
     *  and a payload string used for get request parameters
     * @param endpoint - the Endpoint object
     * @param payLoad - the GET guery string
     * @return URL
     * @throws MalformedURLException
     */
    public static URL createURL(Endpoint endpoint, String payLoad) throws MalformedURLException {
        // The result is the base URL, then the path, then "?" and the payload, as in path?a=1&b=x.
        return new URL(baseURL + endpoint.getPath() + "?" + payLoad);
    }

}
