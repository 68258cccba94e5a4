/*
 * Reports the "Faq" screen event, then sets up the shared web view screen with the FAQ title
 * string.
 */
package com.ralletec.in2win.activity;

import android.os.Bundle;

import com.ralletec.in2win.R;
import com.ralletec.in2win.base.BaseWebViewActivity;

public class Faq extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenEvent("Faq");
        initView(R.string.faq, true);
    }
}
