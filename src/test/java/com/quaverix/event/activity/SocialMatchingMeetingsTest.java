/*
 * Exercises the social-matching time-slot and appointment pages under Robolectric. Each test
 * starts a BackendServer and opens the event's matchmaking module. It switches pages with
 * SocialMatchingTest.choosePage and reads rows with SocialMatchingTest.rows, then checks toasts,
 * the lists on screen and the records the server kept. Dialog steps run idle() after each tap, so
 * the next dialog exists before getLatestDialog reads it, and Drive.services() follows each action
 * that sends a request. The push test launches a second activity from a posted notification, and
 * @After removes the container fragment of both screens before stopping the server.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.RatingBar;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;
import com.quaverix.event.service.FirebaseInstanceIDService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.BackendServer;

import static com.quaverix.event.activity.SocialMatchingTest.choosePage;
import static com.quaverix.event.activity.SocialMatchingTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialMatchingMeetingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private EventDetailActivity activity;
    private EventDetailActivity pushed;

    @Before
    public void openMatching() throws Exception {
        server = Attendee.startServer();
        activity = Attendee.openEvent("Quaverix Summit 2027");
        Attendee.pick(EventDetailActivity.matchmakingPos);
    }

    /** Closes the matching screens, whose pages keep static receivers registered until they stop. */
    @After
    public void stopServer() {
        for (EventDetailActivity screen : new EventDetailActivity[]{activity, pushed}) {
            if (screen != null) {
                // commitNow removes the fragment synchronously, so it has stopped before the
                // server does.
                screen.getFragmentManager().beginTransaction()
                        .remove(screen.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container)).commitNow();
            }
        }
        server.stop();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as showing a dialog that a click asked
        // for, before the next dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject stored(String list, String id) throws Exception {
        // Returns the first record in that server list whose id matches; if none does,
        // getJSONObject(0) on the empty result throws.
        return BackendServer.where(server.list(list), "id", id).getJSONObject(0);
    }

    private RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    /** Adds a slot through the page's button and the date and time pickers. */
    private void addSlot(int year, int month, int day, int hour, int minute) {
        activity.findViewById(R.id.button_create_time_slot).performClick();
        idle();
        AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) shadowOf(date).getView()).updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        // The time dialog's view is a group whose first child is the TimePicker.
        TimePicker picker = (TimePicker) ((android.view.ViewGroup) shadowOf(time).getView()).getChildAt(0);
        picker.setHour(hour);
        picker.setMinute(minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Drive.services();
    }

    /** Taps a view of the row of that attendee in the list. */
    private void tapInRow(int listId, int nameId, String name, int viewId) {
        RecyclerView list = list(listId);
        List<String> names = rows(list, nameId);
        // Indexes children by the name's position in rows(), which skips hidden rows, so this
        // holds only while no hidden row comes before the wanted one.
        list.getChildAt(names.indexOf(name)).findViewById(viewId).performClick();
        idle();
        Drive.services();
    }

    private void pickOfferedSlot(String date) {
        // The slot picker is the latest AlertDialog, the one the accept or update tap opened, and
        // its rows are read by date.
        RecyclerView slots = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.social_matching_pop_up_select_time_slot_recycle_view);
        List<String> dates = rows(slots, R.id.matching_pop_up_select_time_slot_date_tv);
        slots.getChildAt(dates.indexOf(date)).findViewById(R.id.matching_pop_up_select_time_slot_cv).performClick();
        idle();
        Drive.services();
    }

    @Test
    public void addingASlotReachesTheServerAndListsIt() throws Exception {
        choosePage(activity, "time slots");
        // The page starts with two slots, and the added one must land between them, so the list is
        // kept in date order.
        assertEquals(Arrays.asList("2027-02-15", "2027-02-17"), rows(list(R.id.social_matching_time_slot_recycle_view), R.id.matching_time_slot_date_tv));

        addSlot(2027, 1, 16, 11, 30);

        assertEquals(app.getString(R.string.success_add_time_slot), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("2027-02-15", "2027-02-16", "2027-02-17"), rows(list(R.id.social_matching_time_slot_recycle_view), R.id.matching_time_slot_date_tv));
        // Both checks read the server record with id 7, the one the add created; the picker's
        // month 1 comes back as 02.
        assertEquals("2027-02-16 11:30:00", stored("matching_time_slots", "7").getString("slot_date_time"));
        assertEquals("502", stored("matching_time_slots", "7").getString("event_attendee_id"));
    }

    @Test
    public void aDuplicateSlotIsNotSent() {
        choosePage(activity, "time slots");

        // Same day and 10:00 as an existing slot: the app refuses it itself, so the server never
        // records an add request.
        addSlot(2027, 1, 15, 10, 0);

        assertEquals(app.getString(R.string.duplicate_time_slot), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("add_social_matching_time_slots"));
    }

    @Test
    public void aFreeSlotIsDeletedButAnOccupiedOneIsRefused() throws Exception {
        choosePage(activity, "time slots");
        RecyclerView slots = list(R.id.social_matching_time_slot_recycle_view);
        // Called only for its side effect of laying the list out, so getChildAt can reach rows 0
        // and 1.
        rows(slots, R.id.matching_time_slot_date_tv);

        // Row 1 is booked, as its occupied-name field shows, and the delete tap is refused with a
        // toast before any services are driven.
        slots.getChildAt(1).findViewById(R.id.matching_time_slot_delete_time_slot_iv).performClick();
        assertEquals(app.getString(R.string.error_delete_occupied_time_slot), ShadowToast.getTextOfLatestToast());
        assertEquals("Evan Ng", ((android.widget.TextView) slots.getChildAt(1).findViewById(R.id.time_slot_occupied_name)).getText().toString());

        // Row 0 is free; deleting it leaves one of the attendee's two slots on the server.
        slots.getChildAt(0).findViewById(R.id.matching_time_slot_delete_time_slot_iv).performClick();
        Drive.services();
        assertEquals(app.getString(R.string.success_delete_time_slot), ShadowToast.getTextOfLatestToast());
        assertEquals(1, BackendServer.where(server.list("matching_time_slots"), "event_attendee_id", "502").length());
    }

    @Test
    public void acceptingAPendingRequestAtTheRequestorsFreeSlotMovesItToAccepted() throws Exception {
        choosePage(activity, "appointment");
        // Two pending requests to start with; the first is accepted at one of the slots offered in
        // the popup.
        assertEquals(Arrays.asList("Bob J. Lim", "Evan Ng"),
                rows(list(R.id.social_matching_appointment_pending_recycle_view), R.id.matching_app_pending_attendee_full_name));

        tapInRow(R.id.social_matching_appointment_pending_recycle_view, R.id.matching_app_pending_attendee_full_name, "Bob J. Lim", R.id.accept_pending_appointment_tv);
        pickOfferedSlot("2027-02-16");

        // The accept stores the status accepted and the chosen slot id 3 on appointment 1, and the
        // requester joins the accepted list in second place.
        assertEquals(app.getString(R.string.success_accept_appintment), ShadowToast.getTextOfLatestToast());
        assertEquals("accepted", stored("matching_appointments", "1").getString("status"));
        assertEquals("3", stored("matching_appointments", "1").getString("time_slot_id"));
        assertEquals(Arrays.asList("Dana Koh", "Bob J. Lim", "Evan Ng"),
                rows(list(R.id.social_matching_appointment_accepted_recycle_view), R.id.matching_app_accepted_attendee_full_name));
    }

    @Test
    public void withoutAFreeSlotOfTheRequestorNoneIsOffered() {
        choosePage(activity, "appointment");

        // The second requester has no free slot to offer, so the accept ends with the
        // no_available_time_slot toast.
        tapInRow(R.id.social_matching_appointment_pending_recycle_view, R.id.matching_app_pending_attendee_full_name, "Evan Ng", R.id.accept_pending_appointment_tv);

        assertEquals(app.getString(R.string.no_available_time_slot), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void decliningAPendingRequestReachesTheServer() throws Exception {
        choosePage(activity, "appointment");

        tapInRow(R.id.social_matching_appointment_pending_recycle_view, R.id.matching_app_pending_attendee_full_name, "Evan Ng", R.id.reject_pending_appointment_tv);
        // Declining asks for confirmation first, and that dialog's positive button sends the
        // reject.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Drive.services();

        assertEquals(app.getString(R.string.success_reject_appointment), ShadowToast.getTextOfLatestToast());
        // Appointment 2 becomes rejected, and the pending list keeps only the other request.
        assertEquals("rejected", stored("matching_appointments", "2").getString("status"));
        assertEquals(Arrays.asList("Bob J. Lim"),
                rows(list(R.id.social_matching_appointment_pending_recycle_view), R.id.matching_app_pending_attendee_full_name));
    }

    @Test
    public void aDeclinedRequestAcceptedLaterStaysOutOfTheDeclinedList() throws Exception {
        choosePage(activity, "appointment");
        ViewPager tabs = activity.findViewById(R.id.social_matching_appointment_view_pager);
        // Tab 2 holds the rejected list.
        tabs.setCurrentItem(2);
        idle();

        tapInRow(R.id.social_matching_appointment_rejected_recycle_view, R.id.matching_app_rejected_attendee_full_name, "Bob J. Lim", R.id.action_accept_rejected_tv);
        pickOfferedSlot("2027-02-16");
        assertEquals("accepted", stored("matching_appointments", "5").getString("status"));
        // Switching to tab 0 and back brings the rejected page on screen again; after the accept
        // it must no longer list the request.
        tabs.setCurrentItem(0);
        idle();
        tabs.setCurrentItem(2);
        idle();

        assertEquals(Arrays.asList(),
                rows(list(R.id.social_matching_appointment_rejected_recycle_view), R.id.matching_app_rejected_attendee_full_name));
    }

    @Test
    public void anAcceptedMeetingMovesToAnotherFreeSlotPastTheOtherMeeting() throws Exception {
        // Gives attendee 521 an extra free slot, id 8, before the page loads, so the update popup
        // can offer it.
        server.list("matching_time_slots").put(new JSONObject().put("id", "8").put("event_attendee_id", "521").put("slot_date_time", "2027-02-18 10:00:00"));
        choosePage(activity, "appointment");

        // The move button on that accepted row opens the slot popup, where the extra slot is
        // picked.
        tapInRow(R.id.social_matching_appointment_accepted_recycle_view, R.id.matching_app_accepted_attendee_full_name, "Dana Koh", R.id.matching_update_accepted_appointment);
        pickOfferedSlot("2027-02-18");

        assertEquals(app.getString(R.string.success_update_appointment), ShadowToast.getTextOfLatestToast());
        // Appointment 3 now points at slot 8, and the accepted list shows the moved meeting after
        // the other one, by date.
        assertEquals("8", stored("matching_appointments", "3").getString("time_slot_id"));
        assertEquals(Arrays.asList("2027-02-17", "2027-02-18"), rows(list(R.id.social_matching_appointment_accepted_recycle_view), R.id.accepted_date));
    }

    @Test
    public void ratingAnAcceptedMeetingIsStored() throws Exception {
        choosePage(activity, "appointment");
        RecyclerView accepted = list(R.id.social_matching_appointment_accepted_recycle_view);
        List<String> names = rows(accepted, R.id.matching_app_accepted_attendee_full_name);
        RatingBar stars = accepted.getChildAt(names.indexOf("Dana Koh")).findViewById(R.id.matching_accept_rating_bar);

        // A touch down on the bar comes first, as in choosePage, so the rating set next is handled
        // as the user's change.
        stars.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        stars.setRating(4);
        Drive.services();

        assertEquals(app.getString(R.string.success_update_matching_rating), ShadowToast.getTextOfLatestToast());
        // The server keeps the rating under appointment 3 as the string "4.0", from the float
        // rating 4.
        assertEquals("4.0", BackendServer.where(server.list("matching_ratings"), "appointment_id", "3").getJSONObject(0).getString("rate"));
    }

    @Test
    public void matchMakingPushOpensTheAppointments() {
        // A data message of type match_making with status appointment for event 102, naming the
        // app's own package.
        RemoteMessage message = new RemoteMessage.Builder("100000000000@gcm.googleapis.com")
                .addData("event_package_name", "com.quaverix.event")
                .addData("title", "Meeting request")
                .addData("message", "Bob asks for a meeting")
                .addData("event_id", "102")
                .addData("notification_type", "match_making")
                .addData("status", "appointment")
                .build();
        // Robolectric creates the service and hands it the message directly; the first
        // notification it posts is then read back.
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onMessageReceived(message);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The content PendingIntent carries a stack of intents; the last one, the screen on top,
        // starts a new EventDetailActivity here.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();

        pushed = Robolectric.buildActivity(EventDetailActivity.class, stack[stack.length - 1]).setup().get();
        Drive.services();

        // The push must open the appointment tabs directly, with the pending requests loaded.
        assertTrue(pushed.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container) instanceof SocialMatchingAppointmentTabFragment);
        assertEquals(Arrays.asList("Bob J. Lim", "Evan Ng"),
                rows(pushed.findViewById(R.id.social_matching_appointment_pending_recycle_view), R.id.matching_app_pending_attendee_full_name));
    }
}
