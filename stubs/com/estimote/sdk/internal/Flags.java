/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.internal.Flags (com.estimote:sdk, served only by
 * JCenter): switches of the SDK, read from its shared preferences.
 */
package com.estimote.sdk.internal;

import android.content.Context;

public enum Flags {
    SKIP_CLOUD;

    public boolean isSet(Context context) {
        return context.getSharedPreferences("com.estimote.sdk.flags", Context.MODE_PRIVATE).getBoolean(name(), false);
    }
}
