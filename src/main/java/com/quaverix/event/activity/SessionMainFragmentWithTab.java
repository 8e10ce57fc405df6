/*
 * Shows an event's sessions split into one tab per start date, reading from local databases and
 * falling back to a network fetch. attachAdapter(true) runs from onCreateView. If the event has
 * agenda rows, it builds the static sessionList map and the pager at once. If it has none, it
 * starts HttpRequestService; ResponseReceiver then passes a non-empty reply to StorageService, and
 * its "store_success" broadcast calls attachAdapter(false) to rebuild from the refreshed tables.
 * The agenda and session databases and the receiver live from onCreate to onDestroy, and the
 * per-date pages read the static map this class fills.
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.service.StorageService;
import com.quaverix.event.storage.AgendaDBAdapter;
import com.quaverix.event.storage.CalendarDBAdapter;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.FavouriteDBAdapter;
import com.quaverix.event.storage.SessionDBAdapter;
import com.scalified.fab.ActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionMainFragmentWithTab extends Fragment {

    private Tracker mTracker;

    Context mContext;

    private String selectedEventId;

    private ResponseReceiver mResponseReceiver;

    // External resources
    public TabLayout tabLayout;
    CustomViewPager viewPager;
    ProgressBar circularProgressView;
    TextView emptyTextView;
    ActionButton actionButtonRefresh;

    private SessionDBAdapter sessionDB;
    private AgendaDBAdapter agendaDB;

    /**
     * These static maps are shared with the SessionMainFragment pages; sessionList maps a
     * yyyy-MM-dd date to that day's sessions.
     */
    public static HashMap<String, ArrayList<LocalVariable.agendaObj>> agendaList = new HashMap<>();
    public static HashMap<String, ArrayList<LocalVariable.sessionObj>> sessionList = new HashMap<>();
    SessionMainFragmentWithTabAdapter adapter;
    /**
     * Dates are added only if absent and the list is never cleared, so it keeps growing across
     * rebuilds within this fragment's life.
     */
    List<String> agendaDateList = new ArrayList<>();
    List<String> sessionDateList = new ArrayList<>();

    private static ArrayList<LocalVariable.agendaObj> agendaObjs;
    private static ArrayList<LocalVariable.sessionObj> sessionObjs;

    /**
     * Set once in onCreate from the event's disabled-module rows; being static, it holds the last
     * event checked.
     */
    public static boolean isLiveQandADisable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        // Get tracker.
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        // The event id from the arguments scopes every database query and service request below.
        Bundle eventBundle = this.getArguments();
        selectedEventId = eventBundle.getString("com.quaverix.event.selectedEventId");

        IntentFilter statusIntentFilter = new IntentFilter(
                "quaverix.com.miceapp.GET_AGENDA");

        IntentFilter storageIntentFilter = new IntentFilter(
                "com.quaverix.event.STORE_AGENDA_INFO");

        mResponseReceiver = new ResponseReceiver();

        // One receiver is registered under two filters, one for the fetch reply and one for the
        // storage result; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, statusIntentFilter);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, storageIntentFilter);

        // Both adapters must be open before onCreateView, because attachAdapter queries them
        // synchronously.
        openAgendaDB();
        openSessionDB();

        // A value other than 0 (PERMISSION_GRANTED) means calendar write access is missing; the
        // request is made only when no rationale is due.
        if (ContextCompat.checkSelfPermission(mContext, "android.permission.WRITE_CALENDAR") != 0) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_CALENDAR")) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_CALENDAR"}, 2);
            }
        }

        isLiveQandADisable = checkIsModuleDisable(selectedEventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View agendaView = inflater.inflate(R.layout.agenda_fragment_with_tab, container, false);

        tabLayout = (TabLayout) agendaView.findViewById(R.id.agenda_fragment_tab_layout);
        viewPager = (CustomViewPager) agendaView.findViewById(R.id.agenda_fragment_view_pager);
        circularProgressView = (ProgressBar) agendaView.findViewById(R.id.agenda_with_tab_progress_view);
        emptyTextView = (TextView) agendaView.findViewById(R.id.empty_agenda_with_tab_list_tv);
        actionButtonRefresh = (ActionButton) agendaView.findViewById(R.id.agenda_fragment_with_tab_refresh_action_button);

        // Set up user interface elements
        //
        setupUI();

        // When the event has no cached agenda, this returns after starting a fetch,
        // sessionDateList stays empty, and the tab selection below is skipped until the broadcast
        // path rebuilds.
        attachAdapter(true);

        if (viewPager != null && sessionDateList.size() > 0) {

            tabLayout.setupWithViewPager(viewPager);

            int tabCount = tabLayout.getTabCount();

            // A stored tab index from an earlier screen may exceed this event's tabs; for example,
            // 5 with 3 tabs resets to 0.
            if (LocalVariable.selectedSessionListTab >= tabCount) {
                LocalVariable.selectedSessionListTab = 0;
            }

            Calendar getToday = Calendar.getInstance();
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(getToday.getTime());

            // If today's date matches a tab's date, that tab wins over the stored index. For
            // example, today being the third date selects index 2.
            for (int i = 0; i<sessionDateList.size(); i++) {
                if (sessionDateList.get(i).equals(today)){
                    LocalVariable.selectedSessionListTab = i;
                    break;
                }
            }

            TabLayout.Tab tab = tabLayout.getTabAt(LocalVariable.selectedSessionListTab);
            tab.select();
        }

        return agendaView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName("AgendaFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        closeAgendaDB();
        closeSessionDB();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 4 && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    void setupUI() {

        // Tab section indicator
        //
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the page index is remembered here; it is written to
                // LocalVariable.selectedAgendaTab.
                LocalVariable.selectedAgendaTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Loading progress bar
        //
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else {
            circularProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green), PorterDuff.Mode.SRC_IN);
        }

        // Empty agenda text view
        //
        emptyTextView.setText(getString(R.string.empty_agenda_list));

        // Refresh agenda
        //
        actionButtonRefresh.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_cyan_500));
        actionButtonRefresh.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_cyan_900));
        actionButtonRefresh.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.refresh));
        actionButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh goes through the same fetch, store and rebuild path as the first
                // load, but only with a network connection.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    Toast.makeText(mContext, mContext.getString(R.string.agenda_refreshing), Toast.LENGTH_SHORT).show();
                    requestAgenda();
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void openAgendaDB() {
        agendaDB = new AgendaDBAdapter(mContext);
        agendaDB.open();
    }

    private void closeAgendaDB() {
        agendaDB.close();
    }

    private void openSessionDB() {
        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
    }

    private void closeSessionDB() {
        sessionDB.close();
    }

    /**
     * The answer comes back as a "quaverix.com.miceapp.GET_AGENDA" broadcast handled by
     * ResponseReceiver.
     */
    private void requestAgenda() {
        Intent getAgenda = new Intent(mContext, HttpRequestService.class);

        // The action string picks the fetch handler inside HttpRequestService, and the event id
        // travels as an extra.
        getAgenda.setAction("com.quaverix.event.get_agenda_request");

        getAgenda.putExtra("com.quaverix.event.selectedEventId", selectedEventId);

        mContext.startService(getAgenda);
    }

    private void storeAgendaInfo(String agendaInfo) {
        Intent storeAgendaInfo = new Intent(mContext, StorageService.class);

        storeAgendaInfo.setAction("com.quaverix.event.storeAgendaInfo");

        // The raw JSON is handed to StorageService through the static LocalVariable.agendaInfo
        // field; only the event id goes in the intent.
        LocalVariable.agendaInfo = agendaInfo;

        storeAgendaInfo.putExtra("com.quaverix.event.selectedEventId", selectedEventId);

        mContext.startService(storeAgendaInfo);
    }

    /**
     * The flag controls the empty-cache fetch. The broadcast path passes false, so an empty table
     * after storing shows the empty view instead of fetching again.
     */
    private void attachAdapter(boolean isTokenExpireCheckEnable) {

        agendaObjs = new ArrayList<>();
        sessionObjs = new ArrayList<>();

        Cursor agendaAgendaIdCursor = agendaDB.getAgendaEventRowByEventId(selectedEventId);

        // On this early return the progress view stays visible; it is hidden only by the reply
        // handling or by the full rebuild below.
        if (agendaAgendaIdCursor.getCount() == 0 && isTokenExpireCheckEnable) {

            if (LocalUtil.isNetworkAvailable(mContext)) {
                requestAgenda();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        FavouriteDBAdapter favouriteAgendaDB = new FavouriteDBAdapter(mContext);
        favouriteAgendaDB.open();

        String agendaId, agendaLocation, agendaStartTime, agendaDate, agendaEndTime;
        Boolean isFav = false;
        String agendaType;

        Cursor agendaRowCursor, agendaFavCursor;

        String agendaTitle = "";
        String agendaSeq = "";

        // These are placeholders for the first item; the string "null" is the convention for an
        // absent time throughout.
        agendaLocation = "";
        agendaDate = "";
        agendaStartTime = "null";
        agendaEndTime = "null";
        agendaType = "true";

        if (agendaAgendaIdCursor.moveToFirst()) {
            do {
                // Column 1 of an event's agenda-link row holds the agenda id, which keys the
                // detail and favourite lookups.
                agendaId = agendaAgendaIdCursor.getString(1);
                agendaRowCursor = agendaDB.getAgendaRowByAgendaId(agendaId);

                if (agendaRowCursor.moveToFirst()) {
                    agendaTitle = agendaRowCursor.getString(2);
                    agendaLocation = agendaRowCursor.getString(5);
                    agendaDate = agendaRowCursor.getString(6);
                    agendaStartTime = agendaRowCursor.getString(7);
                    agendaEndTime = agendaRowCursor.getString(4);
                    agendaType = agendaRowCursor.getString(8);
                    agendaSeq = agendaRowCursor.getString(3);
                }

                agendaRowCursor.close();

                // The flag is reset for each agenda, and it becomes true if any favourite row
                // exists for that id.
                isFav = false;
                agendaFavCursor = favouriteAgendaDB.getAgendaFavRowByAgendaId(agendaId);
                if (agendaFavCursor.moveToFirst()) {
                    isFav = true;
                }

                agendaObjs.add(new LocalVariable.agendaObj(agendaTitle, agendaLocation, agendaDate, agendaId, agendaStartTime, agendaEndTime, isFav, agendaType, selectedEventId, agendaSeq));

            } while (agendaAgendaIdCursor.moveToNext());

        }

        // Sessions are gathered only through agenda ids, so an event with no agenda shows the
        // empty text and no tabs.
        if (agendaObjs.size() > 0) {

            Cursor sessionSessionIdCursor, sessionRowCursor, sessionFavCursor, sessionCalendarCursor;
            String sessionId;

            FavouriteDBAdapter favouriteDB = new FavouriteDBAdapter(mContext);
            CalendarDBAdapter calendarDB = new CalendarDBAdapter(mContext);

            calendarDB.open();
            favouriteDB.open();

            // Loop through every agenda item to find all related sessions
            //
            for (int i = 0; i < agendaObjs.size(); i++) {

                String agendaIdAHolder = agendaObjs.get(i).agendaId;

                sessionSessionIdCursor = sessionDB.getSessionAgendaRowByAgendaId(agendaIdAHolder);
                if (sessionSessionIdCursor.moveToFirst()) {
                    do {
                        sessionId = sessionSessionIdCursor.getString(1);
                        sessionRowCursor = sessionDB.getSessionRowBySessionId(sessionId);
                        if (sessionRowCursor.moveToFirst()) {

                            LocalVariable.sessionObj sessionItem = new LocalVariable.sessionObj(sessionRowCursor.getString(2), sessionRowCursor.getString(1), sessionRowCursor.getString(5), sessionRowCursor.getString(6), sessionRowCursor.getString(4), sessionRowCursor.getString(3), sessionRowCursor.getString(9), sessionRowCursor.getString(10), sessionRowCursor.getString(8), sessionRowCursor.getString(7), agendaIdAHolder);

                            sessionFavCursor = favouriteDB.getSessionFavRowBySessionId(sessionId);
                            sessionCalendarCursor = calendarDB.getSessionRowBySessionId(sessionId);

                            if (sessionFavCursor.moveToFirst()) {
                                // A missing favourite or calendar row is stored as the string
                                // "null" rather than a Java null.
                                sessionItem.setSessionFav(sessionFavCursor.getString(1));
                            } else {
                                sessionItem.setSessionFav("null");
                            }

                            if (sessionCalendarCursor.moveToFirst()) {
                                sessionItem.setSessionCalendar(sessionCalendarCursor.getString(2));
                            } else {
                                sessionItem.setSessionCalendar("null");
                            }

                            sessionFavCursor.close();
                            sessionCalendarCursor.close();

                            // Sessions without a start time are dropped. contains() relies on
                            // sessionObj's equals to skip a session already reached through
                            // another agenda.
                            if (!sessionItem.sessionStartTime.equals("null") && !sessionObjs.contains(sessionItem)) {
                                sessionObjs.add(sessionItem);
                            }

                            if (!sessionItem.sessionStartTime.equals("null")) {
                                // The first 10 characters of the start time form the tab key, for
                                // example "yyyy-MM-dd HH:mm" gives "yyyy-MM-dd"; start times are
                                // assumed to be at least that long.
                                String dateString = sessionItem.sessionStartTime.substring(0, 10);

                                if (!sessionDateList.contains(dateString)) {
                                    sessionDateList.add(dateString);
                                }
                            }
                        }
                        sessionRowCursor.close();
                    } while (sessionSessionIdCursor.moveToNext());
                }
                sessionSessionIdCursor.close();
            }

            // Both sorts use LocalVariable comparators built with the same false flag. The
            // sessions are sorted before grouping, so each day's list inherits their order.
            Collections.sort(sessionObjs, new LocalVariable.sessionObj.CompareTimeStamp(false));

            Collections.sort(sessionDateList, new LocalVariable.CompareTimeStampString(false));

            // Group sessions by start date into the session list
            //
            for (int i = 0; i < sessionDateList.size(); i++) {

                ArrayList<LocalVariable.sessionObj> tmp = new ArrayList<>();

                for (int j = 0; j < sessionObjs.size(); j++) {

                    if (sessionDateList.get(i).equals(sessionObjs.get(j).sessionStartTime.substring(0, 10))) {
                        tmp.add(sessionObjs.get(j));
                    }
                }

                sessionList.put(sessionDateList.get(i), tmp);
            }

            favouriteDB.close();
            calendarDB.close();

            // The pager is built only after sessionList is filled, since each page reads its slice
            // when it creates its view.
            setupViewPagerSession();

        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        agendaAgendaIdCursor.close();
        // This hides the spinner on every path that reaches the end, whether tabs were built or
        // the empty text was shown.
        circularProgressView.setVisibility(View.GONE);

    }

    private void setupViewPagerSession() {
        // One page per date is added in sorted order, so page i corresponds to sessionDateList
        // index i, the index used for tab selection in onCreateView.
        adapter = new SessionMainFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId);

        for (int i = 0; i < sessionDateList.size(); i++) {
            Fragment agendaFrag = new SessionMainFragment();
            adapter.addFrag(agendaFrag, sessionDateList.get(i), "agendaFragment");
        }

        viewPager.setAdapter(adapter);
        // The tabs are linked again here because on the broadcast path onCreateView ran before any
        // pages existed.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void onRefreshComplete() {

    }

    /**
     * Handles both broadcasts: the fetch reply triggers storage, and the storage result triggers
     * the rebuild.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("quaverix.com.miceapp.GET_AGENDA")) {

                // The reply string is read from the LOGIN_RESULT extra and must be a JSON object
                // with a "data" array.
                String populateResponse = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                JSONObject populateObject = null;

                try {
                    populateObject = new JSONObject(populateResponse);

                    JSONArray agendaArray = populateObject.getJSONArray("data");

                    // A non-empty "data" array is stored whole; an empty one ends loading with the
                    // empty text.
                    if (agendaArray.length() > 0) {

                        LocalVariable.agendaInfo = "";
                        storeAgendaInfo(populateResponse);

                    } else {

                        onRefreshComplete();

                        circularProgressView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);

                    }

                } catch (JSONException j) {

                    // A reply that fails to parse is handled like an empty one.
                    onRefreshComplete();

                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);

                }

            } else if (intent.getAction().equals("com.quaverix.event.STORE_AGENDA_INFO")) {

                String storeSummitResponse = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");

                // Only "store_success" rebuilds; any other storage result leaves the current
                // screen unchanged.
                if (storeSummitResponse.equals("store_success")) {

                    attachAdapter(false);

                }

            }

        }

    }

    /**
     * Scans the event's disabled-module rows and returns true at the first name equal to "Real
     * Time Q&A"; with no rows it returns false.
     */
    private boolean checkIsModuleDisable(String selectedEventId){

        boolean isLiveQandADisable = false;

        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();

        Cursor disableModuleCursor = eventDBAdapter.getDisableModuleRowByEventId(selectedEventId);

        if (disableModuleCursor.moveToFirst()) {

            do {

                String moduleName = disableModuleCursor.getString(EventDBAdapter.COL_DISABLE_MODULE_NAME);

                if (moduleName.equals("Real Time Q&A")){
                    isLiveQandADisable = true;
                    break;
                }

            } while (disableModuleCursor.moveToNext());

        }

        disableModuleCursor.close();
        eventDBAdapter.close();

        return isLiveQandADisable;

    }

}
