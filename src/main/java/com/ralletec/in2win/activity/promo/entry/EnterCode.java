/*
 * Collects a typed promotion code and hands it to ConfirmDetails, with the same layout role,
 * artwork loading and signed-in check as the answer screen. Validation happens only when continue
 * is tapped, since no text watcher is attached. A valid code is committed under the same "answer"
 * preference key the answer screen uses.
 */
package com.ralletec.in2win.activity.promo.entry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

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

public class EnterCode extends BaseActivity implements View.OnClickListener {
	/**
	 * Read only when continue is tapped.
	 */
	EditText code;
	/**
	 * Code-type validator tied to the field and its error icon.
	 */
	private ValidationComponents valCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_code);
		sendScreenEvent("EnterBarcode");
		initView(R.string.enter_code, true);

		findViewById(R.id.btn_continue).setOnClickListener(this);
		findViewById(R.id.btn_comp_details).setOnClickListener(this);
		// May be null; in that case only the artwork load is skipped.
		Promotion p = getIn2WinApplication().getSelectedPromotion();
		code = (EditText) findViewById(R.id.text_code);

		ImageView errorCode = (ImageView) findViewById(R.id.error_code);
		valCode = new ValidationComponents(null, code, null, errorCode,
				ValidationType.Code);

		if (p != null) {
			String url = p.getArtWork();
			ImageView product_image = (ImageView) findViewById(R.id.product_image);
			ProgressBar pb = (ProgressBar) findViewById(R.id.img_load_progress);
			ImageUtils.loadImg(product_image, pb, url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a sign-out while this screen is in the back stack sends the
		// user to Home.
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
			// The code is checked only here, not while typing, and is committed synchronously
			// under "answer" before the next screen opens.
			if (valCode.validate()) {
				// Go to confirm details
				editor.putString("answer", code.getText().toString()).commit();
				startActivity(new Intent(this, ConfirmDetails.class));
			}
			break;
		case R.id.btn_comp_details:
			startActivity(new Intent(this, PromotionDetails.class));
			break;
		}
	}

}
