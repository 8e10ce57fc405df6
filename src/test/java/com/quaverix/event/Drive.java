package com.quaverix.event;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Runs what the app hands to its IntentServices, the way the platform would, and records broadcasts. */
public final class Drive {
    private Drive() {
    }

    /**
     * Runs every started IntentService (and those they start) until none is left. Other started
     * services (the beacon service) are passed over: a test that needs one runs it.
     */
    @SuppressWarnings("unchecked")
    public static void services() {
        Application app = RuntimeEnvironment.getApplication();
        // At most 50 services per call; the bound ends chains of services that keep starting one
        // another.
        for (int round = 0; round < 50; round++) {
            // Lets main-thread work post the services it starts first.
            ShadowLooper.idleMainLooper();
            // Taking the intent off the queue also drops services that are not IntentServices.
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                return;
            }
            try {
                Class<?> type = Class.forName(next.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    // One create, intent and destroy, as the platform runs a single queued intent.
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, next).create().handleIntent().destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Delivers what the service posted back to the main thread before the next round.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Collects the local broadcasts of the given actions. */
    public static List<Intent> listen(String... actions) {
        // Fills as broadcasts arrive while the test runs.
        List<Intent> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        Context context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add(intent);
            }
        }, filter);
        return got;
    }
}
