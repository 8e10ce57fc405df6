/*
 * Runs the launch path from the splash screen through login to the event list, then checks search,
 * refresh without network and logout on that list, each against a stub server started before and
 * stopped after every test. card reads one list row as its title, with " (past)" appended when the
 * card has the disabled colour, so tests can compare rows as plain strings. The first test prints
 * a short trace of each step.
 */
package com.quaverix.event.activity;

import android.app.Application;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;
import com.quaverix.event.storage.EventDBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start, from the launcher: splash, login and the event list (also the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = Attendee.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Scrolling and idling make the RecyclerView bind a holder for the position, since
     * findViewHolderForAdapterPosition returns null for rows not laid out.
     */
    private static String card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Only a card painted in done_text_color_disabled gets the suffix, as in the value
        // expected for shown[0] below.
        int background = ((CardView) holder.itemView.findViewById(R.id.event_cv)).getCardBackgroundColor().getDefaultColor();
        return ((TextView) holder.itemView.findViewById(R.id.event_title)).getText()
                + (background == ContextCompat.getColor(list.getContext(), R.color.done_text_color_disabled) ? " (past)" : "");
    }

    @Test
    public void launcherLeadsThroughLoginToTheAttendeesEventsSortedWithPastOnesGreyed() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Drive.services();
        // Advances the main looper clock by five seconds so delayed splash work runs and the login
        // screen is started.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("[splash] shown, then the login screen");
        LoginActivity login = Attendee.next(splash, LoginActivity.class).get();
        ((EditText) login.findViewById(R.id.login_username)).setText("alice");
        ((EditText) login.findViewById(R.id.login_password)).setText("alice123");
        System.out.println("[login] alice signs in");
        // Taps login after typing the test account's name and password.
        login.findViewById(R.id.login_button).performClick();
        Drive.services();
        EventListActivity events = Attendee.next(login, EventListActivity.class).get();

        RecyclerView list = events.findViewById(R.id.event_recycle_view);
        // Three events come back; each card is read through card, and the past event sorts first.
        assertEquals(3, list.getAdapter().getItemCount());
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            shown[i] = card(list, i);
            System.out.println("[event list] " + shown[i]);
        }
        assertEquals("Quaverix Tech Forum 2026 (past)", shown[0]);
        assertEquals("Quaverix Summit 2027", shown[1]);
        assertEquals("Asia Logistics Expo 2027", shown[2]);
    }

    @Test
    public void searchFiltersTheListByTitle() {
        EventListActivity events = Attendee.signIn("alice", "alice123");
        // Called directly instead of typing; the upper-case query still finds one title, so
        // matching ignores case.
        events.onQueryTextChange("SUMMIT");
        RecyclerView list = events.findViewById(R.id.event_recycle_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Quaverix Summit 2027", card(list, 0));
    }

    @Test
    public void refreshWithoutNetworkShowsNoNetwork() throws Exception {
        EventListActivity events = Attendee.signIn("alice", "alice123");
        Attendee.noNetwork();
        SwipeRefreshLayout swipe = events.findViewById(R.id.event_swipe_layout);
        // The refresh listener is private to SwipeRefreshLayout and is fetched by reflection so
        // onRefresh runs without a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutWipesTheTablesAndReturnsToLogin() {
        EventListActivity events = Attendee.signIn("alice", "alice123");
        shadowOf(events).clickMenuItem(R.id.action_logout);
        // The logout must lead to the login activity.
        Attendee.next(events, LoginActivity.class);
        EventDBAdapter eventDB = new EventDBAdapter(app).open();
        // Every event row is removed.
        Cursor rows = eventDB.getAllRows();
        assertEquals(0, rows.getCount());
        rows.close();
        eventDB.close();
        String username = app.getString(R.string.quaverix_com_miceapp_username);
        // The stored user name is set to an empty string; a removed key would read back as null
        // and fail this check.
        assertEquals("", app.getSharedPreferences(username, 0).getString(username, null));
    }
}
