package com.ralletec.in2win.activity;

import android.os.Bundle;

import com.ralletec.in2win.R;
import com.ralletec.in2win.base.BaseWebViewActivity;

public class PrivacyPolicy extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // As in TermsConditions: no extras means the company policy, extras without the key the
        // generic app policy.
        Bundle extra = getIntent().getExtras();
        boolean isGeneric = false;
        if (extra != null) {
            isGeneric = extra.getBoolean("pp_generic", true);
        }
        sendScreenEvent(isGeneric ? "PrivacyPolicyApp" : "PrivacyPolicyComp");

        initView(R.string.privacy_policy, true);
    }
}
