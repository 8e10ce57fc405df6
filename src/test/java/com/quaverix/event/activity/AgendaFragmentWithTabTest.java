/*
 * Robolectric tests of the event's agenda screen, run against a stub backend started and stopped
 * around each test. Tests open the event, pick the agenda from the drawer and read what it shows:
 * one tab per date, expandable sessions, a session list reached through the action bar spinner,
 * and the empty and offline states. The view-tree helpers collect shown texts in tree order, so
 * assertions compare whole ordered lists. The qualifiers give a tall screen so more list rows are
 * laid out at once.
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.event.Drive;
import com.quaverix.event.R;
import com.quaverix.event.Attendee;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.scalified", qualifiers = "w400dp-h1400dp")
public class AgendaFragmentWithTabTest {
    /**
     * The name under which the stub server logs the agenda request and lets a test replace its
     * reply.
     */
    private static final String AGENDA_REQUEST = "com.quaverix.event.get_agenda_request";
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Set by openAgenda or directly by a test; pickAgenda and the spinner helper read through it.
     */
    private EventDetailActivity activity;

    @Before
    public void startServer() throws Exception {
        server = Attendee.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Alice opens the Quaverix Summit 2027 from her event list and picks the agenda in its drawer. */
    private View openAgenda() {
        activity = Attendee.openEvent("Quaverix Summit 2027");
        return pickAgenda();
    }

    private View pickAgenda() {
        Attendee.pick(EventDetailActivity.agendaPos);
        // The fragment container is returned as the screen, so later searches cover only the
        // picked module's views.
        return activity.findViewById(R.id.event_detail_fragment_container);
    }

    private static List<String> tabs(View screen) {
        TabLayout tabLayout = screen.findViewById(R.id.agenda_fragment_tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // String.valueOf turns a missing tab text into the string "null" instead of throwing.
            titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return titles;
    }

    private static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<>();
        collect(view, id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        // Only views that are shown count, so rows of collapsed groups and hidden views are left
        // out; texts come back in depth-first tree order.
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * Depth-first search that tests the root itself first, returns the first match in child order,
     * or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Touches the action bar's spinner and picks the entry, as a user does. */
    private void pick(String entry) {
        Spinner spinner = find(activity.getWindow().getDecorView(), Spinner.class);
        long now = SystemClock.uptimeMillis();
        // The ACTION_DOWN at 0,0 marks the spinner as touched;
        // spinnerSetWithoutATouchStaysOnTheAgenda shows that a selection made without it does not
        // switch the screen.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Every matching entry is selected in turn, so with duplicates the last one wins; with no
        // match the selection stays as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(entry)) {
                spinner.setSelection(i);
            }
        }
        // Idling runs the selection work the spinner posts, before Drive.services() is called for
        // any request it starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Drive.services();
    }

    @Test
    public void agendaShowsTheServersAgendasOnOneTabPerDate() {
        View screen = openAgenda();

        // The agenda request must name attendee 502 as the selected attendee.
        assertEquals("502", server.lastRequest(AGENDA_REQUEST).get("com.quaverix.event.selectedAttendeeId"));
        assertEquals(List.of("2027-02-15", "2027-02-16", "2027-02-17"), tabs(screen));
        ExpandableListView day = screen.findViewById(R.id.expand_agenda);
        // Before anything is expanded only group rows show: one plain agenda and one header that
        // has sessions.
        assertEquals(List.of("Registration and welcome coffee"), texts(day, R.id.agenda_title));
        assertEquals(List.of("Morning tracks"), texts(day, R.id.agenda_cv_header_with_session));

        // Group 1 is the header with sessions; expanding it adds its two session titles after the
        // first group's title.
        day.expandGroup(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(List.of("Registration and welcome coffee", "Keynote: the year ahead", "Workshop: building with open data"),
                texts(day, R.id.agenda_title));
    }

    @Test
    public void refreshFetchesTheAgendaAgain() throws Exception {
        View screen = openAgenda();
        // The added agenda follows the seeded records' field layout, with the string "null" for
        // empty fields, and falls on a fourth date.
        server.list("agendas").put(new JSONObject().put("event_id", "102").put("id", "2005").put("title", "Farewell dinner")
                .put("description", "null").put("location", "Sky Terrace").put("start_date_time", "2027-02-18 19:00:00")
                .put("end_date_time", "2027-02-18 22:00:00").put("agenda_badge_color", "null").put("enable_qa", "false")
                .put("event_agenda_session", new org.json.JSONArray()));

        screen.findViewById(R.id.agenda_fragment_with_tab_refresh_action_button).performClick();
        Drive.services();

        assertEquals(List.of("2027-02-15", "2027-02-16", "2027-02-17", "2027-02-18"), tabs(screen));
    }

    @Test
    public void offlineWithNothingStoredShowsNoNetworkAndFetchesNothing() {
        activity = Attendee.openEvent("Quaverix Summit 2027");
        // The network is cut after the event is open but before the agenda is picked, so no agenda
        // has been fetched yet.
        Attendee.noNetwork();

        View screen = pickAgenda();

        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest(AGENDA_REQUEST));
        assertEquals(List.of(), tabs(screen));
    }

    @Test
    public void agendaThatDoesNotComeShowsTheEmptyMessage() {
        // The replaced reply is not JSON, so no agenda can be read from it.
        server.on(AGENDA_REQUEST, p -> "not json");

        View screen = openAgenda();

        assertEquals(List.of("No Agenda available"), texts(screen, R.id.empty_agenda_with_tab_list_tv));
    }

    @Test
    public void sessionViewListsTheSessionsByDate() {
        openAgenda();
        // Going to "my agenda" and back to "agenda" through the spinner is the path these tests
        // take to the session list.
        pick("my agenda");

        pick("agenda");

        View screen = activity.findViewById(R.id.event_detail_fragment_container);
        // Only the first date gets a tab in this view, listing its two sessions with their venues.
        assertEquals(List.of("2027-02-15"), tabs(screen));
        ListView sessions = screen.findViewById(R.id.agenda_2_list_view);
        assertEquals(List.of("Keynote: the year ahead", "Workshop: building with open data"), texts(sessions, R.id.session_list_title));
        assertEquals(List.of("Venue: Hall A", "Venue: Room 2"), texts(sessions, R.id.session_list_venue));
    }

    @Test
    public void aSessionTappedInTheSessionViewIsAddedToMyItinerary() {
        openAgenda();
        pick("my agenda");
        pick("agenda");

        ListView sessions = activity.findViewById(R.id.agenda_2_list_view);
        // performItemClick with a null view taps position 0, the first session, and the idle lets
        // its detail view appear.
        sessions.performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.session_detail_calender_icon).performClick();

        assertEquals(context.getString(R.string.session_add_to_itinerary), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingSpeakersKeepsTheStoredAgendaForUseOffline() {
        openAgenda();
        // After moving on to the speakers module the network is cut; the agenda still shows all
        // three dates, so they come from what the first fetch stored.
        Attendee.pick(EventDetailActivity.speakerPos);
        Attendee.noNetwork();

        assertEquals(List.of("2027-02-15", "2027-02-16", "2027-02-17"), tabs(pickAgenda()));
    }

    @Test
    public void spinnerSetWithoutATouchStaysOnTheAgenda() {
        openAgenda();

        // setSelection alone, without the touch that pick() sends first.
        find(activity.getWindow().getDecorView(), Spinner.class).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(List.of("2027-02-15", "2027-02-16", "2027-02-17"),
                tabs(activity.findViewById(R.id.event_detail_fragment_container)));
    }
}
