/*
 * Pages through three slide images in a ViewPager. Next moves one slide on and leaves from the
 * last one, and Skip sends an analytics event before leaving. Every exit sets the result before
 * the screen closes.
 */
package com.ralletec.in2win.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.ralletec.in2win.R;
import com.ralletec.in2win.adapter.FlowSlidePagerAdapter;
import com.ralletec.in2win.base.BaseActivity;
import com.ralletec.in2win.base.Constants;

/**
 * Onboarding slides shown after registration. However the user leaves (Skip, Next on the last
 * slide, back), the result is RESULT_OK so Register goes on to Main.
 */
public class FlowSlide extends BaseActivity implements View.OnClickListener {

    /**
     * The array length also decides where Next stops: with three drawables, positions 0 and 1
     * advance and position 2 leaves.
     */
    private static final int[] SLIDES = {R.drawable.flow_slide_1, R.drawable.flow_slide_2, R.drawable.flow_slide_3};
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_slide);
        sendScreenEvent("FlowSlide");

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FlowSlidePagerAdapter(this, SLIDES));
        findViewById(R.id.btn_skip).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(Constants.ANALYTICS_CATEGORY_INTROCARDS)
                        .setAction(Constants.ANALYTICS_ACTION_SKIPINTROCARDS)
                        .build());
                leave();
                break;
            case R.id.btn_next:
                // With 3 slides the limit is 2, so current item 1 moves to 2, while at 2 the test
                // fails and the screen closes.
                if (pager.getCurrentItem() < SLIDES.length - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    leave();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed because that call finishes the activity,
        // and the caller gets the result that was set at that moment.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private void leave() {
        setResult(RESULT_OK);
        finish();
    }
}
