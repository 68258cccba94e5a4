/*
 * Collects name, gender, email, date of birth, password and confirmation from a sign-up form and
 * checks each through ValidationComponents before anything is sent. A valid form stores the
 * encrypted email and password in preferences, then posts the registration to the REGISTRATION
 * endpoint. On a result, the response is parsed into an AuthToken whose value becomes RestAPI's
 * default Bearer Authorization header, more encrypted fields are saved, and FlowSlide is opened
 * for a result. When FlowSlide or FacebookRegister returns RESULT_OK, a new EndUser is set on the
 * application and Main starts with a cleared stack.
 */
package com.ralletec.in2win.activity.registerlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.HitBuilders;
import com.ralletec.in2win.R;
import com.ralletec.in2win.RestAPI.JSONServerResponse;
import com.ralletec.in2win.RestAPI.RestAPI;
import com.ralletec.in2win.RestAPI.RestAPIConfig;
import com.ralletec.in2win.RestAPI.RestApiRequest;
import com.ralletec.in2win.RestAPISetup;
import com.ralletec.in2win.activity.FlowSlide;
import com.ralletec.in2win.activity.Main;
import com.ralletec.in2win.activity.PrivacyPolicy;
import com.ralletec.in2win.activity.TermsConditions;
import com.ralletec.in2win.base.BaseActivity;
import com.ralletec.in2win.base.Constants;
import com.ralletec.in2win.data.AuthToken;
import com.ralletec.in2win.data.EndUser;
import com.ralletec.in2win.enums.ValidationType;
import com.ralletec.in2win.ui.ValidationComponents;
import com.ralletec.in2win.util.EncryptionUtil;
import com.ralletec.in2win.util.GenderUtil;
import com.ralletec.in2win.util.MNLog;
import com.ralletec.in2win.util.Utils;
import com.ralletec.in2win.util.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Register extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Tag passed to Log.i when the registration data is submitted.
     */
    private static String TAG = Register.class.getSimpleName();

    /**
     * All fields are null until initializeFieldValues runs in onCreate, so every listener and
     * handler depends on that call coming first.
     */
    private EditText fullname,
            email,
            password,
            passwordConfirm,
            dob,
            gender;

    /**
     * Both password validators share this label, so whichever check in validateFields writes last
     * decides the text shown; a mismatch message replaces a length message.
     */
    private TextView errConfirmText;

    /**
     * Each validator ties a label, an input, an optional error text and an error icon to one
     * ValidationType.
     */
    private ValidationComponents valFullname,
            valEmail,
            valPassword,
            valPasswordConfirm,
            valDob,
            valGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        sendScreenEvent("Registration");
        initView(R.string.register, true);
        // Must come before the dob listener below, since dob is assigned here.
        initializeFieldValues();

        findViewById(R.id.btn_sign_up).setOnClickListener(this);
        findViewById(R.id.btn_facebook).setOnClickListener(this);

        // The picker opens on focus, not on click; onDateSet moves focus to password, so dob loses
        // focus and focusing it again reopens the picker.
        dob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    openDatePicker();
                }
            }
        });

        TextView terms = (TextView) findViewById(R.id.t_c_of_use);
        String linkedText = getString(R.string.t_and_c_of_use);
        // The page address travels in the "webview_url" extra, and Utils.addLink ties this intent
        // to the linked text in the terms view.
        Intent intent = new Intent(this, TermsConditions.class);
        intent.putExtra("webview_url", "https://app.example/web//tcs");
        Utils.addLink(terms, linkedText, intent, this);

        TextView andPrivacy = (TextView) findViewById(R.id.and_privacy);
        linkedText = getString(R.string.privacy_policy);
        Intent intent2 = new Intent(this, PrivacyPolicy.class);
        intent2.putExtra("webview_url", "https://app.example/web//privacy");
        Utils.addLink(andPrivacy, linkedText, intent2, this);
    }

    private void openDatePicker() {
        // DatePickerDialog months are zero-based, so 11 opens on 10 December 2015; this activity
        // is the listener, so the choice arrives in onDateSet.
        DatePickerDialog dateofbirthdialog = new DatePickerDialog(this, this, 2015, 11, 10);
        dateofbirthdialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_up:
                // addToPrefs writes the encrypted email and password before the request, so they
                // stay stored even when registration fails.
                if (validateFields()) {
                    addToPrefs();
                    doPostRegistration();
                }
                break;
            case R.id.btn_facebook:
                // Without internet access the tap does nothing; otherwise FacebookRegister's
                // result comes back through onActivityResult.
                if (Utils.checkForInternetAccess(this))
                    startActivityForResult(new Intent(this, FacebookRegister.class), Constants.REQUEST_REGISTER_FACEBOOK);
                break;
        }
    }

    /**
     * Builds a JSON array holding one object, [{"endUser": {os, password, dob, email, fullName,
     * gender, deviceId}}], and posts it with no retries.
     */
    public void doPostRegistration() {

        JSONArray postparams = new JSONArray();
        JSONObject postPara = new JSONObject();
        JSONObject outerPostParam= new JSONObject();
        try {
            postPara.put("os", "Android");
            postPara.put("password", password.getText().toString());
            postPara.put("dob", dob.getText().toString());
            postPara.put("email", email.getText().toString());
            postPara.put("fullName", fullname.getText().toString());
            // The displayed gender text is mapped to the value sent, through
            // GenderUtil.genderToEnum.
            postPara.put("gender", GenderUtil.genderToEnum(gender.getText().toString()));
            String id = getIn2WinApplication().getGcmToken();
            // deviceId is included only when a token exists; null or an empty string leaves the
            // key out.
            if (id != null && id.length() >0) {
                postPara.put("deviceId", id);
            }
            outerPostParam.put("endUser", postPara);
            postparams.put(outerPostParam);
            Log.i(TAG, "submitting data...");

        } catch (Exception e) {
            // A failure here is only printed, and the request below is still sent with whatever
            // was filled in.
            e.printStackTrace();
        }
        // setRetries(0) means a failed call is not repeated automatically; errors go to the two
        // error callbacks below.
        new RestApiRequest(this)
                .setEndpoint(RestAPIConfig.getEndpoint("REGISTRATION"))
                .setRetries(0).setParams(postparams)
                .setTimeoutSeconds(RestAPIConfig.DEFAULT_TIMEOUT_SECONDS)
                .doRequest(RestApiRequest.RequestMethod.POST, new RestAPI.ApiCallListener() {

                    @Override
                    public void onApiResult(JSONServerResponse returnObject) {
                        MNLog.i(">>", returnObject.getHttpStatus() + ">>");

                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            // The response message is read as AuthToken JSON; a parse failure is
                            // printed and the code after this block still saves preferences and
                            // opens FlowSlide.
                            AuthToken token =  mapper.readValue(returnObject.getMessage(), AuthToken.class);
                            String auth = token.getTokenDetails().getValue();
                            RestAPI.getInstance(Register.this);
                            // Later requests carry this default header, e.g. a token value abc
                            // gives "Authorization: Bearer abc".
                            RestAPI.setAuthValueDefault("Authorization", "Bearer " + auth);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Each value is encrypted before saving under the keys email, password,
                        // dob and name; commit writes synchronously.
                        editor.putString("email", EncryptionUtil.encrypt(email.getText().toString()))
                                .putString("password", EncryptionUtil.encrypt(password.getText().toString()))
                                .putString("dob", EncryptionUtil.encrypt(dob.getText().toString()))
                                .putString("name", EncryptionUtil.encrypt(fullname.getText().toString()))
                                .putString("password", EncryptionUtil.encrypt(password.getText().toString()))
                                .commit();
                        // Records a "User" / "RegisteredNormal" analytics event for a registration
                        // through the form.
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("User")
                                .setAction("RegisteredNormal")
                                .build());

                        // REQUEST_FLOW_SLIDE must match the case in onActivityResult that opens
                        // Main.
                        startActivityForResult(new Intent(Register.this, FlowSlide.class), Constants.REQUEST_FLOW_SLIDE);

                    }

                    @Override
                    public AlertDialog.Builder onApiErrorSetDialog(JSONServerResponse response, AlertDialog.Builder alertDialogBuilder) {
                        // Logs status and message, then lets RestAPISetup build the error dialog.
                        MNLog.i(">>", response.getHttpStatus() + ">>" + response.getMessage());
                        return RestAPISetup.onApiErrorSetDialog(response, alertDialogBuilder);
                    }

                    @Override
                    public void onApiErrorButton(JSONServerResponse response, RestApiRequest request, int button) {
                        // Button handling is delegated along with this listener and the activity.
                        RestAPISetup.onApiErrorButton(response, request, button, this, Register.this);
                    }
                });

    }

    /**
     * Stores only the encrypted email and password, read straight from the fields.
     */
    private void addToPrefs() {
        String userEmail = email.getText().toString();
        String localPwd = password.getText().toString();
        editor.putString("email", EncryptionUtil.encrypt(userEmail))
                .putString("password", EncryptionUtil.encrypt(localPwd)).commit();


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes do the same: a fresh EndUser is set and Main opens with a cleared
        // stack; other codes and results that are not RESULT_OK are ignored.
        switch (requestCode) {
            case Constants.REQUEST_FLOW_SLIDE:
                if (resultCode == Activity.RESULT_OK) {
                    EndUser currentUser = new EndUser();
                    getIn2WinApplication().setUser(currentUser);
                    startActivityWithClearStack(Main.class);
                }
                break;
            case Constants.REQUEST_REGISTER_FACEBOOK:
                if (resultCode == Activity.RESULT_OK) {
                    EndUser currentUser = new EndUser();
                    getIn2WinApplication().setUser(currentUser);
                    startActivityWithClearStack(Main.class);
                }
                break;

        }
    }

    /**
     * Binds every input with its label and error icon; email has its own error text, and both
     * password inputs share errConfirmText.
     */
    private void initializeFieldValues() {
        fullname = (EditText) findViewById(R.id.text_fullName);
        TextView lblName = (TextView) findViewById(R.id.lbl_fullname);
        ImageView imgFullname = (ImageView) findViewById(R.id.error_fullname);
        valFullname = new ValidationComponents(lblName, fullname, null, imgFullname, ValidationType.Name);

        gender = (EditText) findViewById(R.id.text_gender);
        TextView lblGender = (TextView) findViewById(R.id.lbl_gender);
        ImageView imgGender = (ImageView) findViewById(R.id.error_gender);
        // Gender is chosen through ChooseGenderDialogFragment, shown under the tag "Gender".
        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new ChooseGenderDialogFragment();
                newFragment.show(getFragmentManager(), "Gender");
            }
        });
        valGender = new ValidationComponents(lblGender, gender, null, imgGender, ValidationType.Gender);

        email = (EditText) findViewById(R.id.text_email);
        TextView lblEmail = (TextView) findViewById(R.id.lbl_email);
        TextView lblEmailError = (TextView) findViewById(R.id.lbl_email_error);
        ImageView imgEmail = (ImageView) findViewById(R.id.error_email);
        valEmail = new ValidationComponents(lblEmail, email, lblEmailError, imgEmail, ValidationType.Email);

        dob = (EditText) findViewById(R.id.text_dob);
        TextView lblDob = (TextView) findViewById(R.id.lbl_dob);
        ImageView imgDob = (ImageView) findViewById(R.id.error_dob);
        valDob = new ValidationComponents(lblDob, dob, null, imgDob, ValidationType.Dob);

        password = (EditText) findViewById(R.id.text_password);
        TextView lblPWD = (TextView) findViewById(R.id.lbl_password);
        errConfirmText = (TextView) findViewById(R.id.lbl_confirm_error);
        ImageView imgPwd = (ImageView) findViewById(R.id.error_password);
        valPassword = new ValidationComponents(lblPWD, password, errConfirmText, imgPwd, ValidationType.Password);

        passwordConfirm = (EditText) findViewById(R.id.text_password_confirm);
        TextView lblPwdConfirm = (TextView) findViewById(R.id.lbl_password_confirm);
        ImageView imgPwdConfirm = (ImageView) findViewById(R.id.error_password_confirm);
        valPasswordConfirm = new ValidationComponents(lblPwdConfirm, passwordConfirm, errConfirmText, imgPwdConfirm, ValidationType.Password);
    }

    /**
     * Public so code outside this activity can fill the gender field.
     */
    public void setGenderValue(String value) {
        gender.setText(value);
    }

    /**
     * Runs every check without stopping at the first failure, so all invalid fields are marked at
     * once.
     */
    private boolean validateFields() {
        boolean valid = true;
        if (!valFullname.validate())
            valid = false;

        if (!valEmail.validate())
            valid = false;

        if (!valDob.validate())
            valid = false;

        if (!valGender.validate())
            valid = false;

        // With resource values of, say, 8 and 16, a 5-character password takes the length branch
        // and shows the formatted length message.
        int passwordLen = password.getText().length();
        int passMin = getResources().getInteger(R.integer.min_len_password);
        int passMax = getResources().getInteger(R.integer.max_len_password);
        if (passwordLen < passMin || passwordLen > passMax) {
            // Called only to mark the field; its result is ignored because the length check has
            // already failed.
            valPassword.validate();
            String errText = String.format(getString(R.string.password_length_message), passMin, passMax);
            errConfirmText.setText(errText);
            valid = false;
        } else if (!valPassword.validate()) {
            errConfirmText.setText(R.string.password_alphanumeric_message);
            valid = false;
        }


        // Runs even after a length or format error and overwrites the shared error text.
        if (!ValidationUtils.twoTextsMatch(password, passwordConfirm)) {
            errConfirmText.setText("PASSWORD DOES NOT MATCH");
            valPasswordConfirm.setError();
            valid = false;
        }

        return valid;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Month is shifted back to 1-based with no zero padding: year 2015, month 0, day 5 gives
        // "2015-1-5".
        dob.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        password.requestFocus();
    }
}
