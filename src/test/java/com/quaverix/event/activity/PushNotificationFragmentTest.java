/*
 * Checks the event's messages screen under Robolectric against a BackendServer that each test
 * starts and tearDown stops. openMessages opens the event and picks Messages from its drawer. It
 * can stop the server first, so the screen's loads find no server. Tests reach the rows through
 * list(), which lays the RecyclerView out so its rows exist. They read each action's effect on
 * screen and in the server's event_messages records via status().
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private EventDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Attendee.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Alice opens her summit from the event list, then Messages from its drawer. */
    private void openMessages(boolean serverUp) {
        activity = Attendee.openEvent("Quaverix Summit 2027");
        // Stopping here, after the event is open but before Messages is picked, leaves the message
        // list with no server to load from.
        if (!serverUp) {
            server.stop();
        }
        Attendee.pick(EventDetailActivity.messagePos);
    }

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.push_notification_recycle_view);
        // A RecyclerView creates child views only once laid out: measure(0, 0) passes unspecified
        // specs of size 0, and layout then gives the list a 480 by 1600 box for the rows read by
        // index.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private String status(String id) throws Exception {
        // Looks the message up by id in the server's stored list and returns its status field,
        // e.g. "read" once message 802 is opened.
        return BackendServer.where(server.list("event_messages"), "id", id).getJSONObject(0).getString("status");
    }

    @Test
    public void listShowsServerMessagesWithUnreadMarked() {
        openMessages(true);
        RecyclerView list = list();
        // The second row, an unread message, gets the lightYellow card background, while the first
        // row gets white.
        assertEquals(3, list.getAdapter().getItemCount());
        View second = list.getChildAt(1);
        assertEquals("Keynote moved to Hall A", ((TextView) second.findViewById(R.id.push_notification_title)).getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.lightYellow),
                ((CardView) second).getCardBackgroundColor().getDefaultColor());
        assertEquals(ContextCompat.getColor(context, R.color.white),
                ((CardView) list.getChildAt(0)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void openingMessageMarksItReadOnServer() throws Exception {
        openMessages(true);
        // Row 1 is message 802; tapping it must change its status on the server and open the
        // detail with the same title.
        list().getChildAt(1).performClick();
        Drive.services();
        assertEquals("read", status("802"));
        assertEquals("Keynote moved to Hall A",
                ((TextView) activity.findViewById(R.id.push_notification_detail_title)).getText().toString());
    }

    @Test
    public void swipeDeletesAndUndoRestores() throws Exception {
        openMessages(true);
        RecyclerView list = list();
        // ItemTouchHelper keeps its callback in a private field, read here by reflection so
        // onSwiped can run without a swipe gesture; the helper is the list's first item
        // decoration, since attaching an ItemTouchHelper adds it as one, and row 2 is message 803.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onSwiped(list.findViewHolderForAdapterPosition(2), ItemTouchHelper.LEFT);
        Drive.services();
        // The swipe deletes the message on the server and drops the row at once, taking the list
        // from 3 rows to 2.
        assertEquals("deleted", status("803"));
        assertEquals(2, list.getAdapter().getItemCount());

        // Running the main looper shows the Snackbar before its action view is looked up; tapping
        // that action restores both the unread status and the row.
        ShadowLooper.idleMainLooper();
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Drive.services();
        assertEquals("unread", status("803"));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void refreshWithoutNetworkKeepsTheListAndSaysSo() throws Exception {
        openMessages(true);
        Attendee.noNetwork();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.push_notification_list_swipe_refresh);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field, so
        // onRefresh runs without a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();

        // With no network the refresh ends at once: the toast shows, the spinner is off and the
        // three rows already loaded stay.
        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());
        assertEquals(3, list().getAdapter().getItemCount());
    }

    @Test
    public void noReplyShowsTheEmptyMessage() {
        // With the server stopped before Messages opens, the list shows its empty text and the
        // progress view is left INVISIBLE.
        openMessages(false);
        TextView empty = activity.findViewById(R.id.empty_push_notification_list_tv);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No Messages available", empty.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.push_notification_progress_view).getVisibility());
    }
}
