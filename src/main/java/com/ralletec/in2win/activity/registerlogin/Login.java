/*
 * Logs the user in either with email and password or with Facebook. Both paths lead to login(),
 * which posts credentials to the login endpoint inside a "token" object and sends no Authorization
 * header. On success it installs the returned bearer token as the default header and stores the
 * user id, token, and encrypted credentials in preferences. It then opens Main with the back stack
 * cleared. Facebook login first reuses a known Facebook id and current access token; otherwise it
 * runs the SDK login, and onSuccess fetches the id before calling login().
 */
package com.ralletec.in2win.activity.registerlogin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.HitBuilders;
import com.ralletec.in2win.R;
import com.ralletec.in2win.RestAPI.JSONServerResponse;
import com.ralletec.in2win.RestAPI.RestAPI;
import com.ralletec.in2win.RestAPI.RestAPIConfig;
import com.ralletec.in2win.RestAPI.RestApiRequest;
import com.ralletec.in2win.RestAPISetup;
import com.ralletec.in2win.activity.Main;
import com.ralletec.in2win.base.BaseActivity;
import com.ralletec.in2win.data.AuthToken;
import com.ralletec.in2win.data.EndUser;
import com.ralletec.in2win.enums.ValidationType;
import com.ralletec.in2win.ui.ValidationComponents;
import com.ralletec.in2win.util.EncryptionUtil;
import com.ralletec.in2win.util.FacebookUtils;
import com.ralletec.in2win.util.MNLog;
import com.ralletec.in2win.util.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends BaseActivity implements View.OnClickListener, FacebookCallback {

    private EditText editText_Email, editText_password;
    CallbackManager callbackManager;
    /**
     * sId is set from the Graph response in onSuccess; sEmail is never assigned in this class.
     */
    String sEmail, sId;
    private static String TAG = Login.class.getSimpleName();
    /**
     * Field validators. Together they gate email/password logins, while Facebook logins skip them.
     */
    private ValidationComponents valEmail, valPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sendScreenEvent("Login");
        initView(R.string.login, true);
        final TextView lblEmail = (TextView) findViewById(R.id.lbl_email);
        editText_Email = (EditText) findViewById(R.id.email);
        final ImageView errEmail = (ImageView) findViewById(R.id.error_email);
        valEmail = new ValidationComponents(lblEmail, editText_Email, null, errEmail,
                ValidationType.Email);

        final TextView lblPassword = (TextView) findViewById(R.id.lbl_password);
        editText_password = (EditText) findViewById(R.id.password);
        final ImageView errPassword = (ImageView) findViewById(R.id.error_password);
        valPassword = new ValidationComponents(lblPassword, editText_password, null, errPassword,
                ValidationType.Password);


        findViewById(R.id.btn_facebook).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);

        final TextView forgottenPassword = (TextView) findViewById(R.id.forget_password);
        final String text = getString(R.string.forgotten_password);


        final Intent intent = new Intent(this, ForgetPassword.class);
        Utils.addLink(forgottenPassword, text, intent, this);

        // The callback must be registered before a Facebook login can finish, because
        // onActivityResult dispatches the result through this manager to onSuccess, onCancel or
        // onError.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);
        // Pre-fills the email field with the last stored login email, decrypted; an empty stored
        // value leaves the field blank.
        String encEmail = prefs.getString("email", "");
        if (encEmail.length() > 0) {
            String storedUserName = EncryptionUtil.decrypt(encEmail);
            editText_Email.setText(storedUserName.trim());

        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Field values go to login() unvalidated; login() itself runs validateFields for
                // this non-Facebook path.
                login(editText_Email.getText().toString(), editText_password.getText().toString(), false);
                break;
            case R.id.btn_facebook:
                // Facebook login starts only when Utils reports internet access; otherwise the tap
                // does nothing.
                if (Utils.checkForInternetAccess(this)) {
                    facebookLogin();
                }
                break;

        }
    }

    private void facebookLogin() {

        // A full SDK login is needed when either the stored Facebook id or the current access
        // token is missing. With both present, the API login is called directly.
        if (FacebookUtils.getFacebookId() == null || AccessToken.getCurrentAccessToken() == null) {
            MNLog.i(TAG, ">>>>>>login");
            FacebookUtils.login(FacebookUtils.FacebookPermission.Email, this);

        } else {
            // In the Facebook path the email and password parameters carry the Facebook id and the
            // access token.
            login(FacebookUtils.getFacebookId(), AccessToken.getCurrentAccessToken().getToken(), true);
            MNLog.i(TAG, "api login>>>>>>" + FacebookUtils.getFacebookId() + AccessToken.getCurrentAccessToken());

        }

    }

    @Override
    protected void navUpClicked() {

        // If the launching intent carries the "singed_out" flag as true, Home is started with a
        // cleared stack before the normal up navigation runs.
        final Bundle extra = getIntent().getExtras();
        if (extra != null) {
            final boolean signedOut = extra.getBoolean("singed_out", false);
            if (signedOut) {
                startActivityWithClearStack(Home.class);
            }
        }
        super.navUpClicked();
    }

    /**
     * For Facebook logins, email is the Facebook id and password is the Facebook access token.
     */
    private void login(final String email, final String password, final boolean facebook) {

        // Validation runs only for non-Facebook logins. An invalid email or password sends
        // nothing.
        if (facebook || validateFields()) {
            JSONArray postParams = new JSONArray();
            JSONObject postParam = new JSONObject();
            JSONObject registrationParam = new JSONObject();

            try {
                if (facebook) {
                    postParam.put("facebookId", email);
                    postParam.put("facebookToken", password);
                } else {
                    postParam.put("password", password);
                    postParam.put("email", email);
                }

                // The device id is added only when the application has a non-empty GCM token, so
                // the server may receive the body with or without it.
                final String deviceId = getIn2WinApplication().getGcmToken();
                if (deviceId != null && deviceId.length() > 0) {
                    postParam.put("deviceId", deviceId);
                }

                // The body has the shape [{"token": {...}}], unlike registration, which wraps its
                // fields in "endUser".
                registrationParam.put("token", postParam);
                postParams.put(registrationParam);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any stored default Authorization header is left off this request, because the caller
            // has no session yet.
            new RestApiRequest(this)
                    .setEndpoint(RestAPIConfig.getEndpoint("LOGIN"))
                    .ignoreHeaderValue("Authorization")
                    .setRetries(0)
                    .setParams(postParams)
                    .setTimeoutSeconds(RestAPIConfig.DEFAULT_TIMEOUT_SECONDS)
                    .doRequest(RestApiRequest.RequestMethod.POST, new RestAPI.ApiCallListener() {

                        @Override
                        public void onApiResult(final JSONServerResponse returnObject) {

                            // If parsing the response fails, these defaults are what get encrypted
                            // and saved below, and navigation to Main still happens.
                            String tokenVal = "";
                            long id = 0;
                            final ObjectMapper mapper = new ObjectMapper();
                            try {
                                // The AuthToken gives both the bearer value for the default
                                // Authorization header and the user id stored below.
                                final AuthToken token = mapper.readValue(returnObject.getMessage(), AuthToken.class);

                                tokenVal = token.getTokenDetails().getValue();
                                RestAPI.getInstance(Login.this);
                                RestAPI.setAuthValueDefault("Authorization", "Bearer "
                                        + tokenVal);

                                id = token.getTokenDetails().getId();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }


                            // All four values are encrypted before being committed. After a
                            // Facebook login, "email" and "password" hold the Facebook id and
                            // access token, because login() reuses those parameters.
                            editor.putString("user_id", EncryptionUtil.encrypt(Long.toString(id)))
                                    .putString("token_value", EncryptionUtil.encrypt(tokenVal))
                                    .putString("email", EncryptionUtil.encrypt(email))
                                    .putString("password", EncryptionUtil.encrypt(password))
                                    .commit();

                            // The analytics action records which login path was used.
                            if (facebook) {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("User")
                                        .setAction("LoginWithFacebook")
                                        .build());
                            } else {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("User")
                                        .setAction("LoginNormal")
                                        .build());
                            }

                            // The user object is built from the email field's current text, not
                            // from the email parameter, so a Facebook login uses whatever that
                            // field shows.
                            final EndUser user = new EndUser(editText_Email.getText().toString());
                            getIn2WinApplication().setUser(user);
                            // Main replaces the whole back stack, so Back from Main does not
                            // return to this screen.
                            startActivityWithClearStack(Main.class);

                        }

                        @Override
                        public AlertDialog.Builder onApiErrorSetDialog(
                                final JSONServerResponse response,
                                AlertDialog.Builder builder) {

                            // Starts from the shared error dialog; only a 500 status changes its
                            // text and buttons below, and the builder returned is this shared one.
                            AlertDialog.Builder alert = RestAPISetup.onApiErrorSetDialog(response, builder);

                            MNLog.i(">>", ">>" + response.getHttpStatus());
                            // For a 500 response both branches set the same "incorrect username or
                            // password" text, an OK button with no action, and no negative button.
                            if (response.getHttpStatus() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                if (facebook) {

                                    alert.setTitle("Error");
                                    alert.setMessage("Incorrect username or password. Please check your details and if you are registered " +
                                            "with Facebook or Email and try again.");

                                    builder.setPositiveButton("OK", null);
                                    builder.setNegativeButton(null, null);
                                } else {
                                    builder.setTitle("Error");
                                    builder.setMessage("Incorrect username or password. Please check your details and if you are registered " +
                                            "with Facebook or Email and try again.");

                                    builder.setPositiveButton("OK", null);
                                    builder.setNegativeButton(null, null);
                                }
                            }
                            return alert;
                        }

                        @Override
                        public void onApiErrorButton(JSONServerResponse response,
                                                     RestApiRequest request, int button) {

                            RestAPISetup.onApiErrorButton(response, request, button, this, Login.this);

                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needed so the Facebook login result reaches the callback manager and then onSuccess
        // here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(Object result) {
        // Only the Facebook id is needed for the API login, so it is fetched with the new access
        // token before login() is called.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null Graph object means the request failed, and no login is attempted.
                        if (object != null) {
                            sId = object.optString("id");
                            login(sId, AccessToken.getCurrentAccessToken().getToken(), true);
                        }


                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id");
        request.setParameters(parameters);
        request.executeAsync();

    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException e) {
    }

    private boolean validateFields() {
        // The && stops early: when the email is invalid, the password validator is not run.
        return valEmail.validate() && valPassword.validate();
    }


}
