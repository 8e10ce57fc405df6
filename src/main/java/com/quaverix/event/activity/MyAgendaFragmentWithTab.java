/*
 * Shows the agenda of the selected event as date tabs in a ViewPager, with an action-bar spinner
 * that can switch to the session screen. onCreate opens four database adapters that later steps
 * depend on. onCreateView then calls attachAdapter, which joins calendar, agenda and favourite
 * rows into agendaObj items. It sorts them, groups them by date into agendaDateList and the static
 * agendaList, and adds one AgendaFragment2 per date to the pager. The chosen tab index is kept in
 * LocalVariable.selectedAgendaTab, so a later instance reopens on the same tab. onDestroy closes
 * the adapters opened in onCreate.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.LocalVariable.agendaObj;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.storage.AgendaDBAdapter;
import com.quaverix.event.storage.CalendarDBAdapter;
import com.quaverix.event.storage.FavouriteDBAdapter;
import com.quaverix.event.storage.SessionDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MyAgendaFragmentWithTab extends Fragment {
    public static TabLayout tabLayout;
    Context mContext;
    CustomViewPager viewPager;
    private String selectedEventId;
    private AgendaDBAdapter agendaDB;
    private SessionDBAdapter sessionDB;
    private FavouriteDBAdapter favouriteDB;
    private CalendarDBAdapter calendarDBAdapter;
    private ArrayList<LocalVariable.agendaObj> agendaObjs;
    /**
     * Set only by a touch on the spinner, so onItemSelected can ignore the selections made by
     * setSelection in code.
     */
    private boolean userSelect = false;
    private Tracker mTracker;
    private Spinner menuSpinner;
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * Spinner index shown each time the options menu is prepared.
     */
    private final int menuSelectedPos = 1;
    /**
     * Compared with the text of the selected spinner entry to decide whether to switch screens.
     */
    private final String agenda = "agenda";
    /**
     * When true, the spinner menu is neither built nor updated.
     */
    private boolean isDisable = false;
    SessionMainFragmentWithTabAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        setHasOptionsMenu(true);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        Bundle mBundle = getArguments();
        // The arguments bundle must be present, or this throws; the event id selects every row
        // attachAdapter loads.
        selectedEventId = mBundle.getString("com.quaverix.event.selectedEventId");

        // These must run before onCreateView, because attachAdapter reads from calendarDBAdapter
        // and agendaDB.
        openAgendaDB();
        openSessionDB();
        openFavouriteDB();
        openCalendarDB();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View itemView = inflater.inflate(R.layout.agenda_fragment_with_tab, container, false);

        tabLayout = itemView.findViewById(R.id.agenda_fragment_tab_layout);
        viewPager = itemView.findViewById(R.id.agenda_fragment_view_pager);

        // attachAdapter fills agendaDateList first, so the check below sees the dates just loaded.
        // Tabs are wired only when there is at least one date.
        attachAdapter();
        if (viewPager != null && agendaDateList.size() > 0) {
            tabLayout.setupWithViewPager(viewPager);
            // A stored index beyond the tabs falls back to the first tab. For example, a stored 5
            // with 3 tabs selects tab 0.
            if (LocalVariable.selectedAgendaTab >= tabLayout.getTabCount())
                LocalVariable.selectedAgendaTab = 0;
            tabLayout.getTabAt(LocalVariable.selectedAgendaTab).select();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Remembers the page so the next instance of this fragment reopens on it.
                LocalVariable.selectedAgendaTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        return itemView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen-view hit is sent on every resume, not only on first display.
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
        // Closes the field adapters opened in onCreate; attachAdapter opens and closes its own
        // favourites adapter separately.
        closeAgendaDB();
        closeSessionDB();
        closeFavouriteDB();
        closeCalendarDB();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!isDisable) {
            inflater.inflate(R.menu.menu_agenda, menu);
            MenuItem item = menu.findItem(R.id.action_agenda_spinner);
            menuSpinner = (Spinner) item.getActionView();
            // The closed spinner shows white text. Dropdown rows show white text on the event
            // theme colour, or on forest_green when themeColor is the string "null".
            spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mContext.getResources().getStringArray(R.array.agenda_array)) {
                // Affects default (closed) state of the spinner
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTextColor(Color.WHITE);
                    return view;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);

                    // Color.parseColor throws IllegalArgumentException if themeColor is neither
                    // "null" nor a colour string it can parse.
                    if (!EventDetailActivity.themeColor.equals("null"))
                        view.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                    else
                        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));

                    TextView tv = (TextView) view;
                    tv.setTextColor(Color.WHITE);
                    return view;
                }
            };

            menuSpinner.setAdapter(spinnerAdapter);
            menuSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    userSelect = true;
                    // Returning false leaves the touch to the spinner, so it still opens normally.
                    return false;
                }
            });

            menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    if (userSelect) {
                        // Only the entry whose text equals "agenda" switches screens. It replaces
                        // this fragment with SessionMainFragmentWithTab and passes the same event
                        // id under the same bundle key.
                        if (adapterView.getSelectedItem().toString().equals(agenda)) {
                            Fragment mFragment = new SessionMainFragmentWithTab();
                            Bundle mBundle = new Bundle();
                            mBundle.putString("com.quaverix.event.selectedEventId",selectedEventId);
                            mFragment.setArguments(mBundle);
                            getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container,mFragment).commit();
                        }
                        // Reset after every user pick, so a later setSelection made in code is not
                        // taken for a tap.
                        userSelect = false;
                    }
                }
            });


            // Runs while userSelect is false, so the selection it triggers changes no screen.
            menuSpinner.setSelection(0);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Reads static fields of EventDetailActivity, which must already be set when the menu is
        // prepared.
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        if (!isDisable) {
            menuSpinner.setSelection(menuSelectedPos);
            // The spinner is hidden while the navigation drawer is open.
            menu.findItem(R.id.action_agenda_spinner).setVisible(!drawerOpen);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reports every menu item as handled, so selections do not reach other handlers.
        return true;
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

    private void openFavouriteDB() {
        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();
    }

    private void closeFavouriteDB() {
        favouriteDB.close();
    }

    private void openCalendarDB() {
        calendarDBAdapter = new CalendarDBAdapter(mContext);
        calendarDBAdapter.open();
    }

    private void closeCalendarDB() {
        calendarDBAdapter.close();
    }

    List<String> agendaDateList = new ArrayList<>();
    /**
     * Static and never cleared here. put replaces the list for each date rebuilt in attachAdapter,
     * but keys from earlier builds that are not rebuilt remain.
     */
    public static HashMap<String , ArrayList<agendaObj>> agendaList = new HashMap<>();

    private void attachAdapter() {
        agendaObjs = new ArrayList<agendaObj>();

        // This local adapter hides the field of the same name. It is opened and closed within this
        // method only.
        FavouriteDBAdapter favouriteDB;
        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();

        Boolean favExist = false;

        // Each calendar row of the event gives an agenda id in column 2, which is then looked up
        // in the agenda table.
        Cursor c = calendarDBAdapter.getAgendaRowByEventId(selectedEventId);

        if (c.moveToFirst()) {
            do {
                //get event title, venue and description
                String agendaId = c.getString(2);

                Cursor c1 = agendaDB.getAgendaRowByAgendaId(agendaId);
                String id = c1.getString(1);
                String title = c1.getString(2);
                String description = c1.getString(5);
                String venue = c1.getString(6);
                String startTime = c1.getString(3);
                String endTime = c1.getString(7);
                String category = c1.getString(4);
                String sessionId = c1.getString(8);
                c1.close();

                Boolean favourite = false;
                Cursor c2 = favouriteDB.getAgendaFavRowByAgendaId(id);
                // An agenda counts as favourite if at least one favourite row exists for its id.
                if (c2.moveToFirst())
                    favourite = true;
                c2.close();

                agendaObjs.add(new agendaObj(title, description, venue, id, endTime, category, favourite, sessionId, selectedEventId,startTime));

            } while (c.moveToNext());

            if (agendaObjs.size() > 0) {

                // Sorting first means dates are added to agendaDateList, and so become tabs, in
                // sorted order.
                Collections.sort(agendaObjs, new LocalVariable.agendaObj.CompareTimeStamp(false));

                for (int i = 0; i < agendaObjs.size(); i++) {
                    // The first ten characters of the start time form the date key; for a value
                    // shaped like yyyy-MM-dd HH:mm this is the yyyy-MM-dd part. A shorter start
                    // time throws StringIndexOutOfBoundsException.
                    String date = agendaObjs.get(i).agendaStartTime.substring(0,10);
                    if (!agendaDateList.contains(date))
                        agendaDateList.add(date);
                }

                // Each date's list keeps the sorted order, because items are scanned in the sorted
                // agendaObjs order. The cost grows as dates times items.
                for (int i = 0; i < agendaDateList.size(); i++) {
                    ArrayList<agendaObj> list = new ArrayList<>();
                    for (int j = 0; j < agendaObjs.size(); j++) {
                        String date = agendaObjs.get(j).agendaStartTime.substring(0,10);
                        if (agendaDateList.get(i).equals(date))
                            list.add(agendaObjs.get(j));
                    }
                    agendaList.put(agendaDateList.get(i),list);
                }

            }

        }
        favouriteDB.close();

        // With no calendar rows, agendaDateList stays empty and the pager gets an adapter with no
        // pages.
        setupViewPager();
    }

    private void setupViewPager() {
        adapter = new SessionMainFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId);
        // One AgendaFragment2 per date, in the order of agendaDateList, titled with the date
        // string. The child fragment manager ties the pages to this fragment's lifecycle.
        for (int i = 0; i < agendaDateList.size(); i++) {
            AgendaFragment2 sessionFragment = new AgendaFragment2();
            adapter.addFrag(sessionFragment, agendaDateList.get(i), "myAgendaFragment");
        }
        viewPager.setAdapter(adapter);
    }

}
