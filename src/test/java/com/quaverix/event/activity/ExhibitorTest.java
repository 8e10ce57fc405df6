/*
 * Drives the exhibitor screens of the event detail activity against a stub backend. It covers the
 * list grouped by type and its search, an exhibitor's detail with its attachment and booths, and
 * the appointment dialog in its success, empty, refused, timed-out and offline cases. Before each
 * test the stub is started and its URL is saved in the settings the HTTP service reads; after each
 * test the activity is torn down and the stub stopped. Every test seeds the event row and
 * selected-event preferences, then opens the activity at the exhibitors module. The view helpers
 * lay lists out at a fixed size before reading their visible texts.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.storage.EventDBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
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
public class ExhibitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Set by openExhibitors, which every test here calls; stopServer uses it to end the activity.
     */
    private ActivityController<EventDetailActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        // Saving the stub's URL before any activity starts is what makes the requests later read
        // through server.lastRequest arrive at this stub.
        app.getSharedPreferences(HttpRequestService.SETTINGS, 0).edit()
                .putString(HttpRequestService.SERVER_URL, server.url()).commit();
    }

    @After
    public void stopServer() {
        // The activity is paused, stopped and destroyed before the server stops, following the
        // order of a real lifecycle end.
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Signs attendee 502 into event 102 as the event list leaves it, then opens the drawer's exhibitors. */
    private EventDetailActivity openExhibitors() {
        // The same row and preferences as the sign-in would leave. The intent below repeats the
        // event id, attendee id and colour as extras.
        EventDBAdapter eventDB = new EventDBAdapter(app).open();
        eventDB.insertRow("102", "no", "0", "Quaverix Summit 2027", "Harbourfront Convention Centre", "2027-02-15 09:00:00",
                "2027-02-17 17:30:00", "null", "null", "502", "Alice", "null", "Tan", "alice", "Northwind Labs", "Singapore",
                "Delegate", "QX-0001-102", "null", "null", "[]", "yes", "yes", "null", "null", "null", "1.2644",
                "103.822", "Harbourfront Convention Centre", "#1565C0", "null", "null", "Alice Tan", "show", "no");
        eventDB.close();
        EventDetailActivityTest.selectEventInPreferences(app, "102", "502");
        Intent card = new Intent(app, EventDetailActivity.class)
                .putExtra("com.quaverix.event.selectedEventTitle", "Quaverix Summit 2027")
                .putExtra("com.quaverix.event.selectedEventId", "102")
                .putExtra("com.quaverix.event.selectedFunctionPage", "0")
                .putExtra("attendee_id", "502")
                .putExtra("event_theme_color", "#1565C0");
        // setup() takes the activity through create, start and resume, so the exhibitors module
        // can be picked right after.
        controller = Robolectric.buildActivity(EventDetailActivity.class, card).setup();
        EventDetailActivity activity = controller.get();

        Attendee.pick("Exhibitors");
        return activity;
    }

    /**
     * Walks the tree depth-first and collects, in child order, the text of each shown view with
     * this id. Every matching view must be a TextView or the cast fails. Hidden views are skipped;
     * for example, after the search below, headers of groups with no match are not returned.
     */
    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        if (root.getId() == id && root.isShown()) {
            found.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // RecyclerView creates no rows until it is measured and laid out. Exact 480 by 2000 pixel
        // specs make it bind the items that fit, and getChildCount then counts those rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static RecyclerView exhibitorList(EventDetailActivity activity) {
        return laidOut((RecyclerView) activity.findViewById(R.id.exhibitor_recycle_view));
    }

    /**
     * Clicks the card of each row whose exhibitor_name texts include this name. The main looper is
     * then idled so the detail fragment is in place before the caller reads its views.
     */
    private EventDetailActivity openExhibitor(String name) {
        EventDetailActivity activity = openExhibitors();
        RecyclerView list = exhibitorList(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), R.id.exhibitor_name).contains(name)) {
                list.getChildAt(i).findViewById(R.id.exhibitor_cv).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private AlertDialog writeAppointment(EventDetailActivity activity, String message) {
        // The dialog is fetched with ShadowDialog.getLatestDialog, so it must be the last dialog
        // shown.
        activity.findViewById(R.id.exh_detail_appointment_text_view).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.create_appoinment_edit_text)).setText(message);
        // Drive.services() follows the positive button so the assertions that come after see what
        // the submission led to.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Drive.services();
        return dialog;
    }

    @Test
    public void listShowsTheServersExhibitorsByTypeAndSearchFiltersThem() {
        EventDetailActivity activity = openExhibitors();
        RecyclerView list = exhibitorList(activity);
        // Two type headers and three names in display order. The list is laid out again after each
        // change, because only bound rows are counted.
        assertEquals(Arrays.asList("Gold Exhibitors", "Start-ups"), texts(list, R.id.sponsor_sticker_header_text_view));
        assertEquals(Arrays.asList("Northwind Robotics", "Bluefin Media", "Harbour Logistics"), texts(list, R.id.exhibitor_name));

        // The fragment is taken from the container so the test can type into its search view.
        // setIconified(false) expands the view before the query is set without submitting it.
        ExhibitorFragment3 exhibitors = (ExhibitorFragment3) activity.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
        exhibitors.searchView.setIconified(false);
        // The uppercase query must still match Harbour Logistics, so the filter is expected to
        // ignore case.
        exhibitors.searchView.setQuery("LOGISTICS", false);
        list = exhibitorList(activity);
        assertEquals(Arrays.asList("Start-ups"), texts(list, R.id.sponsor_sticker_header_text_view));
        assertEquals(Arrays.asList("Harbour Logistics"), texts(list, R.id.exhibitor_name));
    }

    @Test
    public void exhibitorOpensWithItsAttachmentAndBooths() {
        EventDetailActivity activity = openExhibitor("Northwind Robotics");
        View window = activity.getWindow().getDecorView();
        assertEquals(Arrays.asList("Northwind Robotics"), texts(window, R.id.exh_main_title_tv));
        assertEquals(Arrays.asList("Northwind brochure"),
                texts(laidOut((RecyclerView) activity.findViewById(R.id.exhibitor_detail_attachment_recycleview)), R.id.speaker_file_title));

        ((TabLayout) activity.findViewById(R.id.exhibitor_detail_tab_layout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("A-01", "B-07"),
                texts(laidOut((RecyclerView) activity.findViewById(R.id.speaker_session_list_recycle_view)), R.id.booth_name));
    }

    @Test
    public void appointmentReachesTheServerWithTheAttendeesId() {
        EventDetailActivity activity = openExhibitor("Northwind Robotics");
        AlertDialog dialog = writeAppointment(activity, "Could we see the arm at work?");

        // The stub records the last request of each action. Its attendee field must be 502, the
        // attendee the activity was opened for.
        assertEquals("502", server.lastRequest("com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT").get("event_attendee_id"));
        assertEquals(app.getString(R.string.success_create_appointment), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        String shown = ((TextView) activity.findViewById(R.id.exh_detail_appointment_text_view)).getText().toString();
        // After success the link text is expected to read as an appointment date. Its year begins
        // with "20", hence the prefix check.
        assertTrue(shown, shown.startsWith("Appointment made on 20"));
    }

    @Test
    public void emptyAppointmentMessageShowsItsErrorAndKeepsTheDialogOpen() {
        EventDetailActivity activity = openExhibitor("Bluefin Media");
        AlertDialog dialog = writeAppointment(activity, "");

        // An empty message is stopped on the device: the stub records no submission, and the
        // dialog stays open for another try.
        assertEquals(app.getString(R.string.error_exhibitor_appointment_message_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(server.lastRequest("com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT"));
    }

    @Test
    public void refusedAppointmentShowsUnknownErrorAndLetsTheUserSendAgain() throws Exception {
        EventDetailActivity activity = openExhibitor("Bluefin Media");
        // The stub's exhibitor entry at index 1 is removed after the detail is open, so the later
        // submission is refused.
        server.list("exhibitors").remove(1);
        AlertDialog dialog = writeAppointment(activity, "Hello");

        assertEquals(app.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void appointmentRequestThatTimesOutLetsTheUserCancel() {
        EventDetailActivity activity = openExhibitor("Bluefin Media");
        // The handler makes the stub answer this action with the text "request time out". The
        // dialog is expected to stay open with its negative button usable.
        server.on("com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT", p -> "request time out");
        AlertDialog dialog = writeAppointment(activity, "Hello");

        assertTrue(dialog.isShowing());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
    }

    @Test
    public void withoutNetworkTheListSaysSoAndAsksNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is cleared before the activity is built. The exhibitor list is
        // therefore never requested: the stub has no record of that action and the list shows no
        // names.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EventDetailActivity activity = openExhibitors();

        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), texts(exhibitorList(activity), R.id.exhibitor_name));
        assertNull(server.lastRequest("com.quaverix.event.get_event_exhibitor_with_booth_cells"));
    }
}
