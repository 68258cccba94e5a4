/*
 * Shows the terms and conditions screen through the web-view base activity, logging one of two
 * screen events chosen by the "terms_generic" extra.
 */
package com.ralletec.in2win.activity;

import android.os.Bundle;

import com.ralletec.in2win.R;
import com.ralletec.in2win.base.BaseWebViewActivity;

public class TermsConditions extends BaseWebViewActivity {

    private static final String TAG = TermsConditions.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = getIntent().getExtras();
        // No extras at all leaves this false and logs the competition event, while extras lacking
        // the key default to true.
        boolean isGeneric = false;
        if (extra != null) {
            isGeneric = extra.getBoolean("terms_generic", true);
        }

        if (isGeneric) {
            sendScreenEvent("TermsConditionsApp");
        } else {
            sendScreenEvent("TermsConditionsComp");
        }

        initView(R.string.t_and_c, true);

    }
}
