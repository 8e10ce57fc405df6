package com.quaverix.event.activity;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's own screens (event list, beacons, login and the others).
 */
public class BaseActivity extends AppCompatActivity {

    /** The value of a preference whose file and key are both the string resource name; "" when unset. */
    protected String readPreference(int name) {
        // Mode 0 is MODE_PRIVATE. One resource string names both the preferences file and the key
        // inside it.
        return getApplicationContext().getSharedPreferences(getString(name), 0).getString(getString(name), "");
    }

    protected void writePreference(int name, String value) {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(getString(name), 0).edit();
        editor.putString(getString(name), value);
        // apply writes to disk in the background, but readPreference sees the new value at once.
        editor.apply();
    }
}
