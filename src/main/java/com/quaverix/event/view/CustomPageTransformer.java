/*
 * ViewPager calls transformPage for each attached page as it scrolls. position is the page's
 * offset from the current slot in page widths: 0 is centred, negative is to the left.
 */
package com.quaverix.event.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Depth transform: the leaving page slides away while the next one fades in and grows from behind.
 */
public class CustomPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    public CustomPageTransformer() {
    }

    @Override
    public void transformPage(View page, float position) {
        // Pages a full width or more away are hidden, and their other properties are reset.
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1 - position);
            // This offset cancels the pager's own slide, so the right page stays behind in place.
            // At position 0.5 it has alpha 0.5 and scale 0.875.
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
