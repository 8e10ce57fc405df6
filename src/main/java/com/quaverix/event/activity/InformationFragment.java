/*
 * Lists the stored information entries of one event and one display type in a RecyclerView, and
 * refreshes them from the server. onCreate reads the event id and type, registers a local
 * broadcast receiver and opens the database adapter, all kept until onDestroy. Each onStart calls
 * attachAdapter(true): with network it shows progress and starts HttpRequestService, and without
 * network it shows the cached rows. When a GET_EVENT_INFO broadcast arrives, the receiver deletes
 * this event's rows, writes the returned entries, and calls attachAdapter(false) to rebuild the
 * list from the database. When exactly one entry exists, the fragment replaces itself once with
 * InformationDetailFragment for that entry.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.storage.EventInfoDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationFragment extends Fragment {

    /**
     * Kept as fields so that onDestroy can unregister the same receiver instance.
     */
    ResponseReceiver mResponseReceiver;
    IntentFilter mStatusIntentFilter;

    private Tracker mTracker;

    Context mContext;
    private String selectedEventId;
    protected RecyclerView infoRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Rebuilt from scratch on every attachAdapter call, so it always mirrors the database rows
     * filtered by type.
     */
    ArrayList<LocalVariable.eventInfoObj> eventInfoObjs;
    ProgressBar infoProgressView;

    protected SwipeRefreshLayout infoSwipeRefreshLayout;
    /**
     * Opened in onCreate and closed in onDestroy; attachAdapter and the receiver both use this one
     * adapter in between.
     */
    EventInfoDBAdapter eventInfoDB;
    private TextView textViewEmptyInfoList;
    /**
     * Display type that drives the database query, the per-row filter in attachAdapter and the
     * empty-list message.
     */
    public String type;
    /**
     * Guards the automatic jump to the detail screen so that it happens at most once for this
     * fragment instance.
     */
    private boolean singleInfoOpened;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this.getActivity().getBaseContext();

        setHasOptionsMenu(true);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) this.getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        /*get selectedEventId & type*/
        Bundle bundle = this.getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        type = bundle.getString("type");

        // The same action string is checked again in onReceive before any response is processed.
        mStatusIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_EVENT_INFO");
        // Instantiates a new ResponseReceiver
        mResponseReceiver = new ResponseReceiver();
        // Registers the ResponseReceiver and its intent filters
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);


        // Opened here so the database is already open when onStart and the receiver first use it.
        openDB();
    }

    /**
     * Column count used only when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    protected LayoutManagerType mCurrentLayoutManagerType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /*inflate layout*/
        View view = inflater.inflate(R.layout.information_fragment, container, false);

        /*instantiate*/

        infoSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.event_information_list_swipe_refresh);
        infoSwipeRefreshLayout.setColorSchemeResources(R.color.red,
                R.color.green,
                R.color.blue,
                R.color.orange);
        // A pull only starts a request when the network is up; otherwise the spinner is stopped at
        // once and a toast is shown. The empty-list text is hidden while a request is pending.
        infoSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if ( LocalUtil.isNetworkAvailable(mContext) ) {

                    infoSwipeRefreshLayout.setRefreshing(true);
                    textViewEmptyInfoList.setVisibility(View.GONE);

                    requestInfo();

                } else {
                    /*stop refreshing*/
                    onRefreshComplete();

                    /*show no network*/
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        infoRecyclerView = (RecyclerView) view.findViewById(R.id.event_information_recycle_view);
        // LinearLayoutManager is used here, this will layout the elements in a similar fashion
        // to the way ListView would layout elements. The RecyclerView.LayoutManager defines how
        // elements are laid out.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // A saved layout type wins; with no saved state, or a saved null, the linear list is used.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) {
            // Set default layout manager type.
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        infoProgressView = (ProgressBar) view.findViewById(R.id.event_information_progress_view);
        // The progress bar is tinted only when the shared theme colour is not the literal string
        // "null".
        if(!EventDetailActivity.themeColor.equals("null")) {
            infoProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }

        textViewEmptyInfoList = (TextView) view.findViewById(R.id.empty_event_information_list_tv);
        // The type chooses which shared label fills the empty-list message; any unlisted type
        // falls back to the word "information".
        if (type.equals("award")){
            textViewEmptyInfoList.setText(getString(R.string.empty_general_message, EventDetailActivity.awardPos));
        } else if (type.equals("info")) {
            textViewEmptyInfoList.setText(getString(R.string.empty_general_message, EventDetailActivity.informationPos));
        } else if (type.equals("social media")) {
            textViewEmptyInfoList.setText(getString(R.string.empty_general_message, EventDetailActivity.socialMediaPos));
        } else if (type.equals("travel")) {
            textViewEmptyInfoList.setText(getString(R.string.empty_general_message, EventDetailActivity.travelInformationPos));
        } else {
            textViewEmptyInfoList.setText(getString(R.string.empty_general_message, "information"));
        }

        return view;
    }




    /**
     * Swaps the layout manager but keeps the scroll position. The cast also works for the grid,
     * because GridLayoutManager extends LinearLayoutManager. For example, if item 5 is the first
     * fully visible item, the new manager scrolls to item 5.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (infoRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) infoRecyclerView.getLayoutManager())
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

        infoRecyclerView.setLayoutManager(mLayoutManager);
        infoRecyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Only the layout type is saved; the list itself is reloaded from the database on the next
     * onStart.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing true means that, with network, the cached rows are not shown now; the list is
        // filled once the broadcast response arrives.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        //Set screen name.
        mTracker.setScreenName("InformationFragment");

        // Sends one screen-view hit each time the fragment resumes, under the screen name set just
        // above.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        // Mirrors onCreate: the database adapter opened there is closed, and the receiver
        // registered there is removed.
        super.onDestroy();

        //close db
        closeDB();

        // Unregisters the listener and method
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void openDB() {
        //open db
        eventInfoDB = new EventInfoDBAdapter(mContext);
        eventInfoDB.open();
    }

    private void closeDB () {
        //close db
        eventInfoDB.close();
    }

    private void onRefreshComplete() {
        infoSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Asks HttpRequestService to fetch this event's information; the result is expected back
     * through ResponseReceiver.
     */
    private void requestInfo() {
        Intent mServiceIntent = new Intent(mContext, HttpRequestService.class);
        /*Data you need to pass to service*/
        mServiceIntent.setAction("com.quaverix.event.get_event_info_request");
        mServiceIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mServiceIntent);
    }

    /**
     * Linear scan that returns column 0 (the row id) of the first row whose column 1 equals
     * informationId, or -1. For example, with rows (7,"a") and (9,"b"), "b" gives 9, "c" gives -1,
     * and an empty cursor gives -1. Each call restarts at the first row, so one cursor can serve
     * many lookups.
     */
    private int checkInfo (Cursor cursor, String informationId) {
        int rowId;

        if (cursor.moveToFirst()) {
            do {
                // Reset on every row, so a scan that ends without a match returns -1.
                rowId = -1;
                String informationId_db = cursor.getString(1);

                if (informationId_db.equals(informationId)) {
                    rowId = cursor.getInt(0);
                    break;
                }
            } while(cursor.moveToNext());
        } else {
            rowId = -1;
        }

        return rowId;
    }

    /**-------------------------*
     |***adapter****************|
     *--------------------------*/
    private void attachAdapter(boolean internetAccessRequired) {

        //instantiate
        eventInfoObjs = new ArrayList<>();

        //get cursor
        Cursor cursor = eventInfoDB.getEventInfoByEventIdAndType(selectedEventId, type);

        //check if network available
        if ( LocalUtil.isNetworkAvailable(mContext) ){

            //if internetAccessRequired is true
            if(internetAccessRequired) {
                //show progressBar
                infoProgressView.setVisibility(View.VISIBLE);
                // The list is not filled on this path; the receiver rebuilds it with
                // attachAdapter(false) once the response arrives.
                infoSwipeRefreshLayout.setRefreshing(true);
                //request from server
                requestInfo();
                // Every early return closes the cursor first, as the final path does at the end of
                // the method.
                cursor.close();
                return;
            }
            //if internetAccessRequired is false
            if (cursor.getCount() == 0) {
                // No cached rows while online: the spinner stops and the empty message is shown
                // instead of a list.
                onRefreshComplete();
                //show textView:no information
                textViewEmptyInfoList.setVisibility(View.VISIBLE);
                cursor.close();
                return;
            }

        } else {
            //if no network
            if (cursor.getCount() == 0) {
                // The same empty handling as the online branch, reached when there is no network.
                onRefreshComplete();
                //show textView:no information
                textViewEmptyInfoList.setVisibility(View.VISIBLE);
                cursor.close();
                return;
            }
        }

        // Rows are filtered again by column 5 against the type; column 6 carries the order string
        // used for sorting.
        if (cursor.moveToFirst()){
            do {
                //get information
                String informationId = cursor.getString(1);
                String header = cursor.getString(2);
                String content = cursor.getString(3);
                String type_db = cursor.getString(5);
                String order = cursor.getString(6);

                // Only rows whose display type equals the fragment's type are turned into list
                // items.
                if(type_db.equals(type)) {
                    eventInfoObjs.add(new LocalVariable.eventInfoObj(informationId, header, content, order));
                }

            } while (cursor.moveToNext());
        }
        // Items are sorted with the CompareOrder comparator built with false, then handed to a new
        // adapter that replaces any previous one.
        if (eventInfoObjs.size() > 0) {
            //sorting
            Collections.sort(eventInfoObjs, new LocalVariable.eventInfoObj.CompareOrder(false));
            //set adapter
            InformationAdapter informationAdapter = new InformationAdapter(eventInfoObjs);
            infoRecyclerView.setAdapter(informationAdapter);
            textViewEmptyInfoList.setVisibility(View.GONE);

            //if only one news/info/announce/
            if (eventInfoObjs.size() == 1 && !singleInfoOpened) {
                // The flag is set before the transaction, so a later onStart, such as on return
                // from the detail through the back stack, leaves the list in place.
                singleInfoOpened = true;
                // The list has exactly one item here, so index 0 is that item.
                String onlyOneInformationId = eventInfoObjs.get(0).informationId;
                //goto InformationDetail
                InformationDetailFragment informationDetailFragment = new InformationDetailFragment();

                // The key matches the one InformationDetailFragment reads in its onCreate.
                Bundle bundle = new Bundle();
                bundle.putString("selectedInformationId", onlyOneInformationId);
                informationDetailFragment.setArguments(bundle);

                // onStart calls this each time, so the single detail is opened only once per
                // fragment.
                getActivity().getFragmentManager().beginTransaction()
                        .replace(R.id.event_detail_fragment_container, informationDetailFragment)
                        .addToBackStack(null)
                        .commit();
            }
        } else {
            //show textView:no information
            textViewEmptyInfoList.setVisibility(View.VISIBLE);
        }
        // Reached on the non-returning path, so the cursor is closed on every way out of the
        // method.
        cursor.close();
    }

    /**
     * Handles the info broadcast: it parses the JSON, replaces this event's rows in the database,
     * and then redraws the list from the database.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            //local infoCursor to control update local data
            Cursor infoCursor = null;

            String action = intent.getAction();
            /*receiver get eventInfo broadcast*/
            if(action.equals("quaverix.com.miceapp.GET_EVENT_INFO")) {
                // The JSON body is read from the extra under this key as named.
                String jsonResponseString = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                JSONObject jsonObject;
                try {
                    //instantiate jsonObject
                    jsonObject = new JSONObject(jsonResponseString);
                    //get jsonData
                    JSONArray eventInfoArray = jsonObject.getJSONArray("data");
                    // clear this event's stored info before saving the new data
                    eventInfoDB.deleteEventInfoRowByEventId(selectedEventId);
                    // The cursor is taken once after the delete and is shared by every checkInfo
                    // call in the loop below.
                    infoCursor = eventInfoDB.getAllEventInfoRows();
                    //if data has stuff
                    if(eventInfoArray.length() > 0){
                        //loop through all information
                        for(int i = 0; i < eventInfoArray.length(); i++) {
                            //get individual info
                            String informationId = eventInfoArray.getJSONObject(i).getString("informationID");
                            String header = eventInfoArray.getJSONObject(i).getString("header");
                            String content = eventInfoArray.getJSONObject(i).getString("content");
                            // information type
                            String type = eventInfoArray.getJSONObject(i).getString("mobile_display_type");
                            // info order
                            String sequence = eventInfoArray.getJSONObject(i).getString("order");

                            //put new information set on page
                            int rowId = checkInfo(infoCursor, informationId);
                            // -1 means no stored row has this information id, so a new row is
                            // inserted; otherwise the matched row id is updated in place.
                            if (rowId == -1) {
                                // column_eventId is the selectedEventId, not the server's value
                                eventInfoDB.insertEventInfoRow(informationId, header, content, selectedEventId, type, sequence);
                            } else {
                                eventInfoDB.updateEventInfoRow(rowId, informationId, header, content, selectedEventId, type, sequence);
                            }

                        }
                    }
                } catch (JSONException e) {
                    // After a parse failure the steps below still run, so the spinner stops and
                    // the list is rebuilt from whatever the database then holds.
                    e.printStackTrace();
                }
                // Closes the cursor (infoCursor).
                if (infoCursor != null) {
                    // Stays null if parsing failed before the query ran.
                    infoCursor.close();
                }
                //hide ProgressBar when finished
                infoProgressView.setVisibility(View.INVISIBLE);
                // attachAdapter() must always run after the db update.
                attachAdapter(false);

                // Stops the swipe spinner even when attachAdapter(false) has already done so on
                // its empty path.
                onRefreshComplete();
            }
        }
    }

}
