/*
 * Robolectric tests of the event's chat module, backed by the Firebase Realtime Database the app
 * uses and by the stub backend for sign-in and event data. Setup wipes the database and writes one
 * other user under event 102. The group helper writes a group and, for both members, the per-user
 * entries whose edit and last-seen timestamps decide order and the unread highlight. Tests then
 * open Chat from the drawer, act on the list, the new-group dialog and a thread, and read rows
 * sorted by screen position.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.quaverix.event.Attendee;
import com.quaverix.event.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private EventDetailActivity activity;
    /**
     * Root reference of the app's database, reset before each test.
     */
    private DatabaseReference database;

    /** The chat's database holds Bob, who chatted at the summit (event 102, attendee 504) before. */
    @Before
    public void setUp() throws Exception {
        server = Attendee.startServer();
        database = FirebaseDatabase.getInstance().getReference();
        // Clearing the root removes groups, users and messages left by earlier tests before
        // anything new is written.
        database.setValue(null);
        DatabaseReference bob = database.child("users").child("102").child("504");
        bob.child("user_id").setValue("504");
        bob.child("full_name").setValue("Bob J. Lim");
        // photo_URL holds the string "null" rather than being absent.
        bob.child("photo_URL").setValue("null");
        bob.child("username").setValue("bob");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A group of Alice (502) and Bob as the app writes it, last edited and last seen by Alice at these times. */
    private void group(String id, String title, String lastMessage, long edited, long seenByAlice) {
        DatabaseReference group = database.child("groups").child(id);
        group.child("group_title").setValue(title);
        group.child("last_message").setValue(lastMessage);
        // The tests below expect this timestamp to order the list with the newest group first.
        group.child("last_edit_timestamp").setValue(edited);
        for (String member : Arrays.asList("502", "504")) {
            group.child("members").child(member).setValue(member);
            // Each member gets a belong_groups entry under users/102 holding the group's id and
            // timestamps.
            DatabaseReference belongs = database.child("users").child("102").child(member).child("belong_groups").child(id);
            belongs.child("group_id").setValue(id);
            belongs.child("last_edit_timestamp").setValue(edited);
            // Only attendee 502's last-seen time can differ from the edit time; e.g. edited 2000
            // and seen 1500 is expected to show unread, while equal values show read.
            belongs.child("last_seen_timestamp").setValue(member.equals("502") ? seenByAlice : edited);
        }
    }

    /** Alice opens her summit from the event list, then Chat from its drawer. */
    private void openChat() {
        activity = Attendee.openEvent("Quaverix Summit 2027");
        Attendee.pick(EventDetailActivity.chatPos);
    }

    /** The rows of a list from top to bottom. */
    private static List<View> rows(RecyclerView list) {
        // Exact specs of 480 by 1600 and a layout pass make the RecyclerView bind its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        // Child order need not match screen order, so rows are sorted by their top edge.
        rows.sort(Comparator.comparingInt(View::getTop));
        return rows;
    }

    private List<View> groups() {
        return rows(activity.findViewById(R.id.firebase_chatting_main_recycle_view));
    }

    private static String text(View row, int id) {
        TextView text = row.findViewById(id);
        // Returns null for a view that is not visible, so a text assertion also fails when the
        // view is hidden.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private static boolean unread(View row) {
        ColorDrawable background = (ColorDrawable) row.findViewById(R.id.firebase_chatting_relative_layout).getBackground();
        // A background of another drawable type throws a ClassCastException here; no background
        // counts as read.
        return background != null
                && background.getColor() == ContextCompat.getColor(row.getContext(), R.color.lightYellow);
    }

    /** Taps the new-group button and returns its dialog. */
    private AlertDialog newGroupDialog() {
        activity.findViewById(R.id.firebase_chatting_add_new_chat_action_button).performClick();
        // Idling lets the dialog show before it is read as the latest alert dialog.
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void openGroup(View row) {
        row.findViewById(R.id.firebase_chatting_main_card_view).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Back, as the platform takes it: the fragment back stack pops (Robolectric's onBackPressed only finishes). */
    private void back() {
        activity.getFragmentManager().popBackStackImmediate();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void creatingGroupWithMemberShowsItInTheList() {
        openChat();
        // The empty-list label shows while no group exists.
        assertEquals("No Chat available", ((TextView) activity.findViewById(R.id.empty_firebase_chatting__main_group)).getText().toString());

        AlertDialog dialog = newGroupDialog();
        ((EditText) dialog.findViewById(R.id.firebase_chatting_add_new_group_name_edit_text)).setText("Speakers' dinner");
        List<View> people = rows(dialog.findViewById(R.id.user_recycle_view));
        // Both users are listed, the signed-in one first.
        assertEquals("Alice Tan", text(people.get(0), R.id.QB_pop_contact_name));
        assertEquals("Bob J. Lim", text(people.get(1), R.id.QB_pop_contact_name));
        // Tapping both rows selects them as members before create is pressed.
        people.get(0).performClick();
        people.get(1).performClick();
        dialog.findViewById(R.id.firebase_chatting_create_action_button).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        List<View> groups = groups();
        assertEquals(1, groups.size());
        assertEquals("Speakers' dinner", text(groups.get(0), R.id.firebase_chatting_main_group_title));
        // The creator's new group is not highlighted as unread.
        assertFalse(unread(groups.get(0)));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_firebase_chatting__main_group).getVisibility());
    }

    @Test
    public void sentMessageShowsInThreadAndTopsTheListAsLastMessage() {
        group("g1", "Speakers' dinner", "Table for ten", 1000, 1000);
        group("g2", "Hall B meetup", "Booth 12 at noon", 2000, 2000);
        openChat();
        List<View> groups = groups();
        // g2, edited at 2000, sorts above g1 at 1000.
        assertEquals("Hall B meetup", text(groups.get(0), R.id.firebase_chatting_main_group_title));
        // Opens the older group, g1, from the second row.
        openGroup(groups.get(1));

        ((EditText) activity.findViewById(R.id.firebase_chatting_edit_text)).setText("See you at 7");
        activity.findViewById(R.id.firebase_chatting_submit_button).performClick();
        ShadowLooper.idleMainLooper();
        List<View> messages = rows(activity.findViewById(R.id.message_recycle_view));
        assertEquals(1, messages.size());
        assertEquals("See you at 7", text(messages.get(0), R.id.message_text_view));

        back();
        groups = groups();
        // Sending gave g1 the newest edit, so it now heads the list with the sent text as its last
        // message.
        assertEquals("Speakers' dinner", text(groups.get(0), R.id.firebase_chatting_main_group_title));
        assertEquals("See you at 7", text(groups.get(0), R.id.firebase_chatting_main_group_last_message));
        assertEquals("Hall B meetup", text(groups.get(1), R.id.firebase_chatting_main_group_title));
    }

    @Test
    public void groupWithAnotherMembersNewMessageShowsUnreadUntilOpened() {
        group("g1", "Speakers' dinner", "Table for ten", 1000, 1000);
        // Edited at 2000 but seen by 502 at 1500, so g2 should be unread, while g1 at 1000 and
        // 1000 is read.
        group("g2", "Hall B meetup", "Booth 12 at noon", 2000, 1500);
        database.child("messages").child("g2").child("m1").child("message_body").setValue("Booth 12 at noon");
        // create_by 504 marks the message as another member's; the thread shows it under the full
        // name stored in setUp.
        database.child("messages").child("g2").child("m1").child("create_by").setValue("504");
        openChat();
        List<View> groups = groups();
        assertEquals("Hall B meetup", text(groups.get(0), R.id.firebase_chatting_main_group_title));
        assertTrue(unread(groups.get(0)));
        assertFalse(unread(groups.get(1)));

        openGroup(groups.get(0));
        View message = rows(activity.findViewById(R.id.message_recycle_view)).get(0);
        assertEquals("Bob J. Lim", text(message, R.id.message_sent_by_text_view));
        assertEquals("Booth 12 at noon", text(message, R.id.message_text_view));
        back();
        // After the group has been opened and left, its highlight is gone.
        assertFalse(unread(groups().get(0)));
    }

    @Test
    public void emptyGroupNameKeepsCreateDisabled() {
        openChat();
        AlertDialog dialog = newGroupDialog();
        View create = dialog.findViewById(R.id.firebase_chatting_create_action_button);
        assertFalse(create.isEnabled());
        EditText name = dialog.findViewById(R.id.firebase_chatting_add_new_group_name_edit_text);
        // Typing and then clearing makes the text change to empty, which must keep create disabled
        // and show the toast; the untouched field already starts disabled.
        name.setText("S");
        name.setText("");
        assertFalse(create.isEnabled());
        assertEquals(context.getString(R.string.empty_group_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyMessageKeepsSendDisabledAndSendsNothing() {
        group("g1", "Speakers' dinner", "Table for ten", 1000, 1000);
        openChat();
        openGroup(groups().get(0));
        View send = activity.findViewById(R.id.firebase_chatting_submit_button);
        assertFalse(send.isEnabled());
        EditText message = activity.findViewById(R.id.firebase_chatting_edit_text);
        message.setText("Hi");
        assertTrue(send.isEnabled());
        message.setText("");
        assertFalse(send.isEnabled());

        // performClick calls the listener even on a disabled button, so this checks that an empty
        // message is not sent either.
        send.performClick();
        ShadowLooper.idleMainLooper();
        // No message row appears in the thread.
        assertTrue(rows(activity.findViewById(R.id.message_recycle_view)).isEmpty());
    }
}
