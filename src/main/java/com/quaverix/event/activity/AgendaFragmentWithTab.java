/*
 * Hosts an event's agenda as tabs, one per calendar day. onCreate opens the agenda and session
 * database adapters and registers a local broadcast receiver. attachAdapter builds agendaObj
 * entries with favourite flags from stored rows, expands each item's start-to-end range into day
 * strings, and fills the static agendaList map from day to the items spanning it. AgendaFragment3
 * pages read that map. With nothing stored, HttpRequestService is started. Its GET_AGENDA
 * broadcast passes a non-empty result to StorageService, whose success broadcast calls
 * attachAdapter(false) to rebuild. The menu spinner can swap this fragment for
 * MyAgendaFragmentWithTab, and onDestroy releases the databases and the receiver.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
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
import com.quaverix.event.storage.AgendaDBAdapter;
import com.quaverix.event.storage.FavouriteDBAdapter;
import com.quaverix.event.storage.SessionDBAdapter;
import com.scalified.fab.ActionButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaFragmentWithTab extends Fragment {
    Context mContext;

    private String selectedEventId, selectedAttendeeId;


    private SessionDBAdapter sessionDB;
    private AgendaDBAdapter agendaDB;

    private ResponseReceiver mResponseReceiver;

    private Tracker mTracker;
    /**
     * Static and replaced with a new list at the start of each attachAdapter call.
     */
    private static ArrayList<LocalVariable.agendaObj> agendaObjs;

    // view
    public TabLayout tabLayout;
    CustomViewPager viewPager;
    AgendaFragmentWithTabAdapter adapter;

    private Spinner menuSpinner;

    private ArrayAdapter<String> spinnerAdapter;

    /**
     * The spinner is always set to its first entry when the menu is created.
     */
    private final int menuSelectedPos = 0;

    /**
     * Separates user touches from programmatic selections. The setSelection call in
     * onCreateOptionsMenu also fires onItemSelected, and without this flag that call could trigger
     * navigation. The flag is set on touch and cleared after one handled selection.
     */
    private boolean userSelect = false;
    ProgressBar circularProgressView;
    TextView emptyTextView;
    ActionButton actionButtonRefresh;

    /**
     * Compared exactly with the spinner's selected item text, which comes from
     * R.array.agenda_array.
     */
    private final String myAgenda = "my agenda";
    private boolean isDisable = false;


    /**
     * Distinct "yyyy-MM-dd" day strings in the order first met while walking the sorted items;
     * each entry becomes one tab.
     */
    List<String> agendaDateList = new ArrayList<>();
    /**
     * Public and static so AgendaFragment3 can look up its day's items by date string;
     * attachAdapter replaces it with a new map on each call.
     */
    public static HashMap<String, ArrayList<LocalVariable.agendaObj>> agendaList = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        setHasOptionsMenu(true);

        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");


        // Both actions go to the same receiver, which branches on the action string in onReceive.
        IntentFilter getAgendaIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_AGENDA");
        IntentFilter storeAgendaIntentFilter = new IntentFilter("com.quaverix.event.STORE_AGENDA_INFO");
        mResponseReceiver = new ResponseReceiver();

        // Registered from onCreate until onDestroy, so fetch and storage results are delivered
        // across view recreation.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, getAgendaIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, storeAgendaIntentFilter);

        // Opened before onCreateView, because attachAdapter queries agendaDB there; both are
        // closed in onDestroy.
        openAgendaDB();
        openSessionDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.agenda_fragment_with_tab, container, false);

        tabLayout = (TabLayout) v.findViewById(R.id.agenda_fragment_tab_layout);
        viewPager = (CustomViewPager) v.findViewById(R.id.agenda_fragment_view_pager);
        circularProgressView = (ProgressBar) v.findViewById(R.id.agenda_with_tab_progress_view);
        emptyTextView = (TextView) v.findViewById(R.id.empty_agenda_with_tab_list_tv);

        // Runs before attachAdapter, which may set the pager adapter and hide the progress view
        // that setupUI colours.
        setupUI();

        attachAdapter(true);


        // With no days there are no tabs to select. A saved tab index past the end is reset: for
        // example, selectedAgendaTab 4 with 3 tabs selects tab 0.
        if (viewPager != null && agendaDateList.size() > 0) {
            tabLayout.setupWithViewPager(viewPager);

            if (LocalVariable.selectedAgendaTab >= tabLayout.getTabCount())
                LocalVariable.selectedAgendaTab = 0;

            tabLayout.getTabAt(LocalVariable.selectedAgendaTab).select();

        }

        actionButtonRefresh = (ActionButton) v.findViewById(R.id.agenda_fragment_with_tab_refresh_action_button);
        actionButtonRefresh.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonRefresh.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonRefresh.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.refresh));
        actionButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always asks the server, even when data is stored; the reply flows back through
                // ResponseReceiver.
                requestAgenda();
            }
        });


        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen-view hit is sent on every resume, not just once.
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The spinner menu is added only while isDisable is false.
        if (!isDisable) {

            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.menu_agenda, menu);

            MenuItem spinnerItem = menu.findItem(R.id.action_agenda_spinner);
            menuSpinner = (Spinner) spinnerItem.getActionView();

            String[] agendaArrays = mContext.getResources().getStringArray(R.array.agenda_array);
            spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, agendaArrays) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextColor(Color.WHITE);


                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);

                    // The string "null" means no theme colour is set; any other value goes to
                    // Color.parseColor, which throws on an unparseable colour.
                    if (!EventDetailActivity.themeColor.equals("null")) {
                        v.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                    } else {
                        v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                    }


                    ((TextView) v).setTextColor(Color.WHITE);


                    return v;
                }
            };

            menuSpinner.setAdapter(spinnerAdapter);
            // Returning false leaves the touch to the spinner's normal handling; the listener only
            // marks the next selection as the user's.
            menuSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    userSelect = true;

                    return false;
                }
            });
            menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                    // Only the "my agenda" entry navigates: it replaces the container's fragment
                    // and passes just the event id. Any other user choice only clears the flag.
                    if (userSelect) {
                        if (parent.getSelectedItem().toString().equals(myAgenda)) {
                            Fragment newFrag = new MyAgendaFragmentWithTab();

                            Bundle bundle = new Bundle();
                            bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                            newFrag.setArguments(bundle);

                            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                            transaction.replace(R.id.event_detail_fragment_container, newFrag);

                            transaction.commit();
                        }

                        userSelect = false;

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });

            menuSpinner.setSelection(menuSelectedPos);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled here.
        return true;
    }

    void setupUI() {
        // Records the current tab in LocalVariable.selectedAgendaTab, which onCreateView reads to
        // reselect it when the view is rebuilt.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LocalVariable.selectedAgendaTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else {
            circularProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green), PorterDuff.Mode.SRC_IN);

        }


        // The message is formatted with EventDetailActivity.agendaPos as its argument.
        emptyTextView.setText(getString(R.string.empty_general_message, EventDetailActivity.agendaPos));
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
     * Starts HttpRequestService with the event id, attendee id and branding id "0"; the reply
     * arrives as a GET_AGENDA broadcast.
     */
    private void requestAgenda() {

        Intent i = new Intent(mContext, HttpRequestService.class);
        i.setAction("com.quaverix.event.get_agenda_request");
        i.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        i.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        i.putExtra("branding_id", "0");

        mContext.startService(i);
    }

    /**
     * The payload travels to StorageService through the static LocalVariable.agendaInfo, not as an
     * extra; completion comes back as a STORE_AGENDA_INFO broadcast.
     */
    private void storeAgendaInfo(String mAgendaInfo) {
        Intent i = new Intent(mContext, StorageService.class);
        i.setAction("com.quaverix.event.storeAgendaInfo");
        LocalVariable.agendaInfo = mAgendaInfo;
        i.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(i);
    }

    /**
     * getEvent true lets empty storage start a network fetch and return early, leaving the
     * progress view showing. With false, as after a store, empty storage takes the else path,
     * finds no items and shows the empty message instead of requesting again.
     */
    private void attachAdapter(boolean getEvent) {

        agendaObjs = new ArrayList<>();
        agendaList = new HashMap<>();


        Cursor agendaCursor = agendaDB.getAgendaEventRowByEventId(selectedEventId);
        // No network means no request: a toast is shown and the method returns with nothing built.
        if (agendaCursor.getCount() == 0 && getEvent) {
            // nothing stored yet: fetch the agenda from the server
            if (LocalUtil.isNetworkAvailable(mContext)) {
                requestAgenda();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            return;

        } else {
            FavouriteDBAdapter favDB = new FavouriteDBAdapter(mContext);
            favDB.open();


            // Placeholders used when detail columns are not read; several are the literal string
            // "null".
            Boolean status = false;

            String agendaId, agendaName, agendaDesc, agendaEndTime, agendaStartTime, agendaLocation, agendaType, agendaStatus;
            agendaName = "";
            agendaDesc = "null";
            agendaType = "null";
            agendaEndTime = "";
            agendaStartTime = "";
            agendaStatus = "false";
            agendaLocation = "null";

            if (agendaCursor.moveToFirst()) {
                do {
                    // Column 1 of the event–agenda row is the agenda id used to fetch the detail
                    // row.
                    agendaId = agendaCursor.getString(1);
                    Cursor c = agendaDB.getAgendaRowByAgendaId(agendaId);
                    if (c.moveToFirst()) {
                        agendaName = c.getString(2);
                        agendaStartTime = c.getString(5);
                        agendaEndTime = c.getString(6);
                        agendaDesc = c.getString(7);
                        agendaLocation = c.getString(4);
                        agendaStatus = c.getString(8);
                        agendaType = c.getString(3);
                        c.getString(4);

                        // Any favourite row for the agenda id marks the item as a favourite.
                        Cursor favC = favDB.getAgendaFavRowByAgendaId(agendaId);
                        if (favC.moveToFirst()) {
                            status = true;
                        } else {
                            status = false;
                        }
                        favC.close();

                    }

                    c.close();

                    LocalVariable.agendaObj ad = new LocalVariable.agendaObj(agendaName, agendaStartTime, agendaEndTime, agendaId,
                            agendaDesc, agendaLocation, status, agendaStatus, selectedEventId, agendaType);

                    agendaObjs.add(ad);

                } while (agendaCursor.moveToNext());

            }

            favDB.close();

            if (agendaObjs.size() > 0) {

                Collections.sort(agendaObjs, new LocalVariable.agendaObj.CompareTimeStamp(false));
                DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                for (int i = 0; i < agendaObjs.size(); i++) {
                    try {
                        // The first ten characters are taken as the "yyyy-MM-dd" day, so start and
                        // end values need at least ten characters; a parse failure skips this
                        // item's days.
                        Date startDate = sdfDate.parse(agendaObjs.get(i).agendaStartTime.substring(0, 10));
                        Date endDate = sdfDate.parse(agendaObjs.get(i).agendaEndTime.substring(0, 10));

                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(startDate);
                        // Inclusive day walk: start 2019-05-01 and end 2019-05-03 add 05-01, 05-02
                        // and 05-03. An end before the start adds nothing.
                        while (!calendar.getTime().after(endDate)) {
                            String event_date_string = sdfDate.format(calendar.getTime());

                            // contains keeps each day once; list order follows the first item, in
                            // sorted order, that reaches that day.
                            if (!agendaDateList.contains(event_date_string))
                                agendaDateList.add(event_date_string);

                            calendar.add(Calendar.DAY_OF_YEAR, 1);

                        }

                    } catch (ParseException p) {
                        p.printStackTrace();
                    }

                }

                for (int i = 0; i < agendaDateList.size(); i++) {
                    ArrayList<LocalVariable.agendaObj> agendaObjList = new ArrayList<>();

                    try {
                        Date selDate = sdfDate.parse(agendaDateList.get(i));
                        for (int j = 0; j < agendaObjs.size(); j++) {
                            Date startDate = sdfDate.parse(agendaObjs.get(j).agendaStartTime.substring(0, 10));
                            Date endDate = sdfDate.parse(agendaObjs.get(j).agendaEndTime.substring(0, 10));

                            // Date.compareTo gives -1, 0 or 1, and the product is non-negative
                            // when selDate lies between start and end inclusive. For start 05-01,
                            // end 05-03 and sel 05-02 the product is (-1)(-1)=1 and the item is
                            // kept. For sel 05-04 it is (-1)(1)=-1 and the item is dropped.
                            if ((startDate.compareTo(selDate) * selDate.compareTo(endDate)) >= 0) {
                                agendaObjList.add(agendaObjs.get(j));
                            }
                        }

                        agendaList.put(agendaDateList.get(i), agendaObjList);
                    } catch (ParseException p) {
                        p.printStackTrace();
                    }

                }

                setupViewPager();

            } else {
                // With no items the pager gets no adapter and only the empty message shows.
                emptyTextView.setVisibility(View.VISIBLE);
            }

        }

        agendaCursor.close();

        // Reached on both the built and the empty path, but not on the early return above.
        circularProgressView.setVisibility(View.GONE);

    }

    private void setupViewPager() {

        // Adds one AgendaFragment3 page per day, titled with the day string and tagged
        // "agendaFragment"; the adapter receives the event and attendee ids.
        adapter = new AgendaFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedAttendeeId);

        for (int i = 0; i < agendaDateList.size(); i++) {
            adapter.addFrag(new AgendaFragment3(), agendaDateList.get(i), "agendaFragment");
        }

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

    }

    private void onRefreshComplete(){

    }

    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The fetch result is JSON that must contain a "data" array. A non-empty array is
            // handed to storage; an empty array, missing key or malformed text shows the empty
            // message instead.
            if (intent.getAction().equals("quaverix.com.miceapp.GET_AGENDA")) {
                String requestAgendasResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject mAgendaObj = new JSONObject(requestAgendasResult);
                    JSONArray mAgendaData = mAgendaObj.getJSONArray("data");
                    if (mAgendaData.length() > 0) {
                        LocalVariable.agendaInfo = "";
                        storeAgendaInfo(requestAgendasResult);

                    } else {
                        onRefreshComplete();
                        circularProgressView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    onRefreshComplete();
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }


            } else if (intent.getAction().equals("com.quaverix.event.STORE_AGENDA_INFO")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
                // Only a successful store rebuilds, using false so that empty storage does not
                // start another fetch.
                if (result.equals("store_success")) {
                    attachAdapter(false);
                }
            }
        }
    }


}
