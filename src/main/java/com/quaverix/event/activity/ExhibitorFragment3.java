/*
 * Shows the exhibitors of one event as a sectioned, searchable list built from the local database,
 * and refreshes that database from the network. On start the list is read from the database; when
 * the database holds nothing for the event, an exhibitor request goes to HttpRequestService. One
 * local broadcast receiver then drives a chain: a non-empty exhibitor reply is handed to
 * StorageService, a successful store starts an appointment request, and the appointment reply
 * writes dates into the database before the list is rebuilt. Swipe-to-refresh restarts the chain,
 * and the search field filters the in-memory list by exhibitor name.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.service.StorageService;
import com.quaverix.event.storage.BoothDBAdapter;
import com.quaverix.event.storage.ExhibitorDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * The fragment hands itself to the adapter as its ExhibitorFragmentInterface callback, so
 * submitSelectedExhibitorStatusInterface logs an exhibitor_click analytics event carrying the
 * exhibitor id.
 */
public class ExhibitorFragment3 extends Fragment implements ExhibitorFragmentInterface {
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    protected LayoutManagerType mCurrentLayoutManagerType;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView exhibitorRecyclerView;
    protected SwipeRefreshLayout exhibitorSwipeRefreshLayout;

    ExhibitorFragmentInterface exhibitorFragmentInterface;

    ExhibitorAdapter2 mAdapter;
    /**
     * The full list rebuilt by attachAdapter; search builds filtered copies from it and never
     * changes its contents.
     */
    ArrayList<LocalVariable.exhibitorObj> exhibitorObjs;

    private Context mContext;
    private String selectedEventId;
    private TextView textViewEmptyExhibitorList;

    ExhibitorDBAdapter exhibitorDB;
    BoothDBAdapter boothDB;

    protected ProgressBar exhibitorLoadingProgress;
    SearchView searchView;
    boolean isSearchMode = false;
    ResponseReceiver mResponseReceiver;

    private Tracker mTracker; //For Google Analytics
    private FirebaseAnalytics firebaseAnalytics;

    public static String result;
    /**
     * Set from the fragment arguments in onCreate and sent with the appointment request.
     */
    public static String selectedAttendeeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the database, services and broadcasts, and it
        // outlives the fragment's view.
        mContext = getActivity().getApplicationContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        Bundle bundle = getArguments();
        // Fragment arguments are required here, because a null bundle makes this call throw.
        this.selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        this.selectedAttendeeId = bundle.getString("attendee_id");

        // response receiver
        IntentFilter filter1 = new IntentFilter("quaverix.com.miceapp.GET_EXHIBITOR");
        IntentFilter filter2 = new IntentFilter("com.quaverix.event.STORE_EXHIBITOR_INFO");
        IntentFilter filter3 = new IntentFilter("com.quaverix.event.GET_EXHIBITOR_APPOINTMENT");

        // One receiver serves all three actions, and it is registered before any request can
        // start. The single unregister in onDestroy removes it for every filter.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter1);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter2);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter3);

        // Kept so that attachAdapter can pass this fragment to each new adapter as its callback.
        this.exhibitorFragmentInterface = this;
        // The adapters stay open until onDestroy, because attachAdapter reads from exhibitorDB on
        // every call.
        openDB();
    }


    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reply to the exhibitor request. The outer catch handles a payload that is not JSON
            // and reports it as a time-out. The inner catch handles a missing or non-object data
            // field and treats it like an empty result.
            if (intent.getAction().equals("quaverix.com.miceapp.GET_EXHIBITOR")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");


                try {
                    // Clears the payload left in the shared static by an earlier store before the
                    // new reply is parsed.
                    LocalVariable.exhibitorInfo = "";
                    JSONObject jsonobj = new JSONObject(result);
                    try {

                        JSONObject obj = jsonobj.getJSONObject("data");

                        // An empty "data" object starts no storage step, so the chain ends here
                        // and the empty message is shown.
                        if (obj.length() > 0) {
                            storeExhibitorInfo(result);
                        } else {
                            onRefreshComplete();
                            exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {

                        onRefreshComplete();
                        exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                        textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    Toast.makeText(mContext, getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    onRefreshComplete();
                    exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                    // A list already shown stays; the empty message is only for a screen without one.
                    if (mAdapter == null) {
                        textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                    }
                }

            } else if (intent.getAction().equals("com.quaverix.event.STORE_EXHIBITOR_INFO")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
                // Only the value store_success continues to the appointment request; any other
                // value ends the chain and shows the empty message.
                if (result.equals("store_success")) {
                    getAppointmentInfo();
                } else {
                    onRefreshComplete();
                    exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                    textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                }

            } else if (intent.getAction().equals("com.quaverix.event.GET_EXHIBITOR_APPOINTMENT")) {
                // Reply to the appointment request. For each entry, the date is written onto the
                // stored exhibitor with the same id.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    JSONObject jsonobj = new JSONObject(result);
                    try {
                        JSONArray jArray = jsonobj.getJSONArray("data");

                        // A separate adapter is opened and closed around this loop, apart from the
                        // fragment's own exhibitorDB.
                        ExhibitorDBAdapter edb = new ExhibitorDBAdapter(mContext);
                        edb.open();
                        for (int i = 0; i < jArray.length(); i++) {
                            String event_exhibitor_id = jArray.getJSONObject(i).getString("event_exhibitor_id");
                            String date_time = jArray.getJSONObject(i).getString("date_time");

                            // Appointments whose exhibitor id has no stored row are skipped.
                            // Column 0 of a found row is used as the key for the update.
                            Cursor exhibitorRow = edb.getExhibitorRowByExhibitorId(event_exhibitor_id);
                            if (exhibitorRow.moveToFirst()) {
                                edb.updateExhibitorAppointDate(exhibitorRow.getLong(0), date_time);
                            }
                            exhibitorRow.close();
                        }
                        edb.close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This runs even when parsing failed, so the stored exhibitors are still shown.
                // Passing false means an empty table shows the empty message instead of sending
                // another request.
                attachAdapter(false);
                onRefreshComplete();
                exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the list each time the fragment starts. Passing true lets an empty table
        // trigger the first download.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("ExhibitorFragmentOri");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeDB();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);

    }

    @Override
    public void submitSelectedExhibitorStatusInterface(LocalVariable.exhibitorObj _exhibitor_obj) {
        Bundle bundle = new Bundle();
        bundle.putString("exhibitor_id", _exhibitor_obj.exhibitorId);
        firebaseAnalytics.logEvent("exhibitor_click", bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.exhibitor_fragment, container, false);

        setHasOptionsMenu(true);
        textViewEmptyExhibitorList = (TextView) rootView.findViewById(R.id.empty_exhibitor_list_tv);
        textViewEmptyExhibitorList.setText(getResources().getString(R.string.empty_general_message, EventDetailActivity.exhibitorPos));

        exhibitorSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.exhibitor_list_swipe_refresh);
        exhibitorSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        exhibitorSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh needs the network; offline, the spinner stops, a toast appears
                        // and the current list stays.
                        if (LocalUtil.isNetworkAvailable(mContext)) {
                            exhibitorSwipeRefreshLayout.setRefreshing(true);
                            // The empty message is hidden while the new data loads, and the
                            // receiver shows it again if nothing arrives.
                            textViewEmptyExhibitorList.setVisibility(View.GONE);
                            requestExhibitor();
                        } else {
                            onRefreshComplete();
                            Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        );

        exhibitorRecyclerView = (RecyclerView) rootView.findViewById(R.id.exhibitor_recycle_view);
        // The adapter's sections are shown with sticky headers through this layout manager.
        exhibitorRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        exhibitorLoadingProgress = (ProgressBar) rootView.findViewById(R.id.exhibitor_progress_view);

        // The text "null" means no theme color. Any other value is passed to Color.parseColor,
        // which throws IllegalArgumentException for a string it cannot parse.
        if (EventDetailActivity.themeColor.equals("null") == false) { // has theme color
            exhibitorLoadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);

        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search restores the full list, scrolls to the top and turns swipe
                // refresh off while searching.
                isSearchMode = true;
                if (mAdapter != null) {
                    mAdapter.setExhibitors(exhibitorObjs);
                    exhibitorRecyclerView.scrollToPosition(0);
                    exhibitorSwipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // Typing filters only in search mode and only after an adapter exists, so before
                // the first list is built it does nothing.
                if (isSearchMode) {
                    if ((mAdapter != null)) {
                        List<LocalVariable.exhibitorObj> filteredExhibitors = filter(exhibitorObjs, newText);
                        mAdapter.setExhibitors(filteredExhibitors);
                        exhibitorRecyclerView.scrollToPosition(0);
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView itself.
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus ends search mode, collapses the search item and turns swipe refresh
                // back on.
                if (hasFocus == false) {
                    isSearchMode = false;
                    menu.findItem(R.id.action_search).collapseActionView();
                    exhibitorSwipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });

    }

    // keeps the exhibitors whose name contains the query, ignoring case
    private List<LocalVariable.exhibitorObj> filter(List<LocalVariable.exhibitorObj> exhibitorArr, String newText) {
        // The query is lowercased but not trimmed, while names are both lowercased and trimmed.
        // For example, "Tech" becomes "tech" and matches the name "  Acme Technologies " through
        // "acme technologies". An empty query matches every name, because every string contains
        // "".
        newText = newText.toLowerCase();
        final List<LocalVariable.exhibitorObj> filteredProgList = new ArrayList<>();
        for (LocalVariable.exhibitorObj exhibitor : exhibitorArr) {
            String text = exhibitor.exhibitorName.toLowerCase().trim();
            if (text.contains(newText)) {
                filteredProgList.add(exhibitor);
            }
        }
        return filteredProgList;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        // The search action is hidden while the activity's navigation drawer is open.
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Starts the first step of the refresh chain; the receiver's GET_EXHIBITOR branch processes
     * the result.
     */
    private void requestExhibitor() {
        Intent serviceIntent = new Intent(mContext, HttpRequestService.class);
        serviceIntent.setAction("com.quaverix.event.get_event_exhibitor_with_booth_cells");
        serviceIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(serviceIntent);
    }

    /**
     * Called once from onCreate, and closeDB in onDestroy closes both adapters.
     */
    private void openDB() {
        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();
        boothDB = new BoothDBAdapter(mContext);
        boothDB.open();
    }

    private void closeDB() {
        exhibitorDB.close();
        boothDB.close();
    }

    /**
     * Only stops the swipe spinner; the progress bar and empty message are set separately by each
     * caller.
     */
    private void onRefreshComplete() {
        exhibitorSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Rebuilds exhibitorObjs and a new adapter from the database. With requestIfNoData true and no
     * event rows, it starts a download instead, or shows a toast when offline, and leaves the
     * screen as it is. Otherwise each event row is joined to its exhibitor row, and the sorted
     * list is shown, or the empty message appears when no rows are found.
     */
    private void attachAdapter(boolean requestIfNoData) {
        exhibitorObjs = new ArrayList<>();

        Cursor exhibitorEventRow = exhibitorDB.getExhibitorEventRowByEventId(selectedEventId);

        if (exhibitorEventRow.getCount() == 0 && requestIfNoData == true) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                exhibitorLoadingProgress.setVisibility(View.VISIBLE);
                exhibitorSwipeRefreshLayout.setRefreshing(true);
                requestExhibitor();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (exhibitorEventRow.moveToFirst()) {
                String exhibitor_id = "", exhibitor_name = "";
                String exhibitor_logo = "", exhibitor_icon = "", exhibitor_color = "", exhibitor_short_desc = "", exhibitor_type = "";
                String exhibitor_type_order = "", exhibitor_order = "0";

                do {
                    // Column 1 of the event row holds the exhibitor id that links it to the
                    // exhibitor table.
                    String event_exhibitor_id = exhibitorEventRow.getString(1);
                    Cursor exhibitorRow = exhibitorDB.getExhibitorRowByExhibitorId(event_exhibitor_id);

                    if (exhibitorRow.moveToFirst()) {
                        exhibitor_name = exhibitorRow.getString(2);
                        exhibitor_short_desc = exhibitorRow.getString(3);

                        exhibitor_id = exhibitorRow.getString(1);
                        exhibitor_logo = exhibitorRow.getString(4);
                        exhibitor_icon = exhibitorRow.getString(11);

                        exhibitor_order = exhibitorRow.getString(16);
                        exhibitor_type = exhibitorRow.getString(13);
                        // A type stored as the text "null" is grouped under the section name
                        // "Exhibitors".
                        if (exhibitor_type.equals("null")) {
                            exhibitor_type = "Exhibitors";
                        }
                        exhibitor_type_order = exhibitorRow.getString(14);
                        exhibitor_color = exhibitorRow.getString(15);

                    }
                    exhibitorRow.close();

                    // booth fields are no longer used
                    LocalVariable.exhibitorObj exhibitorObj = new LocalVariable.exhibitorObj(exhibitor_name, exhibitor_short_desc, exhibitor_id, exhibitor_logo, exhibitor_icon, exhibitor_type, exhibitor_type_order, exhibitor_color, "null", "null", "null", "null", "null", "null", "null", "null", exhibitor_order);

                    exhibitorObjs.add(exhibitorObj);

                } while (exhibitorEventRow.moveToNext());
            }

            if (exhibitorObjs.size() > 0) {

                // Collections.sort is stable, so each later sort keeps the order of the earlier
                // one among equal keys. The final order is by type order first, then by order,
                // then by name. For example, two exhibitors with the same type order and order
                // stay sorted by name.
                Collections.sort(exhibitorObjs, new LocalVariable.exhibitorObj.CompareExhibitorName(false));
                Collections.sort(exhibitorObjs, new LocalVariable.exhibitorObj.CompareOrder(false));
                Collections.sort(exhibitorObjs, new LocalVariable.exhibitorObj.CompareTypeOrder(false));

                // A fresh adapter is built on every call and fully configured before it replaces
                // the one on the RecyclerView.
                mAdapter = new ExhibitorAdapter2();

                mAdapter.setCallback(exhibitorFragmentInterface);

                mAdapter.setExhibitors(exhibitorObjs);
                mAdapter.setmContext(mContext);
                mAdapter.setSelectedEventId(selectedEventId);
                mAdapter.setHeaderBackgroundColor(EventDetailActivity.themeColor);
                exhibitorRecyclerView.setAdapter(mAdapter);

            } else {
                // Reached when the event has no rows, or when the request is skipped because
                // requestIfNoData is false.
                textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
            }

            exhibitorEventRow.close();


        }

    }

    // send to service
    private void storeExhibitorInfo(String exhibitorInfo) {
        // The JSON payload goes through the static LocalVariable.exhibitorInfo, and only the event
        // id and type travel in the intent. The receiver's STORE_EXHIBITOR_INFO branch handles the
        // outcome.
        Intent serviceIntent = new Intent(mContext, StorageService.class);
        serviceIntent.setAction("com.quaverix.event.storeExhibitorInfo");
        LocalVariable.exhibitorInfo = exhibitorInfo;
        serviceIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        serviceIntent.putExtra("type", "com.quaverix.event.storeExhibitorInfo");
        mContext.startService(serviceIntent);

    }

    /**
     * Last request of the chain, sent with the event and attendee ids; the receiver's
     * GET_EXHIBITOR_APPOINTMENT branch handles its reply.
     */
    private void getAppointmentInfo() {
        Intent serviceIntent = new Intent(mContext, HttpRequestService.class);
        serviceIntent.setAction("com.quaverix.event.get_event_exhibitor_appointment");
        serviceIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        serviceIntent.putExtra("attendee_id", selectedAttendeeId);
        mContext.startService(serviceIntent);
    }

}
