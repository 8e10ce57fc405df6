/*
 * Lists the messages of one event from the local message table and keeps that table in step with
 * the server through HttpRequestService. onCreate registers a local broadcast receiver, and
 * onCreateView finds the attendee id that every fetch request needs. Each onStart rebuilds the
 * list from the table and asks for a fresh copy, and a pull-to-refresh asks for one too. The
 * receiver merges the server reply into the table and rebuilds the list without asking again. A
 * left swipe deletes a message locally and reports "deleted", with an UNDO action that restores
 * it. The list and adapter are static so that the static updateAdapterStatus can mark a row read.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.EventMessageDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationFragment extends Fragment {

    /**
     * This type is saved in onSaveInstanceState under KEY_LAYOUT_MANAGER, so the chosen layout
     * survives the fragment being recreated.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Number of columns used only when the grid layout is selected.
     */
    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private EventMessageDBAdapter eventMessageDB;
    private EventDBAdapter eventDB;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView pushNotificationRecyclerView;
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected SwipeRefreshLayout pushNotificationSwipeRefreshLayout;
    ResponseReceiver mResponseReceiver;
    ProgressBar pushNotificationProgressView;
    /**
     * Static so the static updateAdapterStatus can reach it; each attachAdapter call replaces it
     * with a fresh list.
     */
    private static ArrayList<LocalVariable.pushNotificationObj> pushNotificationObjs;
    /**
     * Set only when attachAdapter finds at least one visible message; updateAdapterStatus notifies
     * through it.
     */
    private static PushNotificationAdapter mAdapter;
    private Context mContext;
    private Tracker mTracker;
    private CoordinatorLayout coordinatorLayout;
    private String selectedEventId, selectedAttendeeId;
    /**
     * Holds the last swiped message for UNDO, and only one deletion at a time: a second swipe
     * overwrites the first.
     */
    private LocalVariable.pushNotificationObj deletedNotification;
    /**
     * -1 means there is nothing to undo; undoDelete resets it to -1 after a restore.
     */
    private int deletedPos = -1;
    private TextView textViewEmptyMessageList;

    public PushNotificationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This base context is the one passed to the database adapters, the broadcast manager and
        // every service start in this class.
        mContext = getActivity().getBaseContext();
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");

        // One receiver handles both actions and tells them apart by action string; onDestroy
        // unregisters it.
        IntentFilter messageFilter = new IntentFilter("quaverix.com.miceapp.GET_EVENT_MESSAGE");
        IntentFilter updateMessageFilter = new IntentFilter("quaverix.com.miceapp.UPDATE_EVENT_MESSAGE");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, messageFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, updateMessageFilter);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.push_notification_fragment, container, false);

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);

        // find selected attendee ID
        openDB(mContext);
        // If the event row is missing, selectedAttendeeId stays null, and fetch requests and
        // re-inserted rows then carry null for the attendee.
        Cursor eventRows = eventDB.getRowByEventId(selectedEventId);
        if (eventRows.moveToFirst())
            selectedAttendeeId = eventRows.getString(EventDBAdapter.COL_EVENT_ATTENDEE_ID);
        eventRows.close();

        // The empty-list text is formatted with EventDetailActivity.messagePos as its argument.
        String emptyText = getResources().getString(R.string.empty_general_message, EventDetailActivity.messagePos);
        textViewEmptyMessageList = (TextView) rootView.findViewById(R.id.empty_push_notification_list_tv);
        textViewEmptyMessageList.setText(emptyText);

        pushNotificationSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.push_notification_list_swipe_refresh);
        pushNotificationSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        pushNotificationSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network the spinner is stopped at once and a toast is shown; otherwise
                // the spinner keeps turning until ResponseReceiver calls onRefreshComplete.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    pushNotificationSwipeRefreshLayout.setRefreshing(true);
                    textViewEmptyMessageList.setVisibility(View.GONE);
                    requestEventMessage();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        pushNotificationRecyclerView = (RecyclerView) rootView.findViewById(R.id.push_notification_recycle_view);
        // This manager is replaced straight away by setRecyclerViewLayoutManager below.
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // Linear is the default when nothing was saved or the saved value was missing.
        if (mCurrentLayoutManagerType == null)
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        pushNotificationProgressView = (ProgressBar) rootView.findViewById(R.id.push_notification_progress_view);
        // themeColor is compared with the literal text "null"; any other value goes to
        // Color.parseColor, which throws IllegalArgumentException if it is not a colour string it
        // can parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            pushNotificationProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else {
            pushNotificationProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green),
                    PorterDuff.Mode.SRC_IN);
        }

        // Drag directions are 0 and swipe direction is LEFT only, so rows cannot be reordered, and
        // onMove refusing every move matches that.
        ItemTouchHelper.SimpleCallback touchCallback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

                // The item and its position are recorded before removal so that undoDelete can put
                // it back at the same index.
                deletedNotification = pushNotificationObjs.get(viewHolder.getAdapterPosition());
                deletedPos = viewHolder.getAdapterPosition();

                // The database row is removed and the server told before the in-memory list
                // changes, so UNDO has to re-insert the row and resend the old status.
                deleteNotificationMessage(pushNotificationObjs.get(viewHolder.getAdapterPosition()));

                pushNotificationObjs.remove(viewHolder.getAdapterPosition());
                mAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Message is deleted", Snackbar.LENGTH_LONG);
                snackbar.setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        undoDelete();
                    }
                });
                snackbar.show();
            }

        };

        ItemTouchHelper helper = new ItemTouchHelper(touchCallback);
        helper.attachToRecyclerView(pushNotificationRecyclerView);

        return rootView;
    }

    private void undoDelete() {

        // Acts only while a deletion is pending and clears that state at the end, so a second UNDO
        // tap does nothing.
        if (deletedPos != -1 && deletedNotification != null) {
            pushNotificationObjs.add(deletedPos, deletedNotification);
            mAdapter.notifyItemInserted(deletedPos);
            if (deletedPos == 0 || deletedPos == pushNotificationObjs.size()) {
                //if it's inserted into first or last position, scroll to it
                pushNotificationRecyclerView.scrollToPosition(deletedPos);
            }

            // add to db
            eventMessageDB = new EventMessageDBAdapter(mContext);
            eventMessageDB.open();
            // The row is written back with this fragment's event and attendee ids, because the
            // removed list entry does not carry them.
            eventMessageDB.insertMessageRow(
                    deletedNotification.notificationId,
                    deletedNotification.title,
                    deletedNotification.content,
                    deletedNotification.status,
                    deletedNotification.timestamp,
                    selectedEventId,
                    selectedAttendeeId);
            eventMessageDB.close();

            // Resends the status the message had before the swipe, replacing the "deleted" status
            // reported in deleteNotificationMessage.
            updateDatabase(deletedNotification.notificationId, deletedNotification.status, mContext);

            deletedPos = -1;
            deletedNotification = null;
        }
    }

    /**
     * Keeps the first fully visible item when the layout manager is swapped. The cast works for
     * both modes because GridLayoutManager is a subclass of LinearLayoutManager.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout Manager has already been set, get current scroll position.
        if (pushNotificationRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) pushNotificationRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        pushNotificationRecyclerView.setLayoutManager(mLayoutManager);
        pushNotificationRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Read back in onCreateView to restore the same layout type.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is rebuilt from the table on every start, and the true flag lets attachAdapter
        // also ask the server for fresh data.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("NotificationMessageFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes only the adapters most recently opened by openDB.
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Scans the cursor from its first row and compares column 1 with the given id. It returns
     * column 0, the row id, of the first match, or -1 when there is none. Each call rewinds the
     * cursor, so one cursor can serve many lookups.
     */
    private int checkMessage(Cursor cursor, String event_id) {
        int position = -1;
        if (cursor.moveToFirst()) {
            do {
                String internal_event_id = cursor.getString(1);
                if (internal_event_id.equals(event_id)) {
                    position = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }

        return position;
    }

    /**
     * The reply arrives as a GET_EVENT_MESSAGE broadcast, which ResponseReceiver handles.
     */
    private void requestEventMessage() {
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.event.requestEventMessage");
        intent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);

        mContext.startService(intent);
    }

    /**
     * Each call replaces both field adapters with newly opened ones.
     */
    private void openDB(Context mContext) {
        eventMessageDB = new EventMessageDBAdapter(mContext);
        eventMessageDB.open();

        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    private void closeDB() {
        eventMessageDB.close();
        eventDB.close();
    }

    private void onRefreshComplete() {

        pushNotificationSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Builds the visible list from the local rows of the selected event. When isInitial is true
     * and the table holds no rows for the event, it shows the progress bar and fetches instead of
     * building the list. Otherwise it builds the list and, on an initial call, asks for a refresh
     * as well. ResponseReceiver passes false, so a server reply never starts another request.
     */
    private void attachAdapter(boolean isInitial) {
        pushNotificationObjs = new ArrayList<>();
        String title;
        String content;
        String timestamp;
        String status;

        openDB(mContext);

        Cursor messageRows = eventMessageDB.getMessageByEventId(selectedEventId);

        // Example: on a first open with no cached rows, a fetch starts. The reply then calls
        // attachAdapter(false), which takes the else branch even if the table is still empty and
        // shows the empty-list text.
        if (messageRows.getCount() == 0 && isInitial == true) {

            if (LocalUtil.isNetworkAvailable(mContext)) {
                pushNotificationProgressView.setVisibility(View.VISIBLE);
                pushNotificationSwipeRefreshLayout.setRefreshing(true);
                requestEventMessage();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }

        } else {

            if (messageRows.moveToFirst()) {
                do {
                    String notificationId = messageRows.getString(1);
                    title = messageRows.getString(2);
                    content = messageRows.getString(3);
                    status = messageRows.getString(4);
                    timestamp = messageRows.getString(5);

                    // Rows whose status is exactly "delete" are kept in the table but left out of
                    // the list.
                    if (!status.equals("delete"))
                        pushNotificationObjs.add(new LocalVariable.pushNotificationObj(
                                notificationId, title, content, status, timestamp));

                } while (messageRows.moveToNext());
            }

            if (pushNotificationObjs.size() > 0) {

                // Sorted with CompareTimeStamp(true) before a new adapter is built, so the
                // displayed order does not depend on row order in the table.
                Collections.sort(pushNotificationObjs, new LocalVariable.pushNotificationObj.CompareTimeStamp(true));

                mAdapter = new PushNotificationAdapter(pushNotificationObjs);
                pushNotificationRecyclerView.setAdapter(mAdapter);

            } else {
                // With nothing to show, only the empty-list text is made visible and no adapter is
                // set in this call.
                textViewEmptyMessageList.setVisibility(View.VISIBLE);
            }

            messageRows.close();

            // if not initial, first time go inside, we dont wanna request again
            if (isInitial == true) {
                // always request whenever open after first time
                requestEventMessage();
            }
        }
    }

    /**
     * Marks the message at an adapter position as read, both locally and on the server. The object
     * comes from PushNotificationAdapter, updateDB persists the new status, and the changed object
     * is then written back into the adapter before the row is redrawn. mAdapter must already have
     * been set by attachAdapter.
     */
    public static void updateAdapterStatus(int position, Context context) {
        LocalVariable.pushNotificationObj notificationObj = PushNotificationAdapter.getObject(position);
        notificationObj.status = "read";

        updateDB(notificationObj.notificationId, "read", context);

        PushNotificationAdapter.updateAdapter(position, notificationObj);
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Rewrites the row found by message id with every column unchanged except status: 0 is the row
     * id, 1 the message id, 2 the title, 3 the content, 5 the time stamp, 6 the event id and 7 the
     * attendee id. The server is told only when the local update reports success.
     */
    private static void updateDB(String notificationId, String status, Context context) {

        EventMessageDBAdapter eventMessageDB = new EventMessageDBAdapter(context).open();

        Cursor messageRows = eventMessageDB.getMessageByMessageId(notificationId);
        if (messageRows.moveToFirst()) {
            long messageRowId = messageRows.getLong(0);
            String gid = messageRows.getString(1);
            String title = messageRows.getString(2);
            String content = messageRows.getString(3);
            String timestamp = messageRows.getString(5);
            String eventId = messageRows.getString(6);
            String attendeeId = messageRows.getString(7);
            boolean isUpdated = eventMessageDB.updateMessageRow(messageRowId, gid, title, content, status, timestamp, eventId, attendeeId);

            if (isUpdated) {
                updateDatabase(notificationId, status, context);
            }
        }
        messageRows.close();
        eventMessageDB.close();
    }

    /**
     * Only starts HttpRequestService with the message id and status; the local table is not
     * touched here.
     */
    private static void updateDatabase(String gid, String status, Context context) {

        Intent intent = new Intent(context, HttpRequestService.class);
        intent.setAction("com.quaverix.event.updateEventMessage");
        intent.putExtra("com.quaverix.event.selectedEventMessageId", gid);
        intent.putExtra("com.quaverix.event.selectedEventMessageStatus", status);

        context.startService(intent);
    }

    /**
     * Deletes the local row matching the message id and reports "deleted" to the server. If no row
     * matches, nothing is deleted or reported.
     */
    private void deleteNotificationMessage(LocalVariable.pushNotificationObj deletedNotification) {
        String notificationId = deletedNotification.notificationId;

        openDB(mContext);

        Cursor messageRows = eventMessageDB.getMessageByMessageId(notificationId);
        if (messageRows.moveToFirst()) {
            long messageRowId = messageRows.getLong(0);
            eventMessageDB.deleteMessageRow(messageRowId);

            updateDatabase(notificationId, "deleted", mContext);
        }
        messageRows.close();
    }

    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the reply from this extra, parses it as JSON and takes its "data" array. Each
            // entry must have id, title, content, status and timestamp fields.
            if (intent.getAction().equals("quaverix.com.miceapp.GET_EVENT_MESSAGE")) {

                String response = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        JSONArray array = jsonObject.getJSONArray("data");

                        // An empty array leaves the table unchanged, so an empty reply does not
                        // clear cached messages.
                        if (array.length() > 0) {
                            openDB(mContext);

                            // The cursor is taken once, after this deletion. Each entry's id is
                            // looked up in it with checkMessage: a match is updated in place with
                            // this event and attendee, and anything else is inserted as a new row.
                            eventMessageDB.deleteMessageRowByAttendeeId(selectedAttendeeId);

                            Cursor messageRows = eventMessageDB.getAllMessageRows();
                            for (int i = 0; i < array.length(); i++) {
                                String gid = array.getJSONObject(i).getString("id");
                                String title = array.getJSONObject(i).getString("title");
                                String content = array.getJSONObject(i).getString("content");
                                String status = array.getJSONObject(i).getString("status");
                                String timestamp = array.getJSONObject(i).getString("timestamp");

                                int rowId = checkMessage(messageRows, gid);

                                if (rowId == -1) {
                                    eventMessageDB.insertMessageRow(gid, title, content, status, timestamp, selectedEventId, selectedAttendeeId);
                                } else {
                                    eventMessageDB.updateMessageRow(rowId, gid, title, content, status, timestamp, selectedEventId, selectedAttendeeId);
                                }

                            }
                            messageRows.close();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs whatever the parse outcome. It hides the progress bar, rebuilds the
                // list from the table with isInitial false so no new request starts, and stops the
                // refresh spinner.
                pushNotificationProgressView.setVisibility(View.INVISIBLE);
                attachAdapter(false);

                onRefreshComplete();

            } else if (intent.getAction().equals("quaverix.com.miceapp.UPDATE_EVENT_MESSAGE")) {

            }
        }
    }
}
