/*
 * Shows an event's sponsors grouped under sticky headers, reading them from a local database and
 * refreshing them through a background HTTP service. onCreate opens the database and registers a
 * local broadcast receiver for the sponsor response. onStart calls attachAdapter, which builds the
 * list from stored rows or, when none are stored, starts HttpRequestService through
 * requestSponsor. The receiver writes the response into the sponsor type, sponsor and
 * type-to-sponsor link tables, then rebuilds the list without asking for another download. A
 * search action filters the shown list by name and turns swipe-to-refresh off while it is open;
 * onDestroy closes the database and unregisters the receiver.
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
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.quaverix.event.storage.EventSponsorDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * The fragment is its own SponsorFragmentInterface and hands itself to each adapter it builds, so
 * adapter callbacks end up in the Firebase logging method below.
 */
public class SponsorFragment extends Fragment implements SponsorFragmentInterface{
    /**
     * Bundle key under which mCurrentLayoutManagerType is kept across recreation by
     * onSaveInstanceState.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Opened in onCreate and closed in onDestroy; attachAdapter and the receiver both read and
     * write through it, so neither may run outside that span.
     */
    private EventSponsorDBAdapter eventSponsorDB;

    private ResponseReceiver mResponseReceiver;
    private SwipeRefreshLayout sponsorSwipeRefreshLayout;
    private RecyclerView sponsorRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    private LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Read from the fragment arguments; it scopes the stored-row query, the delete in the receiver
     * and the extra sent with each request.
     */
    private String selectedEventId ;

    /**
     * Replaced with a new list on each attachAdapter call; search always filters this full list,
     * while the adapter may be holding a filtered subset.
     */
    private ArrayList<LocalVariable.eventSponsorObj> eventSponsorObjs;
    SponsorAdapter2 mAdapter;
    private Context mContext;

    SearchView searchView;
    /**
     * True from opening the search action until the search field loses focus; it gates filtering
     * and disables swipe-to-refresh.
     */
    boolean isSearchMode = false;
    private ProgressBar sponsorProgressView;
    private TextView textViewEmptySponsorList;
    private FirebaseAnalytics firebaseAnalytics;
    private Tracker mTracker;
    private SponsorFragmentInterface sponsorFragmentInterface;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();
        setHasOptionsMenu(true);
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The hosting activity must supply arguments; a null arguments bundle throws here.
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");

        IntentFilter mStatusIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_EVENT_SPONSOR");
        mResponseReceiver = new ResponseReceiver();
        // Registered for the fragment's whole life, not only while visible, so a response that
        // arrives while the fragment is stopped is still stored.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);

        sponsorFragmentInterface = (SponsorFragmentInterface)this;

        // Must happen before onStart, whose attachAdapter call queries this database.
        openDB();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sponsor_fragment, container, false);


        sponsorSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.sponsor_list_swipe_refresh);
        sponsorSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        sponsorSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network the spinner is stopped at once and a toast is shown instead of a
                // request.
                if(LocalUtil.isNetworkAvailable(mContext)) {
                    sponsorSwipeRefreshLayout.setRefreshing(true);
                    // Hidden before the request; attachAdapter shows it again if the stored list
                    // is still empty afterwards.
                    textViewEmptySponsorList.setVisibility(View.GONE);
                    requestSponsor();

                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext,
                            getResources().getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        sponsorRecyclerView = (RecyclerView)view.findViewById(R.id.sponsor_recycle_view);
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        // Defaults to linear when nothing was saved, i.e. on first creation.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        // The list always uses the sticky-header manager; mLayoutManager and the saved type do not
        // reach the RecyclerView.
        sponsorRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());

        sponsorProgressView = (ProgressBar)view.findViewById(R.id.sponsor_progress_view);
        // The literal string "null" marks that the event has no theme colour, so the base colour
        // is used; any other value goes to Color.parseColor and must be a colour string it
        // accepts.
        if(!EventDetailActivity.themeColor.equals("null")) {
            sponsorProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else {
            sponsorProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }
        textViewEmptySponsorList = (TextView)view.findViewById(R.id.empty_sponsor_list_tv);
        textViewEmptySponsorList.setText(getString(R.string.empty_general_message, EventDetailActivity.sponsorPos));

        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();

        // Opening search resets the adapter to the full list and scrolls to the top; before any
        // adapter exists, only the mode flag changes.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearchMode = true;
                if(mAdapter != null) {
                    mAdapter.setSponsorObjs(eventSponsorObjs);
                    sponsorRecyclerView.scrollToPosition(0);
                    sponsorSwipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering has
                // already happened on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The focus listener clears isSearchMode before collapsing the view, so the query
                // reset caused by collapsing is ignored here.
                if(isSearchMode) {
                    if (mAdapter != null) {
                        List<LocalVariable.eventSponsorObj> list = filter(eventSponsorObjs, newText);
                        mAdapter.setSponsorObjs(list);
                        sponsorRecyclerView.scrollToPosition(0);
                    }
                }

                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus ends search: the action view collapses and swipe-to-refresh is
                // enabled again.
                if(!hasFocus) {
                    isSearchMode = false;
                    menu.findItem(R.id.action_search).collapseActionView();
                    sponsorSwipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });

    }

    /**
     * Keeps the input order and matches case-insensitively by substring of the trimmed name; an
     * empty query keeps every sponsor. Only the name is trimmed: "tech" matches name "Acme Tech ",
     * but "tech " does not, since the name becomes "acme tech".
     */
    private List<LocalVariable.eventSponsorObj> filter(List<LocalVariable.eventSponsorObj> eventSponsorObjs, String query) {
        query = query.toLowerCase();

        final List<LocalVariable.eventSponsorObj> filteredModelList = new ArrayList<>();
        for (LocalVariable.eventSponsorObj eventSponsorObj : eventSponsorObjs) {
            final String text = eventSponsorObj.name.toLowerCase().trim();
            if (text.contains(query)) {
                filteredModelList.add(eventSponsorObj);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the search action while the activity's navigation drawer is open, read through
        // static fields of EventDetailActivity.
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item is reported as handled here.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the list is rebuilt from the database each time and downloaded
        // only when this event has no stored rows.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName("SponsorFragment");
        // A screen view is sent on every resume, not just once per creation.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // The database is closed before the receiver is unregistered, so a broadcast delivered in
        // between would reach a closed database.
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void submitSelectedSponsorStatusInterface(LocalVariable.eventSponsorObj eventSponsorObj) {
        Bundle params = new Bundle();
        // Logs the chosen sponsor's id as a sponsor_click event.
        params.putString("sponsor_id", eventSponsorObj.id);
        firebaseAnalytics.logEvent("sponsor_click", params);
    }



    private void openDB(){
        eventSponsorDB = new EventSponsorDBAdapter(mContext);
        eventSponsorDB.open();
    }

    private void closeDB(){
        eventSponsorDB.close();
    }

    /**
     * Shared by the success path and both no-network paths to stop the swipe spinner.
     */
    private void onRefreshComplete(){
        sponsorSwipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Turns the service's JSON reply into upserts on three tables, then reloads the list from the
     * database.
     */
    private class ResponseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The event's sponsor rows are deleted before parsing once the response holds a data
            // array, so sponsors left out of the response disappear. If the response fails to
            // parse, the stored rows are kept.
            eventSponsorObjs = new ArrayList<LocalVariable.eventSponsorObj>();
            try {
                new JSONObject(intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT")).getJSONArray("data");
                eventSponsorDB.deleteSponsorEventByEventId(selectedEventId);
            } catch (JSONException JSON) {
                JSON.printStackTrace();
            }
            // These cursors are opened after the delete and span every event, serving as lookup
            // tables for the whole pass. Rows inserted during the pass do not appear in them, so a
            // typeID or sponsorID repeated in one response is passed to insert again rather than
            // update.
            Cursor sponsorTypeCursor = eventSponsorDB.getAllSponsorTypeRows();
            Cursor sponsorCursor = eventSponsorDB.getAllSponsorRows();
            Cursor sponsorRelativeCursor = eventSponsorDB.getAllSponsorRelativeRows();
            if (intent.getAction().equals("quaverix.com.miceapp.GET_EVENT_SPONSOR")) {
                String loginResponse = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject localJSONObject = new JSONObject(loginResponse);

                    JSONArray data = localJSONObject.getJSONArray("data");
                    // An empty data array writes nothing, and since this event's sponsors were
                    // already deleted, it leaves the event with no sponsors.
                    if(data.length() > 0){
                        for(int i=0; i<data.length(); i++) {
                            // A missing key here throws to the outer catch, so the remaining types
                            // are skipped. A missing sponsor key only skips the rest of that
                            // type's sponsors.
                            String typeID = data.getJSONObject(i).getString("typeID");
                            String price = data.getJSONObject(i).getString("price");
                            String highlight = data.getJSONObject(i).getString("highlight");
                            String type_description = data.getJSONObject(i).getString("description");
                            String type = data.getJSONObject(i).getString("type");
                            String order = data.getJSONObject(i).getString("order");

                            //check type availability
                            int rowId = checkSponsorType(sponsorTypeCursor,typeID);
                            // -1 means the typeID is not stored yet; otherwise the existing row is
                            // updated by its row id.
                            if(rowId == -1) {
                                eventSponsorDB.insertSponsorTypeRow(typeID, price, highlight, type_description, type, order);
                            } else {
                                eventSponsorDB.updateSponsorTypeRow(rowId, typeID, price, highlight, type_description, type, order);
                            }

                            //get sponsors
                            try {
                                JSONArray sponsors = data.getJSONObject(i).getJSONArray("sponsors");
                                if(sponsors.length() > 0) {
                                    for(int j=0; j<sponsors.length(); j++) {
                                        String sponsorId = sponsors.getJSONObject(j).getString("sponsorID");
                                        String name = sponsors.getJSONObject(j).getString("name");
                                        String companyDescription = sponsors.getJSONObject(j).getString("companyDescription");
                                        String addr1 = sponsors.getJSONObject(j).getString("addr1");
                                        String addr2 = sponsors.getJSONObject(j).getString("addr2");
                                        String city = sponsors.getJSONObject(j).getString("city");
                                        String country = sponsors.getJSONObject(j).getString("country");
                                        String postalCode = sponsors.getJSONObject(j).getString("postalCode");
                                        String website = sponsors.getJSONObject(j).getString("website");
                                        String email = sponsors.getJSONObject(j).getString("email");
                                        String phoneNumber = sponsors.getJSONObject(j).getString("phoneNumber");
                                        String fax = sponsors.getJSONObject(j).getString("fax");
                                        String logo = sponsors.getJSONObject(j).getString("logo");
                                        String sponsor_order = sponsors.getJSONObject(j).getString("order");

                                        // A sponsor without an attachments array is stored with
                                        // the string "null", the same convention the theme colour
                                        // uses.
                                        String attachments = "null";
                                        try {
                                            attachments = sponsors.getJSONObject(j).getJSONArray("attachments").toString();
                                        } catch (JSONException JSON) { }

                                        //insert Sponsor row
                                        int sponsorRowId = checkSponsor(sponsorCursor, sponsorId);
                                        if(sponsorRowId == -1) {
                                            eventSponsorDB.insertSponsorRow(sponsorId, name, companyDescription, addr1, addr2, city,
                                                    country, postalCode, website, email, phoneNumber, fax, logo, selectedEventId, sponsor_order, type, order, attachments);
                                        } else {
                                            eventSponsorDB.updateSponsorRow(sponsorRowId, sponsorId, name, companyDescription, addr1, addr2, city,
                                                    country, postalCode, website, email, phoneNumber, fax, logo, selectedEventId, sponsor_order, type, order, attachments);
                                        }

                                        //insert relative row
                                        int relativeId = checkSponsorRelative(sponsorRelativeCursor,typeID,sponsorId);
                                        if(relativeId == -1) {
                                            eventSponsorDB.insertSponsorRelativeRow(typeID, sponsorId);
                                        } else {
                                            eventSponsorDB.updateSponsorRelativeRow(relativeId, typeID, sponsorId);
                                        }

                                    }
                                }
                            } catch (JSONException JSONExc){
                                JSONExc.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException JSON) {
                    JSON.printStackTrace();
                }
            }

            // false keeps attachAdapter from starting another download, so a response that leaves
            // no rows cannot trigger request after request.
            attachAdapter(false);
            sponsorProgressView.setVisibility(View.INVISIBLE);
            onRefreshComplete();
            sponsorTypeCursor.close();
            sponsorCursor.close();
            sponsorRelativeCursor.close();
        }
    }

    /**
     * Linear scan returning the stored row id (column 0) of the first row whose column 1 equals
     * typeID, or -1 if there is none or the cursor is empty. It restarts from the first row on
     * each call, so n types against m rows costs n times m comparisons.
     */
    private int checkSponsorType(Cursor sponsorTypeCursor, String typeID) {
        if (sponsorTypeCursor.moveToFirst()) {
            do {
                String typeId = sponsorTypeCursor.getString(1);
                if(typeId.equals(typeID)){
                    return sponsorTypeCursor.getInt(0);
                }
            } while (sponsorTypeCursor.moveToNext());
        }
        return -1;
    }

    /**
     * Same scan over every stored sponsor row, not just this event's, with the sponsor id in
     * column 1.
     */
    private int checkSponsor(Cursor sponsorCursor, String sponsorId) {
        if (sponsorCursor.moveToFirst()) {
            do {
                String sponsId = sponsorCursor.getString(1);
                if(sponsId.equals(sponsorId)){
                    return sponsorCursor.getInt(0);
                }
            } while (sponsorCursor.moveToNext());
        }
        return -1;
    }

    /**
     * Matches only when both column 1 (type id) and column 2 (sponsor id) agree; returns the row
     * id from column 0, or -1.
     */
    private int checkSponsorRelative(Cursor sponsorRelativeCursor, String typeId, String sponsorId) {
        if (sponsorRelativeCursor.moveToFirst()) {
            do {
                String spsrId = sponsorRelativeCursor.getString(2);
                String tpId= sponsorRelativeCursor.getString(1);
                if(spsrId.equals(sponsorId) && tpId.equals(typeId)){
                    return sponsorRelativeCursor.getInt(0);
                }
            } while (sponsorRelativeCursor.moveToNext());
        }
        return -1;
    }



    /**
     * Fire-and-forget: the result comes back only through the broadcast handled by
     * ResponseReceiver.
     */
    private void requestSponsor(){
        Intent sponsorList = new Intent(mContext, HttpRequestService.class);
        sponsorList.setAction("com.quaverix.event.get_event_sponsor_request");
        sponsorList.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(sponsorList);
    }

    /**
     * needDownload is true only from onStart. With no stored rows it requests data and returns
     * before any adapter is built. After a response (false), an empty result shows the empty-list
     * message instead.
     */
    private void attachAdapter(boolean needDownload) {
        eventSponsorObjs = new ArrayList<LocalVariable.eventSponsorObj>();
        Cursor sponsorCursor = eventSponsorDB.getSponsorByEventId(selectedEventId);

        if(sponsorCursor.getCount() == 0 && needDownload){
            sponsorCursor.close();
            if(LocalUtil.isNetworkAvailable(mContext)) {
                sponsorProgressView.setVisibility(View.VISIBLE);
                sponsorSwipeRefreshLayout.setRefreshing(true);
                requestSponsor();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext,
                        getResources().getString(R.string.no_network),
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if(sponsorCursor.moveToFirst()){
            do {
                String type_id = sponsorCursor.getString(1);
                String sponsor_id = sponsorCursor.getString(2);
                String sponsor_name = sponsorCursor.getString(3);
                String sponsor_companyDescription = sponsorCursor.getString(4);
                String sponsor_addr1 = sponsorCursor.getString(5);
                String sponsor_addr2 = sponsorCursor.getString(6);
                String sponsor_city = sponsorCursor.getString(7);
                String sponsor_country = sponsorCursor.getString(8);
                String sponsor_postalCode = sponsorCursor.getString(9);
                String sponsor_website = sponsorCursor.getString(10);
                String sponsor_email = sponsorCursor.getString(11);
                String sponsor_phoneNumber = sponsorCursor.getString(12);
                String sponsor_fax = sponsorCursor.getString(13);
                // Column 14 is not read; the logo comes from 15, the id from 16 and the order from
                // 17.
                String sponsor_logo = sponsorCursor.getString(15);
                String id = sponsorCursor.getString(16);
                String order = sponsorCursor.getString(17);

                eventSponsorObjs.add(new LocalVariable.eventSponsorObj(type_id,
                        sponsor_id,
                        sponsor_name,
                        sponsor_companyDescription,
                        sponsor_addr1,
                        sponsor_addr2,
                        sponsor_city,
                        sponsor_country,
                        sponsor_postalCode,
                        sponsor_website,
                        sponsor_email,
                        sponsor_phoneNumber,
                        sponsor_fax,
                        sponsor_logo,
                        id,
                        order));

            } while (sponsorCursor.moveToNext());
        }

        if(eventSponsorObjs.size() > 0) {
            // Collections.sort is stable, so sorting by sponsor order and then by type order
            // groups sponsors by type order, with sponsor order kept inside each type.
            Collections.sort(eventSponsorObjs, new LocalVariable.eventSponsorObj.CompareOrder(false));
            Collections.sort(eventSponsorObjs, new LocalVariable.eventSponsorObj.CompareTypeOrder(false));
            // A new adapter replaces any previous one on each call; search listeners reach it
            // through mAdapter.
            mAdapter = new SponsorAdapter2();
            mAdapter.setCallback(sponsorFragmentInterface);
            mAdapter.setSponsorObjs(eventSponsorObjs);
            mAdapter.setmContext(mContext);
            mAdapter.setSelectedEventId(selectedEventId);
            if (!EventDetailActivity.themeColor.equals("null")) {
                mAdapter.setHeaderBackgroundColor(EventDetailActivity.themeColor);
            }
            sponsorRecyclerView.setAdapter(mAdapter);
        } else{
                // The empty message is only ever shown here and hidden before a refresh request.
                textViewEmptySponsorList.setVisibility(View.VISIBLE);
        }


        // Also reached when the list was built, while the early-return path closes the cursor
        // before requesting.
        sponsorCursor.close();
    }


}
