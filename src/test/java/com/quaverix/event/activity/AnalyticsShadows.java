package com.quaverix.event.activity;

import com.google.android.gms.analytics.Tracker;
import com.quaverix.event.service.AnalyticsApplication;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

/**
 * Google Analytics 8.4.0 needs play-services-basement 8.4.0, but the build holds 17.0.0, so
 * GoogleAnalytics.getInstance fails under Robolectric. Tests run with App, whose tracker's calls
 * do nothing.
 */
public class AnalyticsShadows {
    static final String SERVICE = "com.google.android.gms.analytics.internal.zzf";

    public static class App extends AnalyticsApplication {
        private Tracker tracker;

        @Override
        public synchronized Tracker getDefaultTracker() {
            if (tracker == null) {
                try {
                    Class<?> internal = Class.forName("com.google.android.gms.analytics.internal.zzf");
                    Class<?> hits = Class.forName("com.google.android.gms.analytics.internal.zzad");
                    tracker = ReflectionHelpers.callConstructor(Tracker.class, ClassParameter.from(internal, null),
                            ClassParameter.from(String.class, "UA-TEST"), ClassParameter.from(hits, null));
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            return tracker;
        }
    }

    @Implements(className = "com.google.android.gms.analytics.internal.zzc")
    public static class ShadowComponent {
        @Implementation
        protected void __constructor__(@ClassName(SERVICE) Object service) {
        }
    }

    @Implements(Tracker.class)
    public static class ShadowTracker extends ShadowComponent {
        @Implementation
        protected void __constructor__(@ClassName(SERVICE) Object service, String trackingId,
                @ClassName("com.google.android.gms.analytics.internal.zzad") Object hits) {
        }

        @Implementation
        protected void setScreenName(String screenName) {
        }

        @Implementation
        protected void send(Map<String, String> params) {
        }
    }
}
