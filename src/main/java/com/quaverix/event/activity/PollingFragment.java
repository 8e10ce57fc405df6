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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.service.StorageService;
import com.quaverix.event.storage.PollingDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the event's visible polling records, refreshed from the server through HttpRequestService,
 * stored through StorageService, then read back from the local database; broadcasts drive each
 * stage.
 */
public class PollingFragment extends Fragment {
    /**
     * True only between a click on the search icon and the search view losing focus; query changes
     * outside that window leave the list untouched.
     */
    boolean isSearchMode = false;
    protected RecyclerView recyclerViewPollingList;
    private ArrayList<LocalVariable.pollingObj> pollingObjs;
    Context mContext;
    String selectedEventId, selectedAttendeeId;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressView;
    private ResponseReceiver mResponseReceiver;
    TextView textViewEmptyPolling;
    PollingAdapter adapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;
    /**
     * First completely visible item; restored from the saved state and reapplied whenever the
     * layout manager is replaced.
     */
    int scrollPosition;
    SearchView searchView;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final String KEY_LAYOUT_SCROLL_POS = "layout_scroll_pos";
    private static final int SPAN_COUNT = 2;

    /**
     * Receivers are registered here and unregistered in onDestroy, so they outlive the view and
     * can fire while it is being rebuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get Context
        mContext = getActivity().getApplicationContext();
        // The arguments bundle must be present; getString on a null bundle throws here.
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");
        //IntentFilter to listen to the request from the service
        IntentFilter mGetPollingListToken = new IntentFilter("com.micapps.event.GET_POLLING_LIST");
        //IntentFilter to listen to the storage component to know if the storing of pollingInfo was successfully done
        IntentFilter mStorePollingInfoToken = new IntentFilter("com.quaverix.event.STORE_POLLING_INFO");
        //initialize the broadcast Receiver
        mResponseReceiver = new ResponseReceiver();
        //set up localBroadcastManager
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetPollingListToken);
        // One receiver serves both actions; onReceive tells them apart by the intent action.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStorePollingInfoToken);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceSate) {
        //inflate root view
        View view = inflater.inflate(R.layout.polling_fragment, container, false);
        //instantiate pollingObjs as new ArrayList
        pollingObjs = new ArrayList<>();
        //enable action bar menu
        setHasOptionsMenu(true);
        //initialize progress bar component
        progressView = view.findViewById(R.id.polling_progress_view);
        //initialize empty text view
        textViewEmptyPolling = view.findViewById(R.id.empty_polling_text_view);
        //initialize swipe refresh component
        swipeRefreshLayout = view.findViewById(R.id.polling_swipe_refresh_view);
        //initialize recycle view component
        recyclerViewPollingList = view.findViewById(R.id.polling_recycle_view);
        //setting up the UI
        setupUI(savedInstanceSate);
        //attaching recycle view with adapter
        attachAdapter(true);
        // attachAdapter(true) shows the spinner and starts a server request whenever the network
        // is up, so every view creation triggers a fetch.
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same application context as the registration, so the same LocalBroadcastManager
        // instance is reached.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        // Menu listeners are attached to the new search view each time the options menu is
        // created.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        //if the search view is clicked, set isSearchMode true and set the adapter with full list of record
        //to respond to any change in input in search bar
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearchMode = true;
                if (adapter != null) {
                    // Entering search mode resets the adapter to the full list so filtering starts
                    // from every record.
                    adapter.animateTo(pollingObjs);
                    recyclerViewPollingList.scrollToPosition(0);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filtering always runs against pollingObjs, the full loaded list, not the list
                // currently shown.
                if (isSearchMode && adapter != null) {
                    List<LocalVariable.pollingObj> filteredObject = filter(pollingObjs, s);
                    adapter.animateTo(filteredObject);
                    recyclerViewPollingList.scrollToPosition(0);
                }
                // Returning true marks the query change as handled by this listener.
                return true;
            }
        });
        //if the search view loses focus, collapse the action view of the search icon
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    isSearchMode = false;
                    // Collapsing on focus loss also ends search mode; later query callbacks are
                    // then ignored.
                    menu.findItem(R.id.action_search).collapseActionView();
                }
            }
        });
    }

    /*ensure that the UI components are displaying according to the theme color that the event organizers have chosen*/
    void setupUI(Bundle savedInstanceState) {

                /*ensure that the progress view uses a color that is compatible with the theme color of the event*/
        if (!EventDetailActivity.themeColor.equals("null"))
            progressView.getIndeterminateDrawable()
                    .setColorFilter(Color.parseColor(EventDetailActivity.themeColor),
                            PorterDuff.Mode.SRC_IN);
        else progressView.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green),
                        PorterDuff.Mode.SRC_IN);

                /*ensure that the empty polling list textview explains that currently there are no polling record*/
        textViewEmptyPolling.setText(getString(R.string.empty_general_message, EventDetailActivity.polling));

        /*set the color scheme of the refresh view to cycle through red, green, blue and orange*/
        swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);

        /*set the action to load the most up-to-date data from the server to replace any old data locally
        * when the user pulls the refresh view at the polling list*/
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The empty message is hidden before the request; the receiver shows it
                        // again on an empty or failed result.
                        if (LocalUtil.isNetworkAvailable(mContext)) {
                            swipeRefreshLayout.setRefreshing(true);
                            textViewEmptyPolling.setVisibility(View.GONE);
                            requestPolling();

                        } else {
                            onRefreshComplete();
                            Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        /*layout manager setting for the recycle view*/
        mLayoutManager = new LinearLayoutManager(getActivity());
        // The restored type may be null when the saved bundle lacks the key; the null check below
        // falls back to the linear layout.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
            scrollPosition = savedInstanceState.getInt(KEY_LAYOUT_SCROLL_POS);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }

    /**
     * Replaces the layout manager while keeping the scroll position taken from the old one.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        if (recyclerViewPollingList.getLayoutManager() != null) {
            // The cast holds for both types, since GridLayoutManager extends LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) recyclerViewPollingList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        // Set the appropriate LayoutManager based on the chosen LayoutManagerType.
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
        //assign the layout to the recycleview
        recyclerViewPollingList.setLayoutManager(mLayoutManager);
        recyclerViewPollingList.scrollToPosition(scrollPosition);
    }

    //hide the refresh view and display the updated polling list
    private void onRefreshComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Rebuilds pollingObjs from the database; a new list replaces the old, so the search filter
     * sees only fresh data.
     */
    private void getLocalData(){
        PollingDBAdapter pollingDBAdapter = new PollingDBAdapter(mContext);
        pollingDBAdapter.open();
        pollingObjs = new ArrayList<>();
        //creating the cursor to read the local polling info records according to the eventID
        Cursor c = pollingDBAdapter.getPollingByEventId(selectedEventId);
        // Column indexes follow the cursor's column order: 1 id, 2 title, 3 visibility, 4 status,
        // 6 order, 7 access code; column 5 is not read.
        if (c.moveToFirst()) {
            do {
                //check if the polling record is set to be invisible; if not, add the polling record to the polling list
                if(c.getString(3).equals("true")){
                    LocalVariable.pollingObj req = new LocalVariable.pollingObj();
                    req.setId(c.getString(1));
                    req.setTitle(c.getString(2));
                    req.setIsVisible(c.getString(3));
                    req.setStatus(c.getString(4));
                    req.setOrder(c.getString(6));
                    req.setAccessCode(c.getString(7));
                    pollingObjs.add(req);
                }
            } while (c.moveToNext());
        }
        //if the list has records to be displayed, set up the adapter and attach it to the recycle view
        if (pollingObjs.size() > 0) {
            //sort the polling list according to their respective orders set by the event organizers
            Collections.sort(pollingObjs, new LocalVariable.pollingObj.ComparePollingOrder(true));
            // A new adapter is built on every load, so search state held in the old adapter is
            // dropped.
            adapter = new PollingAdapter(pollingObjs, selectedEventId, selectedAttendeeId, getActivity());
            recyclerViewPollingList.setAdapter(adapter);
        } else {
            // With no visible records the adapter is not replaced, so an earlier adapter, if any,
            // stays attached.
            textViewEmptyPolling.setVisibility(View.VISIBLE);
        }
        // Cursor and database are closed only after the list is built; closing earlier would
        // invalidate the cursor.
        c.close();
        pollingDBAdapter.close();
        // Clears both the pull-to-refresh spinner and the first-load progress view, whichever
        // started the load.
        onRefreshComplete();
        progressView.setVisibility(View.GONE);
    }


    //bind the PollingAdapter to the recyclerview; reads polling records from local storage or from the server depending on the boolean param
    private void attachAdapter(boolean isLoadPollingFromServer){
        //if the system needs to read from the server, then call requestPolling() to retrieve polling records and store them
        if(isLoadPollingFromServer){
            //check network before calling HttpRequestService to establish a new thread to retrieve polling records
            if (LocalUtil.isNetworkAvailable(mContext)) {
                // Both indicators stay on until the receiver handles the result, or until
                // getLocalData clears them.
                progressView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(true);
                requestPolling();
            } else {
                getLocalData();
                // The toast appears only when there is also no cached data to fall back on.
                if (pollingObjs.size() == 0)
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
        //if the system don't need to read from the server, directly read from local database and display the data
        else{
            getLocalData();
        }
    }

    //call HttpRequestService to establish a new thread to retrieve polling record from server
    void requestPolling() {
        Intent mIntent = new Intent(mContext, HttpRequestService.class);
        // The action and the reply filter use the "micapps" spelling while the storage action uses
        // "quaverix"; each string must match its counterpart exactly.
        mIntent.setAction("com.micapps.event.GET_POLLING_LIST_ACTION");
        mIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mIntent);
    }

    //call storageService to store the polling info records into the local database.
    void storePollingDetail(String result) {
        Intent intent = new Intent(mContext, StorageService.class);
        intent.setAction("com.quaverix.event.storePollingInfo");
        // The payload goes through the static LocalVariable.pollingInfo rather than an intent
        // extra; StorageService reads it from there.
        LocalVariable.pollingInfo = result;
        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(intent);
    }

    //broadcast receiver to receive result of polling records reading, or polling records updating
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //receive result of polling records reading from the server, then attempt to update the information in the local database through StorageService
            if (intent.getAction().equals("com.micapps.event.GET_POLLING_LIST")) {
                // A null or malformed result makes the JSONObject constructor throw JSONException,
                // which falls through to the empty state.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject master = new JSONObject(result);
                    JSONArray dataArray = master.getJSONArray("data");
                    // Records are stored only when "data" is non-empty; an empty array leaves the
                    // old local records in place, and the empty message is shown.
                    if (dataArray.length() > 0) {
                        // Cleared before storePollingDetail writes the new payload into it.
                        LocalVariable.pollingInfo = "";
                        storePollingDetail(result);
                    }
                    else {
                        progressView.setVisibility(View.INVISIBLE);
                        onRefreshComplete();
                        textViewEmptyPolling.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException ee) {
                    progressView.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptyPolling.setVisibility(View.VISIBLE);
                }

            }
            //receive the result of storing the new polling records into the local storage component. If successful, proceed to read from the local database and display it in the polling list.
            else if (intent.getAction().equals("com.quaverix.event.STORE_POLLING_INFO")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
                // Any result other than "store_success", such as a failure, shows the empty state;
                // a null result throws here.
                if (result.equals("store_success")) {
                    // false reads straight from the database, so this does not loop back into
                    // another server request.
                    attachAdapter(false);
                } else {
                    progressView.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptyPolling.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    //use to find the polling records that are relevant to the user's search input
    private List<LocalVariable.pollingObj> filter(List<LocalVariable.pollingObj> FilterObject, String query) {
        // Matching is case-insensitive on the title; an empty query keeps every record, and a
        // title of null throws.
        query = query.toLowerCase();
        List<LocalVariable.pollingObj> filteredObject = new ArrayList<>();
        for (LocalVariable.pollingObj object : FilterObject) {
            //search for relevant information matching the search input from the title
            if (object.title.toLowerCase().trim().contains(query)) {
                filteredObject.add(object);
            }
        }
        return filteredObject;
    }

}
