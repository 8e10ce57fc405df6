/*
 * Robolectric tests of the Business Matching module, run against a stub backend started before
 * each test with the event already open. Tests pick the module from the drawer and tap attendee
 * cards to open their dialogs. From there they request common free slots, page through the slot
 * pager and book one. Assertions read card and dialog texts and the stub server's appointment
 * table or request log. The helpers look only among laid-out children, so the tall-screen
 * qualifier keeps every card, page and row on screen.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BusinessMatchingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private EventDetailActivity event;

    @Before
    public void openEvent() throws Exception {
        // A static field outlives a single test, so the picked slot is cleared before each one
        // rather than carried over.
        MatchMakingFragment2.selectedTimeSlot = null;
        server = Attendee.startServer();
        event = Attendee.openEvent("Quaverix Summit 2027");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps the drawer's Business Matching module and returns its attendee list. */
    private RecyclerView openBusinessMatching() {
        Attendee.pick("Business Matching");
        // The list is looked up in whichever platform fragment holds the detail container after
        // the pick.
        return event.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container).getView()
                .findViewById(R.id.match_making_2_recycle_view);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the card of the attendee of that name and returns the dialog it opens. */
    private AlertDialog tapAttendee(RecyclerView attendees, String name) {
        // Only laid-out cards are searched and names are trimmed before comparing; when no card
        // matches, an AssertionError names the attendee.
        for (int i = 0; i < attendees.getChildCount(); i++) {
            View card = attendees.getChildAt(i);
            if (text(card, R.id.match_matching_attendee_full_name).trim().equals(name)) {
                card.findViewById(R.id.match_matching_cv).performClick();
                // Idling lets the dialog show before it is read as the latest alert dialog.
                ShadowLooper.idleMainLooper();
                return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            }
        }
        throw new AssertionError("no card of " + name);
    }

    /** Taps Book a meeting in the attendee's dialog and returns the common slots' dialog. */
    private AlertDialog commonSlots(RecyclerView attendees, String name) {
        tapAttendee(attendees, name).findViewById(R.id.pop_social_matching_send_layout).performClick();
        // The slot request has to finish before the latest dialog is the slots dialog rather than
        // the attendee's.
        Drive.services();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The page the pager shows. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pager children sit side by side at page offsets, so the one whose left edge equals
            // the scroll position is in view; e.g. after setCurrentItem(1) both equal one page
            // width.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Taps the slot at that row of the date page. */
    private static void pickSlot(AlertDialog dialog, int page, int row) {
        ViewPager pager = dialog.findViewById(R.id.match_making_time_slot_pager);
        // Passing false jumps straight to the page, and the idle lets its list be laid out before
        // the row is tapped.
        pager.setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
        // The row index counts within that date page's list, not across all dates.
        shadowOf((ListView) shownPage(pager).findViewById(R.id.pop_match_matching_time_slot_list_view)).performItemClick(row);
    }

    @Test
    public void attendeesToMeetShowWithTheirPastAppointments() {
        RecyclerView attendees = openBusinessMatching();

        List<String> names = new ArrayList<>();
        for (int i = 0; i < attendees.getChildCount(); i++) {
            names.add(text(attendees.getChildAt(i), R.id.match_matching_attendee_full_name).trim());
        }
        // Both other attendees are listed while the signed-in attendee's own card is not.
        assertTrue(names.containsAll(Arrays.asList("Mr Bob J. Lim", "Ms Farah Rahman")));
        assertFalse(names.contains("Ms Alice Tan"));
        View bob = attendees.getChildAt(names.indexOf("Mr Bob J. Lim"));
        assertEquals("Procurement Manager", text(bob, R.id.match_making_matching_attendee_position));
        assertEquals("Harbour Logistics", text(bob, R.id.match_matching_attendee_comapny));

        AlertDialog dialog = tapAttendee(attendees, "Ms Farah Rahman");
        assertEquals("farah@selangorpack.example", text(dialog.getWindow().getDecorView(), R.id.attendee_email_text_view));
        RecyclerView past = dialog.findViewById(R.id.pop_social_matching_upper_layout_recycle_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < past.getChildCount(); i++) {
            View row = past.getChildAt(i);
            // Name, date and status are joined with '|' so the whole ordered list of past
            // appointments is checked in one assertion.
            rows.add(text(row, R.id.match_making_pop_pass_appointment_name_text_view) + "|"
                    + text(row, R.id.match_making_pop_pass_appointment_date_text_view) + "|"
                    + text(row, R.id.match_making_pop_pass_appointment_status_text_view));
        }
        assertEquals(Arrays.asList(
                "Appointment request to Ms Farah Rahman|2027-02-15: 14:00 to 14:30|Status: accepted",
                "Appointment request from Ms Farah Rahman|2027-02-17: 09:30 to 10:00|Status: rejected"), rows);
    }

    @Test
    public void aCommonFreeSlotPickedIsBooked() throws Exception {
        RecyclerView attendees = openBusinessMatching();

        AlertDialog slots = commonSlots(attendees, "Mr Bob J. Lim");
        pickSlot(slots, 0, 0);
        slots.findViewById(R.id.pop_match_time_slot_action_layout).performClick();
        Drive.services();

        // The slots dialog closes once the booking is sent.
        assertFalse(slots.isShowing());
        // Exactly one appointment must exist for schedule 802, the slot at page 0 row 0, joining
        // both attendees with the online-diary type and pending status.
        JSONArray booked = BackendServer.where(server.list("business_matching_appointments"), "event_business_matching_schedule_id", "802");
        assertEquals(1, booked.length());
        JSONObject appointment = booked.getJSONObject(0);
        assertEquals("502 504 online-diary pending", appointment.getString("attendee_a") + " " + appointment.getString("attendee_b")
                + " " + appointment.getString("type") + " " + appointment.getString("status"));
    }

    @Test
    public void sendStaysDisabledUntilASlotIsPicked() {
        AlertDialog slots = commonSlots(openBusinessMatching(), "Mr Bob J. Lim");
        View send = slots.findViewById(R.id.pop_match_time_slot_action_layout);

        assertFalse(send.isEnabled());
        // performClick calls the click listener even on a disabled view, so this also checks that
        // the listener itself sends nothing while no slot is picked.
        send.performClick();
        Drive.services();
        assertTrue(slots.isShowing());
        assertNull(server.lastRequest("submit_match_making"));

        // Any slot enables send; here the second row of the second date page.
        pickSlot(slots, 1, 1);
        assertTrue(send.isEnabled());
    }

    @Test
    public void anErrorReplyForTheCommonSlotsShowsTheFailure() throws Exception {
        RecyclerView attendees = openBusinessMatching();
        JSONArray registrations = server.list("event_attendees");
        // Walking backwards keeps remove(i) from shifting entries not yet visited.
        for (int i = registrations.length() - 1; i >= 0; i--) {
            if (registrations.getJSONObject(i).getString("id").equals("504")) {
                registrations.remove(i);
            }
        }

        // Registration 504 was removed after the list loaded, so the card is still there but the
        // slot request is expected to come back as an error.
        commonSlots(attendees, "Mr Bob J. Lim");

        assertEquals(app.getString(R.string.error_get_common_time_slot), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookingOfflineKeepsTheAttendeeOpenAndSaysSo() {
        RecyclerView attendees = openBusinessMatching();
        AlertDialog dialog = tapAttendee(attendees, "Mr Bob J. Lim");
        // The network is cut after the attendee's dialog is open, so only the booking step runs
        // offline.
        Attendee.noNetwork();

        dialog.findViewById(R.id.pop_social_matching_send_layout).performClick();
        Drive.services();

        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("get_common_free_time_slot"));
    }
}
