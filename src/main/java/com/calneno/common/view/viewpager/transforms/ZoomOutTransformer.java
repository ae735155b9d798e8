/*
 * Page transformer for vertical paging. A page at position 0 to 1 fades out linearly, and a page
 * in (-1,0) shrinks to no less than 0.9 scale while fading. Every page is then counter-translated
 * so it moves vertically instead of sliding sideways.
 */
package com.calneno.common.view.viewpager.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 缩放
 */
public class ZoomOutTransformer implements ViewPager.PageTransformer {

    public static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        float alpha = 0;
        if (0 <= position && position <= 1) { // [0,1]
            alpha = 1 - position;
        } else if (-1 < position && position < 0) { // (-1,0)
            // E.g. position -0.05 gives scale 0.95, and from -0.1 onward the scale stays at 0.9.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            alpha = position + 1;
        }
        // Pages at -1 or below, or above 1, keep alpha 0 and so stay hidden.
        view.setAlpha(alpha);
        // Cancel the horizontal slide and move the page vertically instead
        view.setTranslationX(view.getWidth() * -position);
        view.setTranslationY(position * view.getHeight());
    }
}
