package com.quaverix.event.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's own screens (event list, beacons, login and the others).
 */
public class BaseActivity extends AppCompatActivity {
}
