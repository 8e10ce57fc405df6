/*
 * Shows an attendee's personal itinerary as one tab per calendar date. It reads the attendee's
 * items from the local my-itinerary table and pulls each item's start and end time out of its
 * JSON, using keys chosen by the item's type id. It then sorts the items, collects tab dates
 * (every day of a range for multi-day types), groups the items per date into the static
 * itineraryList map and gives one child page per date to the ViewPager adapter. If the itinerary
 * table has no row for the attendee, it asks HttpRequestService for the data; ResponseReceiver
 * passes the reply to StorageService and rebuilds the tabs on a store_success broadcast. It also
 * loads business-matching ratings and the Real Time Q&A disable flag into static fields, and sends
 * rating submissions through the same request service.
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
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.service.StorageService;
import com.quaverix.event.storage.BusinessMatchingDBAdapter;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.ItineraryDBAdapter;
import com.quaverix.event.storage.MyItineraryDBAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyItineraryFragmentWithTab extends Fragment implements FragmentInterface{
    /**
     * Application context, set in onCreate and used for database adapters, service starts,
     * broadcasts and toasts.
     */
    Context mContext;
    /**
     * One receiver handles all three actions registered in onCreate; onDestroy unregisters it.
     */
    private ResponseReceiver mResponseReceiver;

    private Tracker mTracker;

    private Spinner menuSpinner;
    private ArrayAdapter<String> spinnerAdapter;
    private String selectedEventId;
    private String selectedAttendeeId;
    ProgressBar circularProgressView;
    TextView emptyTextView;

    /**
     * Static and replaced with a fresh list on each attachAdapter pass, so it holds only the
     * latest pass's parsed items.
     */
    private static ArrayList<LocalVariable.myItineraryObj> myItineraryObjs;
    /**
     * Maps a "yyyy-MM-dd" tab date to that day's items; attachAdapter overwrites the entry for
     * each date it rebuilds.
     */
    public static HashMap<String, ArrayList<LocalVariable.myItineraryObj>> itineraryList = new HashMap<>();
    /**
     * Tab dates in the order they were first added, each stored once; attachAdapter does not clear
     * it, so dates from earlier passes stay.
     */
    List<String> itineraryDateList = new ArrayList<>();
    TabLayout tabLayout;
    CustomViewPager viewPager;
    static MyItineraryFragmentWithTabAdapter adapter;
    private boolean userSelect = false;
    /**
     * Static handle to the latest instance, assigned in onCreate.
     */
    public static FragmentInterface fragmentInterface;

    private final int menuSelectedPos = 0;
    private final String agenda = "my session";

    /**
     * Set in onCreate from the event's disabled-module rows; true when "Real Time Q&A" is among
     * them.
     */
    public static boolean isLiveQandADisable;
    private boolean isDisable = false;

    /**
     * Type ids compared with column 4 of each my-itinerary row; the switch in attachAdapter uses
     * them to choose which JSON keys hold the times.
     */
    public static final String FreeTextId = "1";
    public static final String SessionId = "2";
    public static final String FlightId = "3";
    public static final String TourId = "4";
    public static final String HotelId = "5";
    public static final String TransportationId = "6";
    public static final String AgendaId = "7";
    public static final String AbstractId = "-1";
    public static final String BusinessMakingId = "10";
    /**
     * Static list rebuilt by getBusinessMatchingRatingDetail from the event's stored rating rows.
     */
    public static ArrayList<LocalVariable.businessMatchingRatingObj> businessMatchingRatingObjs;

    public MyItineraryFragmentWithTab() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Service starts, broadcasts and database adapters all use this application context.
        mContext = getActivity().getApplicationContext();
        mTracker = ((AnalyticsApplication)getActivity().getApplication()).getDefaultTracker();
        // The fragment must be created with arguments that carry both ids; both are read here,
        // before any view or database work.
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");

        final IntentFilter itineraryFilter = new IntentFilter("com.quaverix.event.GET_ITINERARY");
        final IntentFilter storeItineraryFilter =
                new IntentFilter("com.quaverix.event.STORE_ITINERARY_INFO");
        final IntentFilter businessMatchingRatingFilter =
                new IntentFilter("com.quaverix.event.SUBMIT_BUSINESS_MATCH_RATING");

        // Every broadcast this fragment expects goes to the single receiver, which tells them
        // apart by action.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).
                registerReceiver(mResponseReceiver, itineraryFilter);
        LocalBroadcastManager.getInstance(mContext).
                registerReceiver(mResponseReceiver, storeItineraryFilter);
        LocalBroadcastManager.getInstance(mContext).
                registerReceiver(mResponseReceiver, businessMatchingRatingFilter);

        fragmentInterface = this;
        // Both database reads run in onCreate, before any views exist.
        isLiveQandADisable = checkIsLiveQuestionDisable(selectedEventId);
        getBusinessMatchingRatingDetail();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(
                R.layout.itinerary_fragment_with_tab, container, false);
        tabLayout = (TabLayout) v.findViewById(R.id.itinerary_fragment_tab_layout);
        viewPager = (CustomViewPager) v.findViewById(R.id.itinerary_fragment_view_pager);
        circularProgressView = (ProgressBar)v.findViewById(R.id.itinerary_with_tab_progress_view);
        emptyTextView = (TextView)v.findViewById(R.id.empty_itinerary_with_tab_list_tv);

        // setupUI must run first because attachAdapter uses the progress bar, empty text and pager
        // looked up just above.
        setupUI();
        // With needRequest true, an attendee with no stored itinerary triggers a network request
        // instead of building tabs.
        attachAdapter(true);
        // Tabs are wired and a tab selected only when at least one date exists.
        if(viewPager != null && itineraryDateList.size() > 0) {
            tabLayout.setupWithViewPager(viewPager);

            // Restores the last chosen tab; an index past the end, e.g. a saved 3 when only 2 tabs
            // exist, falls back to the first tab.
            if(LocalVariable.selectedItineraryTab >= tabLayout.getTabCount())
                LocalVariable.selectedItineraryTab = 0;

            tabLayout.getTabAt(LocalVariable.selectedItineraryTab).select();
        }

        return v;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Rebuilds from the database on every start; on first display this runs right after the
        // pass in onCreateView.
        attachAdapter(true);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Matches the three registrations made in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // viewPager is null until onCreateView has run, so the rebuild happens only once views
        // exist, and needRequest false keeps it from sending a network request.
        if (isVisibleToUser) {
            // load your data
            if(viewPager != null) {
                attachAdapter(false);
            }
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Reads the drawer state without using the result.
        EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);

    }

    /**
     * Returns true for every item without acting on it.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        return true;
    }

    void setupUI() {

        // Stores the shown page in LocalVariable.selectedItineraryTab so onCreateView can reselect
        // it later.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LocalVariable.selectedItineraryTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The theme color is compared with the text "null"; any other value must be a color string
        // Color.parseColor accepts, such as "#1E88E5", or parseColor throws.
        if(!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.getIndeterminateDrawable().setColorFilter
                    (Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }
        else {
            circularProgressView.getIndeterminateDrawable().setColorFilter
                    (ContextCompat.getColor(mContext, R.color.forest_green), PorterDuff.Mode.SRC_IN);
        }

        emptyTextView.setText(getString(R.string.empty_itinerary_list));
    }

    @Override
    public void sessionStartIntent(LocalVariable.sessionObj obj) {

    }

    /**
     * Delegates to myItineraryStartIntent with the same arguments.
     */
    public void startIntent(LocalVariable.myItineraryObj obj, String attendeeId) {
        myItineraryStartIntent(obj, attendeeId);
    }

    @Override
    public void fullItineraryStartIntent(LocalVariable.fullItineraryObj obj, String attendeeId) {

    }

    /**
     * Replaces the static rating list with one object per stored row for the selected event.
     */
    private void getBusinessMatchingRatingDetail() {

        BusinessMatchingDBAdapter dbAdapter = new BusinessMatchingDBAdapter(mContext);
        dbAdapter.open();
        businessMatchingRatingObjs = new ArrayList<>();
        Cursor cursor = dbAdapter.getBMByEventId(selectedEventId);
        // Builds each object from columns 1 to 5 of its row; an empty cursor leaves the list
        // empty.
        if (cursor.moveToFirst()) {
            do {
                businessMatchingRatingObjs.add(new LocalVariable.businessMatchingRatingObj(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5)
                ));
            } while (cursor.moveToNext());
        }

        cursor.close();
        dbAdapter.close();

    }

    @Override
    public void myItineraryStartIntent(LocalVariable.myItineraryObj obj, String attendeeId) {

        // Opens the Q&A screen for the tapped item, passing its id and the attendee id.
        Bundle bundle = new Bundle();
        bundle.putString("com.quaverix.event.selectedSessionId", obj.myItineraryId);
        bundle.putString("type", "myAgendaFragment");
        bundle.putString("com.quaverix.event.selectedAttendeeId", attendeeId);

        Fragment fragment = new LiveQuestionFragment();
        fragment.setArguments(bundle);

        // Replaces the event detail container and adds the change to the back stack, so Back
        // returns to the itinerary.
        android.app.FragmentManager fm = getActivity().getFragmentManager();
        fm.beginTransaction()
                .replace(R.id.event_detail_fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void submitItineraryBusinessMatchingRating(String itineraryId, String attendeeAId, String attendeeBId, String charId, String remark) {

        // The request carries both attendee ids, the schedule id and the chosen rating id with the
        // remark; the receiver's SUBMIT_BUSINESS_MATCH_RATING branch shows the outcome.
        Intent msgIntent = new Intent(mContext, HttpRequestService.class);
        msgIntent.setAction("submit_business_matching_rating");
        msgIntent.putExtra("attendee_a", attendeeAId);
        msgIntent.putExtra("attendee_b", attendeeBId);
        msgIntent.putExtra("event_business_matching_schedule_id", itineraryId);
        msgIntent.putExtra("event_matching_rating_id", charId);
        msgIntent.putExtra("remark", remark);
        mContext.startService(msgIntent);
        // This toast shows at once, before any reply has come back.
        Toast.makeText(mContext, mContext.getString(R.string.business_match_pop_submitting_rating), Toast.LENGTH_SHORT).show();
    }

    private void requestItinerary() {

        // The reply is handled in the receiver's GET_ITINERARY branch.
        Intent msgIntent = new Intent(mContext, HttpRequestService.class);
        msgIntent.setAction("com.quaverix.event.get_itinerary_request");
        msgIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(msgIntent);
    }

    private void storeItinerary(String result) {

        Intent storageIntent = new Intent(mContext, StorageService.class);
        storageIntent.setAction("com.quaverix.event.storeItineraryInfo");
        // The raw JSON travels through the static LocalVariable.itineraryInfo field rather than
        // the extras, which carry only the two ids; it is assigned before the service is started.
        LocalVariable.itineraryInfo = result;
        storageIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        storageIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(storageIntent);
    }

    private void attachAdapter(boolean needRequest) {
        // Hidden at the start and shown again at the end only when no item could be parsed.
        emptyTextView.setVisibility(View.GONE);
        myItineraryObjs = new ArrayList<>();
        ItineraryDBAdapter itineraryDbAdapter = new ItineraryDBAdapter(mContext);
        itineraryDbAdapter.open();
        Cursor cursor = itineraryDbAdapter.getItineraryByAttendeeId(selectedAttendeeId);
        // Only an empty itinerary table combined with needRequest true leads to a request; this
        // path returns before any tabs are built, and the later store_success broadcast calls
        // attachAdapter(false) to build them.
        if (cursor.getCount() == 0 && needRequest) {
            if(LocalUtil.isNetworkAvailable(mContext)) {
                requestItinerary();
            } else {
                // Offline, a toast is shown and the progress bar is left as it was.
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            // Both resources are closed here because the early return skips the closing steps at
            // the end.
            cursor.close();
            itineraryDbAdapter.close();

            return;
        }

        // The items themselves come from the my-itinerary table; the cursor above only decides
        // whether to request, and it stays open until the end of this method.
        MyItineraryDBAdapter dbAdapter = new MyItineraryDBAdapter(mContext);
        dbAdapter.open();
        Cursor cursor1 = dbAdapter.getMyItineraryByAttendeeId(selectedAttendeeId);
        if (cursor1.moveToFirst()) {
            do {
                // Column layout used here: 2 id, 3 name, 4 type id, 5 the item's JSON.
                String itemId = cursor1.getString(2);
                String itemTypeId = cursor1.getString(4);
                String itemName = cursor1.getString(3);
                String itemInfo = cursor1.getString(5);
                // The text "null" marks a missing time; hotel and transportation items set only a
                // start, and a type id matching no case keeps both as "null".
                String itemStartTime = "null";
                String itemEndTime = "null";

                JSONObject itemObj = null;
                try {
                    // A row whose JSON does not parse, or lacks a key for its type, is skipped
                    // entirely and never reaches the list.
                    itemObj = new JSONObject(itemInfo);
                    switch (itemTypeId) {
                        case SessionId:
                            itemStartTime = itemObj.getString("session_start_time");
                            itemEndTime = itemObj.getString("session_end_time");
                            break;
                        case FreeTextId:
                            itemStartTime = itemObj.getString("start_time");
                            itemEndTime = itemObj.getString("end_time");
                            break;
                        case FlightId:
                            itemStartTime = itemObj.getString("departure_datetime");
                            itemEndTime = itemObj.getString("arrival_datetime");
                            break;
                        case TourId:
                            itemStartTime = itemObj.getString("start_time");
                            itemEndTime = itemObj.getString("end_time");
                            break;
                        case HotelId:
                            itemStartTime = itemObj.getString("datetime");
                            break;
                        case TransportationId:
                            itemStartTime = itemObj.getString("pickup_date_time");
                            break;
                        case AgendaId:
                            itemStartTime = itemObj.getString("agenda_start_time");
                            itemEndTime = itemObj.getString("agenda_end_time");
                            break;
                        case AbstractId:
                            itemStartTime = itemObj.getString("event_start_date");
                            itemEndTime = itemObj.getString("event_end_date");
                            break;
                        case BusinessMakingId:
                            // Business-matching times join the nested schedule's date and time
                            // with a space, so a date D and start_time T give "D T".
                            itemStartTime = itemObj.getJSONObject("EventBusinessMatchingSchedules").getString("date")+" "+itemObj.getJSONObject("EventBusinessMatchingSchedules").getString("start_time");
                            itemEndTime = itemObj.getJSONObject("EventBusinessMatchingSchedules").getString("date")+" "+itemObj.getJSONObject("EventBusinessMatchingSchedules").getString("end_time");
                            break;

                    }

                    myItineraryObjs.add(new LocalVariable.myItineraryObj(itemId, itemName, itemTypeId, itemInfo, itemStartTime, itemEndTime));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor1.moveToNext());
        }

        cursor1.close();
        dbAdapter.close();

        if(myItineraryObjs.size() > 0) {

            // Sorting happens before dates are collected, so tab dates are added in the order
            // their items appear after the sort.
            Collections.sort(myItineraryObjs, new LocalVariable.myItineraryObj.CompareMyItineraryTime(true));

            for(int i = 0; i < myItineraryObjs.size(); i++) {
                if(!myItineraryObjs.get(i).myItineraryStartTime.equals("null")) {
                    // The first 10 characters are taken as the yyyy-MM-dd day; a start time
                    // shorter than 10 characters would throw here.
                    String date = myItineraryObjs.get(i).myItineraryStartTime.substring(0, 10);

                    if(!myItineraryObjs.get(i).myItineraryEndTime.equals("null")) {
                        // Range types with an end time add every day from start to end; for
                        // example, a session from day 3 to day 5 of a month adds days 3, 4 and 5.
                        if(myItineraryObjs.get(i).myItineraryTypeId.equals(FreeTextId) ||
                                myItineraryObjs.get(i).myItineraryTypeId.equals(SessionId) ||
                                myItineraryObjs.get(i).myItineraryTypeId.equals(TourId) ||
                                myItineraryObjs.get(i).myItineraryTypeId.equals(AgendaId) ||
                                myItineraryObjs.get(i).myItineraryTypeId.equals(AbstractId) ||
                                myItineraryObjs.get(i).myItineraryTypeId.equals(BusinessMakingId)) {
                            saveAllDate(myItineraryObjs.get(i).myItineraryStartTime, myItineraryObjs.get(i).myItineraryEndTime);
                        }
                        else {
                            // Flights and any other type with an end time add only the start day.
                            if (!itineraryDateList.contains(date)) {
                                itineraryDateList.add(date);
                            }
                        }

                    }
                    else {
                        if (!itineraryDateList.contains(date)) {
                            itineraryDateList.add(date);
                        }
                    }
                }
            }

            // Second pass: for each tab date, collect every item that falls on that day.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date startDate;
            Date endDate;
            Date selectedDate;
            for(int i = 0; i < itineraryDateList.size(); i++) {
                ArrayList<LocalVariable.myItineraryObj> myItineraryObjArrayList = new ArrayList<>();
                String itineraryDate = itineraryDateList.get(i);

                for(int j = 0; j < myItineraryObjs.size(); j++) {
                    if(myItineraryObjs.get(j).myItineraryTypeId.equals(FreeTextId) ||
                            myItineraryObjs.get(j).myItineraryTypeId.equals(SessionId) ||
                            myItineraryObjs.get(j).myItineraryTypeId.equals(TourId) ||
                            myItineraryObjs.get(j).myItineraryTypeId.equals(AgendaId) ||
                            myItineraryObjs.get(j).myItineraryTypeId.equals(AbstractId) ||
                            myItineraryObjs.get(j).myItineraryTypeId.equals(BusinessMakingId)) {
                        try {
                            // DateFormat.parse reads only the leading yyyy-MM-dd and ignores the
                            // time text after it, so both sides compare as midnight dates.
                            selectedDate = df.parse(itineraryDate);
                            startDate = df.parse(myItineraryObjs.get(j).myItineraryStartTime);
                            // A range-type item whose start or end is "null" fails to parse here
                            // and is left out of every tab.
                            endDate = df.parse(myItineraryObjs.get(j).myItineraryEndTime);
                            // Inclusive on both ends, so the day-3-to-5 session appears on tabs 3,
                            // 4 and 5.
                            if (selectedDate.compareTo(startDate) >= 0 && selectedDate.compareTo(endDate) <= 0) {
                                myItineraryObjArrayList.add(myItineraryObjs.get(j));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        // Single-day types match by exact date text; an item whose start time is
                        // "null" has no date and is skipped.
                        if (!myItineraryObjs.get(j).myItineraryStartTime.equals("null") &&
                                itineraryDateList.get(i).equals(myItineraryObjs.get(j).myItineraryStartTime.substring(0, 10))) {
                            myItineraryObjArrayList.add(myItineraryObjs.get(j));
                        }
                    }
                }
                // put replaces any entry already stored for this date.
                itineraryList.put(itineraryDateList.get(i), myItineraryObjArrayList);
            }

            setupViewPager();
        }
        else {
            emptyTextView.setVisibility(View.VISIBLE);
            // With no items, the pager's views are removed and only the empty message is shown.
            viewPager.removeAllViews();
        }

        // The progress bar is hidden on both branches.
        circularProgressView.setVisibility(View.GONE);
        // Closes the itinerary cursor and adapter opened at the top of this method.
        cursor.close();
        itineraryDbAdapter.close();
    }

    /**
     * If either date fails to parse, the item adds no tab dates at all.
     */
    void saveAllDate(String startDate, String endDate) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date fromDate = null;
        Date toDate = null;
        try {
            fromDate = df.parse(startDate);
            toDate = df.parse(endDate);
            addDates(fromDate,toDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    void addDates(Date fromDate,Date toDate) {

        // Collects every day from fromDate through toDate inclusive; for day 3 to day 5 the loop
        // adds 3, 4 and 5, then stops at 6.
        ArrayList<Date> dates = new ArrayList<>();
        Date date = fromDate;
        // the start date is always added, even when it lies after the end date
        do {
            dates.add(date);
            date = addDays(date,1);
        } while ((date.before(toDate)||date.equals(toDate)));

        if(dates.size()>0) {
            for(int i = 0; i<dates.size(); i++) {
                Date date1 = dates.get(i);
                // Each day is formatted back to yyyy-MM-dd and added only if that text is not
                // already a tab date.
                String date2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date1);
                if (!itineraryDateList.contains(date2)) {
                    itineraryDateList.add(date2);
                }
            }
        }
    }

    /**
     * Calendar.add rolls over month and year boundaries, so the last day of a month plus 1 gives
     * the first of the next; the default time zone is used.
     */
    public static Date addDays(Date date, int days) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    private void setupViewPager() {
        // Each call builds a new adapter on the child fragment manager and replaces the one in the
        // static field.
        adapter = new MyItineraryFragmentWithTabAdapter(getChildFragmentManager(),
                mContext, selectedEventId, selectedAttendeeId);

        for(int i = 0; i<itineraryDateList.size(); i++) {
            // Each page is titled with its date string, which is also the key under which
            // attachAdapter stored that day's items in itineraryList.
            adapter.addFrag(new MyItineraryFragment(), itineraryDateList.get(i), "itinerarayFragment");
        }

        viewPager.setAdapter(adapter);
        // Links the tabs to the pager so the tab row matches the new set of pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    private boolean checkIsLiveQuestionDisable(String eventId) {
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();
        Cursor cursor = eventDBAdapter.getDisableModuleRowByEventId(eventId);
        // Returns true at the first row named exactly "Real Time Q&A", closing the cursor and
        // adapter first; no matching row gives false.
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(EventDBAdapter.COL_DISABLE_MODULE_NAME).equals("Real Time Q&A")) {
                    cursor.close();
                    eventDBAdapter.close();
                    return true;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        eventDBAdapter.close();
        return false;
    }

    private void onRefreshComplete() {

    }

    private class ResponseReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            // Dispatches on the action, which matches one of the three filters registered in
            // onCreate.
            if (intent.getAction().equals("com.quaverix.event.GET_ITINERARY")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // A non-empty "data" object is handed to storage; an empty one shows the empty
                    // message, and a "data" value that is not an object throws into the catch
                    // below, which does the same.
                    if(resultObj.getJSONObject("data").length() > 0) {
                        LocalVariable.itineraryInfo = "";
                        storeItinerary(result);
                    } else {
                        onRefreshComplete();
                        circularProgressView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onRefreshComplete();
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            }
            else if (intent.getAction().equals("com.quaverix.event.STORE_ITINERARY_INFO")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
                // Only the exact text "store_success" rebuilds the tabs, and needRequest false
                // keeps an empty result from sending another request; any other result leaves the
                // screen unchanged.
                if (result.equals("store_success")) {
                    attachAdapter(false);
                }
            } else if (intent.getAction().equals("com.quaverix.event.SUBMIT_BUSINESS_MATCH_RATING")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // getString also turns a JSON boolean true into the text "true", so both forms
                    // count as success.
                    String msg = resultObj.getString("data");
                    if (msg.equals("true")) {
                        Toast.makeText(mContext, mContext.getString(R.string.business_match_pop_rating_submitted), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.business_match_pop_rating_submission_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
