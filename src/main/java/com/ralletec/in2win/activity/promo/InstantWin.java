/*
 * Shows the instant-win result: a message read from prefs under "instant_win" and the selected
 * promotion's artwork. Continue opens ThanksForEntering and "find out more" opens
 * PromotionDetails. Back is swallowed, so the user leaves only through these buttons. The login
 * check happens once, in onCreate.
 */
package com.ralletec.in2win.activity.promo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralletec.in2win.R;
import com.ralletec.in2win.activity.registerlogin.Home;
import com.ralletec.in2win.base.BaseActivity;
import com.ralletec.in2win.base.Constants;
import com.ralletec.in2win.data.Promotion;
import com.ralletec.in2win.util.ImageUtils;

public class InstantWin extends BaseActivity implements View.OnClickListener{
    TextView instantWinMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no end user, no layout is set and no listeners are attached. Only Home is started.
        if (getIn2WinApplication().getEndUser() == null) {
            Intent intent = new Intent(this, Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("no_slide_effect", true);//disable slide effect animation
            startActivityForResult(intent, Constants.REQUEST_HOME);
        } else {

            setContentView(R.layout.activity_instant_win);
            sendScreenEvent("InstantWin");
            initView(R.string.instant_win, false);

            findViewById(R.id.btn_continue).setOnClickListener(this);
            findViewById(R.id.btn_find_out_more).setOnClickListener(this);

            instantWinMsg = (TextView) findViewById(R.id.instant_win_msg);
            // If the key is missing, the message is empty.
            instantWinMsg.setText(prefs.getString("instant_win", ""));

            // With no selected promotion the artwork is not loaded.
            Promotion promotion = getIn2WinApplication().getSelectedPromotion();
            if (promotion != null) {
                String url = promotion.getArtWork();
                ImageView product_image = (ImageView) findViewById(R.id.product_image);
                ProgressBar pb = (ProgressBar) findViewById(R.id.img_load_progress);
                ImageUtils.loadImg(product_image, pb, url);
            }
        }
    }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                // This screen is not finished here, so it stays in the back stack under
                // ThanksForEntering.
                Intent intent = new Intent(this, ThanksForEntering.class);
                startActivity(intent);
                break;
            case R.id.btn_find_out_more:
                Intent intentMore = new Intent(this, PromotionDetails.class);
                startActivity(intentMore);
                break;
        }
    }

    /**
     * super is not called, so the system back key cannot close this screen.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }
}
