/*
 * Checks LoginActivity under Robolectric against a BackendServer whose URL is written into the
 * app's SETTINGS preferences before each test. signIn fills the form, taps login and calls
 * Drive.services(). The tests then read the event, beacon and floor-plan tables, shared
 * preferences, toasts and the next started activity. eventTitles() and preference() read fresh on
 * each call, so each assertion sees what is stored at that moment.
 */
package com.quaverix.event.activity;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.quaverix.event.Drive;
import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.FloorPlanDBAdapter;
import com.quaverix.event.storage.IBeaconsDBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        // The URL is stored with commit(), which writes synchronously, so it is in place before
        // any activity is built.
        server = new BackendServer(0);
        app.getSharedPreferences(HttpRequestService.SETTINGS, 0).edit()
                .putString(HttpRequestService.SERVER_URL, server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private LoginActivity signIn(String username, String password) {
        // setup() takes the activity through create, start and resume, so the form views exist
        // before their text is set.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText(username);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        Drive.services();
        return activity;
    }

    /**
     * The resource string is both the preferences file name and the key. The "" default lets a
     * missing value compare as empty.
     */
    private String preference(int name) {
        return app.getSharedPreferences(app.getString(name), 0).getString(app.getString(name), "");
    }

    private List<String> eventTitles() {
        EventDBAdapter eventDB = new EventDBAdapter(app).open();
        Cursor cursor = eventDB.getAllRows();
        List<String> titles = new ArrayList<>();
        // On an empty cursor moveToFirst returns false and the loop is skipped, giving an empty
        // list. Sorting makes the comparison independent of row order.
        for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
            titles.add(cursor.getString(EventDBAdapter.COL_EVENT_TITLE));
        }
        cursor.close();
        eventDB.close();
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void signInStoresTheAttendeesEventsAndOpensTheEventList() {
        LoginActivity activity = signIn("alice", "alice123");

        assertEquals(Arrays.asList("Asia Logistics Expo 2027", "Quaverix Summit 2027", "Quaverix Tech Forum 2026"), eventTitles());
        EventDBAdapter eventDB = new EventDBAdapter(app).open();
        // Sign-in also fills disabled modules, per-event columns, beacons, floor plans and blocked
        // cells, each checked through its own adapter.
        assertEquals(3, eventDB.getDisableModuleRowByEventId("103").getCount());
        // The cursor is read without moveToFirst, so getRowByEventId must return it already on its
        // row.
        Cursor summit = eventDB.getRowByEventId("102");
        assertEquals("502", summit.getString(EventDBAdapter.COL_EVENT_ATTENDEE_ID));
        assertEquals("1.2644", summit.getString(EventDBAdapter.COL_EVENT_LATITUDE));
        eventDB.close();
        IBeaconsDBAdapter beaconDB = new IBeaconsDBAdapter(app).open();
        assertEquals(8, beaconDB.getAllBeaconRows().getCount());
        beaconDB.close();
        FloorPlanDBAdapter floorPlanDB = new FloorPlanDBAdapter(app).open();
        assertEquals(2, floorPlanDB.getFloorPlanByEventId("102").getCount());
        assertEquals(26, floorPlanDB.getBlockedCellByFloorPlanId("11").getCount());
        floorPlanDB.close();
        assertEquals("QX-0001", preference(R.string.quaverix_com_miceapp_badge_code));

        // The event list must be the next activity started and the login screen must be finishing,
        // so Back does not lead back to it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.quaverix.event.activity.EventListActivity", started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedSignInShowsTheErrorAndStoresNothing() {
        LoginActivity activity = signIn("alice", "wrong");

        // A refused sign-in shows the refusal toast, stores no events or username, starts nothing
        // and leaves the login screen open.
        assertEquals(app.getString(R.string.login_refused), ShadowToast.getTextOfLatestToast());
        assertTrue(eventTitles().isEmpty());
        assertEquals("", preference(R.string.quaverix_com_miceapp_username));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storedCredentialsSignInAgainAtStart() {
        // Credentials stored before the activity is built let it sign in on its own with the form
        // untouched. bob's account yields two events.
        app.getSharedPreferences(app.getString(R.string.quaverix_com_miceapp_username), 0).edit()
                .putString(app.getString(R.string.quaverix_com_miceapp_username), "bob").commit();
        app.getSharedPreferences(app.getString(R.string.quaverix_com_miceapp_password), 0).edit()
                .putString(app.getString(R.string.quaverix_com_miceapp_password), "bob123").commit();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Drive.services();

        assertEquals(Arrays.asList("Asia Logistics Expo 2027", "Quaverix Summit 2027"), eventTitles());
        assertEquals("com.quaverix.event.activity.EventListActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
