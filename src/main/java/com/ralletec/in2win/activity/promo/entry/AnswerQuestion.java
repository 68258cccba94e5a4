/*
 * Collects the user's free-text answer to the selected promotion's question, then hands off to
 * ConfirmDetails. onCreate shows the question and the promotion artwork, and builds a
 * ValidationComponents instance that re-checks the field after every edit. onResume sends the user
 * to Home whenever no end user is signed in. On continue, a valid answer is committed to
 * preferences under the "answer" key before ConfirmDetails opens.
 */
package com.ralletec.in2win.activity.promo.entry;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralletec.in2win.R;
import com.ralletec.in2win.activity.promo.ConfirmDetails;
import com.ralletec.in2win.activity.promo.PromotionDetails;
import com.ralletec.in2win.activity.registerlogin.Home;
import com.ralletec.in2win.base.BaseActivity;
import com.ralletec.in2win.base.Constants;
import com.ralletec.in2win.data.Promotion;
import com.ralletec.in2win.enums.ValidationType;
import com.ralletec.in2win.ui.ValidationComponents;
import com.ralletec.in2win.util.ImageUtils;

public class AnswerQuestion extends BaseActivity implements View.OnClickListener {

	/**
	 * Read by the validator and by onClick when the answer is saved.
	 */
	EditText answer;
	/**
	 * Built in onCreate and used both by the text watcher and by the continue button, so both run
	 * the same check.
	 */
	private ValidationComponents valAnswer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_question);
		sendScreenEvent("AnswerQuestion");
		TextView q = (TextView) findViewById(R.id.question_text);
		Promotion p = getIn2WinApplication().getSelectedPromotion();
		// With no selected promotion, the question view keeps its layout text and no artwork is
		// loaded.
		if (p != null) {
			// The word limit is display text only; nothing in this class counts the words.
			q.setText("In 25 words or less, " + p.getQuestion());
		}
		initView(R.string.answer_question, true);
		findViewById(R.id.btn_continue).setOnClickListener(this);
		findViewById(R.id.btn_comp_details).setOnClickListener(this);
		answer = (EditText) findViewById(R.id.text_answer);

		ImageView errorAnswer = (ImageView) findViewById(R.id.error_answer);
		valAnswer = new ValidationComponents(null, answer, null, errorAnswer,
				ValidationType.Answer);

		if (p != null) {
			String url = p.getArtWork();
			ImageView product_image = (ImageView) findViewById(R.id.product_image);
			ProgressBar pb = (ProgressBar) findViewById(R.id.img_load_progress);
			ImageUtils.loadImg(product_image, pb, url);
		}

		answer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs the same check as the continue button after every edit; the boolean result
				// is ignored here.
				valAnswer.validate();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, not only at creation, so returning to this screen after
		// sign-out still redirects; FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an
		// existing Home.
		if (getIn2WinApplication().getEndUser() == null) {
			Intent intent = new Intent(this, Home.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("no_slide_effect", true);
			startActivityForResult(intent, Constants.REQUEST_HOME);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_continue:
			// Only a valid answer is stored; commit() writes synchronously, so the value is saved
			// before ConfirmDetails starts.
			if (valAnswer.validate()) {
				editor.putString("answer", answer.getText().toString())
						.commit();
				startActivity(new Intent(this, ConfirmDetails.class));
			}

			break;
		case R.id.btn_comp_details:
			startActivity(new Intent(this, PromotionDetails.class));
			break;

		}
	}

}
