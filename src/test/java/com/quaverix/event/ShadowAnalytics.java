package com.quaverix.event;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/**
 * Google Analytics 8.4.0 needs play-services-basement 8.4.0 internals that the build's basement
 * 17.0.0 lacks: under these shadows the tracker takes hits and sends nothing. Use with
 * {@code @Config(shadows = {ShadowAnalytics.Analytics.class, ShadowAnalytics.Hits.class},
 * instrumentedPackages = "com.google.android.gms.analytics")}.
 */
public final class ShadowAnalytics {
    private ShadowAnalytics() {
    }

    /** An instance made without running its constructor, which needs the missing internals. */
    static <T> T allocate(Class<T> type) {
        try {
            java.lang.reflect.Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Object unsafe = field.get(null);
            T instance = type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
            java.lang.reflect.Method init = type.getDeclaredMethod("$$robo$init");
            init.setAccessible(true);
            init.invoke(instance);
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implements(GoogleAnalytics.class)
    public static class Analytics {
        @Implementation
        protected static GoogleAnalytics getInstance(Context context) {
            return allocate(GoogleAnalytics.class);
        }

        @Implementation
        protected void setLocalDispatchPeriod(int seconds) {
        }

        @Implementation
        protected Tracker newTracker(String trackingId) {
            return allocate(Tracker.class);
        }
    }

    @Implements(Tracker.class)
    public static class Hits {
        @Implementation
        protected void enableExceptionReporting(boolean enable) {
        }

        @Implementation
        protected void enableAdvertisingIdCollection(boolean enable) {
        }

        @Implementation
        protected void setScreenName(String name) {
        }

        @Implementation
        protected void send(Map<String, String> hit) {
        }
    }
}
