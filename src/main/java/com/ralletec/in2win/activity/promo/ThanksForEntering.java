/*
 * Confirmation screen shown after an entry. It shows the message stored in prefs under "thanks",
 * the promotion artwork, an optional enter-again button and up to two optional external link
 * buttons. All clicks share one onClick, which first builds an intent back to Main that clears the
 * task. Enter again adds the promotion id to that intent, a link button swaps it for a browser
 * view, and share sends text and returns without using it. Back is swallowed and the login check
 * runs once, in onCreate.
 */
package com.ralletec.in2win.activity.promo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.ralletec.in2win.R;
import com.ralletec.in2win.activity.Main;
import com.ralletec.in2win.activity.registerlogin.Home;
import com.ralletec.in2win.base.BaseActivity;
import com.ralletec.in2win.base.Constants;
import com.ralletec.in2win.data.Promotion;
import com.ralletec.in2win.util.ImageUtils;
import com.ralletec.in2win.util.MNLog;

public class ThanksForEntering extends BaseActivity implements View.OnClickListener {
    Promotion selectedPromotion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIn2WinApplication().getEndUser() == null) {
            Intent intent = new Intent(this, Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("no_slide_effect", true);//disable slide effect animation
            startActivityForResult(intent, Constants.REQUEST_HOME);
        } else {
            setContentView(R.layout.activity_thanks_for_entering);

            //set screen name
            sendScreenEvent("Thanks");
            initView(R.string.app_name, false);

            findViewById(R.id.btn_done).setOnClickListener(this);
            findViewById(R.id.btn_enter_again).setOnClickListener(this);
            findViewById(R.id.btn_share).setOnClickListener(this);
            findViewById(R.id.btn_link1).setOnClickListener(this);
            findViewById(R.id.btn_link2).setOnClickListener(this);

            selectedPromotion = getIn2WinApplication().getSelectedPromotion();

            TextView message = (TextView) findViewById(R.id.more_info_details);
            // A missing key gives an empty message.
            message.setText(prefs.getString("thanks",""));
            if (selectedPromotion != null) {
                String url = selectedPromotion.getArtWork();
                ImageView product_image = (ImageView) findViewById(R.id.product_image);
                ProgressBar pb = (ProgressBar) findViewById(R.id.img_load_progress);
                ImageUtils.loadImg(product_image, pb, url);
            }

            // Both helpers read selectedPromotion, so they must run after it is assigned above.
            showHideEnterAgain();
            addLinkButtons();
        }
    }

    /**
     * A link counts as present only when it is non-null and longer than 5 characters. For example,
     * "" and "http:" hide the button and its container, while a full URL shows the button with its
     * label. With no promotion, both keep their layout visibility.
     */
    private void addLinkButtons() {
        Button linkBtn1 = (Button) findViewById(R.id.btn_link1);
        Button linkBtn2 = (Button) findViewById(R.id.btn_link2);

        RelativeLayout buttonContainer1 = (RelativeLayout) findViewById(R.id.btn_container1);
        RelativeLayout buttonContainer2 = (RelativeLayout) findViewById(R.id.btn_container2);

        if (selectedPromotion != null) {
            final String ext1 = selectedPromotion.getExternalLink1();
            final String ext2 = selectedPromotion.getExternalLink2();

            if (ext1 == null || ext1.length() <= 5) {
                buttonContainer1.setVisibility(View.GONE);
                linkBtn1.setVisibility(View.GONE);
            } else {
                linkBtn1.setVisibility(View.VISIBLE);
                linkBtn1.setText(selectedPromotion.getLabelLink1());
            }
            if (ext2 == null || ext2.length() <= 5) {
                buttonContainer2.setVisibility(View.GONE);
                linkBtn2.setVisibility(View.GONE);
            } else {
                linkBtn2.setVisibility(View.VISIBLE);
                linkBtn2.setText(selectedPromotion.getLabelLink2());
            }
        }
    }

    private void showHideEnterAgain() {
        View enterAgainButton = findViewById(R.id.btn_enter_again);

        // The button shows only when there is a promotion whose getEnterAgain is true. Otherwise
        // it is removed from the layout with GONE.
        if (selectedPromotion != null && selectedPromotion.getEnterAgain()) {
            enterAgainButton.setVisibility(View.VISIBLE);
        } else {
            enterAgainButton.setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        // This is the default target. btn_done has no case below, so it starts a fresh Main with
        // the old task cleared.
        Intent intent = new Intent(this, Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // make sure home activity is cleared

        switch (v.getId()) {
            case R.id.btn_enter_again:
                //GA event
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Competition")
                        .setAction("ReEnter")
                        .setLabel(selectedPromotion.getName())
                        .build());

                // Main receives the promotion id under the "promo" extra, along with the
                // task-clearing flags.
                intent.putExtra("promo", selectedPromotion.getId());
                break;
            case R.id.btn_share:
                //GA event
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Competition")
                        .setAction("ShareCompetition")
                        .setLabel(selectedPromotion.getName())
                        .build());

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share text is built from the short name by getShareText. Plain text lets any
                // app that handles ACTION_SEND receive it.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText(selectedPromotion.getShortName()));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                // Returning here skips the final startActivity. The Main intent is discarded and
                // this screen stays open under the share target.
                return;
            case R.id.btn_link1:
                //GA event
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Competition")
                        .setAction("ViewedLink1")
                        .setLabel(selectedPromotion.getName())
                        .build());

                MNLog.i(">>", ">>>" + selectedPromotion.getExternalLink1());
                // The intent to Main is replaced, so the clear-task flags are dropped and this
                // screen stays in the back stack under the browser.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedPromotion.getExternalLink1()));
                break;
            case R.id.btn_link2:
                //GA event
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Competition")
                        .setAction("ViewedLink2")
                        .setLabel(selectedPromotion.getName())
                        .build());

                MNLog.i(">>", ">>>" + selectedPromotion.getExternalLink2());
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedPromotion.getExternalLink2()));
                break;
        }
        startActivity(intent);
    }

    /**
     * Replaces every "[]" in the template with the short name, then appends the link after one
     * space. For example, a template "Enter [] today" with the name "Summer" gives "Enter Summer
     * today" followed by a space and the link.
     */
    private String getShareText(String shortName) {
        final String inWin2ClubShortUrl = "http://link.example/share";

        final String shareTextTemplate = getString(R.string.share_text_template);
        String shareText = shareTextTemplate.replace("[]", shortName) + " " + inWin2ClubShortUrl;

        System.out.println(">> shareText [" + shareText.length() + "] : " + shareText);
        return shareText;
    }

    /**
     * super is not called, so the system back key cannot close this screen.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }
}
