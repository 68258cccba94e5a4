/*
 * Collects and confirms the user's contact details for the selected promotion, then submits an
 * entry for it. onCreate fills form_table with the fixed fields from initForm plus one row per
 * promotion extra and survey, and getProfile prefills the fixed fields from the server. The enter
 * button runs validateFields, then submitEntry POSTs the entry to the ENTRY endpoint, stores the
 * reply's messages in preferences and opens InstantWin or ThanksForEntering. selectedPromotion is
 * read at every step, validationStarted turns on live re-checking after the first submit attempt,
 * and each Extra and Survey keeps its own row view so its answer can be read back.
 * selectedPromotion must be set before initForm and the row builders, and initForm must run before
 * getProfile because the profile callback writes into the fields it looks up.
 */
package com.ralletec.in2win.activity.promo;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.HitBuilders;
import com.ralletec.in2win.R;
import com.ralletec.in2win.RestAPI.JSONServerResponse;
import com.ralletec.in2win.RestAPI.RestAPI;
import com.ralletec.in2win.RestAPI.RestAPIConfig;
import com.ralletec.in2win.RestAPI.RestApiRequest;
import com.ralletec.in2win.RestAPISetup;
import com.ralletec.in2win.Token;
import com.ralletec.in2win.activity.registerlogin.ChooseGenderDialogFragment;
import com.ralletec.in2win.activity.registerlogin.Home;
import com.ralletec.in2win.adapter.PromptOptionsAdapter;
import com.ralletec.in2win.base.BaseActivity;
import com.ralletec.in2win.base.Constants;
import com.ralletec.in2win.data.ContentType;
import com.ralletec.in2win.data.EndUser;
import com.ralletec.in2win.data.Entry;
import com.ralletec.in2win.data.Extra;
import com.ralletec.in2win.data.ExtraOption;
import com.ralletec.in2win.data.Promotion;
import com.ralletec.in2win.data.PromotionType;
import com.ralletec.in2win.data.Survey;
import com.ralletec.in2win.data.SurveyOption;
import com.ralletec.in2win.enums.ValidationType;
import com.ralletec.in2win.ui.ValidationComponents;
import com.ralletec.in2win.util.GenderUtil;
import com.ralletec.in2win.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also the click listener for btn_enter and btn_comp_details, which initForm registers.
 */
public class ConfirmDetails extends BaseActivity implements View.OnClickListener {
	/**
	 * Fixed form fields, looked up once in initForm; getProfile fills them, and validateFields and
	 * submitEntry read them.
	 */
	EditText name, email, mobile, address, dob, postcode, gender;
	LinearLayout addressLayout, notificationLayout;
	Button enterButton;
	TextView optinText;
	/**
	 * Taken from the application in onCreate; initForm and validateFields use it without a null
	 * check.
	 */
	Promotion selectedPromotion;
	/**
	 * False until the first validateFields call; after that, key presses in text rows and picks in
	 * extra list prompts re-run validation so the error icons follow the user's edits.
	 */
	boolean validationStarted = false;
	CheckBox notifications;
	View over18;
	private CheckBox over18_checkbox;
	/**
	 * Most recently created option prompt; both showPrompt overloads assign it, and their item
	 * listeners dismiss whatever it holds at the moment of the tap.
	 */
	private AlertDialog alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Without a signed-in user the form is never built: no layout is set and no fields are
		// initialised. Home is started instead with REQUEST_HOME.
		if (getIn2WinApplication().getEndUser() == null) {
			Intent intent = new Intent(this, Home.class);
			intent.putExtra("no_slide_effect", true);
			startActivityForResult(intent, Constants.REQUEST_HOME);
		} else {
			setContentView(R.layout.activity_confirm_details);

			initView(R.string.confirm_details, true);
			sendScreenEvent("ConfirmEntryDetails");

			// Must be set before initForm and the row builders below, which all read it.
			selectedPromotion = getIn2WinApplication().getSelectedPromotion();

			initForm();

			addFormExtras();

			addFormSurvey();

			// Runs after initForm because its asynchronous callback writes into the fields
			// initForm looked up.
			getProfile();

			// Captured by the span below, so tapping the terms text downloads the promotion's
			// terms document through Utils.downloadTnCPDF.
			String urlTerms = selectedPromotion.getTcs();
			TextView termsLink = (TextView) findViewById(R.id.terms);
			String text = getString(R.string.terms_link);
			Utils.addClickable(termsLink, text, this, new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Utils.downloadTnCPDF(urlTerms, ConfirmDetails.this);
				}
			});
			over18 = findViewById(R.id.over18_container);
			// Only age-restricted promotions show the over-18 box; the enter button then starts
			// disabled and follows the checkbox, so unticking disables it again. The enterButton
			// field is assigned only in this branch.
			if (selectedPromotion.isAgeRestriction()) {
				enterButton = (Button) findViewById(R.id.btn_enter);
				enterButton.setEnabled(false);
				over18.setVisibility(View.VISIBLE);
				over18_checkbox = (CheckBox) findViewById(R.id.over18_checkbox);
				over18_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
						enterButton.setEnabled(isChecked);
					}
				});
			}
		}
	}

	/**
	 * Adds one row per promotion extra to form_table, each followed by a separator. Every row
	 * layout holds a text value, a list value and a select control, and the extra's type decides
	 * which of them is shown.
	 */
	private void addFormExtras() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout formTable = (LinearLayout) findViewById(R.id.form_table);

		// With no extras, nothing is added here. validateFields and submitEntry guard against
		// null in the same way.
		if (selectedPromotion != null && selectedPromotion.getExtras() != null) {

			for (final Extra extra : selectedPromotion.getExtras()) {
				// Inflated against formTable without attaching it, so the row gets the table's
				// layout params but is added only after it is configured.
				View formRow = mInflater.inflate(R.layout.item_form_row, formTable, false);
				formRow.setTag("form_row_" + extra.getId());
				// The row is stored on the Extra itself, and submitEntry reads the answer back
				// through getFormRow rather than through the tag.
				extra.setFormRow(formRow);

				TextView title = (TextView) formRow.findViewById(R.id.row_title);
				title.setText(extra.getName());

				// row holds the free-text value and rowCustom holds the list and select controls;
				// for each of the three handled types one is shown and the other hidden.
				View row = formRow.findViewById(R.id.row_value);
				View rowCustom = formRow.findViewById(R.id.row_custom);

				switch (extra.getType()) {
					case TEXT:
						row.setVisibility(View.VISIBLE);
						rowCustom.setVisibility(View.GONE);
						TextView val = (TextView) row.findViewById(R.id.row_value_text);
						// Once validation has started, each key event re-checks every extra, not
						// just this one; returning false lets the text field handle the key as
						// usual.
						val.setOnKeyListener(new View.OnKeyListener() {
							@Override
							public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
								if (validationStarted) {
									validateExtras();
								}
								return false;
							}
						});

						break;

					case LIST:
						row.setVisibility(View.GONE);
						rowCustom.setVisibility(View.VISIBLE);
						TextView row_value_list = (TextView) formRow.findViewById(R.id.row_value_list);
						row_value_list.setVisibility(View.VISIBLE);
						// List values are not typed: a tap opens the option prompt, which writes
						// the picked value into this text view.
						row_value_list.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ConfirmDetails.this.showPrompt(extra);
							}
						});

						break;

					case SELECT:
						row.setVisibility(View.GONE);
						rowCustom.setVisibility(View.VISIBLE);
						// submitEntry reads this control as a CheckBox and sends ON or OFF; the
						// validators do not check this type.
						View row_value_select = formRow.findViewById(R.id.row_value_select);
						row_value_select.setVisibility(View.VISIBLE);

						break;
				}

				formTable.addView(formRow);
				// Inflated with attachToRoot true, so the separator is appended straight after the
				// row.
				mInflater.inflate(R.layout.item_form_row_separator, formTable, true);
			}
		}
	}
	/**
	 * Writes display text into the gender field; submitEntry later converts that text with
	 * GenderUtil.genderToEnum.
	 */
	public void setGenderValue(String genderValue) {
		gender.setText(genderValue);

	}

	/**
	 * Builds rows the same way as addFormExtras, one per survey and titled with its question; here
	 * text rows re-check only the surveys once validation has started.
	 */
	private void addFormSurvey() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout formTable = (LinearLayout) findViewById(R.id.form_table);

		if (selectedPromotion != null && selectedPromotion.getSurveys() != null) {

			for (final Survey survey : selectedPromotion.getSurveys()) {
				View formRow = mInflater.inflate(R.layout.item_form_row, formTable, false);
				survey.setFormRow(formRow);
				formRow.setTag("form_row_" + survey.getId());

				TextView title = (TextView) formRow.findViewById(R.id.row_title);
				title.setText(survey.getQuestion());

				View row = formRow.findViewById(R.id.row_value);
				View rowCustom = formRow.findViewById(R.id.row_custom);

				switch (survey.getType()) {
					case TEXT:
						row.setVisibility(View.VISIBLE);
						rowCustom.setVisibility(View.GONE);
						TextView val = (TextView) row.findViewById(R.id.row_value_text);
						val.setOnKeyListener(new View.OnKeyListener() {
							@Override
							public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
								if (validationStarted) {
									validateSurveys();
								}
								return false;
							}
						});
						break;

					case LIST:
						row.setVisibility(View.GONE);
						rowCustom.setVisibility(View.VISIBLE);
						TextView row_value_list = (TextView) formRow.findViewById(R.id.row_value_list);
						row_value_list.setVisibility(View.VISIBLE);
						row_value_list.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ConfirmDetails.this.showPrompt(survey);
							}
						});

						break;

					case SELECT:
						row.setVisibility(View.GONE);
						rowCustom.setVisibility(View.VISIBLE);
						View row_value_select = formRow.findViewById(R.id.row_value_select);
						row_value_select.setVisibility(View.VISIBLE);
						break;
				}

				formTable.addView(formRow);
				mInflater.inflate(R.layout.item_form_row_separator, formTable, true);
			}
		}
	}


	/**
	 * Shows the survey's option values in a single-choice list dialog with its title and message
	 * hidden. Tapping an option copies it into the survey's list field and dismisses the dialog;
	 * unlike the extra prompt, no re-validation follows, so the row's error icon stays until the
	 * next check.
	 */
	private void showPrompt(final Survey survey) {
		final List<String> optionVals = new ArrayList<>();
		for (SurveyOption eo : survey.getSurveyOptions()) {
			optionVals.add(eo.getValue());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);


		final View content = getLayoutInflater().inflate(R.layout.prompt, null);
		builder.setView(content);


		TextView ttl = (TextView) content.findViewById(R.id.title);
		TextView msg = (TextView) content.findViewById(R.id.message);
		ttl.setVisibility(View.GONE);
		msg.setVisibility(View.GONE);

		ListView lv = (ListView) content.findViewById(R.id.list);

		lv.setAdapter(new PromptOptionsAdapter(this, android.R.layout.simple_list_item_single_choice, optionVals, -1));

		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Reads the alert field at click time, which by then holds the dialog created below.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Writes into the survey's own row, which addFormSurvey stored on the Survey.
				TextView t = (TextView) survey.getFormRow().findViewById(R.id.row_value_list);
				t.setText(optionVals.get(position));
				alert.dismiss();
			}
		});


		alert = builder.create();
		alert.show();
	}


	/**
	 * Extra counterpart of the survey prompt; after a pick it also re-runs validation if
	 * validation has started.
	 */
	private void showPrompt(final Extra extra) {
		final List<String> optionVals = new ArrayList<>();
		for (ExtraOption eo : extra.getExtraOptions()) {
			optionVals.add(eo.getValue());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);


		final View content = getLayoutInflater().inflate(R.layout.prompt, null);
		builder.setView(content);


		TextView ttl = (TextView) content.findViewById(R.id.title);
		TextView msg = (TextView) content.findViewById(R.id.message);
		ttl.setVisibility(View.GONE);
		msg.setVisibility(View.GONE);

		ListView lv = (ListView) content.findViewById(R.id.list);

		lv.setAdapter(new PromptOptionsAdapter(this, android.R.layout.simple_list_item_single_choice, optionVals, -1));

		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView t = (TextView) extra.getFormRow().findViewById(R.id.row_value_list);
				t.setText(optionVals.get(position));
				alert.dismiss();

				if (validationStarted) {
					// Runs 200 ms later on the handler of the creating thread, the UI thread here,
					// and re-checks all extras plus any surveys so every row's icons are
					// refreshed.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							validateExtras();
							if (selectedPromotion.getSurveys() != null) {
								validateSurveys();
							}
						}
					}, 200);

				}
			}
		});


		alert = builder.create();
		alert.show();
	}


	/**
	 * Looks up the fixed fields and wires their pickers: gender opens ChooseGenderDialogFragment,
	 * address opens AddressEntry, and dob opens a date picker. The opt-in row is hidden unless the
	 * promotion asks for opt-in, in which case the row shows the promotion's opt-in message.
	 */
	public void initForm() {

		name = (EditText) findViewById(R.id.confirm_name);
		email = (EditText) findViewById(R.id.confirm_email);
		mobile = (EditText) findViewById(R.id.confirm_mobile);
		postcode = (EditText) findViewById(R.id.confirm_postcode);
		address = (EditText) findViewById(R.id.confirm_address);
		dob = (EditText) findViewById(R.id.confirm_dob);
		gender = (EditText) findViewById(R.id.confirm_gender);

		gender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment showGender = new ChooseGenderDialogFragment();
				showGender.show(getFragmentManager(), "Gender");
			}
		});


		addressLayout = (LinearLayout) this.findViewById(R.id.address_layout);
		notificationLayout = (LinearLayout) this.findViewById(R.id.notification_layout);
		optinText = (TextView) this.findViewById(R.id.optinText);
		// The address row is hidden when the promotion does not ask for an address, and
		// validateFields and submitEntry then skip it too.
		if (!selectedPromotion.isAddress()) {
			addressLayout.setVisibility(View.GONE);
		}

		notifications = (CheckBox) findViewById(R.id.otp_in);

		if (!selectedPromotion.getOptin()) {
			notificationLayout.setVisibility(View.GONE);
		} else {
			optinText.setText(selectedPromotion.getOptinMessage());

		}

		findViewById(R.id.btn_enter).setOnClickListener(this);
		findViewById(R.id.btn_comp_details).setOnClickListener(this);

		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDetails.this.updateAddress();
			}
		});

		// The picker opens only when the field gains focus, so tapping the field again while it
		// already has focus does not reopen it.
		dob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus)
					ConfirmDetails.this.openDatePicker();

			}
		});

	}

	/**
	 * Checks each shown field with ValidationComponents, which sets the matching error icon, and
	 * returns true only when all of them pass; it also sets validationStarted so later edits are
	 * re-checked live.
	 */
	private boolean validateFields() {
		validationStarted = true;

		ImageView nameError = (ImageView) findViewById(R.id.confirm_name_error);
		ImageView emailError = (ImageView) findViewById(R.id.confirm_email_error);
		ImageView mobileError = (ImageView) findViewById(R.id.confirm_mobile_error);
		ImageView postcodeError = (ImageView) findViewById(R.id.confirm_postcode_error);
		ImageView addressError = (ImageView) findViewById(R.id.confirm_address_error);
		ImageView ivDob = (ImageView) findViewById(R.id.confirm_dob_error);
		ImageView genderError = (ImageView) findViewById(R.id.confirm_gender_error);

		ValidationComponents valName = new ValidationComponents(null, name, null, nameError, ValidationType.Name);
		ValidationComponents valEmail = new ValidationComponents(null, email, null, emailError, ValidationType.Email);
		ValidationComponents valMobile = new ValidationComponents(null, mobile, null, mobileError, ValidationType.Mobile);
		ValidationComponents valPostcode = new ValidationComponents(null, postcode, null, postcodeError, ValidationType.Postcode);
		ValidationComponents valAddress = new ValidationComponents(null, address, null, addressError, ValidationType.Address);
		ValidationComponents valDob = new ValidationComponents(null, dob, null, ivDob, ValidationType.Dob);
		ValidationComponents valGender = new ValidationComponents(null, gender, null, genderError, ValidationType.Gender);

		// The && chain stops at the first failure, so later fixed fields are not checked and keep
		// their earlier error icons; for example, an invalid email means that name through gender
		// are skipped.
		Boolean result = valEmail.validate() && valName.validate()
				&& valMobile.validate() && valPostcode.validate()
				&& valDob.validate() && valGender.validate();

		if (selectedPromotion.isAddress()) {
			// Also skipped when result is already false.
			result = result && valAddress.validate();
		}

		if (selectedPromotion.getExtras() != null && selectedPromotion.getExtras().size() > 0) {
			// Stored in a local before combining, so extras and surveys are always checked and
			// their icons updated, even after a fixed field has failed.
			boolean extrasCheck = validateExtras();
			result = result && extrasCheck;
		}

		if (selectedPromotion.getSurveys() != null && selectedPromotion.getSurveys().size() > 0) {
			boolean surveysCheck = validateSurveys();
			result = result && surveysCheck;
		}

		return result;

	}


	/**
	 * Marks each required TEXT or LIST survey as filled or empty by its text, showing or hiding
	 * its error icon; SELECT rows are never checked. Returns true when none fails, including when
	 * no survey needs checking. Callers make sure getSurveys() is not null.
	 */
	private boolean validateSurveys() {
		LinearLayout formTable = (LinearLayout) findViewById(R.id.form_table);

		boolean allValid = true;

		for (Survey survey : selectedPromotion.getSurveys()) {
			boolean rowValidationNeeded = false;
			// Found by the tag that addFormSurvey gave the row.
			View row = formTable.findViewWithTag("form_row_" + survey.getId());

			// Default error icon, kept for list rows; text rows switch to their own icon below.
			View errorImg = row.findViewById(R.id.confirm_custom_error);


			TextView val = null;
			switch (survey.getType()) {
				case TEXT:
					val = (TextView) row.findViewById(R.id.row_value_text);
					rowValidationNeeded = survey.getRequired();
					errorImg = row.findViewById(R.id.confirm_text_error);
					break;

				case LIST:
					val = (TextView) row.findViewById(R.id.row_value_list);
					rowValidationNeeded = survey.getRequired();
					break;

				default:
					break;
			}

			if (rowValidationNeeded) {

				if (val != null && val.getText().toString().length() > 0) {
					allValid &= true;

					if (survey.getType() == ContentType.LIST) {
						// A filled list gets its dropdown arrow back; an empty required list loses
						// it while its error icon is visible.
						val.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_dropdown, 0);
					}

					if (errorImg != null) {
						errorImg.setVisibility(View.INVISIBLE);

					}

				} else {
					allValid = false;

					if (survey.getType() == ContentType.LIST) {
						val.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

					}
					if (errorImg != null)
						errorImg.setVisibility(View.VISIBLE);

				}


			}
		}
		return allValid;
	}

	/**
	 * Extra counterpart of validateSurveys, with the same rules: only required TEXT and LIST
	 * extras count, and an empty one shows its error and makes the result false.
	 */
	private boolean validateExtras() {

		LinearLayout formTable = (LinearLayout) findViewById(R.id.form_table);

		boolean allValid = true;

		for (Extra extra : selectedPromotion.getExtras()) {
			boolean rowValidationNeeded = false;
			View row = formTable.findViewWithTag("form_row_" + extra.getId());

			View errorImg = row.findViewById(R.id.confirm_custom_error);



			TextView val = null;
			switch (extra.getType()) {
				case TEXT:
					val = (TextView) row.findViewById(R.id.row_value_text);
					rowValidationNeeded = extra.getRequired();
					errorImg = row.findViewById(R.id.confirm_text_error);
					break;

				case LIST:
					val = (TextView) row.findViewById(R.id.row_value_list);
					rowValidationNeeded = extra.getRequired();

					break;


				default:
					break;
			}

			if (rowValidationNeeded) {


				if (val != null && val.getText().toString().length() > 0) {
					allValid &= true;

					if (extra.getType() == ContentType.LIST) {
						val.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_dropdown, 0);
					}

					if (errorImg != null)
						errorImg.setVisibility(View.INVISIBLE);

				} else {
					allValid = false;

					if (extra.getType() == ContentType.LIST) {
						val.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

					}

					if (errorImg != null)
						errorImg.setVisibility(View.VISIBLE);

				}


			}
		}

		return allValid;

	}


	/*Here the promotional data are sent to the server.*/

	private void submitEntry() {

		JSONObject postParam = new JSONObject();
		JSONObject entryParam = new JSONObject();
		JSONArray entryParams = new JSONArray();

		// validate fields
		if (validateFields()) {

			// Builds one entry object; the request body is a JSON array holding a single object
			// under the key entry.
			try {
				postParam.put("parent", selectedPromotion.getId());
				postParam.put("mobile", mobile.getText().toString());
				if (selectedPromotion.isAddress()) {
					postParam.put("address", address.getText().toString());
				}
				postParam.put("dob", dob.getText().toString());
				postParam.put("email", email.getText().toString());
				postParam.put("fullName", name.getText().toString());
				postParam.put("postcode", postcode.getText().toString());
				postParam.put("token", Token.generate());
				// Gender is sent in enum form, the reverse of the enumToGender conversion in
				// getProfile.
				postParam.put("gender", GenderUtil.genderToEnum(gender.getText().toString()));
				postParam.put("targetName", selectedPromotion.getTargetName());
				postParam.put("type", selectedPromotion.getType());

				// Snap promotions send the stored photo with a Base64, prefix, then clear it from
				// preferences right away, before the server answers.
				if (selectedPromotion.getPromoTypeEnumVal().equals(PromotionType.SNAP)) {
					postParam.put("pic", "Base64," + prefs.getString("photo", ""));
					editor.putString("photo", "").commit();
				}

				// A stored answer is sent as data only when it is not empty, and it is cleared in
				// the same way.
				if (!prefs.getString("answer", "").isEmpty()) {
					postParam.put("data", prefs.getString("answer", ""));
					editor.putString("answer", "").commit();
				}

				// The opt-in flag is sent only for promotions that ask for it, matching the
				// notification row that initForm shows.
				if (selectedPromotion.getOptin()) {
					postParam.put("optin", notifications.isChecked());

				}


				// Maps each extra id to its answer, with SELECT sent as ON or OFF; with no extras
				// an empty object is still sent.
				JSONObject extraParam = new JSONObject();
				if (selectedPromotion.getExtras() != null) {

					for (Extra extra : selectedPromotion.getExtras()) {
						String val = "";

						switch (extra.getType()) {
							case TEXT:
								// Read through the row stored on the extra; TEXT rows are cast to
								// EditText here.
								val = ((EditText) extra.getFormRow().findViewById(R.id.row_value_text)).getText().toString();
								break;
							case LIST:
								val = ((TextView) extra.getFormRow().findViewById(R.id.row_value_list)).getText().toString();
								break;
							case SELECT:
								CheckBox cb = (CheckBox) extra.getFormRow().findViewById(R.id.row_value_select);
								val = cb.isChecked() ? "ON" : "OFF";
								break;
						}
						extraParam.put(extra.getId(), val);
					}
				}
				// The extras key is not set earlier, so accumulate stores the object as a plain
				// value rather than an array.
				postParam.accumulate("extras", extraParam);


				JSONObject surveyParam = new JSONObject();
				if (selectedPromotion.getSurveys() != null) {

					for (Survey survey : selectedPromotion.getSurveys()) {
						String val = "";

						switch (survey.getType()) {
							case TEXT:
								val = ((EditText) survey.getFormRow().findViewById(R.id.row_value_text)).getText().toString();
								break;
							case LIST:
								val = ((TextView) survey.getFormRow().findViewById(R.id.row_value_list)).getText().toString();
								break;
							case SELECT:
								CheckBox cb = (CheckBox) survey.getFormRow().findViewById(R.id.row_value_select);
								val = cb.isChecked() ? "ON" : "OFF";
								break;
						}
						surveyParam.put(survey.getId(), val);
					}
				}
				postParam.accumulate("surveys", surveyParam);
				entryParam.put("entry", postParam);
				entryParams.put(entryParam);

			}
			catch (Exception e) {
				// The entry is added to entryParams only as the last step of the try, so after any
				// failure the stack trace is printed and an empty array is still sent below.
				e.printStackTrace();
			}

			// Sent once, with no retries; the listener below handles both the result and errors.
			new RestApiRequest(this)
					.setEndpoint(RestAPIConfig.getEndpoint("ENTRY"))
					.setRetries(0)
					.setParams(entryParams)
					.setTimeoutSeconds(RestAPIConfig.DEFAULT_TIMEOUT_SECONDS)
					.doRequest(RestApiRequest.RequestMethod.POST, new RestAPI.ApiCallListener() {

						// Set by onApiResult and read by finishEntry, which may run later from the
						// warning dialog's button.
						Entry responseEntry = null;

						@Override
						public void onApiResult(JSONServerResponse returnObject) {

							try {
								ObjectMapper mapper = new ObjectMapper();
								responseEntry = mapper.readValue(returnObject.getMessage(), Entry.class);

								// The not-winner message takes precedence over the prize-won
								// message as the stored thanks text; with neither, any earlier
								// value is removed.
								if (responseEntry.getEntryDetails().getInstantWinNotWinnerMsg() != null) {
									editor.putString("thanks", responseEntry.getEntryDetails().getInstantWinNotWinnerMsg()).commit();
								} else if (responseEntry.getEntryDetails().getInstantWinPrizeWonMsg() != null) {
									editor.putString("thanks", responseEntry.getEntryDetails().getInstantWinPrizeWonMsg()).commit();
								} else {
									editor.remove("thanks").commit();
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								// An unreadable answer, or one without entry details, carries no
								// message: the entry ends as one without messages.
								responseEntry = null;
								editor.remove("thanks").commit();
							}
							// A non-null responseEntry here means that the detail reads above
							// succeeded, so its entry details are not null. A server message is
							// shown as a warning first, and the entry completes only when OKAY is
							// pressed.
							if (responseEntry != null && responseEntry.getEntryDetails().getMessage() != null) {

								AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmDetails.this)
										.setTitle("Warning")
										.setMessage(responseEntry.getEntryDetails().getMessage())
										.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
												finishEntry();
											}
										})
										.setNeutralButton(null, null)
										.setNegativeButton(null, null);
								AlertDialog limitDialog = builder.create();
								limitDialog.show();
							}
							else {
								finishEntry();
							}

						}


						@Override
						public void onApiErrorButton(JSONServerResponse response, RestApiRequest request, int button) {
							// Error handling is delegated to RestAPISetup, which receives this
							// listener and the activity.
							RestAPISetup.onApiErrorButton(response, request, button, this, ConfirmDetails.this);
						}

						@Override
						public AlertDialog.Builder onApiErrorSetDialog(JSONServerResponse response, AlertDialog.Builder builder) {
							return RestAPISetup.onApiErrorSetDialog(response, builder);
						}

						// Logs the entry to analytics with the promotion name, then opens
						// InstantWin, after storing the message under instant_win, when the reply
						// has an instant-win message, and ThanksForEntering otherwise. This method
						// does not finish the activity.
						public void finishEntry() {

							tracker.send(new HitBuilders.EventBuilder()
									.setCategory("Competition")
									.setAction("EnteredCompetition")
									.setLabel(selectedPromotion.getName())
									.build());

							if (responseEntry != null && responseEntry.getEntryDetails().getInstantWinMsg() != null) {

								editor.putString("instant_win", responseEntry.getEntryDetails().getInstantWinMsg()).commit();
								startActivity(new Intent(ConfirmDetails.this, InstantWin.class));
							} else {
								startActivity(new Intent(ConfirmDetails.this, ThanksForEntering.class));
							}
						}
					});
		}
	}

	/**
	 * Fetches the user's profile and prefills the fixed fields. Because the reply arrives
	 * asynchronously, it overwrites anything typed before it lands, and an IOException from
	 * parsing is only printed, leaving the fields as they were.
	 */
	private void getProfile() {

		new RestApiRequest(this)
				.setEndpoint(RestAPIConfig.getEndpoint("PROFILE"))
				.setRetries(0)
				.setTimeoutSeconds(RestAPIConfig.DEFAULT_TIMEOUT_SECONDS)
				.doRequest(RestApiRequest.RequestMethod.GET, new RestAPI.ApiCallListener() {
					@Override
					public void onApiResult(JSONServerResponse returnObject) {
						ObjectMapper mapper = new ObjectMapper();


						try {
							EndUser users = mapper.readValue(returnObject.getMessage(), EndUser.class);

							name.setText(users.getUserDetails().getFullname());
							email.setText(users.getUserDetails().getEmail());
							mobile.setText(users.getUserDetails().getMobile());
							dob.setText(users.getUserDetails().getDob());
							address.setText(users.getUserDetails().getAddress());
							postcode.setText(users.getUserDetails().getPostcode());
							// Converted from the stored enum form to display text, the form that
							// submitEntry later converts back.
							gender.setText(GenderUtil.enumToGender(users.getUserDetails().getGender()));


						} catch (IOException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onApiErrorButton(JSONServerResponse response, RestApiRequest request, int button) {
						RestAPISetup.onApiErrorButton(response, request, button, this, ConfirmDetails.this);

					}

					@Override
					public AlertDialog.Builder onApiErrorSetDialog(JSONServerResponse response, AlertDialog.Builder builder) {
						return RestAPISetup.onApiErrorSetDialog(response, builder);
					}
				});
	}

	/**
	 * Opens on 10 December 2015 because months are zero-based. The picked date is written as
	 * day-month-year without zero padding: 5 March 1990 arrives as month 2, which plus one gives
	 * 5-3-1990.
	 */
	private void openDatePicker() {
		DatePickerDialog dateofbirthdialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				dob.setText(dayOfMonth + "-" + (month + 1) + "-" + year);
			}
		}, 2015, 11, 10);

		dateofbirthdialog.show();
	}

	/* This function allows the user to update the address provided on their profile
	* Only visible when the address is required
	*/

	private void updateAddress() {
		// The current address is passed in, and the edited one comes back in onActivityResult
		// under REQUEST_ADDRESS_UPDATE.
		Intent intent = new Intent(this, AddressEntry.class);
		intent.putExtra("address", address.getText().toString());

		startActivityForResult(intent, Constants.REQUEST_ADDRESS_UPDATE);

	}

	@Override
	public void onClick(View v) {
		// btn_enter validates and submits through submitEntry; btn_comp_details only opens the
		// promotion details.
		switch (v.getId()) {
			case R.id.btn_enter:
				submitEntry();
				break;
			case R.id.btn_comp_details:
				startActivity(new Intent(this, PromotionDetails.class));
				break;
			default:
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only REQUEST_ADDRESS_UPDATE is handled here. Other codes, such as REQUEST_HOME from
		// onCreate, fall through.
		switch (requestCode) {

			case Constants.REQUEST_ADDRESS_UPDATE:
				if (resultCode == RESULT_OK) {
					// Reads the address extra, the same key that updateAddress uses to pass the
					// current value in.
					String result = data.getStringExtra("address");
					address.setText(result);
				}
				break;

		}

	}

}
