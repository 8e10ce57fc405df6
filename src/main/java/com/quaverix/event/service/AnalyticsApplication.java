/*
 * Application subclass that installs MultiDex at context attach and lazily builds one shared
 * Google Analytics tracker. Callers use getDefaultTracker, which creates the tracker only once.
 */
package com.quaverix.event.service;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
	public static GoogleAnalytics analytics;
    public static Tracker tracker;

    //multidex
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Synchronized, so concurrent first calls create one tracker. It dispatches locally queued
     * hits every 1800 seconds (30 minutes) and reports uncaught exceptions.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            analytics = GoogleAnalytics.getInstance(this);
            
            analytics.setLocalDispatchPeriod(1800);

            tracker = analytics.newTracker("UA-XXXXXXXX-X"); // Replace with actual tracker/property Id

            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }

}
