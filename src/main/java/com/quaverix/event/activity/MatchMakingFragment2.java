/*
 * Shows an event's match-making attendees from a local table, refreshes them over the network,
 * filters them by search, and lets the user pick a common free time slot to request an
 * appointment. onStart calls attachAdapter(true), which reads the table and, if it is empty and
 * the network is up, asks HttpRequestService for attendees. The reply reaches ResponseReceiver, is
 * handed to StorageService through LocalVariable.matchMakingInfo, and the storage result calls
 * attachAdapter(false) to rebuild the list. A time-slot reply is grouped by date and shown in a
 * paged dialog. Static fields (mContext, sendLayout, dots, selectedTimeSlot,
 * selectedMatchMakingAttendeeObj) let static helpers reach that dialog.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.LocalVariable.matchMakingAttendeeObj;
import com.quaverix.event.LocalVariable.matchMakingCommonTimeSlot;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.service.StorageService;
import com.quaverix.event.storage.MatchAttendeeDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchMakingFragment2  extends Fragment {

    /**
     * Bundle key for the layout manager type, written in onSaveInstanceState and read back in
     * setupUI.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Choice of list or grid layout for the RecyclerView; setupUI falls back to
     * LINEAR_LAYOUT_MANAGER when nothing was saved.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Kept so onSaveInstanceState can store the type that setRecyclerViewLayoutManager last
     * applied.
     */
    private LayoutManagerType mCurrentLayoutManagerType;

    /**
     * One instance is registered under all four actions in onCreate, so the single unregister call
     * in onDestroy removes it from every one.
     */
    private ResponseReceiver mResponseReceiver;

    SwipeRefreshLayout refreshLayout;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    TextView textViewEmptyAttendee;

    /**
     * Full, unfiltered attendee list, replaced on each attachAdapter call; search filters always
     * start from this list, not from the adapter's current contents.
     */
    private ArrayList<matchMakingAttendeeObj> matchMakingAttendeeObjs;

    /**
     * Application context, static so the static updateSendLayout can resolve colours; it is set in
     * onCreate, so static helpers that use it need this fragment to have been created first.
     */
    static Context mContext;
    private Tracker mTracker;

    String selectedEventId;
    String selectedAttendeeId;
    /**
     * Send button of the open time-slot dialog, static so updateSendLayout can enable it; it is
     * null until displayTimeSlotPopUp has run, and each new dialog replaces it.
     */
    static LinearLayout sendLayout;

    /**
     * Public static, and never assigned in this file; createNewAppointment reads it as the
     * receiver of the appointment.
     */
    public static matchMakingAttendeeObj selectedMatchMakingAttendeeObj;
    /**
     * Public static, and never assigned in this file; the dialog's send click and
     * createNewAppointment read it.
     */
    public static matchMakingCommonTimeSlot selectedTimeSlot;
    private static int dotsCount;
    /**
     * Page indicator images of the current dialog, rebuilt by setupIndicator; dotsCount always
     * equals their length.
     */
    private static ImageView[] dots;

    SearchView searchView;
    MatchMakingMainAdapter adapter;
    /**
     * True while the search field is open; it gates filtering in onQueryTextChange and disables
     * swipe-to-refresh.
     */
    boolean isSearchMode = false;

    /**
     * Needs arguments carrying the event id and attendee id; a null bundle would throw at
     * getString.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");

        // The four actions cover attendee fetch, time-slot fetch, local storage result and
        // appointment submit, and ResponseReceiver tells them apart by action string.
        IntentFilter filter = new IntentFilter("com.quaverix.event.GET_MATCH_AMKING_ATTENDEES");
        IntentFilter filter2 = new IntentFilter("com.quaverix.event.GET_COMMON_TIME_SLOT");
        IntentFilter filter3 = new IntentFilter("com.quaverix.event.STORE_MATCH_MAKING_ATTENDEES_INFO");
        IntentFilter filter4 = new IntentFilter("com.quaverix.event.SUBMIT_MATCH_MAKING_APPOINTMENT");

        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                filter);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                filter3);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                filter2);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                filter4);

    }

    /**
     * The views are looked up before setupUI, because setupUI tints the progress bar and wires the
     * refresh listener on them.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.match_making_fragment_2, container, false);
        // Without this call the fragment would not be asked for onCreateOptionsMenu, so no search
        // field would appear.
        setHasOptionsMenu(true);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.match_making_2_swipe_refresh);
        progressBar = (ProgressBar) rootView.findViewById(R.id.match_making_2_progress_bar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.match_making_2_recycle_view);
        textViewEmptyAttendee = (TextView) rootView.findViewById(R.id.match_making_2_empty_attendee_text_view);

        setupUI(savedInstanceState);
        return rootView;
    }

    /**
     * Wires the search action view: opening it enters search mode, typing filters, and losing
     * focus leaves search mode.
     */
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView =
                (SearchView) searchItem.getActionView();

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search shows the whole list again and turns off pull-to-refresh, so a
                // refresh cannot rebuild the adapter while it holds a filtered subset.
                isSearchMode = true;
                if (adapter != null) {
                    adapter.animateTo(matchMakingAttendeeObjs);
                    recyclerView.scrollToPosition(0);
                    refreshLayout.setEnabled(!isSearchMode);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change filters the full list afresh, so deleting characters widens the
                // results again. For example, going from "ann" back to "an" matches every name
                // containing "an".
                if (isSearchMode && adapter != null) {
                    List<matchMakingAttendeeObj> filteredModelList = filter(matchMakingAttendeeObjs, newText);
                    adapter.animateTo(filteredModelList);
                    recyclerView.scrollToPosition(0);
                }
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus loss is treated as the end of search: the action view collapses and
                // swipe-to-refresh is enabled again.
                if (!hasFocus) {
                    isSearchMode = false;
                    menu.findItem(R.id.action_search).collapseActionView();
                    refreshLayout.setEnabled(!isSearchMode);
                }
            }
        });
    }

    /**
     * Reads the activity's static drawer fields, so EventDetailActivity must have set them before
     * the menu is prepared.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);

    }

    /**
     * The query is lowercased but not trimmed, while each field is lowercased and trimmed. For
     * example, the query "Ann" becomes "ann" and keeps an attendee whose full name is "Joanna
     * Lee". An empty query matches every attendee that has at least one field other than "null".
     * company_name and title must not be null, or toLowerCase throws.
     */
    private List<matchMakingAttendeeObj> filter(List<matchMakingAttendeeObj> models, String query) {
        query = query.toLowerCase();

        final List<matchMakingAttendeeObj> filteredModelList = new ArrayList<>();
        for (matchMakingAttendeeObj model : models) {
            final String fullName = LocalUtil.getFullName(model.salutation, model.firstName, model.middleName, model.lastName).toLowerCase().trim();
            final String company_name = model.companyName.toLowerCase().trim();
            final String position = model.title.toLowerCase().trim();
            if (checkContainString(query, fullName, company_name, position)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * The literal text "null" counts as a missing value and is skipped, so the query "nul" does
     * not match an attendee whose company is stored as "null". Fields are checked in the order
     * name, company, title, and the first hit returns true.
     */
    private boolean checkContainString(String query, String target_string, String company_name, String position) {

        if (!target_string.equals("null")) {
            if (target_string.contains(query)) {
                return true;
            }
        }

        if (!company_name.equals("null")) {
            if (company_name.contains(query)) {
                return true;
            }
        }

        if (!position.equals("null")) {
            if (position.contains(query)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Runs on every start, so the list is re-read from the database each time the fragment becomes
     * visible; passing true allows a network fetch when the table has no rows for this event.
     */
    @Override
    public void onStart(){
        super.onStart();
        attachAdapter(true);
    }

    @Override
    public void onResume(){
        // Sends one screen-view hit on every resume, not just on first display.
        super.onResume();
        // Screen View
        mTracker.setScreenName("MatchMakingFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Runs on the main thread, so it can touch views directly; each branch reads the result extra
     * of its own action.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.quaverix.event.GET_MATCH_AMKING_ATTENDEES")) {
                String returnString = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // "no_network_available" marks a failed request; any other value is treated as the
                // response body.
                if(returnString.equals("no_network_available")){
                    Toast.makeText(mContext,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                } else {
                    // The shared field is cleared before storeMatchMakingAttendeeDetail writes the
                    // new response into it.
                    LocalVariable.matchMakingInfo = "";
                    storeMatchMakingAttendeeDetail(returnString);
                }
            }
            else if(intent.getAction().equals("com.quaverix.event.STORE_MATCH_MAKING_ATTENDEES_INFO")) {
                String returnString = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
                // attachAdapter(false) rebuilds the list from the freshly stored rows; false stops
                // a request loop when the stored result is still empty.
                if(returnString.equals("store_success")){
                    progressBar.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    attachAdapter(false);
                }
                else {
                    // Any storage result other than "store_success" ends loading and shows the
                    // empty-list text instead of the list.
                    progressBar.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptyAttendee.setVisibility(View.VISIBLE);
                }
            }
            else if(intent.getAction().equals("com.quaverix.event.GET_COMMON_TIME_SLOT")) {
                String returnString = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                if(returnString.equals("no_network_available")){
                    Toast.makeText(mContext,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                } else {
                    // The body is parsed and, when its code is "200", shown as a dialog of free
                    // slots.
                    showCommonTimeSlot(returnString);
                }
            } else if(intent.getAction().equals("com.quaverix.event.SUBMIT_MATCH_MAKING_APPOINTMENT")) {
                intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
            }

        }

    }

    /**
     * A theme colour of "null" text means none is set, so the base colour is used; any other value
     * goes to Color.parseColor and must be a colour string it accepts.
     */
    private void setupUI(Bundle savedInstanceState){
        if (!EventDetailActivity.themeColor.equals("null")) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.MULTIPLY);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.MULTIPLY);
        }

        refreshLayout.setColorSchemeResources(R.color.red,
                R.color.green,
                R.color.blue,
                R.color.orange);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only starts the request when online; the spinner keeps running until the storage
                // result arrives through ResponseReceiver.
                if(LocalUtil.isNetworkAvailable(mContext)) {
                    refreshLayout.setRefreshing(true);
                    textViewEmptyAttendee.setVisibility(View.GONE);
                    requestMatchMakingAttendee();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This placeholder is replaced at once by setRecyclerViewLayoutManager below.
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // Set default layout manager if none is set
        if(mCurrentLayoutManagerType == null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

    }

    /**
     * The cast also works for GridLayoutManager, which extends LinearLayoutManager. If the first
     * fully visible item was 7, the new manager scrolls back to 7; on the first call no manager is
     * set yet, so it scrolls to 0.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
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
            // Unreachable for the two enum values, but it keeps the linear layout as the fallback.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }

    private void onRefreshComplete(){
        refreshLayout.setRefreshing(false);
    }


    /**
     * Builds the adapter from the rows stored for selectedEventId, or starts a fetch when none are
     * stored and loadMatchAttendee is true. On that fetch path the method returns early, and the
     * list is filled later by the storage broadcast.
     */
    private void attachAdapter(boolean loadMatchAttendee){

        MatchAttendeeDBAdapter matchAttendeeDBAdapter = new MatchAttendeeDBAdapter(mContext);
        matchAttendeeDBAdapter.open();

        matchMakingAttendeeObjs = new ArrayList<>();

        Cursor matchAttendeeCursor = matchAttendeeDBAdapter.getMatchAttendeeRowByEventId(selectedEventId);

        // Empty table with loadMatchAttendee false falls through to show the empty-list text; this
        // is how a fetch that stored nothing ends.
        if (matchAttendeeCursor.getCount() == 0 && loadMatchAttendee){
            if(LocalUtil.isNetworkAvailable(mContext)) {
                progressBar.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
                requestMatchMakingAttendee();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (matchAttendeeCursor.moveToFirst()) {
            do {
                // Cursor columns are passed in the order 1, 9, 3 to 8, then 10 to 13; column 2 is
                // not read, and this order must match the matchMakingAttendeeObj constructor's
                // parameters.
                matchMakingAttendeeObj matchMakingAttendeeObjTemp = new matchMakingAttendeeObj(matchAttendeeCursor.getString(1), matchAttendeeCursor.getString(9), matchAttendeeCursor.getString(3), matchAttendeeCursor.getString(4),
                        matchAttendeeCursor.getString(5), matchAttendeeCursor.getString(6), matchAttendeeCursor.getString(7), matchAttendeeCursor.getString(8), matchAttendeeCursor.getString(10),
                        matchAttendeeCursor.getString(11), matchAttendeeCursor.getString(12), matchAttendeeCursor.getString(13));
                matchMakingAttendeeObjs.add(matchMakingAttendeeObjTemp);
            } while (matchAttendeeCursor.moveToNext());
        }
        if (matchMakingAttendeeObjs.size() > 0) {
            // Sorted with CompareName(true) before the adapter is built, so search results keep
            // this order.
            Collections.sort(matchMakingAttendeeObjs, new matchMakingAttendeeObj.CompareName(true));
            // A new adapter is created on each load, so search mode always animates over the
            // latest list.
            adapter = new MatchMakingMainAdapter(matchMakingAttendeeObjs, selectedEventId, getActivity(), selectedAttendeeId);
            recyclerView.setAdapter(adapter);
        } else {
            textViewEmptyAttendee.setVisibility(View.VISIBLE);
        }
        matchAttendeeDBAdapter.close();
    }

    /**
     * Asks HttpRequestService for the attendees of this event on behalf of selectedAttendeeId;
     * ResponseReceiver's attendee branch is the registered handler for the reply.
     */
    private void requestMatchMakingAttendee(){
        Intent matchMakingAttendeeRequestIntent = new Intent(mContext, HttpRequestService.class);
        matchMakingAttendeeRequestIntent.setAction("get_match_making_attendee");
        matchMakingAttendeeRequestIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        matchMakingAttendeeRequestIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(matchMakingAttendeeRequestIntent);
    }

    /**
     * The response body goes to StorageService through the static LocalVariable.matchMakingInfo,
     * not an intent extra; only the event id is sent in the intent.
     */
    private void storeMatchMakingAttendeeDetail(String returnString){
        Intent storeAgendaIntent = new Intent(mContext, StorageService.class);
        storeAgendaIntent.setAction("com.micapps.event.storeMatchMakingAttendee");
        LocalVariable.matchMakingInfo = returnString;
        storeAgendaIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(storeAgendaIntent);
    }

    /**
     * Static so callers outside the fragment can request common free slots with their own context;
     * offline it only shows a toast and sends nothing.
     */
    public static void matchMakingGetTimeSlot(String senderAttendeeId, String receiverAttendeeId, String event_id, Context context){
        if(LocalUtil.isNetworkAvailable(context)) {
            Intent requestMatchScheduleIntent = new Intent(context, HttpRequestService.class);
            requestMatchScheduleIntent.setAction("get_common_free_time_slot");
            requestMatchScheduleIntent.putExtra("requestor",senderAttendeeId);
            requestMatchScheduleIntent.putExtra("receiver",receiverAttendeeId);
            requestMatchScheduleIntent.putExtra("event_id",event_id);
            context.startService(requestMatchScheduleIntent);
        } else {
            Toast.makeText(context,context.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Groups the slots by their date string, and keys keeps the dates in first-seen order for the
     * pager. For example, data dates D1, D2, D1 give keys [D1, D2], with two slots under D1 and
     * one under D2.
     */
    private void showCommonTimeSlot(String jsonString){
        HashMap<String, ArrayList<matchMakingCommonTimeSlot>> hmap = new HashMap<>();
        ArrayList<String> keys = new ArrayList<>();

        try {
            JSONObject rootObject = new JSONObject( jsonString );

            // Any code other than "200" shows an error toast and no dialog; a JSON parse failure
            // is only logged, so nothing is shown either.
            if(rootObject.getString("code").equals("200")){
                JSONArray dateRootArray = rootObject.getJSONArray("data");

                for (int i = 0; i < dateRootArray.length(); i++) {

                    // Creates the date's list the first time that date appears, so the add below
                    // always has a list to append to.
                    if (!hmap.containsKey(dateRootArray.getJSONObject(i).getString("date"))) {
                        hmap.put(dateRootArray.getJSONObject(i).getString("date"), new ArrayList<matchMakingCommonTimeSlot>());
                    }

                    // A linear scan, but it keeps each date once and in its order of arrival.
                    if (!keys.contains(dateRootArray.getJSONObject(i).getString("date"))) {
                        keys.add(dateRootArray.getJSONObject(i).getString("date"));
                    }

                    matchMakingCommonTimeSlot commonTimeSlot = new matchMakingCommonTimeSlot(dateRootArray.getJSONObject(i).getString("id"),
                            dateRootArray.getJSONObject(i).getString("event_id"),
                            dateRootArray.getJSONObject(i).getString("date"),
                            dateRootArray.getJSONObject(i).getString("start_time"),
                            dateRootArray.getJSONObject(i).getString("end_time"),
                            dateRootArray.getJSONObject(i).getString("description"),
                            dateRootArray.getJSONObject(i).getString("status"));

                    if (hmap.containsKey(commonTimeSlot.date)) {
                        ArrayList<matchMakingCommonTimeSlot> commonTimeSlots = hmap.get(commonTimeSlot.date);
                        commonTimeSlots.add(commonTimeSlot);
                        hmap.put(commonTimeSlot.date, commonTimeSlots);
                    }

                }

                // Called even when data is empty; the dialog then has no pages and no dots.
                displayTimeSlotPopUp(hmap, keys);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.error_get_common_time_slot), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
    }

    /**
     * Builds a dialog with one pager page per date key, dot indicators and a send button that
     * stays disabled until updateSendLayout enables it.
     */
    private void displayTimeSlotPopUp(HashMap<String, ArrayList<matchMakingCommonTimeSlot>> hmap, ArrayList<String> keys){
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View view = inflater.inflate(R.layout.pop_social_matching_time_slot_detail, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view);

        // Replaces the static reference, so updateSendLayout always acts on the newest dialog.
        sendLayout = (LinearLayout) view.findViewById(R.id.pop_match_time_slot_action_layout);
        sendLayout.setEnabled(false);
        LinearLayout indicatorLayout = (LinearLayout) view.findViewById(R.id.match_making_view_pager_count_dots);


        ViewPager timeSlotPager = (ViewPager) view.findViewById(R.id.match_making_time_slot_pager);
        MatchMakingTimeSlotPopUpPagerAdapter adapter = new MatchMakingTimeSlotPopUpPagerAdapter(mContext, hmap, keys, getActivity());

        // Dots are built from the same keys as the pager, so dot index i matches page i.
        setupIndicator(indicatorLayout, keys, mContext);

        timeSlotPager.setAdapter(adapter);
        timeSlotPager.setCurrentItem(0);
        timeSlotPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Resets every dot, then highlights the selected page's dot.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.nonselecteditem_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selecteditem_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Back or an outside tap closes the dialog without sending.
        builder.setCancelable(true);

        final AlertDialog alertDialog = builder.create();

        alertDialog.show();

        // The dialog closes only after a slot was chosen and the request was started; tapping with
        // no slot does nothing.
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedTimeSlot != null){
                    createNewAppointment();
                    alertDialog.dismiss();

                }
            }
        });


    }

    /**
     * Also needs selectedTimeSlot to be non-null; the only caller checks that first. It does
     * nothing if no attendee is selected.
     */
    private void createNewAppointment(){
        if (selectedMatchMakingAttendeeObj != null) {
            Intent sendMatchMakingIntent = new Intent(mContext, HttpRequestService.class);
            sendMatchMakingIntent.setAction("submit_match_making");
            sendMatchMakingIntent.putExtra("requestor_id", selectedAttendeeId);
            sendMatchMakingIntent.putExtra("receiver_id", selectedMatchMakingAttendeeObj.id);
            sendMatchMakingIntent.putExtra("schedule_id", selectedTimeSlot.timeSlotId);
            sendMatchMakingIntent.putExtra("type", "online-diary");
            sendMatchMakingIntent.putExtra("event_id", selectedEventId);
            mContext.startService(sendMatchMakingIntent);
        }
    }

    /**
     * Precondition: a time-slot dialog has been shown, since sendLayout is null before that. It
     * tints the button with the theme colour, or forest green when that is "null", then enables
     * it.
     */
    public static void updateSendLayout(){
        if (!EventDetailActivity.themeColor.equals("null")) {
            sendLayout.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
        } else {
            sendLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
        }

        sendLayout.setEnabled(true);
    }

    /**
     * Three date keys give three dots with a margin of 4 pixels on each side, the first one
     * highlighted; no keys give no dots.
     */
    private static void setupIndicator(LinearLayout indicatorLayout, ArrayList<String> keys, Context context){
        dotsCount = keys.size();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(4, 0, 4, 0);

            indicatorLayout.addView(dots[i], params);
        }

        if (dots.length > 0) {
            dots[0].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selecteditem_dot));
        }

    }







    /**
     * Returns true for every item, so the fragment reports each menu selection as consumed without
     * acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        return true;
    }

}
