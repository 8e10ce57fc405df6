/*
 * Checks the itinerary screen of EventDetailActivity, ItineraryFragmentWithTab2, under Robolectric
 * against a BackendServer started for each test. day() selects a date tab and returns the list of
 * the child page whose "selectedDate" argument matches. rows() lays that list out and flattens
 * each row into "title | start | end | type", and row() picks a row by title prefix for tapping.
 * Each test sets the activity field before shown() runs, through openItinerary, openEvent or
 * tapEvent.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My itinerary: the days of the attendee's itinerary from the drawer, free-text entries and meeting answers. */
@RunWith(RobolectricTestRunner.class)
public class ItineraryTest {
    /**
     * Used only to read string resources for toast comparisons.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * shown() dereferences this, so a test must set it before calling shown().
     */
    private EventDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Attendee.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment shown() {
        // Idles the main looper first, so a fragment transaction posted by the last drawer tap has
        // committed before the container is read.
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
    }

    /** Opens the event as alice and taps the itinerary in the drawer. */
    private ItineraryFragmentWithTab2 openItinerary(String event) {
        activity = Attendee.openEvent(event);
        Attendee.pick(EventDetailActivity.itineraryPos);
        return (ItineraryFragmentWithTab2) shown();
    }

    /** Selects the tab of that day and returns its list, laid out. */
    private static ListView day(ItineraryFragmentWithTab2 itinerary, String date) {
        TabLayout tabs = itinerary.tabLayout;
        // Selects each tab whose text equals the date. With no match the current tab stays
        // selected, and the page search below ends in "no day".
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getText().toString().equals(date)) {
                tabs.getTabAt(i).select();
            }
        }
        ShadowLooper.idleMainLooper();
        // Pages are matched by their "selectedDate" argument rather than by tab index, so the
        // order in which the child fragments were added does not matter.
        for (Fragment page : itinerary.getChildFragmentManager().getFragments()) {
            if (date.equals(page.getArguments().getString("selectedDate"))) {
                return page.getView().findViewById(R.id.itinerary_fragment_list_view);
            }
        }
        throw new AssertionError("no day " + date);
    }

    /** Each row's title, start and end (or status) and type. */
    private static List<String> rows(ListView list) {
        // A ListView creates rows only on layout. Child index i equals row position i only while
        // every row fits within the 1000x5000 box.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Example row: "Keynote: the year ahead | 2027-02-15 09:00:00 | 2027-02-15 10:00:00 |
            // session". A pending request shows "Click to decide" in the end column instead.
            texts.add(text(row, R.id.itinerary_title_text_view) + " | " + text(row, R.id.itinerary_adapter_start_time)
                    + " | " + text(row, R.id.itinerary_adapter_end_time) + " | " + text(row, R.id.itinerary_adapter_type));
        }
        return texts;
    }

    /** The row whose title begins so. */
    private static View row(ListView list, String title) {
        // rows() lays the list out, so texts index i is child i. The first prefix match wins, and
        // with none the error lists every row.
        List<String> texts = rows(list);
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).startsWith(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + texts);
    }

    private static String text(View view, int id) {
        // Trimming drops surrounding spaces, so comparisons go by the visible text.
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void aSessionAddedFromItsDetailShowsOnItsDayForAnAttendeeTheServerHasNoItineraryFor() {
        // Signs in as bob rather than using openEvent, so the itinerary built later is bob's.
        activity = Attendee.tapEvent(Attendee.signIn("bob", "bob123"), "Quaverix Summit 2027");
        Attendee.pick(EventDetailActivity.agendaPos);
        ExpandableListView agenda = activity.findViewById(R.id.expand_agenda);
        // Groups are expanded before layout so that their session rows become children. Rows
        // without an agenda_title view are passed over by the null check.
        for (int i = 0; i < agenda.getExpandableListAdapter().getGroupCount(); i++) {
            agenda.expandGroup(i);
        }
        agenda.measure(0, 0);
        agenda.layout(0, 0, 1000, 5000);
        for (int i = 0; i < agenda.getChildCount(); i++) {
            View title = agenda.getChildAt(i).findViewById(R.id.agenda_title);
            if (title != null && ((TextView) title).getText().toString().trim().equals("Keynote: the year ahead")) {
                agenda.getChildAt(i).findViewById(R.id.agenda_cv).performClick();
            }
        }
        Drive.services();
        // The session detail is a child fragment of what the container holds, so the calendar icon
        // is found through the child fragment manager.
        for (Fragment page : shown().getChildFragmentManager().getFragments()) {
            if (page instanceof SessionDetailFragment) {
                page.getView().findViewById(R.id.session_detail_calender_icon).performClick();
            }
        }

        Attendee.pick(EventDetailActivity.itineraryPos);

        // The list pins both content and order. The session comes first with times to the second,
        // then the matchmaking request with times to the minute.
        assertEquals(List.of("Keynote: the year ahead | 2027-02-15 09:00:00 | 2027-02-15 10:00:00 | session",
                "Appointment request from Alice Tan | 2027-02-15 10:00 | 2027-02-15 10:30 | Match Making"),
                rows(day((ItineraryFragmentWithTab2) shown(), "2027-02-15")));
    }

    @Test
    public void aFreeTextEntryShowsAtOnceAndNeedsText() {
        ItineraryFragmentWithTab2 itinerary = openItinerary("Quaverix Summit 2027");

        // Next starts disabled and stays so for text of spaces only. Only non-blank text enables
        // it.
        itinerary.getView().findViewById(R.id.itinerary_fragment_with_tab_2_new_note_action_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = dialog.findViewById(R.id.itinerary_create_new_text_edittext);
        View next = dialog.findViewById(R.id.itinerary_create_new_next_layout);
        assertFalse(next.isEnabled());
        text.setText("   ");
        assertFalse(next.isEnabled());
        text.setText("Lunch with Dana");
        assertTrue(next.isEnabled());

        next.performClick();
        // Next opens a date picker, whose positive button leads to a time picker for the start and
        // then one for the end. Months are zero-based, so updateDate(2027, 1, 16) is 2027-02-16.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2027, 1, 16);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled before each lookup so the newly posted dialog is the latest. The
        // first pass sets the start to 12:30 and the second the end to 13:30.
        for (int hour : new int[]{12, 13}) {
            ShadowLooper.idleMainLooper();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(hour, 30);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }

        // The day's abstract entry at 11:00 lists before the new 12:30 entry. A free-text entry
        // shows its times to the minute with type "Free Text".
        assertEquals(List.of("Measuring attendee engagement | 2027-02-16 11:00:00 | 2027-02-16 11:20:00 | abstract",
                "Lunch with Dana | 2027-02-16 12:30 | 2027-02-16 13:30 | Free Text"), rows(day(itinerary, "2027-02-16")));
    }

    /** Bob's pending request for alice's 10:00 slot of the Summit's first day, in her itinerary. */
    private ListView firstDayWithBobsRequest() throws Exception {
        // The row must be edited before openItinerary, so the fetch the app makes on opening
        // already carries time slot 1.
        BackendServer.where(server.list("matching_appointments"), "id", "1").getJSONObject(0).put("time_slot_id", "1");
        return day(openItinerary("Quaverix Summit 2027"), "2027-02-15");
    }

    @Test
    public void acceptingAMeetingRequestReachesTheServerAndMarksItAccepted() throws Exception {
        ListView list = firstDayWithBobsRequest();
        assertEquals("Click to decide", text(row(list, "Appointment request from Bob J. Lim | 2027-02-15 10:00:00"), R.id.itinerary_adapter_end_time));

        row(list, "Appointment request from Bob").performClick();
        // Tapping approve in the latest dialog changes the stub server's row. rows() lays the list
        // out again, so the row then reads "Accepted" where "Click to decide" was.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pop_social_matching_approve_layout).performClick();
        Drive.services();

        assertEquals("accepted", BackendServer.where(server.list("matching_appointments"), "id", "1").getJSONObject(0).getString("status"));
        assertEquals("Accepted", text(row(list, "Appointment request from Bob"), R.id.itinerary_adapter_end_time));
    }

    @Test
    public void decliningAMeetingRequestTakesItOffTheDay() throws Exception {
        ListView list = firstDayWithBobsRequest();

        row(list, "Appointment request from Bob").performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pop_social_matching_reject_layout).performClick();
        Drive.services();

        assertEquals("rejected", BackendServer.where(server.list("matching_appointments"), "id", "1").getJSONObject(0).getString("status"));
        // toString() joins every row, so one contains() checks them all.
        assertFalse(rows(list).toString().contains("Appointment request from Bob"));
    }

    @Test
    public void withNothingStoredAndNoNetworkItSaysSo() {
        // The event is opened while online and the network is cut before the itinerary is picked,
        // so only the itinerary load meets the missing network.
        activity = Attendee.openEvent("Quaverix Summit 2027");
        Attendee.noNetwork();

        Attendee.pick(EventDetailActivity.itineraryPos);

        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedItineraryShowsItsEmptyMessage() {
        // Registered before openItinerary, so the first itinerary request gets a 500 error and the
        // screen shows its empty-list text.
        server.on("com.quaverix.event.getItineraryNewRequest", p -> BackendServer.error("500", "itinerary unavailable"));

        ItineraryFragmentWithTab2 itinerary = openItinerary("Quaverix Summit 2027");

        TextView empty = itinerary.getView().findViewById(R.id.empty_itinerary_with_tab_list_tv);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No Itinerary available", empty.getText().toString());
    }
}
