/*
 * Static helpers with no shared state. They tint image and text views with a theme colour given as
 * a string, hand a rating to HttpRequestService through an intent, swap an image with a fade out
 * and in, and reformat a stored timestamp for display.
 */
package com.quaverix.event.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.event.service.HttpRequestService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: theme colouring, rating submission, date display.
 */
public class Utils {

    public static void SetupStaticImageColor(ArrayList<ImageView> imageViews, String themeColor, Context context) {
        // Null or the text "null" leaves the views unchanged. Any other string goes to
        // Color.parseColor, which accepts forms like "#FF5722" or "red" and throws
        // IllegalArgumentException on others.
        if (themeColor == null || themeColor.equals("null"))
            return;
        int color = Color.parseColor(themeColor);
        for (ImageView imageView : imageViews) {
            // Null entries in the list are skipped.
            if (imageView != null)
                imageView.setColorFilter(color);
        }
    }

    public static void SetupLinkTextColor(ArrayList<TextView> textViews, String themeColor) {
        if (themeColor == null || themeColor.equals("null"))
            return;
        int color = Color.parseColor(themeColor);
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTextColor(color);
                // The link colour is set too, so links inside the same text match.
                textView.setLinkTextColor(color);
            }
        }
    }

    public static void SubmitRatings(Context context, String module, String targetId, String attendeeId, String field, String value) {
        Intent intent = new Intent(context, HttpRequestService.class);
        // The action and the extra names are what the receiving service sees, so they must match
        // what it reads. The send itself happens there.
        intent.setAction("com.quaverix.event.submit_ratings");
        intent.putExtra("module", module);
        intent.putExtra("target_id", targetId);
        intent.putExtra("attendee_id", attendeeId);
        intent.putExtra("field", field);
        intent.putExtra("value", value);
        context.startService(intent);
    }

    public static void ImageViewAnimatedChange(Context context, final ImageView imageView, final Drawable newImage) {
        final Animation animOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        final Animation animIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        // fillAfter keeps the view faded out until the new image is set, so the old one does not
        // flash back.
        animOut.setFillAfter(true);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The image is swapped only while the view is invisible, then faded back in.
                imageView.setImageDrawable(newImage);
                imageView.startAnimation(animIn);
            }
        });
        imageView.startAnimation(animOut);
    }

    public static String convertDateStringToDateStringWithDay(String dateTime) {
        if (dateTime == null)
            return null;
        // The input is parsed with the English locale. The output uses the device locale, so day
        // and month names are localised, and the 24-hour hour becomes a 12-hour one with AM or PM.
        SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat displayFormat = new SimpleDateFormat("EEEE, dd MMM yyyy, hh:mm a", Locale.getDefault());
        try {
            Date date = dbFormat.parse(dateTime.trim());
            return displayFormat.format(date);
        } catch (ParseException e) {
            // Text that does not parse is returned unchanged.
            return dateTime;
        }
    }
}
