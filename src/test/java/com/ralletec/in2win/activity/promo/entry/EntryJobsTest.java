package com.ralletec.in2win.activity.promo.entry;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.evvivo.common.tracking.RecognizedTarget;
import com.evvivo.tracker.Tracker;
import com.ralletec.in2win.AppTest;
import com.ralletec.in2win.R;
import com.ralletec.in2win.StandInServer;
import com.ralletec.in2win.activity.promo.ConfirmDetails;
import com.ralletec.in2win.activity.promo.PromotionActivity;
import com.ralletec.in2win.activity.promo.ThanksForEntering;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.ralletec.in2win.Jobs.*;
import static com.ralletec.in2win.activity.promo.Promotions.entries;
import static com.ralletec.in2win.activity.promo.Promotions.select;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = EntryJobsTest.JpegCamera.class)
public class EntryJobsTest extends AppTest {

    @Before
    public void setUp() {
        signInAsNewUser();
    }

    @Test
    public void entersACodeOnlyWhenItIsLettersAndDigits() throws Exception {
        select(token, "p-code-cap");
        EnterCode enterCode = open(EnterCode.class);
        type(enterCode, R.id.text_code, "FIZZ-2026");
        tap(enterCode, R.id.btn_continue);
        assertEquals(View.VISIBLE, enterCode.findViewById(R.id.error_code).getVisibility());
        assertNull(next(enterCode));

        type(enterCode, R.id.text_code, "FIZZ2026");
        tap(enterCode, R.id.btn_continue);
        assertEquals(ConfirmDetails.class.getName(), next(enterCode));
        assertEquals("FIZZ2026", app().prefs.getString("answer", ""));
    }

    @Test
    public void answersInTwentyFiveWordsAtMost() throws Exception {
        select(token, "p-question-trivia");
        AnswerQuestion answerQuestion = open(AnswerQuestion.class);
        String words = "Mars is red because iron oxide dust covers its surface and the thin air "
                + "scatters light so the whole planet looks rusty from a distance";
        type(answerQuestion, R.id.text_answer, words + " today");
        tap(answerQuestion, R.id.btn_continue);
        assertEquals(View.VISIBLE, answerQuestion.findViewById(R.id.error_answer).getVisibility());
        assertNull(next(answerQuestion));

        type(answerQuestion, R.id.text_answer, words);
        tap(answerQuestion, R.id.btn_continue);
        assertEquals(ConfirmDetails.class.getName(), next(answerQuestion));
        assertEquals(words, app().prefs.getString("answer", ""));
    }

    @Test
    public void entersWithAPhotoSentOnce() throws Exception {
        select(token, "p-snap-summer");
        StandInServer.call("PUT", "end-user", new org.json.JSONObject().put("endUser",
                new org.json.JSONObject().put("address", "200 George Street, Sydney NSW 2000")), token);
        PromotionActivity promotion = open(PromotionActivity.class);
        tap(promotion, R.id.btn_take_photo);
        ShadowActivity.PermissionsRequest ask = shadowOf(promotion).getLastRequestedPermission();
        assertEquals(251, ask.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, ask.requestedPermissions);
        assertNull(next(promotion));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        promotion.onRequestPermissionsResult(251, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(promotion).getNextStartedActivity();
        assertEquals(TakePhoto.class.getName(), camera.getComponent().getClassName());

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 0;
        ShadowCamera.addCameraInfo(0, back);
        JpegCamera.jpeg = jpeg();
        TakePhoto takePhoto = open(TakePhoto.class, camera);
        takePhoto.surfaceCreated(((SurfaceView) takePhoto.findViewById(R.id.photo_surface_view)).getHolder());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        tap(takePhoto, R.id.photo_done);
        shadowOf(takePhoto.camera).invokeAutoFocusCallback(true, takePhoto.camera);
        idle();
        assertEquals(View.VISIBLE, takePhoto.findViewById(R.id.show_photo_layout).getVisibility());
        String photo = app().prefs.getString("photo", "");
        assertFalse(photo.isEmpty());
        tap(takePhoto, R.id.keep_photo);
        assertEquals(ConfirmDetails.class.getName(), next(takePhoto));

        ConfirmDetails confirm = open(ConfirmDetails.class);
        View size = confirm.findViewById(R.id.form_table).findViewWithTag("form_row_ex-size");
        size.findViewById(R.id.row_value_list).performClick();
        android.widget.ListView options = dialog().findViewById(R.id.list);
        options.performItemClick(null, 1, 1);
        View caption = confirm.findViewById(R.id.form_table).findViewWithTag("form_row_sv-caption");
        ((android.widget.TextView) caption.findViewById(R.id.row_value_text)).setText("Bondi at dawn");
        tap(confirm, R.id.btn_enter);
        assertEquals(ThanksForEntering.class.getName(), next(confirm));
        tap(confirm, R.id.btn_enter);
        JSONArray sent = entries(token);
        assertEquals(2, sent.length());
        assertEquals("Base64," + photo, sent.getJSONObject(0).getString("pic"));
        assertEquals("Base64,", sent.getJSONObject(1).getString("pic"));
    }

    @Test
    public void scansThePackAndEntersWithItsTarget() throws Exception {
        select(token, "p-scan-choc");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        PromotionActivity promotion = open(PromotionActivity.class);
        tap(promotion, R.id.btn_scan_pack);
        assertEquals(ScanPack.class.getName(), next(promotion));

        ScanPack scanPack = open(ScanPack.class);
        scanPack.onTracking(new Tracker(), new RecognizedTarget("choc-pack"));
        idle();
        assertEquals(View.VISIBLE, scanPack.findViewById(R.id.done).getVisibility());
        assertNull(next(scanPack));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(ConfirmDetails.class.getName(), next(scanPack));

        ConfirmDetails confirm = open(ConfirmDetails.class);
        View store = confirm.findViewById(R.id.form_table).findViewWithTag("form_row_ex-store");
        ((android.widget.TextView) store.findViewById(R.id.row_value_text)).setText("Corner Shop");
        tap(confirm, R.id.btn_enter);
        assertEquals(ThanksForEntering.class.getName(), next(confirm));
        assertEquals("choc-pack", entries(token).getJSONObject(0).getString("targetName"));
    }

    @Test
    public void withoutACameraNothingCanBeTappedAndAQuickLeaveHoldsNoCamera() {
        TakePhoto takePhoto = open(TakePhoto.class);
        SurfaceHolder surface = ((SurfaceView) takePhoto.findViewById(R.id.photo_surface_view)).getHolder();
        takePhoto.surfaceCreated(surface);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(takePhoto.findViewById(R.id.photo_done).isEnabled());

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        takePhoto.surfaceCreated(surface);
        takePhoto.surfaceDestroyed(surface); // left before the preview is set up
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(takePhoto.camera);
    }

    private static byte[] jpeg() {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.YELLOW);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Robolectric's camera, but its picture is a real JPEG as a device camera's is.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {

        static byte[] jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback picture) {
            picture.onPictureTaken(jpeg, null);
        }
    }
}
