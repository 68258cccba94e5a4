/*
 * Registers a new account from a Facebook profile. The activity starts a Facebook login as soon as
 * it is created, and the login result comes back through onActivityResult to the callback methods
 * here. On success a Graph request fills the name, id, email, birthday and gender fields and shows
 * the profile picture. The user must then choose a date of birth, which enables the sign-up
 * button. Sign-up saves some profile values, posts them to the registration endpoint, installs the
 * returned bearer token as the default Authorization header and finishes with RESULT_OK.
 */
package com.ralletec.in2win.activity.registerlogin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.ProfilePictureView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.HitBuilders;
import com.ralletec.in2win.R;
import com.ralletec.in2win.RestAPI.JSONServerResponse;
import com.ralletec.in2win.RestAPI.RestAPI;
import com.ralletec.in2win.RestAPI.RestAPIConfig;
import com.ralletec.in2win.RestAPI.RestApiRequest;
import com.ralletec.in2win.RestAPISetup;
import com.ralletec.in2win.base.BaseActivity;
import com.ralletec.in2win.data.AuthToken;
import com.ralletec.in2win.util.FacebookUtils;
import com.ralletec.in2win.util.GenderUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookRegister extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, FacebookCallback {

    /**
     * Dispatches Facebook login results to this activity's FacebookCallback methods; it only
     * receives them because onActivityResult forwards each result to it.
     */
    CallbackManager callbackManager;

    private Button signUp;
    private ProfilePictureView profilePic;
    private EditText dob, name, email, gender;
    /**
     * Written only by the Graph callback in onSuccess, so they stay null until that request
     * completes, and sign-up sends whatever they hold at click time.
     */
    private String sName, sEmail, sGender, sId, sDob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_register);
        sendScreenEvent("FacebookRegistration");
        dob = (EditText) findViewById(R.id.text_dob);
        name = (EditText) findViewById(R.id.text_name);
        email = (EditText) findViewById(R.id.text_email);
        profilePic = (ProfilePictureView) findViewById(R.id.userImage);
        signUp = (Button) findViewById(R.id.btn_sign_up);


        // The manager must exist before loginFacebook and before the callback is registered,
        // because both the login result and its dispatch go through this one instance.
        callbackManager = CallbackManager.Factory.create();
        loginFacebook();
        initView(R.string.facebook_register, true);
        findViewById(R.id.btn_sign_up).setOnClickListener(this);
        LoginManager.getInstance().registerCallback(callbackManager, this);




        dob.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });


    }

    /**
     * Hands the Facebook login activity's result to the callback manager, which then calls
     * onSuccess, onCancel or onError on this activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(Object result) {
        // A successful login gives no profile data by itself, so this asks the Graph API for the
        // current user with the new access token and fills the form when the async response
        // arrives.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // The Graph object is null when the request fails; the form is then left
                        // unchanged.
                        if (object == null) {
                            return;
                        }
                        // optString returns a default instead of throwing when the profile lacks a
                        // field, for example when the user did not grant the email permission.
                        sName = object.optString("name");
                        sId = object.optString("id");
                        sEmail = object.optString("email");
                        // The Facebook birthday is read but never shown or sent; the date of birth
                        // sent is the one picked in the dialog.
                        sDob = object.optString("birthday");
                        sGender = object.optString("gender");
                        Log.i("FACEBOOK Gender", sGender);

                        name.setText(sName);
                        email.setText(sEmail);
                        profilePic.setProfileId(sId);
                        profilePic.setVisibility(View.VISIBLE);
                    }
                });

        // Without an explicit field list the Graph API returns only a default set, so email,
        // birthday and gender must be requested by name.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture,birthday,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Builds a one-element JSON array of the form [{"endUser": {...}}] and sends it as a POST to
     * the registration endpoint with no retries.
     */
    public void doPostRegistration(String name, String id, String email, String dob, String gender) {

        JSONArray postParams = new JSONArray();
        JSONObject postParam = new JSONObject();
        JSONObject registrationParam = new JSONObject();

        // Any exception while building the body, including one from the token lookup, is only
        // printed, and the request is still sent with the fields put so far.
        try {
            postParam.put("os", "Android");
            postParam.put("facebookId", id);
            postParam.put("facebookToken", AccessToken.getCurrentAccessToken().getToken());
            postParam.put("email", email);
            postParam.put("fullName", name);
            postParam.put("dob", dob);
            postParam.put("gender", gender);
            registrationParam.put("endUser", postParam);
            postParams.put(registrationParam);
            Log.i("face", "submitting data...");
        } catch (Exception e) {
            e.printStackTrace();
        }

        new RestApiRequest(this)
                .setEndpoint(RestAPIConfig.getEndpoint("REGISTRATION"))
                .setRetries(0)
                .setParams(postParams)
                .setTimeoutSeconds(RestAPIConfig.DEFAULT_TIMEOUT_SECONDS)
                .doRequest(RestApiRequest.RequestMethod.POST, new RestAPI.ApiCallListener() {

                    @Override
                    public void onApiResult(final JSONServerResponse returnObject) {
                        final ObjectMapper mapper = new ObjectMapper();
                        try {
                            // The response message is parsed as an AuthToken; if parsing fails,
                            // the default header is not set, but analytics, RESULT_OK and finish
                            // still run.
                            final AuthToken token = mapper.readValue(returnObject.getMessage(), AuthToken.class);
                            RestAPI.getInstance(FacebookRegister.this);
                            RestAPI.setAuthValueDefault("Authorization", "Bearer "
                                    + token.getTokenDetails().getValue());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("User")
                                .setAction("RegisteredWithFacebook")
                                .build());

                        // RESULT_OK tells the activity that started this screen that registration
                        // succeeded before this one closes.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public AlertDialog.Builder onApiErrorSetDialog(JSONServerResponse response,
                                                                   AlertDialog.Builder builder) {
                        // A 400 response keeps the shared error dialog setup but replaces its
                        // title and message with the already-linked text; any other status uses
                        // the shared setup unchanged.
                        if (response.getHttpStatus() == HttpURLConnection.HTTP_BAD_REQUEST) {
                            builder = RestAPISetup.onApiErrorSetDialog(response, builder);
                            builder.setTitle("Error");
                            builder.setMessage("Facebook already linked to app.");
                        } else {
                            builder = RestAPISetup.onApiErrorSetDialog(response, builder);
                        }
                        return builder;
                    }

                    @Override
                    public void onApiErrorButton(JSONServerResponse response, RestApiRequest request,
                                                 int button) {
                        RestAPISetup.onApiErrorButton(response, request, button, this, FacebookRegister.this);
                    }
                });
    }

    @Override
    public void onCancel() {
        // Cancelling the Facebook login closes the screen, because the form cannot be filled
        // without it.
        finish();
    }

    @Override
    public void onError(FacebookException e) {
    }

    private void loginFacebook() {
        // Requests the email permission so the Graph response can include the user's email.
        FacebookUtils.login(FacebookUtils.FacebookPermission.Email, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_up:
                // A date of birth is required. Without one the button is disabled, and only
                // onDateSet enables it again.
                if (dob.getText().toString().length() > 0) {
                    // The email, Facebook id and gender are committed under these keys before the
                    // request is sent, so they are stored even if registration later fails.
                    editor.putString("facebook_email", sEmail)
                            .putString("facebookd_id", sId)
                            .putString("gender", sGender)
                            .commit();

                    // The date text is sent exactly as onDateSet wrote it, and the raw Facebook
                    // gender string is first converted by GenderUtil.genderToEnum.
                    doPostRegistration(sName, sId, sEmail, dob.getText().toString(), GenderUtil.genderToEnum(sGender));
                } else {
                    signUp.setEnabled(false);
                }

                break;
        }
    }


    private void openDatePicker() {

        // The picker always opens at 10 December 2015, because DatePickerDialog months are
        // zero-based and 11 is December.
        DatePickerDialog dateofbirthdialog = new DatePickerDialog(this, this, 2015, 11, 10);
        dateofbirthdialog.show();

    }


    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month is shifted back to one-based and nothing is zero-padded, so 5 March 1990
        // becomes "1990-3-5".
        dob.setText((year) + "-" + (month + 1) + "-" + (day));
        signUp.setEnabled(true);
    }

}
