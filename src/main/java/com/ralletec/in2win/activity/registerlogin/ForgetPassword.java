/*
 * Sends a password-reset request for an email address. The send button first runs the email
 * field's validator. Only a valid address is posted to the forgotten-password endpoint inside an
 * "endUser" object. A successful response closes the screen, and errors go to the app's shared
 * dialog and button handling.
 */
package com.ralletec.in2win.activity.registerlogin;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.in2win.R;
import com.ralletec.in2win.RestAPI.JSONServerResponse;
import com.ralletec.in2win.RestAPI.RestAPI;
import com.ralletec.in2win.RestAPI.RestAPIConfig;
import com.ralletec.in2win.RestAPI.RestApiRequest;
import com.ralletec.in2win.RestAPISetup;
import com.ralletec.in2win.base.BaseActivity;
import com.ralletec.in2win.enums.ValidationType;
import com.ralletec.in2win.ui.ValidationComponents;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgetPassword extends BaseActivity implements View.OnClickListener {


    private EditText editText_Email;
    private static String TAG = ForgetPassword.class.getSimpleName();
    /**
     * Ties the email label, field and error icon together under the Email validation rules;
     * validate() on it decides whether a request is sent.
     */
    private ValidationComponents valEmail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        sendScreenEvent("ForgotPassword");
        initView(R.string.forgotten_password, true);
        findViewById(R.id.btn_send).setOnClickListener(this);
        final TextView lblEmail = (TextView) findViewById(R.id.lbl_email);
        editText_Email = (EditText) findViewById(R.id.email);
        final ImageView errEmail = (ImageView) findViewById(R.id.error_email);
        valEmail = new ValidationComponents(lblEmail, editText_Email, null, errEmail,
                ValidationType.Email);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // If validation fails, nothing is sent and the screen stays open.
                if (validateFields()) {
                    // The body has the shape [{"endUser": {"email": ...}}], which is the same
                    // wrapper the registration request uses.
                    JSONArray postParams = new JSONArray();
                    JSONObject postParam = new JSONObject();
                    JSONObject registrationParam = new JSONObject();

                    // A JSON error is only printed, and the request still goes out with whatever
                    // was built.
                    try {
                        postParam.put("email", editText_Email.getText().toString());
                        registrationParam.put("endUser", postParam);
                        postParams.put(registrationParam);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The endpoint key is looked up exactly as spelled here. Retries are 0, so a
                    // failure is reported once through the error callbacks.
                    new RestApiRequest(this)
                            .setEndpoint(RestAPIConfig.getEndpoint("FORGOTPASSWROD"))
                            .setRetries(0)
                            .setParams(postParams)
                            .setTimeoutSeconds(RestAPIConfig.DEFAULT_TIMEOUT_SECONDS)
                            .doRequest(RestApiRequest.RequestMethod.POST, new RestAPI.ApiCallListener() {

                                @Override
                                public void onApiResult(final JSONServerResponse returnObject) {
                                    // The response body is not read; any success just closes the
                                    // screen.
                                    finish();
                                }

                                @Override
                                public AlertDialog.Builder onApiErrorSetDialog(
                                        JSONServerResponse response,
                                        AlertDialog.Builder builder) {

                                    // No status gets special handling; every error dialog comes
                                    // from the shared RestAPISetup configuration.
                                    return RestAPISetup.onApiErrorSetDialog(response, builder);
                                }

                                @Override
                                public void onApiErrorButton(JSONServerResponse response,
                                                             RestApiRequest request, int button) {
                                    RestAPISetup.onApiErrorButton(response, request, button, this, ForgetPassword.this);

                                }
                            });
                }
                break;

        }

    }

    /**
     * This returns only the result of the email validation.
     */
    private boolean validateFields() {
        return valEmail.validate();
    }

}
