/*
 * Lets the signed-in user view and edit their profile. onCreate sends users with no stored end
 * user to Home. Otherwise it builds the form, locks it read-only, and loads the current values
 * with a GET on the PROFILE endpoint. Edit unlocks the inputs. Save validates them, sends a PUT
 * with the values, and locks the form again. Address and gender are picked in separate screens
 * whose results are written back into the form. Encrypted password, user id and email kept in
 * shared preferences fill in values the form leaves blank.
 */
package com.ralletec.in2win.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralletec.in2win.R;
import com.ralletec.in2win.RestAPI.JSONServerResponse;
import com.ralletec.in2win.RestAPI.RestAPI;
import com.ralletec.in2win.RestAPI.RestAPIConfig;
import com.ralletec.in2win.RestAPI.RestApiRequest;
import com.ralletec.in2win.RestAPISetup;
import com.ralletec.in2win.activity.promo.AddressEntry;
import com.ralletec.in2win.activity.registerlogin.ChooseGenderDialogFragment;
import com.ralletec.in2win.activity.registerlogin.Home;
import com.ralletec.in2win.base.BaseActivity;
import com.ralletec.in2win.base.Constants;
import com.ralletec.in2win.data.EndUser;
import com.ralletec.in2win.enums.ValidationType;
import com.ralletec.in2win.ui.ValidationComponents;
import com.ralletec.in2win.util.EncryptionUtil;
import com.ralletec.in2win.util.GenderUtil;
import com.ralletec.in2win.util.MNLog;
import com.ralletec.in2win.util.ValidationUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every form field holds a matching label, input and ValidationComponents, so a new field must be
 * added to initForm, allLabels/allInputs, validateFields and updateProfile together.
 */
public class Profile extends BaseActivity implements View.OnClickListener {
    private static final String TAG = Profile.class.getSimpleName();

    private EditText name;
    private EditText email;
    private EditText confirm;
    private EditText dob;
    private EditText password;
    private EditText address;
    private EditText mobile;
    private EditText gender;

    private TextView lblName;
    private TextView lblEmail;
    private TextView lblConfirm;
    private TextView lblDob;
    private TextView lblPassword;
    private TextView lblAddress;
    private TextView lblMobile;
    private TextView lblGender;
    private TextView lblCheckbox;
    private TextView errConfirmText;

    private CheckBox notifications;
    private Button btnSave;
    private Button btnEdit;
    /**
     * allLabels and allInputs are filled in initForm; setFields walks them to recolour and enable
     * or disable the whole form in one pass.
     */
    private TextView[] allLabels;
    private EditText[] allInputs;
    private ValidationComponents valName;
    private ValidationComponents valEmail;
    private ValidationComponents valPassword;
    private ValidationComponents valConfirm;
    private ValidationComponents valDob;
    private ValidationComponents valAddress;
    private ValidationComponents valMobile;
    private ValidationComponents valGender;
    /**
     * Holds encrypted "password", "user_id" and "email" strings; updateProfile reads the first two
     * and its success callback rewrites the first and third through editor.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Set from the GET response in getProfile; the PUT in updateProfile takes its id from the
     * stored "user_id" preference instead.
     */
    Long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With no end user the layout is never set, so every view field stays null and none of the
        // form code below may run on this path.
        if (getIn2WinApplication().getEndUser() == null) {

            Intent in = new Intent(Profile.this, Home.class);
            // CLEAR_TOP drops any activities stacked above an existing Home instance.
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.putExtra("no_slide_effect", true);
            startActivityForResult(in, Constants.REQUEST_HOME);

        } else {

            setContentView(R.layout.activity_profile);
            // Set up screen event tracking
            sendScreenEvent("Profile");

            initView(R.string.profile, true);

            prefs = getSharedPreferences("IN2WIN_PREFS", Context.MODE_PRIVATE);
            editor = prefs.edit();

            btnEdit = (Button) findViewById(R.id.btn_edit);
            btnSave = (Button) findViewById(R.id.btn_save);

            btnEdit.setOnClickListener(this);
            btnSave.setOnClickListener(this);

            // initForm must come first: setFields walks allLabels and allInputs, which initForm
            // builds, and getProfile's callback writes into the fields it finds.
            initForm();
            setFields(false);
            getProfile();


        }

    }

    /**
     * Builds a one-element array holding {"endUser": {...}} and sends it as a PUT with no retries.
     * A blank password field sends the stored password after decryption, so the request always
     * carries one. A blank address is left out of the object. Any exception while building is only
     * printed, and the request is still sent with what was built so far.
     */
    private void updateProfile() {

        JSONArray postParams = new JSONArray();
        JSONObject postParam = new JSONObject();

        JSONObject registrationParam = new JSONObject();
        try {

            if (password.getText().length() > 0) {
                postParam.put("password", password.getText().toString());
            } else {
                postParam.put("password", EncryptionUtil.decrypt(prefs.getString("password", "")));
            }
            postParam.put("id", EncryptionUtil.decrypt(prefs.getString("user_id", "")));
            postParam.put("mobile", mobile.getText().toString());

            if (address.getText().length() > 0) {
                postParam.put("address", address.getText().toString());
            }
            postParam.put("dob", dob.getText().toString());
            postParam.put("email", email.getText().toString());
            // The visible gender label is converted to the form the server uses, the reverse of
            // GenderUtil.enumToGender in getProfile.
            postParam.put("gender", GenderUtil.genderToEnum(gender.getText().toString()));
            postParam.put("fullName", name.getText().toString());
            postParam.put("notificationsEnabled", notifications.isChecked());
            Log.i(TAG, "submitting data...\n" + postParams.toString(1));
            registrationParam.put("endUser", postParam);
            postParams.put(registrationParam);

        } catch (Exception e) {
            e.printStackTrace();
        }

        new RestApiRequest(this)
                .setEndpoint(RestAPIConfig.getEndpoint("PROFILE"))
                .setRetries(0)
                .setParams(postParams)
                .setTimeoutSeconds(RestAPIConfig.DEFAULT_TIMEOUT_SECONDS)
                .doRequest(RestApiRequest.RequestMethod.PUT, new RestAPI.ApiCallListener() {

                    // Runs only on success. It re-encrypts and stores the password only when one
                    // was typed, and always stores the email, so later blank-password saves fall
                    // back to these new values.
                    @Override
                    public void onApiResult(JSONServerResponse returnObject) {
                        if (password.getText().length() > 0) {
                            editor.putString("password", EncryptionUtil.encrypt(password.getText().toString())).commit();
                        }
                        editor.putString("email", EncryptionUtil.encrypt(email.getText().toString())).commit();

                    }

                    // Error dialogs and retry buttons are built by the shared RestAPISetup
                    // handlers, as in getProfile.
                    @Override
                    public AlertDialog.Builder onApiErrorSetDialog(JSONServerResponse response, AlertDialog.Builder alertDialog) {
                        return RestAPISetup.onApiErrorSetDialog(response, alertDialog);
                    }

                    @Override
                    public void onApiErrorButton(JSONServerResponse response, RestApiRequest apiRequest, int retryAction) {
                        RestAPISetup.onApiErrorButton(response, apiRequest, retryAction, this, Profile.this);
                    }
                });
    }

    /**
     * Fetches the profile with a GET on the same endpoint as the save. The response message is
     * mapped by Jackson into EndUser, and its user details are copied into the form. A parse
     * failure is only printed and leaves the fields as they were.
     */
    private void getProfile() {
        new RestApiRequest(this)
                .setEndpoint(RestAPIConfig.getEndpoint("PROFILE"))
                .setRetries(0).setTimeoutSeconds(RestAPIConfig.DEFAULT_TIMEOUT_SECONDS)
                .doRequest(RestApiRequest.RequestMethod.GET, new RestAPI.ApiCallListener() {
                    @Override
                    public void onApiResult(JSONServerResponse returnObject) {

                        ObjectMapper mapper = new ObjectMapper();
                        MNLog.i(TAG, returnObject.getMessage());
                        try {
                            EndUser users = mapper.readValue(returnObject.getMessage(), EndUser.class);
                            userId = users.getUserDetails().getId();

                            name.setText(users.getUserDetails().getFullname());
                            // Each field is greyed after filling to match the read-only state set
                            // by setFields(false) in onCreate.
                            name.setTextColor(getResources().getColor(R.color.txt_gray));
                            email.setText(users.getUserDetails().getEmail());
                            email.setTextColor(getResources().getColor(R.color.txt_gray));
                            mobile.setText(users.getUserDetails().getMobile());
                            mobile.setTextColor(getResources().getColor(R.color.txt_gray));
                            dob.setText(users.getUserDetails().getDob());
                            dob.setTextColor(getResources().getColor(R.color.txt_gray));
                            address.setText(users.getUserDetails().getAddress());
                            address.setTextColor(getResources().getColor(R.color.txt_gray));
                            gender.setText(GenderUtil.enumToGender(users.getUserDetails().getGender()));
                            gender.setTextColor(getResources().getColor(R.color.txt_gray));
                            notifications.setChecked(users.getUserDetails().isNotification());

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onApiErrorButton(JSONServerResponse response, RestApiRequest apiRequest, int retryAction) {
                        RestAPISetup.onApiErrorButton(response, apiRequest, retryAction, this, Profile.this);
                    }

                    @Override
                    public AlertDialog.Builder onApiErrorSetDialog(JSONServerResponse response, AlertDialog.Builder alertDialog) {
                        return RestAPISetup.onApiErrorSetDialog(response, alertDialog);
                    }
                });
    }

    /**
     * Wires each input to its label, optional error text and error icon through a
     * ValidationComponents of the matching ValidationType; validate() and setError() on these
     * drive the on-screen error state.
     */
    private void initForm() {

        lblName = (TextView) findViewById(R.id.lbl_name);
        name = (EditText) findViewById(R.id.profile_name);
        TextView errText = (TextView) findViewById(R.id.lbl_email_error);
        ImageView errorName = (ImageView) findViewById(R.id.error_name);
        valName = new ValidationComponents(lblName, name, errText, errorName, ValidationType.Name);

        lblEmail = (TextView) findViewById(R.id.lbl_email);
        email = (EditText) findViewById(R.id.profile_email);
        ImageView errorEmail = (ImageView) findViewById(R.id.error_email);
        valEmail = new ValidationComponents(lblEmail, email, null, errorEmail, ValidationType.Email);

        lblPassword = (TextView) findViewById(R.id.lbl_password);
        password = (EditText) findViewById(R.id.profile_password);
        errConfirmText = (TextView) findViewById(R.id.lbl_password_error);
        ImageView errorPassword = (ImageView) findViewById(R.id.error_password);
        // Password and confirm share errConfirmText, which validateFields fills with either the
        // mismatch or the length message.
        valPassword = new ValidationComponents(lblPassword, password, errConfirmText, errorPassword, ValidationType.Password);

        lblConfirm = (TextView) findViewById(R.id.lbl_password_confirm);
        confirm = (EditText) findViewById(R.id.profile_password_confirm);
        ImageView errorConfirm = (ImageView) findViewById(R.id.error_password_confirm);
        valConfirm = new ValidationComponents(lblConfirm, confirm, errConfirmText, errorConfirm, ValidationType.Password);


        lblMobile = (TextView) findViewById(R.id.lbl_mobile);
        mobile = (EditText) findViewById(R.id.profile_mobile);
        ImageView errorMobile = (ImageView) findViewById(R.id.error_mobile);
        valMobile = new ValidationComponents(lblMobile, mobile, null, errorMobile, ValidationType.Mobile);


        lblAddress = (TextView) findViewById(R.id.lbl_address);
        address = (EditText) findViewById(R.id.profile_address);
        ImageView errorAddress = (ImageView) findViewById(R.id.error_address);
        valAddress = new ValidationComponents(lblAddress, address, null, errorAddress, ValidationType.Address);

        lblDob = (TextView) findViewById(R.id.lbl_dob);
        dob = (EditText) findViewById(R.id.profile_dob);
        ImageView errorDob = (ImageView) findViewById(R.id.error_dob);
        valDob = new ValidationComponents(lblDob, dob, null, errorDob, ValidationType.Dob);

        lblGender = (TextView) findViewById(R.id.lbl_gender);
        gender = (EditText) findViewById(R.id.profile_gender);
        ImageView errorGender = (ImageView) findViewById(R.id.error_gender);
        valGender = new ValidationComponents(lblGender, gender, null, errorGender, ValidationType.Gender);

        // The gender input opens a chooser dialog on click.
        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment showGender = new ChooseGenderDialogFragment();
                showGender.show(Profile.this.getFragmentManager(), "Gender");
            }
        });


        lblCheckbox = (TextView) findViewById(R.id.lbl_checkbox);

        // The checkbox label is recoloured with the other labels, but the checkbox itself is not
        // in allInputs; setFields enables and disables it separately.
        allLabels = new TextView[]{
                lblName, lblEmail, lblPassword, lblConfirm, lblMobile,
                lblAddress, lblDob, lblGender, lblCheckbox
        };

        allInputs = new EditText[]{name, email, password,
                confirm, mobile, address, dob, gender};

        notifications = (CheckBox) findViewById(R.id.profile_check_notifications);


        // Tapping the address opens AddressEntry; the result comes back through onActivityResult.
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateAddress();
            }
        });

        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAddress();
            }
        });

        // The picker opens only when dob gains focus, so tapping it again while it already has
        // focus does not reopen it.
        dob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    openDatePicker();
                }
            }
        });
    }

    /**
     * DatePicker months start at zero, hence the +1. For example, picking the third month, day 5,
     * of year 2000 gives monthOfYear 2 and writes "2000-3-5", with no zero padding. The initial
     * selection is fixed and not read from the current field.
     */
    private void openDatePicker() {
        DatePickerDialog dateofbirthdialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        dob.setText((year) + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, 2015, 11, 10);
        dateofbirthdialog.show();
    }

    private void updateAddress() {
        Intent intent = new Intent(this, AddressEntry.class);
        // The current text is passed as "address" so the entry screen can start from it.
        intent.putExtra("address", address.getText().toString());
        // The same request code is checked in onActivityResult.
        startActivityForResult(intent, Constants.REQUEST_ADDRESS_UPDATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**-----------------------------------------------------
		 *  Interpret and act upon the results from the address
		 *  entry and gender selection activities.
		 *  -----------------------------------------------------
		 */
        if (requestCode == Constants.REQUEST_ADDRESS_UPDATE) {
            // The address is replaced only on RESULT_OK with a non-null extra, so a cancelled
            // entry keeps the old value.
            if (resultCode == RESULT_OK) {
                String input = data.getStringExtra("address");
                if (input != null) {
                    address.setText(input);
                }
            }
        } else if (requestCode == Constants.DIALOG_FRAGMENT) {
            // Unlike the address branch, this writes the "gender" extra without a null check.
            if (resultCode == RESULT_OK) {
                gender.setText(data.getStringExtra("gender"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Edit only unlocks the form. Save locks it right after sending the PUT and does not wait
        // for the response, so a failed save still shows the edited values as read-only.
        switch (v.getId()) {
            case R.id.btn_edit:
                setFields(true);

                break;
            case R.id.btn_save:
                if (validateFields()) {
                    updateProfile();
                    setFields(false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns true only when every check passes. The checks short-circuit in order: name, email,
     * mobile (skipped when empty), dob and gender. The password is checked only when it is
     * non-empty, and it must then match confirm. For example, an invalid name stops at
     * valName.validate(), and no later validator runs.
     */
    private boolean validateFields() {
        boolean rtn = false;


        if (valName.validate() && valEmail.validate() && (mobile.getText().length() <= 0 || valMobile.validate()) && valDob.validate()
                && valGender.validate()) {

            if (password.getText().length() <= 0 || valPassword.validate()) {
                // This runs even when the password is blank, so a non-empty confirm can still fail
                // here depending on how twoTextsMatch compares the two texts.
                if (ValidationUtils.twoTextsMatch(password, confirm)) {
                    rtn = true;
                    valConfirm.removeError();
                } else {
                    errConfirmText.setText("PASSWORD DOES NOT MATCH");
                    valConfirm.setError();
                }
            } else {
                // The length limits come from integer resources and are formatted into the
                // message. Unlike the mismatch branch, valConfirm.setError() is not called here.
                int passwordMin = getResources().getInteger(
                        R.integer.min_len_password);
                int passwordMax = getResources().getInteger(
                        R.integer.max_len_password);
                String err = String.format(
                        getString(R.string.password_length_message), passwordMin,
                        passwordMax);
                errConfirmText.setText(err.toUpperCase());
            }

        }
        return rtn;
    }

    /**
     * Shows hints only while editing and clears them when locked. Only password, confirm, mobile,
     * address and dob have hints; name, email and gender fall through to default and keep whatever
     * hint they already have.
     */
    public void toggleHint(EditText input, boolean toggle) {
        switch (input.getId()) {
            case R.id.profile_password:
                if (toggle) {
                    input.setHint(getResources().getString(R.string.profile_password_hint));
                } else {
                    input.setHint("");
                }
                break;
            case R.id.profile_password_confirm:
                if (toggle) {
                    input.setHint(getResources().getString(R.string.profile_password_confirm_hint));
                } else {
                    input.setHint("");
                }
                break;
            case R.id.profile_mobile:
                if (toggle) {
                    input.setHint(getResources().getString(R.string.profile_mobile_hint));
                } else {
                    input.setHint("");
                }
                break;
            case R.id.profile_address:
                if (toggle) {
                    input.setHint(getResources().getString(R.string.profile_address_hint));
                } else {
                    input.setHint("");
                }
                break;
            case R.id.profile_dob:
                if (toggle) {
                    input.setHint(getResources().getString(R.string.profile_birthday_hint));
                } else {
                    input.setHint("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Editable mode makes labels black, turns inputs teal and enabled, and shows hints; locked
     * mode greys everything and disables it. Exactly one of Save and Edit is visible afterwards.
     */
    private void setFields(boolean editable) {
        int txtColorId;
        int editColorId;
        if (editable) {
            txtColorId = R.color.txt_black;
            editColorId = R.color.txt_teal;
        } else {
            txtColorId = R.color.txt_gray;
            editColorId = R.color.txt_gray;
        }

        for (TextView field : allLabels) {
            field.setTextColor(getResources().getColor(txtColorId));
        }

        for (EditText field : allInputs) {
            field.setEnabled(editable);
            toggleHint(field, editable);
            field.setTextColor(getResources().getColor(editColorId));
        }

        notifications.setEnabled(editable);

        if (editable) {
            btnSave.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.GONE);
        } else {
            btnEdit.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.GONE);
        }
    }

    /**
     * Public, so code outside this activity can write the chosen gender into the form.
     */
    public void setGenderValue(String genderValue) {
        gender.setText(genderValue);
    }

}
