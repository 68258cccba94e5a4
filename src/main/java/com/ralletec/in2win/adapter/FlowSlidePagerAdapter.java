/*
 * Pages through a fixed list of drawable resource ids, one full-width page per id. Each page is
 * inflated from item_flow_slide, given the decoded image and added to the container; destroyItem
 * removes it again. instantiateItem returns the page view itself, so isViewFromObject can compare
 * by identity.
 */
package com.ralletec.in2win.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralletec.in2win.R;

public class FlowSlidePagerAdapter extends PagerAdapter {
    /**
     * Drawable resource ids, one per page; the array length is the page count.
     */
    private int[] slides;

    private Context context;
    private LayoutInflater inflater;

    public FlowSlidePagerAdapter(Context context, int[] slides) {
        this.context = context;
        this.slides = slides;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return slides.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }

    @Override
    public synchronized Object instantiateItem(ViewGroup container, int position) {
        View layoutView = inflater.inflate(R.layout.item_flow_slide, container, false);

        ImageView imageCard = (ImageView) layoutView.findViewById(R.id.flowSlideImg);

        // The image is decoded again each time a page is instantiated.
        Bitmap bitmapCard = BitmapFactory.decodeResource(context.getResources(), slides[position], null);
        imageCard.setImageBitmap(bitmapCard);

        // Added at index 0; the pager tracks pages by the returned view, not by child order.
        container.addView(layoutView, 0);
        return layoutView;
    }

    @Override
    public synchronized void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

}
