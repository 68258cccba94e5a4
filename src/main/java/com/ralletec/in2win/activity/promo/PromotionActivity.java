/*
 * Presents the promotion selected in the application and offers only the entry method that matches
 * its type: scan, photo, code or question. onCreate fills in the title and text, sends an
 * analytics view event and loads the artwork. The two camera-based entries first check the camera
 * permission. If a request is needed, the entry screen opens later from
 * onRequestPermissionsResult. onStart and onStop bracket an app-indexing session keyed by the
 * promotion name, and onResume redirects to Home when no user is logged in.
 */
package com.ralletec.in2win.activity.promo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.ralletec.in2win.R;
import com.ralletec.in2win.activity.promo.entry.AnswerQuestion;
import com.ralletec.in2win.activity.promo.entry.EnterCode;
import com.ralletec.in2win.activity.promo.entry.ScanPack;
import com.ralletec.in2win.activity.promo.entry.TakePhoto;
import com.ralletec.in2win.activity.registerlogin.Home;
import com.ralletec.in2win.base.BaseActivity;
import com.ralletec.in2win.base.Constants;
import com.ralletec.in2win.data.Promotion;
import com.ralletec.in2win.util.AppIndexUtils;
import com.ralletec.in2win.util.AppPermission;
import com.ralletec.in2win.util.ImageUtils;

public class PromotionActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PromotionActivity.class.getSimpleName();
    /**
     * Read once in onCreate from the application. When it is null, the title, buttons, details and
     * artwork are left as the layout defines them.
     */
    private Promotion promotion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);

        //set screen name
        sendScreenEvent("Promotion");

        // Listeners go on all five buttons. showPromotion then decides which entry buttons remain
        // visible.
        findViewById(R.id.btn_scan_pack).setOnClickListener(this);
        findViewById(R.id.btn_enter_code).setOnClickListener(this);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_answer_question).setOnClickListener(this);
        findViewById(R.id.btn_find_out_more).setOnClickListener(this);
        promotion = getIn2WinApplication().getSelectedPromotion();

        if (promotion != null) {
            initView(promotion.getShortName(), true);
            showPromotion();

            //GA event
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Competition")
                    .setAction("ViewCompetition")
                    .setLabel(promotion.getName())
                    .build());

            String url = promotion.getArtWork();
            ImageView product_image = (ImageView) findViewById(R.id.product_image);
            ProgressBar pb = (ProgressBar) findViewById(R.id.img_load_progress);
            ImageUtils.loadImg(product_image, pb, url);
        }
    }

    //make sure the user are already logged in
    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, not only at creation, so a logout while this screen is in the
        // back stack is caught on return.
        if (getIn2WinApplication().getEndUser() == null) {
            Intent intent = new Intent(this, Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("no_slide_effect", true);//disable slide effect animation
            startActivityForResult(intent, Constants.REQUEST_HOME);
        }
    }

    /**
     * Hides all four entry buttons first, so at most one is visible afterwards. For example, a
     * CODE promotion shows only btn_enter_code. A type matching none of the four cases leaves
     * every entry button hidden.
     */
    private void showPromotion() {
        findViewById(R.id.btn_scan_pack).setVisibility(View.GONE);
        findViewById(R.id.btn_enter_code).setVisibility(View.GONE);
        findViewById(R.id.btn_take_photo).setVisibility(View.GONE);
        findViewById(R.id.btn_answer_question).setVisibility(View.GONE);

        switch (promotion.getPromoTypeEnumVal()) {
            case SCAN:
                findViewById(R.id.btn_scan_pack).setVisibility(View.VISIBLE);
                break;
            case SNAP:
                findViewById(R.id.btn_take_photo).setVisibility(View.VISIBLE);
                break;
            case CODE:
                findViewById(R.id.btn_enter_code).setVisibility(View.VISIBLE);
                break;
            case QUESTION:
                findViewById(R.id.btn_answer_question).setVisibility(View.VISIBLE);
                break;
        }

        // The header shows the full name, while the title set in onCreate uses the short name.
        TextView details_short_title = (TextView) findViewById(R.id.more_info_short_title);
        details_short_title.setText(promotion.getName());
        TextView details = (TextView) findViewById(R.id.more_info_details);
        details.setText(promotion.getShortDescription());
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_find_out_more:
                Intent intentMore = new Intent(this, PromotionDetails.class);
                startActivity(intentMore);
                break;
            case R.id.btn_scan_pack:
                // When this returns true, the camera screen is not opened here. It is opened later
                // from onRequestPermissionsResult under REQUEST_CAMERA_PERMISSION.
                if (!AppPermission.isPermissionRequestRequired(this, new String[]{Manifest.permission.CAMERA}, Constants.REQUEST_CAMERA_PERMISSION)) {
                    Intent intentScanPack = new Intent(this, ScanPack.class);
                    startActivity(intentScanPack);
                }
                break;
            // Code and question entries need no permission and open directly.
            case R.id.btn_enter_code:
                Intent intentEnterCode = new Intent(this, EnterCode.class);
                startActivity(intentEnterCode);
                break;
            case R.id.btn_take_photo:
                // Same flow as scan: when a request is needed, TakePhoto is opened from
                // onRequestPermissionsResult.
                if (!AppPermission.isPermissionRequestRequired(this, new String[]{Manifest.permission.CAMERA}, Constants.REQUEST_CAMERA_PERMISSION)) {
                    Intent intentTakePhoto = new Intent(this, TakePhoto.class);
                    startActivity(intentTakePhoto);
                }
                break;
            case R.id.btn_answer_question:
                Intent intentAnswerQuestion = new Intent(this, AnswerQuestion.class);
                startActivity(intentAnswerQuestion);
                break;
        }
    }

    /**
     * Pairs with onStop: each visible period starts an indexing session under the promotion name.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (promotion != null) {
            AppIndexUtils.start(promotion.getName());
        }
    }

    @Override
    protected void onStop() {
        if (promotion != null) {
            // Ended before super.onStop, using the same name as the start call.
            AppIndexUtils.end(promotion.getName());
        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both camera buttons use REQUEST_CAMERA_PERMISSION. Which screen opens depends on the
        // promotion type, not on which button was pressed. Only SCAN and SNAP lead anywhere.
        switch (requestCode) {
            case Constants.REQUEST_CAMERA_PERMISSION:
                Intent intentCamera;
                // permissions and grantResults are parallel arrays, so index i of one matches
                // index i of the other. When the request is interrupted they are empty and nothing
                // opens.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    switch (permission) {
                        case Manifest.permission.CAMERA:
                            // If permission is denied, nothing opens and the user stays on this
                            // screen.
                            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                                // A CODE or QUESTION type matches no case here and opens nothing.
                                switch (promotion.getPromoTypeEnumVal()) {
                                    case SCAN:
                                        intentCamera = new Intent(this, ScanPack.class);
                                        startActivity(intentCamera);
                                        break;
                                    case SNAP:
                                        intentCamera = new Intent(this, TakePhoto.class);
                                        startActivity(intentCamera);
                                        break;
                                }
                            }
                            break;
                    }
                }
                break;
        }
    }
}
