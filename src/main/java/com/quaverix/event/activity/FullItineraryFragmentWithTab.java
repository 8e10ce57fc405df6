/*
 * Shows an event attendee's purchased agenda items as date tabs, built from itinerary JSON stored
 * in SQLite. attachAdapter reads the attendee's itinerary rows and parses each agenda. It keeps
 * only purchased agendas, expanding them into their sessions when any exist, and flags each item
 * found in the My Itinerary table. It then sorts the items, groups them by the first ten
 * characters of their start time into the static itineraryList, and makes one tab per date. When
 * no rows are stored, it starts HttpRequestService. ResponseReceiver takes the
 * GETITINERARY_FULL_LIST reply, writes it to the stored row and broadcasts STORE_AGENDA_LIST_INFO,
 * which makes the same receiver call attachAdapter again.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.app.FragmentManager;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.ItineraryDBAdapter;
import com.quaverix.event.storage.MyItineraryDBAdapter;
import com.scalified.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The arguments bundle must be set and should carry the event and attendee ids under the keys read
 * in onCreate. A null bundle makes onCreate throw, and a missing key leaves that id null.
 */
public class FullItineraryFragmentWithTab extends Fragment {
    private Context mContext;
    private String selectedEventId;
    private String selectedAttendeeId;
    private ResponseReceiver mResponseReceiver;
    private Spinner menuSpinner;
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * Spinner index preselected when the menu is built. Because userSelect is still false at that
     * moment, the selection callback it fires does not navigate.
     */
    private final int menuSelectedPos = 1;

    /**
     * Maps each date (first ten characters of a start time) to that day's items, refilled by
     * attachAdapter. Being static, it outlives this instance; put replaces each current date's
     * list, but the map is not cleared here.
     */
    public static HashMap<String, ArrayList<LocalVariable.fullItineraryObj>> itineraryList = new HashMap<String, ArrayList<LocalVariable.fullItineraryObj>>();
    /**
     * Replaced with a fresh list at the start of every attachAdapter call.
     */
    private static ArrayList<LocalVariable.fullItineraryObj> fullItineraryObj;
    static MyItineraryFragmentWithTabAdapter adapter;
    /**
     * Distinct dates in order of first appearance in the sorted items. This instance field is not
     * reset between attachAdapter calls, so the contains check is what keeps repeated rebuilds
     * from adding a date twice.
     */
    List<String> itineraryDateList = new ArrayList<String>();
    /**
     * Labels and type ids stamped on each item and used as the type key for My Itinerary lookups:
     * "2" for sessions, "7" for agendas.
     */
    String agendaType = "Agenda", agendaTypeId = "7", sessionType = "Session", sessionTypeId = "2";

    ProgressBar circularProgressView;
    TextView emptyTextView;
    public static ActionButton actionButtonRefresh;
    private final String myItinerary = "my itinerary";

    private Tracker mTracker;

    public static boolean isLiveQuestionDisable;
    /**
     * Set true only by a touch on the spinner, so selections made in code, such as setSelection,
     * do not trigger navigation.
     */
    private boolean userSelect = false;

    TabLayout tabLayout;
    CustomViewPager viewPager;
    /**
     * Gates building the options menu; this field is separate from the local of the same name in
     * checkIsLiveQuestionDisable.
     */
    private boolean isDisable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used for every DB adapter, service start and
        // LocalBroadcastManager call in this class.
        mContext = getActivity().getApplicationContext();
        // The hosting Application must be an AnalyticsApplication, or this cast throws
        // ClassCastException.
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");

        IntentFilter filter = new IntentFilter("com.quaverix.event.GETITINERARY_FULL_LIST");
        IntentFilter filterAgenda = new IntentFilter("com.quaverix.event.STORE_AGENDA_LIST_INFO");
        mResponseReceiver = new ResponseReceiver();
        // One receiver serves both actions; onReceive tells them apart by the intent's action.
        // Registration here is paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filterAgenda);

        // Must run after mContext is assigned, because the check opens EventDBAdapter with it.
        isLiveQuestionDisable = checkIsLiveQuestionDisable(selectedEventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.full_itinerary_fragment_with_tab, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.full_itinerary_fragment_tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.full_itinerary_fragment_view_pager);
        circularProgressView = (ProgressBar) rootView.findViewById(R.id.full_itinerary_with_tab_progress_view);
        emptyTextView = (TextView) rootView.findViewById(R.id.empty_full_itinerary_with_tab_list_tv);

        actionButtonRefresh = (ActionButton) rootView.findViewById(R.id.full_itinerary_with_tab_action_button);

        // setupUI must run before attachAdapter: attachAdapter may hide the progress view, show
        // the empty text or call setupViewPager, all of which use views and listeners prepared
        // here.
        setupUI();

        // Passing true lets an empty database trigger a network fetch, or a no-network toast when
        // offline.
        attachAdapter(true);
        if (viewPager != null) {
            // Tabs are linked only when at least one date was found; otherwise the pager and tab
            // strip stay empty.
            if (itineraryDateList.size() > 0) {
                tabLayout.setupWithViewPager(viewPager);

                // Clamps the remembered tab index. For example, a stored 3 with only 2 tabs resets
                // to 0, so getTabAt returns a tab instead of null.
                if (LocalVariable.selectedFullItineraryTab >= tabLayout.getTabCount()) {
                    LocalVariable.selectedFullItineraryTab = 0;
                }
                tabLayout.getTabAt(LocalVariable.selectedFullItineraryTab).select();
            }
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen view hit is sent each time the fragment resumes.
        mTracker.setScreenName("FullItineraryFragment");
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

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // viewPager is non-null only after onCreateView has run, so a visibility hint that arrives
        // earlier is ignored. Passing false rebuilds from the database without starting a fetch.
        if (isVisibleToUser && viewPager != null) {
            attachAdapter(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu and spinner are built only while isDisable is false.
        if (!isDisable) {
            inflater.inflate(R.menu.menu_itinerary, menu);

            MenuItem menuItem = menu.findItem(R.id.action_itinerary_spinner);

            menuSpinner = (Spinner) menuItem.getActionView();
            spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                    mContext.getResources().getStringArray(R.array.itinerary_menu_array)) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextColor(Color.WHITE);

                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);

                    // The string "null" in themeColor selects the default green. Any other value
                    // goes to Color.parseColor, which throws IllegalArgumentException if the value
                    // is not a parsable colour.
                    if (!EventDetailActivity.themeColor.equals("null")) {
                        v.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                    } else {
                        v.setBackgroundColor(getResources().getColor(R.color.forest_green));
                    }
                    ((TextView) v).setTextColor(Color.WHITE);

                    return v;
                }
            };

            menuSpinner.setAdapter(spinnerAdapter);
            // Returning false leaves the spinner's normal touch handling intact; the listener only
            // records that the user is interacting.
            menuSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    userSelect = true;
                    return false;
                }
            });
            menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Check for initial select from spinner
                    if (userSelect) {
                        // The selected entry's text is compared exactly with "my itinerary". On a
                        // match, this fragment is replaced in the activity's container by
                        // MyItineraryFragmentWithTab, carrying the same event and attendee ids.
                        if (parent.getSelectedItem().toString().equals(myItinerary)) {
                            Fragment fragment = new MyItineraryFragmentWithTab();

                            Bundle args = new Bundle();
                            args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                            args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                            fragment.setArguments(args);

                            FragmentManager fragmentManager = getActivity().getFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.event_detail_fragment_container, fragment).commit();
                        }

                        // Reset after each handled selection so the next selection made in code is
                        // ignored again.
                        userSelect = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The selection made here fires onItemSelected with userSelect false, so the spinner
            // shows this entry without navigating.
            menuSpinner.setSelection(menuSelectedPos);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
    }

    void setupUI() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the current tab in LocalVariable so onCreateView can reselect it when the
                // view is rebuilt.
                LocalVariable.selectedFullItineraryTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tints the progress spinner using the same themeColor rule as the dropdown rows.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else {
            circularProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext,R.color.forest_green), PorterDuff.Mode.SRC_IN);
        }
        emptyTextView.setText(getString(R.string.empty_itinerary_agenda_list));

        actionButtonRefresh.setButtonColor(getResources().getColor(R.color.fab_material_cyan_500));
        actionButtonRefresh.setButtonColorPressed(getResources().getColor(R.color.fab_material_cyan_900));
        actionButtonRefresh.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.refresh));
        actionButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap hides the empty text and starts a fetch. The reply is handled by
                // ResponseReceiver, which rebuilds the tabs.
                requestItinerary();
            }
        });

        actionButtonRefresh.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        actionButtonRefresh.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
    }

    /**
     * Asks HttpRequestService for the attendee's full itinerary. The receiver registered in
     * onCreate listens for the GETITINERARY_FULL_LIST broadcast.
     */
    private void requestItinerary() {
        emptyTextView.setVisibility(View.GONE);

        Intent httpIntent = new Intent(mContext, HttpRequestService.class);
        httpIntent.setAction("com.quaverix.event.get_itinerary_full_list");
        httpIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(httpIntent);
    }

    private void storeItinerary(String itineraryInfo) {
        //pass the result(itineary attendee info) to storage service to store into sqlite
        Intent storageIntent = new Intent(mContext, StorageService.class);
        storageIntent.setAction("com.quaverix.event.storeItineraryInfo");
        // The payload is handed over through the static LocalVariable.itineraryInfo rather than as
        // an intent extra, so it must be set before startService.
        LocalVariable.itineraryInfo = itineraryInfo;
        storageIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(storageIntent);
    }

    /**
     * Rebuilds the item list, date list, map and tabs from the database. toLoadData decides
     * whether an empty result fetches from the network or just shows the empty text.
     */
    private void attachAdapter(boolean toLoadData) {
        fullItineraryObj = new ArrayList<LocalVariable.fullItineraryObj>();

        ItineraryDBAdapter itineraryDBAdapter = new ItineraryDBAdapter(mContext);
        itineraryDBAdapter.open();

        //get itinerary based on selected attendee
        Cursor itineraryCursor = itineraryDBAdapter.getItineraryByAttendeeId(selectedAttendeeId);
        //if first time access event, has no data
        if (itineraryCursor.getCount() == 0 && toLoadData) {
            // Offline, a toast is shown instead of a request. The cursor and database are closed
            // before the early return, and this return skips hiding the progress view at the end
            // of the method.
            if (!LocalUtil.isNetworkAvailable(mContext)) {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            } else {
                requestItinerary();
            }
            itineraryCursor.close();
            itineraryDBAdapter.close();
            return;
        } else if (itineraryCursor.moveToFirst()) {
            do {
                try {
                    // Column 4 holds the agenda list as JSON text. If it fails to parse, that
                    // whole row is logged and skipped.
                    JSONArray jsonArray = new JSONArray(itineraryCursor.getString(4));

                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            String agendaId, agendaTitle, agendaStartDate, agendaEndDate, isPurchased, agendaVenue;
                            // Each getString throws JSONException when its key is missing, which
                            // skips just this agenda through the catch at the end of the loop.
                            isPurchased = jsonArray.getJSONObject(i).getString("is_purchased");
                            agendaTitle = jsonArray.getJSONObject(i).getString("agenda_title");
                            agendaId = jsonArray.getJSONObject(i).getString("agenda_id");
                            agendaStartDate = jsonArray.getJSONObject(i).getString("agenda_start_date_time");
                            agendaEndDate = jsonArray.getJSONObject(i).getString("agenda_end_date_time");
                            agendaVenue = jsonArray.getJSONObject(i).getString("agenda_venue");

                            //display those purchased agendas only
                            if (isPurchased.equals("true")) {
                                //to check if available session
                                try {
                                    // A missing or non-array agenda_sessions value throws here and
                                    // lands in the catch below, which adds the agenda itself. For
                                    // example, an agenda with 3 sessions yields 3 type-"2" items
                                    // carrying the agenda title, while one with no sessions yields
                                    // a single type-"7" item whose parent title is "null".
                                    JSONArray jsonSessionArray = jsonArray.getJSONObject(i).getJSONArray("agenda_sessions");

                                    //if got session(s) then list session instead of agenda
                                    if (jsonSessionArray.length() > 0) {
                                        //get session based on agenda
                                        for (int j = 0; j < jsonSessionArray.length(); j++) {
                                            String sessionId, sessionTitle, sessionStartDate, sessionEndDate;

                                            // A session missing any of these keys also jumps to
                                            // that catch. The agenda item is then added, while
                                            // sessions already added for this agenda remain in the
                                            // list.
                                            sessionId = jsonSessionArray.getJSONObject(j).getString("id");
                                            sessionTitle = jsonSessionArray.getJSONObject(j).getString("title");
                                            sessionStartDate = jsonSessionArray.getJSONObject(j).getString("start_date_time");
                                            sessionEndDate = jsonSessionArray.getJSONObject(j).getString("end_date_time");

                                            //check added to my itinerary
                                            boolean isAdded = checkIsAddedToMyItinerary(selectedAttendeeId, sessionId, sessionTypeId);
                                            fullItineraryObj.add(new LocalVariable.fullItineraryObj(sessionId, sessionType, sessionTypeId, sessionTitle, agendaTitle, sessionStartDate, sessionEndDate, isAdded, isPurchased, agendaVenue));
                                        }
                                    } else {
                                        //check added to my itinerary
                                        boolean isAdded = checkIsAddedToMyItinerary(selectedAttendeeId, agendaId, agendaTypeId);
                                        fullItineraryObj.add(new LocalVariable.fullItineraryObj(agendaId, agendaType, agendaTypeId, agendaTitle, "null", agendaStartDate, agendaEndDate, isAdded, isPurchased, agendaVenue));
                                    }
                                } catch (JSONException e1) {
                                    //check added to my itinerary
                                    boolean isAdded = checkIsAddedToMyItinerary(selectedAttendeeId, agendaId, agendaTypeId);
                                    fullItineraryObj.add(new LocalVariable.fullItineraryObj(agendaId, agendaType, agendaTypeId, agendaTitle, "null", agendaStartDate, agendaEndDate, isAdded, isPurchased, agendaVenue));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } while (itineraryCursor.moveToNext());
        }

        //if got itinerary(s)
        if (fullItineraryObj.size() > 0) {
            //sort based on time
            Collections.sort(fullItineraryObj, new LocalVariable.fullItineraryObj.CompareFullItineraryTime(true));

            //get timeline date(s)
            for (int i = 0; i < fullItineraryObj.size(); i++) {
                // Items whose start time is "null" stay in fullItineraryObj but get no date and no
                // tab.
                if (!fullItineraryObj.get(i).itemStartTime.equals("null")) {
                    //keep the date part of the date and time
                    String itemDate = fullItineraryObj.get(i).itemStartTime.substring(0, 10);

                    if (!itineraryDateList.contains(itemDate)) {
                        itineraryDateList.add(itemDate);
                    }
                }
            }

            //put itinerary in hashmap based on their date
            for (int i = 0; i < itineraryDateList.size(); i++) {
                ArrayList<LocalVariable.fullItineraryObj> arrayList = new ArrayList<>();

                for (int j = 0; j < fullItineraryObj.size(); j++) {
                    if (!fullItineraryObj.get(j).itemStartTime.equals("null")
                            && itineraryDateList.get(i).equals(fullItineraryObj.get(j).itemStartTime.substring(0, 10))) {
                        arrayList.add(fullItineraryObj.get(j));
                    }
                }

                itineraryList.put(itineraryDateList.get(i), arrayList);
            }

            // Tabs are rebuilt only when items exist. With no items, the existing pager is left as
            // it is and the empty text is shown.
            setupViewPager();
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        // The progress view is hidden whether or not items were found.
        circularProgressView.setVisibility(View.GONE);
        itineraryCursor.close();
        itineraryDBAdapter.close();
    }

    /**
     * Returns true when at least one My Itinerary row matches the attendee, the item id and the
     * type id.
     */
    boolean checkIsAddedToMyItinerary(String eventAttendeeId, String selectedAgendaId, String selectedAgendaTypeId) {
        boolean isAdded = false;
        MyItineraryDBAdapter myItineraryDBAdapter = new MyItineraryDBAdapter(mContext);
        myItineraryDBAdapter.open();

        Cursor myItineraryCursor = myItineraryDBAdapter.getMyItineraryRowByItem(eventAttendeeId, selectedAgendaId, selectedAgendaTypeId);

        if (myItineraryCursor.getCount() > 0) {
            isAdded = true;
        }

        myItineraryCursor.close();
        myItineraryDBAdapter.close();

        return isAdded;
    }

    private void setupViewPager() {
        // A new adapter is made on each call, using the child FragmentManager, with the event and
        // attendee ids it needs.
        adapter = new MyItineraryFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedAttendeeId);

        for (int i = 0; i < itineraryDateList.size(); i++) {
            // One MyItineraryFragment per date, titled with that date and tagged
            // "fullitineraryFragment".
            adapter.addFrag(new MyItineraryFragment(), itineraryDateList.get(i), "fullitineraryFragment");
        }

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Scans the event's disabled-module rows and stops at the first whose name is exactly "Real
     * Time Q&A". It returns false when no rows exist.
     */
    private boolean checkIsLiveQuestionDisable(String selectedEventId) {
        boolean isDisable = false;
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();

        Cursor cursor = eventDBAdapter.getDisableModuleRowByEventId(selectedEventId);

        //if got disable module(s)
        if (cursor.moveToFirst()) {
            do {
                //if this event disabled live question module
                if (cursor.getString(EventDBAdapter.COL_DISABLE_MODULE_NAME).equals("Real Time Q&A")) {
                    isDisable = true;
                    break;
                }


            } while (cursor.moveToNext());
        }

        cursor.close();
        eventDBAdapter.close();

        return isDisable;
    }

    private void onRefreshComplete() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true reports every item as handled, ending dispatch here.
        return true;
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //if full itinerary result
            if (intent.getAction().equals("com.quaverix.event.GETITINERARY_FULL_LIST")) {
                String myEventAttendeeInfo = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    JSONObject jsonObject = new JSONObject(myEventAttendeeInfo);
                    // A missing "data" object throws JSONException and ends in the catch below,
                    // which shows the empty text.
                    JSONObject dataObject = jsonObject.getJSONObject("data");

                    // An empty data object is treated as no itinerary.
                    if (dataObject.length() > 0) {
                        String itineraryId = dataObject.getString("event_attendee_itinerary_id");
                        String fullAgendaList = dataObject.getJSONArray("full_agenda_list").toString();

                        ItineraryDBAdapter itineraryDBAdapter = new ItineraryDBAdapter(mContext);
                        itineraryDBAdapter.open();

                        Cursor itineraryCursor = itineraryDBAdapter.getItineraryByAttendeeId(selectedAttendeeId);
                        // A result of -1 is handled as no matching stored row, which shows the
                        // empty state instead of updating.
                        long itineraryRowId = StorageService.checkItinerary(itineraryCursor, itineraryId);

                        if (itineraryRowId != -1) {
                            // Updating the stored list announces STORE_AGENDA_LIST_INFO, which
                            // redraws the tabs.
                            itineraryDBAdapter.updateItineraryFullList(itineraryRowId, fullAgendaList);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(StorageService.Constants.BROADCAST_ACTION_STORE_AGENDA_LIST_INFO));
                        } else {
                            //perform refresh completed functionalities
                            onRefreshComplete();
                            circularProgressView.setVisibility(View.GONE);
                            emptyTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //perform refresh completed functionalities
                        onRefreshComplete();
                        circularProgressView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    //perform refresh completed functionalities
                    onRefreshComplete();
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }

            } else if (intent.getAction().equals("com.quaverix.event.STORE_AGENDA_LIST_INFO")) {
                intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // Passing false means an empty database after storing shows the empty text rather
                // than starting another request.
                attachAdapter(false);
            }
        }
    }
}
