package com.ralletec.in2win.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable piece of text that starts the given intent with the given context.
 */
public class LinkSpan extends ClickableSpan {
    private Intent intent;
    private Context context;

    public LinkSpan(Intent intent, Context context) {
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        Intent toStart = intent;
        // Outside an activity, a new task is required. A copy gets the flag, so the caller's
        // intent is left unchanged.
        if (!(context instanceof Activity)) {
            toStart = new Intent(intent);
            toStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(toStart);
    }
}
