/*
 * Shows two buttons and starts Login or Register on tap. Home does not finish itself, so it stays
 * beneath the started screen and back returns to it.
 */
package com.ralletec.in2win.activity.registerlogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralletec.in2win.R;
import com.ralletec.in2win.base.BaseActivity;

/**
 * Start screen for a visitor who is not signed in: it leads to Login or Register.
 */
public class Home extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        sendScreenEvent("Home");

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and the view id picks the screen to start. Any other
        // id does nothing.
        switch (v.getId()) {
            case R.id.btn_login:
                startActivity(new Intent(this, Login.class));
                break;
            case R.id.btn_register:
                startActivity(new Intent(this, Register.class));
                break;
        }
    }
}
