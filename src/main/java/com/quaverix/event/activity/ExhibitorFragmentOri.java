/*
 * Shows an event's exhibitors from the local database and refreshes them through a chain of
 * service requests and local broadcasts. onCreate opens the exhibitor and booth databases and
 * registers one receiver for three actions, and onDestroy closes and unregisters them.
 * attachAdapter builds the list from stored rows, or starts the exhibitor request when no rows
 * exist, as a swipe-to-refresh also does. The chain runs: exhibitor response to StorageService,
 * store success to appointment request, appointment response to date updates, then
 * attachAdapter(false) rebuilds the list and stops the loading indicators.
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
import com.quaverix.event.service.StorageService;
import com.quaverix.event.storage.BoothDBAdapter;
import com.quaverix.event.storage.ExhibitorDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class ExhibitorFragmentOri extends Fragment {
    private Tracker mTracker;

    private Context mContext;

    /**
     * Static, so the attendee id from the latest created instance is the one every instance sends
     * with the appointment request.
     */
    public static String selectedAttendeeId;
    public static String result;

    /**
     * Event id taken from the arguments; it filters the database rows and goes with every service
     * request this fragment starts.
     */
    private String selectedEventId;

    private TextView textViewEmptyExhibitorList;

    /**
     * Opened in onCreate and closed in onDestroy, so it is only usable between those two calls.
     */
    ExhibitorDBAdapter exhibitorDB;
    BoothDBAdapter boothDB;

    protected RecyclerView.LayoutManager mLayoutManager;

    /**
     * One receiver instance serves all three broadcast actions; onReceive tells them apart by
     * action string.
     */
    ResponseReceiver mResponseReceiver;

    protected SwipeRefreshLayout exhibitorSwipeRefreshLayout;

    //yes 目前recyclerview的狀態
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    /**
     * Set only by setRecyclerViewLayoutManager and saved under KEY_LAYOUT_MANAGER in
     * onSaveInstanceState.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns used when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;

    protected RecyclerView exhibitorRecyclerView;

    protected ProgressBar exhibitorLoadingProgress;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used for broadcast registration, services, database adapters
        // and toasts, and onDestroy unregisters through that same context.
        mContext = getActivity().getApplicationContext();

        //yes Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        //yes get arguments
        Bundle bundle = getArguments();
        // getArguments() must return a bundle, since it is dereferenced without a check; missing
        // keys give null ids.
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = bundle.getString("attendee_id");

        //yes get exhibitor list control
        IntentFilter filter = new IntentFilter("quaverix.com.miceapp.GET_EXHIBITOR");
        IntentFilter filter1 = new IntentFilter("com.quaverix.event.STORE_EXHIBITOR_INFO");
        IntentFilter filter2 = new IntentFilter("com.quaverix.event.GET_EXHIBITOR_APPOINTMENT");

        // The same receiver is registered once per filter, so one unregisterReceiver call in
        // onDestroy removes all three registrations.
        mResponseReceiver = new ResponseReceiver();
        //yes Registers the ResponseReceiver with LocalBroadcastManager.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter1);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter2);

        //yes open exhibitor and booth DB
        openDB();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Runs on every start, so returning to the fragment rebuilds the list from the database
        // and fetches from the server only if the event has no stored rows.
        attachAdapter(true);
    }


    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName("ExhibitorFragmentOri");
        //yes Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .build());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        //yes close exhibitor DB
        closeDB();

        // Unregistering after closeDB means a broadcast delivered afterwards is not handled here.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exhibitor_fragment, container, false);

        //yes text view
        textViewEmptyExhibitorList = (TextView)view.findViewById(R.id.empty_exhibitor_list_tv);
        textViewEmptyExhibitorList.setText(getResources().getString(R.string.empty_exhibitor_list));

        //yes swipe refresh layout
        exhibitorSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.exhibitor_list_swipe_refresh);
        exhibitorSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        exhibitorSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Without a network the spinner is stopped at once and a toast shown, so
                        // the refresh gesture never leaves the indicator spinning.
                        if(LocalUtil.isNetworkAvailable(mContext)){
                            //yes setting swipe refresh
                            exhibitorSwipeRefreshLayout.setRefreshing(true);
                            // Hides the empty-list message while the request chain runs; the
                            // receiver shows it again if the response has no data.
                            textViewEmptyExhibitorList.setVisibility(View.GONE);

                            requestExhibitor();
                        }else{
                            onRefreshComplete();
                            Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        exhibitorRecyclerView = (RecyclerView)view.findViewById(R.id.exhibitor_recycle_view);

        // The sticky-header manager is the one in effect unless setRecyclerViewLayoutManager
        // replaces it.
        exhibitorRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());

        //yes add loading progress
        exhibitorLoadingProgress = (ProgressBar)view.findViewById(R.id.exhibitor_progress_view);

        // The theme color is a static string where the literal "null" means none; any other value
        // is parsed by Color.parseColor and tints the spinner with SRC_IN.
        if(!EventDetailActivity.themeColor.equals("null")){
            exhibitorLoadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }

        return view;
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Falls back to position 0 when no layout manager is set yet.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (exhibitorRecyclerView.getLayoutManager() != null) {
            // Reads the first fully visible item so that, after the swap, scrollToPosition brings
            // the user back to about the same place.
            scrollPosition = ((LinearLayoutManager) exhibitorRecyclerView.getLayoutManager())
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
            // Any other value is handled like the linear case.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        exhibitorRecyclerView.setLayoutManager(mLayoutManager);
        exhibitorRecyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Save the current LayoutManager type to the instance state, just before it the Activity
     * is paused and possibly killed.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The enum is stored as a Serializable under KEY_LAYOUT_MANAGER before the superclass
        // saves its own state.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    //yes request exhibitor <------------------------------------------------------------------------------------------------------
    private void requestExhibitor(){
        // Starts the first step of the refresh chain; the result comes back as a GET_EXHIBITOR
        // broadcast handled in ResponseReceiver.
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.event.get_event_exhibitor_with_booth_cells");
        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(intent);
    }

    //yes open exhibitor and booth DB <------------------------------------------------------------------------------------------------------
    private void openDB(){
        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();

        boothDB = new BoothDBAdapter(mContext);
        boothDB.open();
    }
    //yes close exhibitor and booth DB
    private void closeDB(){
        exhibitorDB.close();
        boothDB.close();
    }

    //yes refresh complete <------------------------------------------------------------------------------------------------------
    private void onRefreshComplete() {
        exhibitorSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * fetchOnEmpty is true from onStart and false at the end of the refresh chain; with false, an
     * event with no rows shows the empty message instead of starting another request, which would
     * otherwise loop forever through the chain.
     */
    private void attachAdapter(boolean fetchOnEmpty){
        ArrayList<LocalVariable.exhibitorObj> exhibitors = new ArrayList<LocalVariable.exhibitorObj>();

        Cursor cr = exhibitorDB.getExhibitorEventRowByEventId(selectedEventId);
        // For example, with zero stored rows and fetchOnEmpty true, the cursor is closed here and
        // the method returns before any list is built, leaving the adapter to be set when the
        // chain finishes.
        if(cr.getCount() == 0 && fetchOnEmpty) {
            cr.close();
            if (LocalUtil.isNetworkAvailable(mContext)) {
                //yes setting progress view and swipe refresh
                exhibitorLoadingProgress.setVisibility(View.VISIBLE);
                exhibitorSwipeRefreshLayout.setRefreshing(true);

                requestExhibitor();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Fields are declared outside the loop, so a row whose exhibitor lookup fails is added
        // with the previous row's values, or with these defaults when it is the first row.
        String exhibitor_id = "";

        String event_name = "";
        String exhibitor_link = "";
        String exhibitor_logo = "";
        String exhibitor_address = "";
        String exhibitor_longitude = "";
        String exhibitor_latitude = "";
        String hall_event_layout_version = "";
        String hall_hot_spot_version = "";
        String isInvited = "0";

        if(cr.moveToFirst()){
            do{
                // Column 1 of the event-exhibitor row is the exhibitor id used to look up the
                // exhibitor table row.
                exhibitor_id = cr.getString(1);
                //yes get exhibitor table info; values of the previous row are kept when none is found
                Cursor exhibitorCr = exhibitorDB.getExhibitorRowByExhibitorId(exhibitor_id);
                if(exhibitorCr.moveToFirst()){
                    event_name = exhibitorCr.getString(2);
                    exhibitor_link = exhibitorCr.getString(3);
                    // Column indexes follow the exhibitor table layout: 1 logo, 2 name, 3 link, 4
                    // address, 11 longitude, 13 latitude, 14 and 15 hall versions, 16 invitation
                    // flag.
                    exhibitor_logo = exhibitorCr.getString(1);
                    exhibitor_address = exhibitorCr.getString(4);

                    exhibitor_longitude = exhibitorCr.getString(11);
                    exhibitor_latitude = exhibitorCr.getString(13);
                    hall_event_layout_version = exhibitorCr.getString(14);
                    hall_hot_spot_version = exhibitorCr.getString(15);

                    isInvited = exhibitorCr.getString(16);
                }
                exhibitorCr.close();

                //yes booth info is not loaded, so those fields stay "null"
                exhibitors.add(new LocalVariable.exhibitorObj(event_name , exhibitor_link , exhibitor_logo, exhibitor_address, exhibitor_longitude, exhibitor_latitude, hall_event_layout_version, hall_hot_spot_version, "null", "null", "null", "null", "null", "null", "null", "null", isInvited));

            }while(cr.moveToNext());
        }

        // A new adapter is created on each call instead of updating the old one, so the whole list
        // is replaced after every refresh.
        if(exhibitors.size()>0) {
            // Sorted by name through the shared comparator before being handed to the adapter.
            Collections.sort(exhibitors, new LocalVariable.exhibitorObj.CompareExhibitorName(false));
            ExhibitorAdapter2 exhibitorAdapter2 = new ExhibitorAdapter2();
            exhibitorAdapter2.setExhibitors(exhibitors);
            exhibitorAdapter2.setmContext(mContext);
            exhibitorAdapter2.setSelectedEventId(selectedEventId);

            exhibitorRecyclerView.setAdapter(exhibitorAdapter2);
        } else {
            //yes show no data allert
            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
        }

        // Closes the cursor on the path that builds the list; the early-return path closed it
        // already.
        cr.close();
    }

    //yes store exhibitor info <------------------------------------------------------------------------------------------------------
    private void storeExhibitorInfo(String result){
        // The response JSON is placed in the static LocalVariable.exhibitorInfo instead of an
        // intent extra; only the event id and the type string travel in the intent.
        Intent intent = new Intent(mContext, StorageService.class);
        intent.setAction("com.quaverix.event.storeExhibitorInfo");

        LocalVariable.exhibitorInfo = result;

        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        intent.putExtra("type", "com.quaverix.event.storeExhibitorInfo");

        mContext.startService(intent);
    }

    /**
     * Second request of the chain, sent only after storage reports success; it carries both the
     * event id and the attendee id.
     */
    private void getAppointmentInfo(){
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.event.get_event_exhibitor_appointment");
        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        intent.putExtra("attendee_id", selectedAttendeeId);

        mContext.startService(intent);
    }


    //yes broadcast receiver
    private class ResponseReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            // Three outcomes: the response is not JSON, so a timeout toast is shown; "data" is
            // missing or not an object, or is empty, so the empty message is shown; otherwise
            // storage starts and the indicators keep running.
            if(intent.getAction().equals("quaverix.com.miceapp.GET_EXHIBITOR")){//get exhibitor response
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                JSONObject response = null;
                try {
                    // Clears the shared static buffer before parsing, so a failed response leaves
                    // no stale JSON for the storage service.
                    LocalVariable.exhibitorInfo = "";

                    response = new JSONObject(result);
                    try {
                        JSONObject E_dataObj = response.getJSONObject("data");

                        if(E_dataObj.length() > 0) {
                            //yes store exhibitor info<--------------------------------------
                            storeExhibitorInfo(result);
                        } else {
                            onRefreshComplete();
                            exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                            //yes show no data allert
                            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException err) {
                        onRefreshComplete();
                        exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                        //yes show no data allert
                        textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                    }

                }catch(JSONException e){
                    Toast.makeText(mContext, getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    onRefreshComplete();
                    exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                }

            }else if(intent.getAction().equals("com.quaverix.event.STORE_EXHIBITOR_INFO")){//yes 儲存完
                String storageResult = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
                // Only the exact string "store_success" continues the chain; any other result ends
                // the refresh and shows the empty message.
                if(storageResult.equals("store_success")){
                    getAppointmentInfo();
                }else{
                    onRefreshComplete();
                    exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                    //yes show no data allert
                    textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                }

            } else if(intent.getAction().equals("com.quaverix.event.GET_EXHIBITOR_APPOINTMENT")) {//yes get exhibitor appointment response

                JSONObject response = null;
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    response = new JSONObject(result);
                    try{
                        JSONArray E_dataObj = response.getJSONArray("data");

                        // A local adapter that shadows the field is opened and closed just for
                        // these updates.
                        ExhibitorDBAdapter exhibitorDB = new ExhibitorDBAdapter(mContext);
                        exhibitorDB.open();
                        // Each appointment entry is matched by event_exhibitor_id; its date_time
                        // is written to the row whose column 0 holds the row id, and entries with
                        // no matching row are skipped.
                        for(int i = 0; i < E_dataObj.length(); i++){
                            String eventExhibitorId = E_dataObj.getJSONObject(i).getString("event_exhibitor_id");
                            String appointmentDate = E_dataObj.getJSONObject(i).getString("date_time");

                            Cursor cr = exhibitorDB.getExhibitorRowByExhibitorId(eventExhibitorId);

                            if(cr.moveToFirst()){
                                exhibitorDB.updateExhibitorAppointDate(cr.getLong(0), appointmentDate);
                            }

                            cr.close();
                        }
                        exhibitorDB.close();

                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached even when parsing fails, so the list is always rebuilt from the stored
                // rows and both indicators stop; false keeps an empty result from starting a new
                // request.
                attachAdapter(false);

                onRefreshComplete();
                exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
            }

        }
    }
}
