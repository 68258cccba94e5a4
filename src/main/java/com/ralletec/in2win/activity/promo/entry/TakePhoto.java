/*
 * Runs a rear-camera capture screen: the surface callbacks open the back-facing camera after a
 * short delay, orient and size its preview, and fade out a cover view once the preview starts.
 * Tapping the preview refocuses, while the shutter button focuses and then starts a background
 * task that takes the picture and polls until the JPEG bytes arrive. The task rotates the photo
 * upright, writes it to the external cache, stores a Base64 copy under "photo" through the
 * inherited editor, and scales it to the measured preview size for review. Rejecting returns to
 * live preview and accepting opens ConfirmDetails. The camera field is shared by the UI thread and
 * the task; refreshPreview, destroyPreview and the task's capture step all lock on the activity.
 */
package com.ralletec.in2win.activity.promo.entry;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.ralletec.in2win.R;
import com.ralletec.in2win.activity.promo.ConfirmDetails;
import com.ralletec.in2win.activity.registerlogin.Home;
import com.ralletec.in2win.base.BaseActivity;
import com.ralletec.in2win.base.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TakePhoto extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * Each capture rewrites this single file in the external cache directory.
     */
    private static final String PHOTO_CACHE_FILE = "photo.jpg";
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    /**
     * The capture task's wait loop reads this field from a worker thread while destroyPreview
     * clears it on the UI thread; the loop ends once the field no longer holds the camera it shot
     * with.
     */
    volatile Camera camera;
    // Runs the delayed preview setup; surfaceDestroyed drops what is still pending.
    final Handler previewHandler = new Handler();
    View takePhotoLayout, photoCover, showPhotoLayout;
    Button takePhotoButton, acceptPhotoButton, rejectPhotoButton;
    ImageView photoReviewImage;
    File file;

    ProgressDialog loadingDialog;

    /**
     * The image size is the surface view's measured size, set once after the first layout, and
     * stays 0 until then. previewRotationResult is the preview orientation, reused when EXIF gives
     * no rotation.
     */
    int imageWidth, imageHeight, previewRotationResult = 0;

    /**
     * While true, surfaceCreated leaves the review layout showing instead of switching back to the
     * live preview.
     */
    boolean reviewingPhoto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no signed-in end user, the screen sends the user to Home and skips setContentView
        // and init, so no views or surface callbacks are set up.
        if (getIn2WinApplication().getEndUser() == null) {
            Intent intent = new Intent(this, Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("no_slide_effect", true);
            startActivityForResult(intent, Constants.REQUEST_HOME);
        } else {
            setContentView(R.layout.activity_take_photo);
            init();
        }
    }

    private void init() {
        initView(R.string.take_photo, true);
        loadingDialog = new ProgressDialog(TakePhoto.this);

        takePhotoLayout = findViewById(R.id.take_photo_layout);
        showPhotoLayout = findViewById(R.id.show_photo_layout);
        showPhotoLayout.setVisibility(View.GONE);
        takePhotoLayout.setVisibility(View.VISIBLE);

        file = new File(getExternalCacheDir(), PHOTO_CACHE_FILE);

        takePhotoButton = (Button) findViewById(R.id.photo_done);
        takePhotoButton.setOnClickListener(this);
        // Shutter and surface taps start disabled because onClick calls camera methods without a
        // null check; initialisePreview enables them only if a camera opened.
        takePhotoButton.setEnabled(false);

        photoCover = findViewById(R.id.photo_cover);

        acceptPhotoButton = (Button) findViewById(R.id.keep_photo);
        acceptPhotoButton.setOnClickListener(this);

        rejectPhotoButton = (Button) findViewById(R.id.dismiss_photo);
        rejectPhotoButton.setOnClickListener(this);

        photoReviewImage = (ImageView) findViewById(R.id.photo_image);

        surfaceView = (SurfaceView) findViewById(R.id.photo_surface_view);
        surfaceView.setOnClickListener(this);
        surfaceView.setEnabled(false);

        // Records the surface size after the first layout and then removes itself, so it runs
        // once; scalePhoto uses these values as its target size.
        surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TakePhoto.this.imageWidth = surfaceView.getMeasuredWidth();
                TakePhoto.this.imageHeight = surfaceView.getMeasuredHeight();
                surfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        surfaceHolder = surfaceView.getHolder();
        // This registration drives surfaceCreated, surfaceChanged and surfaceDestroyed, which
        // open, restart and release the camera.
        surfaceHolder.addCallback(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_surface_view:
                // Tap-to-focus with no callback; only reachable while the surface is enabled,
                // which requires an open camera.
                camera.autoFocus(null);
                break;
            case R.id.photo_done:
                // Both controls are disabled so a second tap cannot start another capture while
                // one is running; dismiss_photo or the next initialisePreview re-enables them.
                takePhotoButton.setEnabled(false);
                surfaceView.setEnabled(false);
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // The capture starts once focusing finishes, whether or not focus
                        // succeeded.
                        new takePhoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                break;
            case R.id.dismiss_photo:
                acceptPhotoButton.setEnabled(false);
                rejectPhotoButton.setEnabled(false);
                // Swaps back to live preview and re-enables capture; the cached file and stored
                // "photo" remain until the next capture overwrites them.
                reviewingPhoto = false;
                showPhotoLayout.setVisibility(View.GONE);
                takePhotoLayout.setVisibility(View.VISIBLE);
                takePhotoButton.setEnabled(true);
                surfaceView.setEnabled(true);
                break;
            case R.id.keep_photo:
                acceptPhotoButton.setEnabled(false);
                rejectPhotoButton.setEnabled(false);
                reviewingPhoto = false;
                // The photo is already in the cache file and preferences, so the intent carries no
                // extras.
                startActivity(new Intent(this, ConfirmDetails.class));
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!reviewingPhoto) {
            showPhotoLayout.setVisibility(View.GONE);
            takePhotoLayout.setVisibility(View.VISIBLE);
        }
        // The opaque cover hides the surface until the preview has started; initialisePreview
        // fades it out.
        photoCover.setVisibility(View.VISIBLE);
        photoCover.setAlpha(1f);
        // The camera opens 200 ms later; surfaceDestroyed removes this pending runnable, so a
        // surface destroyed within that window never opens the camera.
        previewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initialisePreview();
            }
        }, 200);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Restarts the preview on a size or format change; it returns early while the camera is
        // still null, as during the 200 ms delay.
        refreshPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Pending callbacks are cleared before the release so the delayed initialisePreview cannot
        // reopen the camera after the surface is gone.
        previewHandler.removeCallbacksAndMessages(null);
        destroyPreview();
    }

    /**
     * Set up the camera preview and fades out the cover on top of it.
     */
    private void initialisePreview() {
        setUpPreview();

        // Without a camera there is nothing to focus or shoot.
        takePhotoButton.setEnabled(camera != null);
        surfaceView.setEnabled(camera != null);

        // Fades the cover from alpha 1 to 0 over 250 ms and hides it at the end; this also runs
        // when no camera opened, leaving an empty surface visible.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                photoCover.setAlpha((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                photoCover.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void setUpPreview() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameras;
        try {
            cameras = Camera.getNumberOfCameras();
            // Stops at the first back-facing camera; the loop condition ends it as soon as camera
            // is non-null.
            for (int i = 0; i < cameras && camera == null; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                    camera = Camera.open(i);
            }
            // Without a back camera, or if Camera.open throws below, camera stays null and
            // initialisePreview disables the controls.
            if (camera == null){
                return;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }

        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int degrees;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }

        // For example, sensor orientation 90 with the display at ROTATION_0 gives 90, and at
        // ROTATION_90 it gives 0. Adding 360 keeps the result non-negative: sensor 0 with display
        // 270 gives (0-270+360)%360 = 90.
        int result = (info.orientation - degrees + 360) % 360;

        camera.setDisplayOrientation(result);
        previewRotationResult = result;

        Camera.Parameters camParams = camera.getParameters();
        camParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        // The same angle is passed as the picture rotation for captured JPEGs.
        camParams.setRotation(result);

        List<Camera.Size> sizeList = camParams.getSupportedPreviewSizes();

        // Picks the largest preview size by pixel area, with ties keeping the earlier entry; for
        // example, 1920x1080 (2,073,600) beats 1280x960 (1,228,800).
        Camera.Size previewSize = sizeList.get(0);

        for (int i = 1; i < sizeList.size(); i++) {
            if ((sizeList.get(i).width * sizeList.get(i).height) > (previewSize.width * previewSize.height)) {
                previewSize = sizeList.get(i);
            }
        }
        camParams.setPreviewSize(previewSize.width, previewSize.height);

        // Use the first supported picture size that doesn't exceed the size of the preview.
        sizeList = camParams.getSupportedPictureSizes();
        // setParameters is called only inside this loop, for the first fitting size it accepts. If
        // no size fits or every attempt throws, the focus mode, rotation and preview size set
        // above are never applied.
        for (Camera.Size size : sizeList) {
            if (size.width * size.height <= previewSize.width * previewSize.height) {
                try {
                    camParams.setPictureSize(size.width, size.height);
                    camera.setParameters(camParams);
                    break;
                } catch (RuntimeException re) {
                }
            }
        }

        try {
            // A failure here is only printed; the camera stays open and the controls are still
            // enabled by initialisePreview.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with destroyPreview and the capture step so the camera cannot be released
     * midway through a restart.
     */
    private synchronized void refreshPreview() {
        if (surfaceHolder.getSurface() == null || camera == null)
            return;

        try {
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Refocuses after every restart; any failure in attaching, starting or focusing is
            // ignored.
            camera.autoFocus(null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Setting camera to null makes refreshPreview skip its work and ends the capture task's wait
     * loop.
     */
    private synchronized void destroyPreview() {
        if (camera == null)
            return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private Bitmap rotateAndSavePhoto(byte[] data, File file) {
        // The decoded bitmap is used for its dimensions and is rotated if needed.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        int rotationResult = 0;

        // Clear past photo if file already exists.
        if (file.exists())
            file.delete();

        // The raw bytes are written first because ExifInterface reads the orientation tag from the
        // file path.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            ExifInterface exif = new ExifInterface(file.getPath());
            // The tag is compared as text with each constant; a missing or other value leaves the
            // rotation at 0.
            if (("" + ExifInterface.ORIENTATION_ROTATE_90).equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION)))
                rotationResult = 90;

            else if (("" + ExifInterface.ORIENTATION_ROTATE_180).equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION)))
                rotationResult = 180;

            else if (("" + ExifInterface.ORIENTATION_ROTATE_270).equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION)))
                rotationResult = 270;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Fallback: a landscape-shaped photo with no EXIF rotation is turned by the preview angle,
        // e.g. 4000x3000 with previewRotationResult 90 becomes 3000x4000. Portrait or square
        // photos stay at 0.
        if (rotationResult == 0 && bitmap.getWidth() > bitmap.getHeight()) {
            rotationResult = previewRotationResult;
        }

        if (rotationResult != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationResult);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The rotated bitmap replaces the raw JPEG on disk, re-encoded at quality 100, and its
            // Base64 copy is stored under "photo".
            file.delete();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                ByteArrayOutputStream boas = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, boas);
                byte[] byte_arr = boas.toByteArray();
                String img_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                editor.putString("photo", img_str).commit();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Unrotated photos store the original JPEG bytes without re-encoding.
            editor.putString("photo", Base64.encodeToString(data, Base64.DEFAULT)).commit();
        }
        return bitmap;
    }

    /**
     * Stretches to exactly imageWidth by imageHeight without keeping the aspect ratio. When a size
     * is 0, the bitmap's own value is used and stored in the field, so later captures keep it.
     */
    private Bitmap scalePhoto(Bitmap bitmap) {
        if (imageWidth == 0)
            imageWidth = bitmap.getWidth();

        if (imageHeight == 0)
            imageHeight = bitmap.getHeight();
        Bitmap bitmapResult = Bitmap.createBitmap(imageWidth, imageHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(bitmapResult);

        canvas.drawBitmap(bitmap, null, new Rect(0, 0, bitmapResult.getWidth(), bitmapResult.getHeight()), null);
        return bitmapResult;
    }


    /**
     * The accept and reject buttons are enabled only here; either choice disables both again.
     */
    private void showPhoto(Bitmap bitmap) {
        photoReviewImage.setImageBitmap(bitmap);
        reviewingPhoto = true;
        showPhotoLayout.setVisibility(View.VISIBLE);
        takePhotoLayout.setVisibility(View.INVISIBLE);

        acceptPhotoButton.setEnabled(true);
        rejectPhotoButton.setEnabled(true);
    }

    /**
     * A new instance runs for each capture; its fields carry the result from doInBackground to
     * onPostExecute.
     */
    private class takePhoto extends AsyncTask<Void, Void, Void> {

        boolean gotPhotoData;
        Bitmap bitmap;
        byte[] photoData;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, which blocks the screen until onPostExecute
            // dismisses it.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setMessage("Loading...");
                loadingDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            gotPhotoData = false;
            // Leaving the screen releases and clears the camera (destroyPreview); the capture
            // takes its picture only from a camera that is still open, and stops waiting once that
            // camera is gone.
            final Camera shooting;
            // Holding the activity lock means destroyPreview cannot release the camera between the
            // null check and takePicture.
            synchronized (TakePhoto.this) {
                shooting = camera;
                if (shooting == null)
                    return null;
                shooting.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // photoData is set before the flag that ends the wait below.
                        photoData = data;
                        gotPhotoData = true;
                    }
                });
            }
            try {
                // Polls every 100 ms until the data arrives or the camera field changes; there is
                // no other timeout.
                while (!gotPhotoData && camera == shooting)
                    Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // If the camera went away first, photoData stays null, no photo is saved, and
            // onPostExecute only dismisses the dialog.
            if (photoData != null) {
                // The preview is restarted because takePicture stops it, so live preview runs
                // again behind the review layout.
                refreshPreview();
                bitmap = rotateAndSavePhoto(photoData, file);
                bitmap = scalePhoto(bitmap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // With no bitmap the review layout is not shown, and the capture controls stay
            // disabled until initialisePreview runs again.
            if (bitmap != null) {
                showPhoto(bitmap);
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
