package com.quaverix.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.activity.EventDetailActivity;
import com.quaverix.event.activity.EventListActivity;
import com.quaverix.event.activity.LoginActivity;
import com.google.firebase.FirebaseApp;
import com.quaverix.event.service.HttpRequestService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** A signed-in attendee reaching an event the way the app joins its screens, against the stand-in backend. */
public final class Attendee {
    private Attendee() {
    }

    /** Starts the stand-in backend on a free port and points the app at it; starts Firebase as its init provider does on a device. */
    public static BackendServer startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() gives the address it got.
        BackendServer server = new BackendServer(0);
        Application app = RuntimeEnvironment.getApplication();
        // Firebase keeps its apps in a static registry, and initialising the default app twice
        // throws.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        // commit() writes before returning, so the first screen already reads this URL.
        app.getSharedPreferences(HttpRequestService.SETTINGS, 0).edit()
                .putString(HttpRequestService.SERVER_URL, server.url()).commit();
        // FileProvider keeps the storage roots of the first test that used it; each test has its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return server;
    }

    /** Signs in on the login screen and returns the event list it opens. */
    public static EventListActivity signIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // The login request runs in an IntentService; the event list is started only once it has
        // run.
        Drive.services();
        return next(login, EventListActivity.class).get();
    }

    /** Signs alice in and taps the event of that title in her list, returning the event's detail screen. */
    public static EventDetailActivity openEvent(String title) {
        return tapEvent(signIn("alice", "alice123"), title);
    }

    /** Taps the event of that title in the list, returning the event's detail screen. */
    public static EventDetailActivity tapEvent(EventListActivity list, String title) {
        RecyclerView recycler = list.findViewById(R.id.event_recycle_view);
        // Assumes the rows are in eventObjs order, so i is also the adapter position.
        for (int i = 0; i < EventListActivity.eventObjs.size(); i++) {
            if (EventListActivity.eventObjs.get(i).eventTitle.equals(title)) {
                recycler.scrollToPosition(i);
                // The row gets a view holder only once scrolled in and laid out; otherwise the
                // lookup below returns null.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.event_cv).performClick();
                EventDetailActivity detail = next(list, EventDetailActivity.class).get();
                Drive.services();
                return detail;
            }
        }
        throw new AssertionError("no event " + title);
    }

    /** Taps the event drawer's item of this title and lets the screen it opens fetch from the server. */
    public static void pick(String title) {
        for (int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
            if (EventDetailActivity.navDrawerItems.get(i).drawerTitle.equals(title)) {
                shadowOf(EventDetailActivity.mDrawerList).performItemClick(i);
                Drive.services();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the drawer");
    }

    /** Builds and starts the activity that the given one started last. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Each call takes the next started intent off the queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A wrong or missing screen fails naming what was started instead.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Takes the device off the network. */
    public static void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
