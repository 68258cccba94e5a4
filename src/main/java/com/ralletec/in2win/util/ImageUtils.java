/*
 * Loads images into views, either from local files or through the shared LazyImageLoader. Local
 * files are decoded and shrunk, keeping their aspect ratio, to fit the default display. Remote
 * images go to one static loader, created on first use, which gets a size limit and a disk file
 * name derived from the URL on each call. Also gives each ImageType a fixed save file under the
 * app's external files directory.
 */
package com.ralletec.in2win.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralletec.in2win.R;
import com.ralletec.in2win.base.Constants;

import java.io.File;

public class ImageUtils {
    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Each constant names one fixed file; Catalog, for example, is saved as Catalog.png in the
     * save folder.
     */
    public enum ImageType {
        MyRecordings, Catalog, PromoChance, PromoSkill
    }

    /**
     * Shared by loadImg and loadAvatar and built lazily with a Handler on the thread of the first
     * call, so the loader's later posts run on that thread.
     */
    private static LazyImageLoader imageLoader;

    public static File getSaveFolder(Context context) {
        return new File(context.getExternalFilesDir(null), "/images/");
    }

    /**
     * Creates the folder on demand, so callers can write straight to the returned file.
     */
    public static File getSavedImageFile(Context context, ImageType type) {
        File saveFolder = getSaveFolder(context);

        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }

        return new File(saveFolder, type.name() + ".png");
    }

    /**
     * A null file does nothing; a file that fails to decode makes scaleBitmap return null, which
     * clears the view.
     */
    public static void setScaledBitmapInImageView(File imageFile, ImageView imageView) {
        if (imageFile != null) {
            Bitmap realImage = BitmapFactory
                    .decodeFile(imageFile.getAbsolutePath());

            Bitmap scaledImage = scaleBitmap(realImage, imageView.getContext());
            imageView.setImageBitmap(scaledImage);
        }
    }

    public static Bitmap getScaledBitmap(String absolutePath, Context context) {
        Bitmap realImage = BitmapFactory
                .decodeFile(absolutePath);

        Bitmap scaledImage = scaleBitmap(realImage,context);

        return scaledImage;
    }

    /**
     * Only ever shrinks: the smaller of the two display-to-image ratios is used so both sides fit.
     * For a 2000x1000 image on a 1080x1920 display the factors are 0.54 and 1.92, so 0.54 gives
     * 1080x540. Images that already fit are returned as the same object.
     */
    private static Bitmap scaleBitmap(Bitmap realImage, Context context) {
        if (realImage == null) {
            return null;
        }

        Bitmap scaledImage = null;
        int realHeight = realImage.getHeight();
        int realWidth = realImage.getWidth();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayHeight = display.getHeight();
        int displayWidth = display.getWidth();

        if (realWidth > displayWidth || realHeight > displayHeight) {
            float widthScaleFactor = (float) displayWidth / realWidth;
            float heightScaleFactor = (float) displayHeight / realHeight;

            float scaleFactor = widthScaleFactor > heightScaleFactor ? heightScaleFactor : widthScaleFactor;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleFactor, scaleFactor);

            scaledImage = Bitmap.createBitmap(realImage, 0, 0, realWidth, realHeight, matrix, false);
        } else {
            scaledImage = realImage;
        }
        return scaledImage;
    }


    /**
     * Hides the promotion container when the id is null or empty; otherwise it loads the profile
     * picture built from the id, capped at the avatar size.
     */
    public static void setAvatar(View v, String facebookId) {
        // show image
        View promoView = v.findViewById(R.id.promotion_container);
        boolean show = facebookId != null && !facebookId.isEmpty();
        promoView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            return;
        }
        ImageView promoImg = (ImageView)promoView.findViewById(R.id.promotion_image);
        ProgressBar progress = (ProgressBar)promoView.findViewById(R.id.img_load_progress);
        if (facebookId != null) {
            ImageUtils.loadAvatar(promoImg, progress, String.format(FacebookUtils.FB_PROFILE_IMAGE_URL, facebookId));
        }
    }


    /**
     * The limits live on the shared loader, so each call sets them again before queuing its
     * request. The promo_ prefix plus fileName is the disk cache key, so a repeat of the same URL
     * is served from disk.
     */
    public static void loadImg(ImageView imageView, ProgressBar progress, String promoUrl) {
        String fileName = "promo_" + fileName(promoUrl);

        if (imageLoader == null) {
            imageLoader = LazyImageLoader.getLoader(new Handler(), imageView.getContext());
        }
        imageLoader.setMaxHeight(Constants.MAX_IMG_SIZE_STD);
        imageLoader.setMaxWidth(Constants.MAX_IMG_SIZE_STD);
        imageLoader.loadImage(imageView, progress, promoUrl, fileName);
    }

    private static void loadAvatar(ImageView imageView, ProgressBar progress, String promoUrl) {
        String fileName = "promo_" + fileName(promoUrl);

        if (imageLoader == null) {
            imageLoader = LazyImageLoader.getLoader(new Handler(), imageView.getContext());
        }
        imageLoader.setMaxHeight(Constants.MAX_IMG_SIZE_AVATAR);
        imageLoader.setMaxWidth(Constants.MAX_IMG_SIZE_AVATAR);
        imageLoader.loadImage(imageView, progress, promoUrl, fileName);
    }

    /**
     * Builds a file name from the last two path segments of the URL,
     * joined by "-".
     */
    private static String fileName(String url) {
        int slashCount = 0;
        int i = 0;

        String namePart = "";
        String result = "";

        i = url.length() - 1;

        while (i >= 0) {
            if (url.charAt(i) == '/') {
                slashCount++;

                if (slashCount == 2) {
                    break;
                } else {
                    namePart += "-";
                }
            } else {
                namePart += url.charAt(i);
            }
            i--;
        }

        i = namePart.length() - 1;
        while (i >= 0) {
            result += namePart.charAt(i);
            i--;
        }

        return result;
    }


    /**
     * The height the image takes when scaled to the full display width with its ratio kept: a
     * 500x250 image on a 1080-wide display gives 540. Returns 0 when the file cannot be decoded.
     */
    public static int getScreenWideImageHeight(String absolutePath, Context context) {
        Bitmap realImage = BitmapFactory.decodeFile(absolutePath);

        if (realImage == null) {
            return 0;
        }

        int realHeight = realImage.getHeight();
        int realWidth = realImage.getWidth();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayHeight = display.getHeight();
        int displayWidth = display.getWidth();

        double newHeight = displayWidth / (double) realWidth * realHeight;

        return (int)newHeight;
    }
}
