/*
 * onCreate either redirects to Home or builds the Evvivo SDK, passing this activity as both the
 * renderer host and the tracker listener. The SDK's onRenderExtensionCreated callback creates the
 * surface view, the frame driver and the scan overlay. onResume and onPause forward to the SDK,
 * view and driver, and the paused flag makes the next resume rebuild the SDK. onTracking uses
 * targetFound as a latch, so only the first recognition updates the promotion and schedules
 * navigation.
 */
package com.ralletec.in2win.activity.promo.entry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralletec.in2win.R;
import com.ralletec.in2win.activity.promo.ConfirmDetails;
import com.ralletec.in2win.activity.registerlogin.Home;
import com.ralletec.in2win.base.BaseActivity;
import com.ralletec.in2win.base.Constants;
import com.ralletec.in2win.data.Promotion;
import com.ralletec.in2win.util.MNLog;
import com.ralletec.in2win.util.Utils;
import com.ralletec.in2win.evvivo.CustomSurfaceView;
import com.ralletec.in2win.evvivo.Driver;
import com.ralletec.in2win.evvivo.EvvivoRenderer;
import com.evvivo.EvvivoSDK;
import com.evvivo.EvvivoSDKStartupConfiguration;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.rendering.RenderExtension;
import com.evvivo.common.tracking.RecognizedTarget;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.tracker.ClientTracker;
import com.evvivo.tracker.ClientTrackerEventListener;
import com.evvivo.tracker.Tracker;

/**
 * Camera scan of the promotion pack using the Evvivo SDK. The first tracked target's name is set
 * on the selected promotion, and ConfirmDetails opens after a short delay.
 */
public class ScanPack extends BaseActivity implements
        ClientTrackerEventListener, ExternalRendering {

    /**
     * Log tag for MNLog calls.
     */
    private static final String TAG = ScanPack.class.getSimpleName();

    /**
     * Replaced on each initEvvivoSDK call, which destroys the previous instance first, and
     * released in onDestroy.
     */
    private EvvivoSDK _evvivoSDK;
    /**
     * Assigned only in onRenderExtensionCreated; onResume and onPause call into it.
     */
    private CustomSurfaceView _view;
    /**
     * Created together with the view in onRenderExtensionCreated; started in onResume and stopped
     * in onPause.
     */
    private Driver _driver;

    /**
     * Latch: the first onTracking call sets it, so later frames do nothing; it is reset when the
     * SDK is rebuilt after a pause.
     */
    private boolean targetFound;
    /**
     * Set on a signed-in onPause and cleared at the end of a signed-in onResume; it tells onResume
     * to rebuild the SDK.
     */
    private boolean paused;

    private View bottomPanel;
    private TextView problemScanning;
    private ImageView done;
    private ImageView scanLine;

    /**
     * Captured at creation; it supplies the WTC URL and receives the recognized target name.
     */
    Promotion selectedPromotion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no user the SDK is never built, so _evvivoSDK stays null.
        if (getIn2WinApplication().getEndUser() == null) {
            Intent intent = new Intent(this, Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("no_slide_effect", true);
            startActivityForResult(intent, Constants.REQUEST_HOME);
        } else {
            sendScreenEvent("ScanPack");
            selectedPromotion = getIn2WinApplication().getSelectedPromotion();
            initEvvivoSDK();
        }
    }

    /**
     * The link spans from the first occurrence of the enter_barcode string to the end of the text;
     * for example, in "Problem scanning? Enter barcode" with "Enter barcode" it covers 18 to 31.
     */
    private void setClickableLink() {

        String text = problemScanning.getText().toString();
        String enterBarcode = getString(R.string.enter_barcode);

        int start = text.indexOf(enterBarcode);
        int end = text.length();

        ClickableSpan linkText = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                startActivity(new Intent(ScanPack.this, EnterCode.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super applies only the underline, not the default
                // link colour.
                ds.setUnderlineText(true);
            }
        };
        Utils.addClickablePart(problemScanning, start, end, linkText);
    }

    private void initEvvivoSDK() {
        String EVVIVO_SDK_KEY = getString(R.string.evvivo_sdk_key);

        // Creates a new EvvivoSDK instance, after destroying the one a pause left behind.
        if (_evvivoSDK != null) {
            _evvivoSDK.onDestroy();
        }
        // The SDK is built around the activity, while its onCreate below receives the application
        // context.
        _evvivoSDK = new EvvivoSDK(this);

        // creates EvvivoSDKStartupConfiguration instance which takes your SDK
        // License Key, as well as what camera position should be used.
        EvvivoSDKStartupConfiguration startupConfiguration = new EvvivoSDKStartupConfiguration(
                EVVIVO_SDK_KEY, CameraSettings.CameraPosition.BACK,
                CameraSettings.CameraFocusMode.CONTINUOUS);

        // The onCreate method of the EvvivoSDK is called with the
        // startupConfiguration, Context and ExternalRendering
        // implementation.
        _evvivoSDK.onCreate(getApplicationContext(), this,
                startupConfiguration);

        // Creates the client tracker from the promotion's WTC file and
        // registers this activity for its events.
        String url = selectedPromotion.getWtc();
        MNLog.i(TAG, "## WTC file URL: %s", url);
        // The tracker is not kept in a field; its only link to this activity is the listener
        // registered next.
        ClientTracker tracker = _evvivoSDK.getTrackerManager()
                .create2dClientTracker(url);
        tracker.registerTrackerEventListener(this);
    }

    @Override
    protected void onResume() {
        MNLog.i(TAG, "## onResume()");
        // The SDK is rebuilt before super.onResume and before the SDK resume below, and the latch
        // is cleared so a fresh scan can navigate again.
        if (paused && getIn2WinApplication().getEndUser() != null) {
            initEvvivoSDK();
            targetFound = false;
        }
        super.onResume();
        // Same redirect as in onCreate; on this path neither the SDK nor the view is resumed.
        if (getIn2WinApplication().getEndUser() == null) {
            Intent intent = new Intent(this, Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("no_slide_effect", true);
            startActivityForResult(intent, Constants.REQUEST_HOME);
        } else {

            if (_evvivoSDK != null) {
                _evvivoSDK.onResume();
            }
            _view.onResume();
            _driver.start();
            // Cleared only on the signed-in path, so a signed-out resume leaves the rebuild flag
            // as it was.
            paused = false;
        }
    }

    @Override
    protected void onPause() {
        MNLog.i(TAG, "## onPause()");
        super.onPause();
        // The redirect is also issued on pause; the SDK, view and driver are paused only when a
        // user is signed in.
        if (getIn2WinApplication().getEndUser() == null) {
            Intent intent = new Intent(this, Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("no_slide_effect", true);
            startActivityForResult(intent, Constants.REQUEST_HOME);
        } else {
            if (_evvivoSDK != null) {
                _evvivoSDK.onPause();
            }
            _view.onPause();
            _driver.stop();
            // Marks the SDK for rebuilding on the next resume.
            paused = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate took the redirect path, so the check avoids calling into an SDK that
        // was never built.
        if (_evvivoSDK != null) {
            _evvivoSDK.onDestroy();
        }
    }

    @Override
    public void onRenderExtensionCreated(
            RenderExtension externalRenderingPlugin) {
        // Chain: the renderer wraps the SDK plugin, the surface view draws with the renderer, and
        // the driver runs the view.
        EvvivoRenderer _renderer = new EvvivoRenderer(
                externalRenderingPlugin);
        _view = new CustomSurfaceView(getApplicationContext(), _renderer);
        _driver = new Driver(_view, 30);

        RelativeLayout viewHolder = new RelativeLayout(this);
        // The content view is set only here, which is why initView is called at the end of this
        // method.
        setContentView(viewHolder);
        viewHolder.addView(_view);

        // Inflating against viewHolder without attaching gives the layer
        // RelativeLayout.LayoutParams, which the cast below needs.
        RelativeLayout layer = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.layer_image_scan, viewHolder, false);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layer
                .getLayoutParams();

        // Pins the overlay to the bottom of the camera view.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layer.setLayoutParams(params);
        viewHolder.addView(layer);

        scanLine = (ImageView) layer.findViewById(R.id.scan_line);
        // Moves vertically from 0 to 1.0 of the parent's height; with a 1000 px parent the line
        // sits at 500 px after 2500 ms and reverses at 5000 ms, repeating forever at a linear
        // speed.
        TranslateAnimation scanLineAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
        scanLineAnimation.setDuration(5000);
        scanLineAnimation.setRepeatCount(Animation.INFINITE);
        scanLineAnimation.setRepeatMode(Animation.REVERSE);
        scanLineAnimation.setInterpolator(new LinearInterpolator());
        scanLine.setAnimation(scanLineAnimation);

        bottomPanel = layer.findViewById(R.id.bottom_panel);
        done = (ImageView) layer.findViewById(R.id.done);

        problemScanning = (TextView) layer
                .findViewById(R.id.txt_problem_scanning);
        // Must run after problemScanning is found in the inflated layer.
        setClickableLink();

        initView(R.string.scan_pack, true);
    }

    /**
     * Load completion, load errors and bare recognition are not acted on; only onTracking drives
     * the flow.
     */
    @Override
    public void onTrackerFinishedLoading(final ClientTracker clientTracker,
            final String trackerFilePath) {
    }

    @Override
    public void onErrorLoading(ClientTracker clientTracker, String errorMessage) {
    }

    @Override
    public void onTargetRecognized(Tracker clientTracker,
            final String targetName) {
    }

    @Override
    public void onTracking(final Tracker tracker,
            final RecognizedTarget recognizedTarget) {
        // The check and set keep repeated tracking callbacks from storing the name or scheduling
        // navigation more than once.
        if (!targetFound) {
            MNLog.i(TAG, ">>>>>recognizedTarget_.getName(): " + recognizedTarget.getName());
            // Stored on the shared promotion object before the delayed navigation.
            selectedPromotion.setTargetName(recognizedTarget.getName());
            targetFound = true;
            // View changes are posted with runOnUiThread because widgets may only be changed on
            // the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    MNLog.i(TAG, "### found it. let's stop animation, hide bottom panel, show big tick and go to confirm details screen");
                    // Clearing the animation before hiding stops the line from moving.
                    scanLine.setAnimation(null);
                    scanLine.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                    done.setVisibility(View.VISIBLE);
                    // Delayed by DISPLAY_DONE_DURATION so the tick stays visible before
                    // ConfirmDetails opens.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            startActivity(new Intent(ScanPack.this,
                                    ConfirmDetails.class));
                        }
                    }, Constants.DISPLAY_DONE_DURATION);
                }
            });
        }
    }

    /**
     * Losing the target does not undo the latch, so navigation still happens once it has been
     * scheduled.
     */
    @Override
    public void onTargetLost(Tracker tracker, String targetName) {

    }

    /**
     * Tracking quality changes are ignored.
     */
    @Override
    public void onExtendedTrackingQualityUpdate(Tracker tracker,
            String targetName, int oldTrackingQuality, int newTrackingQuality) {

    }

}
