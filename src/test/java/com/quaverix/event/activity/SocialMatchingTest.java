/*
 * Tests the matchmaking attendee list, its filter and its favourite and archive pages under
 * Robolectric against a BackendServer started per test. It also provides rows, choosePage and
 * pick, which SocialMatchingMeetingsTest imports statically. rows lays a list out at a fixed size
 * and reads one text from each visible row. choosePage takes the action bar's page spinner from a
 * fresh menu and selects a page by its name in R.array.social_matching_array. Tests tap attendee
 * cards, act in the detail dialog each card opens, then check toasts, lists and the server's
 * records, driving the services after each request.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialMatchingTest {
    private BackendServer server;
    private EventDetailActivity activity;

    @Before
    public void openMatching() throws Exception {
        server = Attendee.startServer();
        activity = Attendee.openEvent("Quaverix Summit 2027");
        Attendee.pick(EventDetailActivity.matchmakingPos);
    }

    @After
    public void stopServer() {
        server.stop();
    }


    private static String string(int id) {
        // Reads an app string from the Robolectric application, for comparing with toasts.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Lays the list out and reads the given text of each row. */
    static List<String> rows(RecyclerView list, int id) {
        // Exact specs of 1080 by 5000 pixels let the list bind and attach its rows before they are
        // read; rows past that height are not attached and not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Hidden rows are left out, e.g. three rows with one hidden give two texts.
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) {
                texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
            }
        }
        return texts;
    }

    private RecyclerView attendees() {
        return activity.findViewById(R.id.social_matching_recycle_view);
    }

    /** Taps the attendee's card in the matching list and returns the detail dialog it opens. */
    private AlertDialog tapAttendee(String name) {
        List<String> names = rows(attendees(), R.id.social_matching_attendee_full_name);
        // The name's index in rows() is used as the child index.
        attendees().getChildAt(names.indexOf(name)).findViewById(R.id.social_matching_cv).performClick();
        // Idling the main looper lets the detail dialog show before getLatestAlertDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Chooses a page in the matching spinner of the action bar, as the user touches and picks it. */
    static void choosePage(EventDetailActivity activity, String page) {
        Menu menu = new MenuBuilder(activity);
        // A new MenuBuilder is filled through the activity's own onCreatePanelMenu, so the spinner
        // found is the action view the activity set up, together with its listener.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        Spinner spinner = (Spinner) menu.findItem(R.id.action_social_matching_spinner).getActionView();
        spinner.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The page is looked up by its name in the string array; a name missing from it gives -1.
        int position = Arrays.asList(activity.getResources().getStringArray(R.array.social_matching_array)).indexOf(page);
        pick(spinner, position);
        // The looper and the services run after the pick, so the chosen page's work is done before
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Drive.services();
    }

    /** Picks the spinner's item as a touch and the layout that follows report it. */
    static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        // The position serves as the id too, and the view is null since no row view is involved.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    /** Asks the attendee for a meeting on 16 February 2027 at the hour, through the date and time pickers. */
    private void requestMeeting(String name, int hour) {
        AlertDialog detail = tapAttendee(name);
        ((TextView) detail.findViewById(R.id.pop_social_matching_message_editText)).setText("Talk shipping?");
        detail.findViewById(R.id.pop_social_matching_send_layout).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 1 is the second month; the request then carries
        // the chosen hour with zero minutes, e.g. hour 14 as 14:00:00.
        date.updateDate(2027, 1, 16);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Drive.services();
    }

    @Test
    public void drawerListsTheEventsOtherAttendeesAndTheFilterKeepsOneCompany() {
        // Four attendees are listed before any filter.
        assertEquals(Arrays.asList("Bob J. Lim", "Dana Koh", "Evan Ng", "Farah Rahman"), rows(attendees(), R.id.social_matching_attendee_full_name));

        activity.findViewById(R.id.social_matching_filter_main_action_button).performClick();
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        Spinner company = filter.findViewById(R.id.abstract_filter_theme_title_spinner);
        // The type spinner is set to its first entry before the company is chosen.
        pick(filter.findViewById(R.id.abstract_filter_type_spinner), 0);
        int keppel = 0;
        // Scans the company spinner's adapter for the wanted name, which must be present.
        while (!"Keppel Digital".equals(company.getAdapter().getItem(keppel))) {
            keppel++;
        }
        pick(company, keppel);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After OK the company choice stays selected, and only the one attendee from that company
        // remains.
        assertEquals("Keppel Digital", company.getSelectedItem());
        assertEquals(Arrays.asList("Dana Koh"), rows(attendees(), R.id.social_matching_attendee_full_name));
    }

    @Test
    public void favouritingAndArchivingReachTheServerAndShowInTheirLists() throws Exception {
        // Each tap in a detail dialog sends its request, and the toast confirms it before the next
        // dialog is opened.
        tapAttendee("Bob J. Lim").findViewById(R.id.pop_social_matching_favourite_tv).performClick();
        Drive.services();
        assertEquals(string(R.string.added_favourte), ShadowToast.getTextOfLatestToast());
        tapAttendee("Evan Ng").findViewById(R.id.pop_social_matching_archive_tv).performClick();
        Drive.services();
        assertEquals(string(R.string.added_archive), ShadowToast.getTextOfLatestToast());

        choosePage(activity, "favourite");
        // The favourite page shows the new favourite together with the one the server already
        // held.
        assertEquals(Arrays.asList("Bob J. Lim", "Dana Koh"),
                rows(activity.findViewById(R.id.social_matching_favourite_recycle_view), R.id.matching_favourite_attendee_full_name));
        choosePage(activity, "archived");
        assertEquals(Arrays.asList("Evan Ng"),
                rows(activity.findViewById(R.id.social_matching_archive_recycle_view), R.id.matching_archive_attendee_full_name));

        // The archive record pairs attendee 502 as attendee_a with 522 as attendee_b.
        JSONArray archived = BackendServer.where(server.list("matching_archives"), "attendee_a", "502");
        assertEquals("522", archived.getJSONObject(0).getString("attendee_b"));
    }

    @Test
    public void refreshingTheArchiveAfterItsLastEntryWentShowsItEmpty() throws Exception {
        // Seeds one archive pair before the page opens, so the page shows one row.
        server.list("matching_archives").put(new JSONObject().put("id", "1").put("attendee_a", "502").put("attendee_b", "522"));
        choosePage(activity, "archived");
        RecyclerView archive = activity.findViewById(R.id.social_matching_archive_recycle_view);
        assertEquals(Arrays.asList("Evan Ng"), rows(archive, R.id.matching_archive_attendee_full_name));

        // The pair is removed after the page loaded, so only a refresh can learn of it; onRefresh
        // is reached through the private mListener field.
        server.list("matching_archives").remove(0);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.social_matching_archive_list_swipe_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Drive.services();

        // An empty reply clears the rows and shows the empty-list text.
        assertEquals(Arrays.asList(), rows(archive, R.id.matching_archive_attendee_full_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_social_matching_archive_list_tv).getVisibility());
    }

    @Test
    public void meetingRequestAtAFreeSlotReachesTheServer() {
        // Hour 14 is free for that attendee, and the request records the time slot and the
        // message.
        requestMeeting("Bob J. Lim", 14);

        assertEquals(string(R.string.appointment_sent), ShadowToast.getTextOfLatestToast());
        assertEquals("2027-02-16 14:00:00", server.lastRequest("submit_social_matching_appointment").get("time_slot"));
        assertEquals("Talk shipping?", server.lastRequest("submit_social_matching_appointment").get("message"));
    }

    @Test
    public void meetingRequestAtATakenSlotIsRefused() {
        // Hour 15 is taken, so the request is refused with the toast.
        requestMeeting("Bob J. Lim", 15);

        assertEquals(string(R.string.time_slot_not_free), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineSendKeepsTheDetailOpenWithTheMessage() {
        AlertDialog detail = tapAttendee("Dana Koh");
        // The network goes only after the dialog has opened, so only the send meets no network.
        Attendee.noNetwork();

        detail.findViewById(R.id.pop_social_matching_send_layout).performClick();

        assertEquals(string(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // The detail dialog is still showing after the refused send.
        assertTrue(detail.isShowing());
    }

    @Test
    public void unfavouritingWhatTheServerNoLongerHoldsShowsTheError() throws Exception {
        // Removed before the dialog opens but after @Before loaded the page, so the dialog still
        // offers to unfavourite.
        server.list("matching_favorites").remove(0);

        AlertDialog detail = tapAttendee("Dana Koh");
        TextView favourite = detail.findViewById(R.id.pop_social_matching_favourite_tv);
        assertEquals(string(R.string.matching_unfavourite), favourite.getText().toString());
        favourite.performClick();
        Drive.services();

        // The server holds no such favourite, so the unfavourite request fails with the error
        // toast.
        assertEquals(string(R.string.error_remove_favourite), ShadowToast.getTextOfLatestToast());
    }
}
