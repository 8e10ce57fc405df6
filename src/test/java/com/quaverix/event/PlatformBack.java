package com.quaverix.event;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Back as the platform's Activity does it: it pops the fragment back stack first and finishes only
 * when that is empty (Robolectric's ShadowActivity only finishes).
 */
@Implements(Activity.class)
public class PlatformBack extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected void onBackPressed() {
        // After the state is saved, popBackStackImmediate throws, so Back then only finishes, as
        // Robolectric's own Back does.
        if (activity.getFragmentManager().isStateSaved() || !activity.getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
