/*
 * Shows the speakers of one event, built from the local speaker tables and fetched over the
 * network only when those tables hold no rows for the event. onCreate registers one receiver for
 * two local broadcasts and opens both database adapters, and onStart calls attachAdapter(true),
 * which either fills the list or calls requestSpeaker to start HttpRequestService. The GET_SPEAKER
 * reply passes its JSON to storeSpeakerDetail, which starts StorageService, and a
 * STORE_SPEAKER_INFO reply of "store_success" calls attachAdapter(false) to rebuild the list from
 * the database. The search view filters the in-memory speakerObjs by name and turns
 * pull-to-refresh off while searching. onDestroy closes the adapters and removes the receiver
 * registered in onCreate.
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
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.quaverix.event.service.StorageService;
import com.quaverix.event.storage.SessionDBAdapter;
import com.quaverix.event.storage.SpeakerDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerFragment extends Fragment implements SpeakerFragmentInterface{

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Read from the fragment arguments in onCreate, then sent with every service request and used
     * for every database query, so all loads in this fragment are for this one event.
     */
    private String selectedEventId;
    private RecyclerView speakerRecyclerView;
    private SwipeRefreshLayout speakerSwipeRefreshLayout;
    private TextView textViewEmptySpeakerList;
    private ProgressBar speakerLoadingProgress;
    /**
     * The activity's base context, used for the broadcast manager, both services, the database
     * adapters and the toasts.
     */
    private Context mContext;
    private ResponseReceiver mResponseReceiver;
    private SpeakerDBAdapter speakerDB;
    private SessionDBAdapter sessionDB;
    private RecyclerView.LayoutManager mLayoutManager;
    private Tracker mTracker;
    /**
     * Null until onCreateView runs; saved in onSaveInstanceState so a recreated fragment keeps the
     * same layout type.
     */
    private LayoutManagerType mCurrentLayoutManagerType;
    SpeakerAdapter mAdapter;
    SearchView searchView;
    /**
     * True from the search icon click until the search field loses focus; while true, text changes
     * filter the list and swipe refresh stays disabled.
     */
    boolean isSearchMode = false;
    private SpeakerFragmentInterface speakerFragmentInterface;
    /**
     * The full, unfiltered speaker list, rebuilt from scratch on each attachAdapter call; filter
     * always reads from it, not from what is on screen.
     */
    ArrayList<LocalVariable.speakerObj> speakerObjs;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns used when the grid layout type is chosen.
     */
    private static final int SPAN_COUNT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this.getActivity().getBaseContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        /*----------------------- Obtain the shared Tracker instance.-----------------------*/
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        /*-----------------------------------------------------------------------------------*/

        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");

        // The two actions use different prefixes ("quaverix.com.miceapp" and
        // "com.quaverix.event"). Each must match the string the sending service broadcasts and the
        // comparison in ResponseReceiver.onReceive.
        IntentFilter getSpeakerFilter = new IntentFilter("quaverix.com.miceapp.GET_SPEAKER");
        IntentFilter storeSpeakerInfoFilter = new IntentFilter("com.quaverix.event.STORE_SPEAKER_INFO");
        // One receiver instance serves both filters, and onReceive tells the two replies apart by
        // their action string.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                getSpeakerFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                storeSpeakerInfoFilter);

        // Given to each new SpeakerAdapter through setCallback, so a tap on a speaker reaches
        // submitSelectedSpeakerStatusInterface.
        speakerFragmentInterface = this;

        // Both databases stay open from here until onDestroy, because attachAdapter can run from
        // onStart and from a broadcast at any time in between.
        openSpeakerDB();
        openSessionDB();

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.speaker_fragment, container, false);

        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        textViewEmptySpeakerList = (TextView)rootView.findViewById(R.id.empty_speaker_list_tv);
        // EventDetailActivity.speakerPos is passed as the format argument of the empty-list
        // message.
        textViewEmptySpeakerList.setText(getResources().getString(R.string.empty_general_message,
                EventDetailActivity.speakerPos));

        speakerSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.speaker_list_swipe_refresh);
        speakerSwipeRefreshLayout.setColorSchemeResources(R.color.red,
                R.color.green, R.color.blue, R.color.orange);
        // Online, this shows the spinner, hides the empty message and starts a fetch whose result
        // arrives through ResponseReceiver; offline, it stops the spinner at once and shows a
        // toast.
        speakerSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(LocalUtil.isNetworkAvailable(mContext)){
                    speakerSwipeRefreshLayout.setRefreshing(true);
                    textViewEmptySpeakerList.setVisibility(View.GONE);
                    requestSpeaker();
                }else{
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        speakerRecyclerView = (RecyclerView)rootView.findViewById(R.id.speaker_recycle_view);
        mLayoutManager = new LinearLayoutManager(getActivity());

        // A saved state exists only when the fragment is being recreated; otherwise the type falls
        // back to the linear layout below.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // Set default layout manager to LinearLayoutManager
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        // The recycler view has no layout manager yet at this point, so the scroll position kept
        // by this call is 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // EventDetailActivity.themeColor holds a color string, where the literal text "null" means
        // no theme color and the base_color resource is used; any other value goes through
        // Color.parseColor, which throws IllegalArgumentException if it cannot parse it.
        speakerLoadingProgress = (ProgressBar)rootView.findViewById(R.id.speaker_progress_view);

        /* Progress color */
        if(!EventDetailActivity.themeColor.equals("null"))
            speakerLoadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor),
                    PorterDuff.Mode.SRC_IN);
        else
            speakerLoadingProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color),
                    PorterDuff.Mode.SRC_IN);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search, menu);

        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();

        // Entering search resets the adapter to the full list and scrolls to the top; when there
        // is no adapter, search mode is still set but swipe refresh stays enabled.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSearchMode = true;
                if (mAdapter != null) {
                    mAdapter.animateTo(speakerObjs);
                    speakerRecyclerView.scrollToPosition(0);
                    speakerSwipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if(isSearchMode) {
                    if (mAdapter != null) {
                        // Filtering always starts from the full list, so deleting characters
                        // widens the results again; for example, the query "AN" matches the stored
                        // name " Joan Smith".
                        final List<LocalVariable.speakerObj> filteredAgendaObjModelList = filter(speakerObjs, query);
                        mAdapter.animateTo(filteredAgendaObjModelList);
                        speakerRecyclerView.scrollToPosition(0);
                    }
                }
                return true;
            }

        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When the field loses focus, search mode ends, the search item collapses and
                // pull-to-refresh is enabled again.
                if (!b) {
                    isSearchMode = false;
                    menu.findItem(R.id.action_search).collapseActionView();

                    speakerSwipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });
    }

    /**
     * Case-insensitive substring match on speakerName only, keeping the input order; an empty
     * query matches every speaker, because every string contains "". The stored name is trimmed
     * first, so its leading space plays no part.
     */
    private List<LocalVariable.speakerObj> filter(List<LocalVariable.speakerObj> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<LocalVariable.speakerObj> filteredModelList = new ArrayList<>();
        for (LocalVariable.speakerObj model : models) {
            final String text = model.speakerName.toLowerCase().trim();
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the search item while the navigation drawer is open, using the static drawer
        // fields of EventDetailActivity.
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs every time the fragment starts, for example when returning from a detail screen, so
        // the list is re-read from the database; passing true allows a network fetch if the
        // database is empty.
        attachAdapter(true);
    }

    @Override
    public void submitSelectedSpeakerStatusInterface(LocalVariable.speakerObj speakerObject){

        Bundle speakerBundle = new Bundle();
        speakerBundle.putString("speaker_id", String.valueOf(speakerObject.speakerId));
        firebaseAnalytics.logEvent("speaker_click", speakerBundle);

    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (speakerRecyclerView.getLayoutManager() != null) {
            // The cast also covers GridLayoutManager, which extends LinearLayoutManager, so the
            // first fully visible row is carried over when the layout type changes.
            scrollPosition = ((LinearLayoutManager) speakerRecyclerView.getLayoutManager())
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

        speakerRecyclerView.setLayoutManager(mLayoutManager);
        speakerRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the layout type for onCreateView to restore; the enum can be put in the bundle
        // because Java enums are Serializable.
        outState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // [START screen_view_hit]
        mTracker.setScreenName("SpeakerFragment");
        // Sends a screen-view hit named "SpeakerFragment" on every resume, not only on the first
        // display.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reports every menu item as handled without acting on it.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with onCreate; removing the receiver here stops a late broadcast from calling
        // attachAdapter on closed databases.
        closeSpeakerDB();
        closeSessionDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void requestSpeaker() {
        // The reply to this request comes back as the GET_SPEAKER broadcast handled in
        // ResponseReceiver.
        Intent getSpeakerIntent = new Intent(mContext, HttpRequestService.class);
        getSpeakerIntent.setAction("com.quaverix.event.get_speaker_request");
        getSpeakerIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);

        mContext.startService(getSpeakerIntent);
    }

    private void openSpeakerDB(){
        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();
    }

    private void closeSpeakerDB(){
        speakerDB.close();
    }

    private void openSessionDB(){
        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
    }

    private void closeSessionDB(){
        sessionDB.close();
    }

    /**
     * Builds speakerObjs with two queries: the event rows give the speaker ids (column 1), then
     * each id's speaker row gives the name parts, company, position and image. isRequest is true
     * only from onStart; after a successful store it is false, so an event that is still empty
     * shows the empty message instead of starting another fetch.
     */
    private void attachAdapter(boolean isRequest){

        speakerObjs = new ArrayList<>();

        Cursor speakerCursor = speakerDB.getSpeakerEventRowByEventId(selectedEventId);

        // With no rows and a fetch allowed, the method shows the progress views, starts the
        // request and returns, leaving the list as it is until the broadcasts arrive.
        if((speakerCursor.getCount() == 0) && isRequest) {
            if(LocalUtil.isNetworkAvailable(mContext)) {
                // Show progress layout if there is no data found
                speakerLoadingProgress.setVisibility(View.VISIBLE);
                speakerSwipeRefreshLayout.setRefreshing(true);
                requestSpeaker();
            }else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network),
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (speakerCursor.moveToFirst()) {

            String speakerFirstName = "";
            String speakerMiddleName = "";
            String speakerLastName = "";
            String speakerPosition = "";
            String speakerCompany = "";
            String speakerImageURL = "";
            String speakerName = "";

            do {

                long speakerId = speakerCursor.getLong(1);
                Cursor speakerRowCursor = speakerDB.getSpeakerRowBySpeakerId(speakerId);

                if (speakerRowCursor.moveToFirst()) {

                    speakerFirstName = speakerRowCursor.getString(9);
                    // Column 8 starts the display name, and first, middle and last names are each
                    // added after a single space, skipping "" and the literal text "null"; for
                    // example, "null", "Ana", "", "Lee" gives " Ana Lee".
                    speakerName = speakerRowCursor.getString(8);
                    speakerMiddleName = speakerRowCursor.getString(10);
                    speakerLastName = speakerRowCursor.getString(11);

                    //Handle null
                    if(speakerName.equals("") || speakerName.equals("null"))
                        speakerName = "";

                    if(!speakerFirstName.equals("") && !speakerFirstName.equals("null"))
                        speakerName = speakerName + " " + speakerFirstName;

                    if(!speakerMiddleName.equals("") && !speakerMiddleName.equals("null"))
                        speakerName = speakerName + " " + speakerMiddleName;

                    if(!speakerLastName.equals("") && !speakerLastName.equals("null"))
                        speakerName = speakerName + " " + speakerLastName;

                    // These column indices are tied to the speaker table built by
                    // SpeakerDBAdapter, so a change to that table means changing the indices here
                    // too.
                    speakerCompany = speakerRowCursor.getString(15);
                    speakerPosition = speakerRowCursor.getString(18);
                    speakerImageURL = speakerRowCursor.getString(24);

                }

                // Closed on every pass, since one row cursor is opened for each speaker id.
                speakerRowCursor.close();

                // Only speakerName is cleaned; the raw first, middle and last values, including
                // any "null" text, go into the object unchanged.
                speakerObjs.add(new LocalVariable.speakerObj(speakerFirstName, speakerMiddleName, speakerLastName,
                        speakerName, speakerCompany, speakerPosition, speakerId, speakerImageURL));

            }while (speakerCursor.moveToNext());
        }
        if(speakerObjs.size() > 0) {

            // Sorted with CompareFirstName(false) before display, and each rebuild creates a new
            // SpeakerAdapter that replaces the previous one.
            Collections.sort(speakerObjs, new LocalVariable.speakerObj.CompareFirstName(false));
            mAdapter = new SpeakerAdapter(speakerObjs, selectedEventId);
            mAdapter.setCallback(speakerFragmentInterface);
            speakerRecyclerView.setAdapter(mAdapter);
        }else
            textViewEmptySpeakerList.setVisibility(View.VISIBLE);

        // Close cursor
        speakerCursor.close();
    }

    /**
     * Only stops the swipe spinner; callers hide the progress bar themselves.
     */
    private void onRefreshComplete(){
        speakerSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The raw JSON reaches StorageService through the static LocalVariable.speakerInfo field, not
     * as an intent extra; only the event id is sent as an extra. The result arrives as the
     * STORE_SPEAKER_INFO broadcast.
     */
    private void storeSpeakerDetail(String speakerInfo) {
        Intent storeSpeakerIntent = new Intent(mContext, StorageService.class);
        storeSpeakerIntent.setAction("com.quaverix.event.storeSpeakerInfo");
        LocalVariable.speakerInfo = speakerInfo;
        storeSpeakerIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(storeSpeakerIntent);
    }

    private class ResponseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("quaverix.com.miceapp.GET_SPEAKER")){

                // The reply must be a JSON object with a "data" array; bad JSON or a missing
                // "data" key goes to the catch block and shows the empty state.
                String loginResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try{
                    JSONObject resultObject = new JSONObject(loginResult);
                    JSONArray jsonArray = resultObject.getJSONArray("data");

                    // A non-empty array is passed on for storage, and the list is built only after
                    // the store reports success; an empty array ends loading with the empty
                    // message.
                    if(jsonArray.length() > 0){
                        LocalVariable.speakerInfo = "";
                        storeSpeakerDetail(loginResult);
                    }else{
                        speakerLoadingProgress.setVisibility(View.INVISIBLE);
                        onRefreshComplete();
                        textViewEmptySpeakerList.setVisibility(View.VISIBLE);
                    }
                }catch (JSONException e){
                    speakerLoadingProgress.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptySpeakerList.setVisibility(View.VISIBLE);
                }

            } else if(intent.getAction().equals("com.quaverix.event.STORE_SPEAKER_INFO")){

                // On "store_success" the list is rebuilt from the database with fetching turned
                // off; any other value ends loading with the empty message.
                String storeSpeakerInfo = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
                // Store to Database Success
                if(storeSpeakerInfo.equals("store_success")){
                    speakerLoadingProgress.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    attachAdapter(false);
                }else{
                    speakerLoadingProgress.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptySpeakerList.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The two layout choices for the recycler view; the chosen one is kept across recreation
     * through onSaveInstanceState.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

}
