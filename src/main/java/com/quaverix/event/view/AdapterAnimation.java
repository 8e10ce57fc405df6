/*
 * Plays a one-off entry animation on the given view. The view fades in from transparent and rises
 * from a fifth of its own height below its place, decelerating, over the system's short animation
 * time.
 */
package com.quaverix.event.view;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Entry animation for list cards: a short slide up with a fade in.
 */
public class AdapterAnimation {

    public static void setAnimationIn(View view, Context context) {
        // true makes the children share the set's interpolator, so the decelerate curve applies to
        // both the fade and the slide.
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(new AlphaAnimation(0f, 1f));
        // RELATIVE_TO_SELF with 0.2 starts the slide at 20% of the view's height, for example 30
        // px for a 150 px card.
        animation.addAnimation(new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0f));
        animation.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);
    }
}
