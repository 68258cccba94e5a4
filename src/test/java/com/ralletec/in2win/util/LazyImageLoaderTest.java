/*
 * Drives LazyImageLoader with images from apiUrl. After each request the main looper is idled
 * until the bitmap lands on an ImageView. The tests check scaling within limits, that a reused
 * view keeps only its latest request, and that content that fails to decode is neither shown nor
 * cached.
 */
package com.ralletec.in2win.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.ralletec.in2win.AppTest;
import com.ralletec.in2win.Jobs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LazyImageLoaderTest extends AppTest {

    /**
     * Counter that gives each load() its own cache name (img0.png, img1.png, …). This keeps a
     * bitmap saved under earlier limits from being read back from disk.
     */
    private int loads;

    /** Loads the 120x80 art-code.png with the given limits; returns the shown size as "WxH". */
    private String load(float maxW, float maxH) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        LazyImageLoader.getLoader(new Handler(getMainLooper()), RuntimeEnvironment.getApplication(), maxW, maxH)
                .loadImage(view, null, apiUrl + "files/art-code.png", "img" + (loads++) + ".png");
        shadowOf(getMainLooper()).idle();
        Bitmap bmp = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bmp.getWidth() + "x" + bmp.getHeight();
    }

    @Test
    public void shrinksToFitBothLimitsKeepingAspect() {
        // Scaling 120x80 by the smaller of the two ratios: 60/120 = 0.5 beats 60/80 = 0.75, giving
        // 60x40. For 90x30, 30/80 = 0.375 beats 0.75, giving 45x30. For 1000x40, 40/80 = 0.5 gives
        // 60x40.
        assertEquals("60x40", load(60, 60));
        assertEquals("45x30", load(90, 30));
        assertEquals("60x40", load(1000, 40));
    }

    @Test
    public void aRecycledViewShowsOnlyItsLastImage() {
        ImageView other = new ImageView(RuntimeEnvironment.getApplication());
        ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
        // With limits of -1, images keep their natural size, so the thumb is 60 wide and the art
        // 120 wide.
        LazyImageLoader loader = LazyImageLoader.getLoader(new Handler(getMainLooper()), RuntimeEnvironment.getApplication(), -1, -1);
        loader.loadImage(recycled, null, apiUrl + "files/thumb-code.png", "thumb.png");
        shadowOf(getMainLooper()).idle();
        // This art request is still pending when the thumb is requested again for the same view.
        // The final image must be that later thumb (60 wide), not the art (120 wide) arriving
        // afterwards.
        loader.loadImage(recycled, null, apiUrl + "files/art-code.png", "art.png"); // still on its way
        loader.loadImage(other, null, apiUrl + "files/art-code.png", "art.png");
        loader.loadImage(recycled, null, apiUrl + "files/thumb-code.png", "thumb.png"); // from disk
        shadowOf(getMainLooper()).idle();
        assertEquals(60, ((BitmapDrawable) recycled.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void whatIsNoImageIsNotCached() {
        // By default, Robolectric decodes any bytes to a bitmap. Turning that off makes the PDF
        // decode to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone: no image decodes to null
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        LazyImageLoader.getLoader(new Handler(getMainLooper()), RuntimeEnvironment.getApplication())
                .loadImage(view, null, apiUrl + "files/terms.pdf", "terms.png");
        shadowOf(getMainLooper()).idle();
        assertNull(view.getDrawable());
        assertFalse(LazyImageLoader.exists("terms.png"));
    }

    @Test
    public void neverEnlargesAndNeedsBothLimits() {
        // The loader never enlarges, and a -1 on either side turns scaling off entirely, even
        // where the other limit (30) alone would shrink the image.
        assertEquals("120x80", load(1000, 1000));
        assertEquals("120x80", load(-1, 30));
        assertEquals("120x80", load(30, -1));
    }
}
