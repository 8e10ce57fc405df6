/*
 * Shows the abstracts stored for one event in a RecyclerView and lets the user narrow them with a
 * theme/topic/type/date filter dialog or a free-text search. On start it loads rows from the local
 * database, and if none exist it asks HttpRequestService to fetch them. A local broadcast carries
 * the JSON reply, which is handed to StorageService for saving. A second broadcast reports whether
 * saving worked, and on success the list is rebuilt from the database. Static lists built during
 * loading feed both the spinners and the filtering, and the selected filter values and scroll
 * position persist in fields across dialog openings and lifecycle callbacks.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.service.StorageService;
import com.quaverix.event.storage.AbstractDBAdapter;
import com.quaverix.event.view.FastScroller;
import com.scalified.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbstractFragment extends Fragment {
    /**
     * Number of columns used when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Bundle keys under which onSaveInstanceState stores the layout type and the first fully
     * visible row, read back in onCreateView.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final String KEY_LAYOUT_SCROLL_POS = "layout_scroll_pos";

    /**
     * Row to scroll to after the list is rebuilt. It is set by onPause, the saved bundle or
     * setRecyclerViewLayoutManager, and replaced by the selected abstract's index when that
     * abstract survives filtering.
     */
    int scrollPosition;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Both filters route to the same receiver, which tells them apart by action string in
     * onReceive.
     */
    IntentFilter mGetAbstractIntentFilter, mStoreAbstractIntentFilter;
    ResponseReceiver mResponseReceiver;

    AbstractDBAdapter abstractDB;

    /**
     * Read from the fragment arguments in onCreate. The event id keys the database query and the
     * network request, and both ids are passed to the adapter.
     */
    String selectedEventId, selectedAttendeeId;

    protected RecyclerView recyclerViewAbstractList;
    AbstractAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;

    private TextView textViewEmptyAbstractList;
    ProgressBar circularProgressViewAbstractList;
    protected SwipeRefreshLayout swipeRefreshLayoutAbstractList;

    /**
     * Rebuilt from scratch on every attachAdapter call, so their contents always reflect the
     * latest database read. Other code holding an earlier list keeps the old instance.
     */
    public static List<LocalVariable.AbstractAuthorObj> abstractAuthorObjs;
    public static List<LocalVariable.AbstractObj> abstractObjs;
    /**
     * When set and present in the filtered list, attachAdapter scrolls to this abstract instead of
     * the saved scroll position.
     */
    public static LocalVariable.AbstractObj selectedAbstractObj;
    public static List<String> dateList;
    public static List<LocalVariable.abstractTopicObj> abstractTopicObjs;
    public static List<String> themeList;
    public static List<String> topicList;
    public static List<String> typeList;
    public static HashMap<String, List<String>> topicMap;

    ActionButton actionButtonFilterItem;

    /**
     * Wildcard sentinel. It is the first entry of themeList, typeList and dateList, and
     * filterThemeTopicTypeDate treats a filter value equal to it (case-insensitively) as matching
     * everything.
     */
    final String showAllItems = "Show All";

    /**
     * Current filter choices, starting as the wildcard. They are reapplied whenever attachAdapter
     * rebuilds the list and survive between dialog openings.
     */
    String selectedFiltedTheme = showAllItems;
    String selectedFIltedTopic = showAllItems;
    String selectedFiltedType = showAllItems;
    String selectedFiltedDate = showAllItems;
    /**
     * Spinner indexes that let the dialog reopen with the previous choices selected.
     */
    int selectedFiltedThemePos = 0, selectedFiltedTopicPos = 0, selectedFiltedTypePos = 0, selectedFiltedDatePos = 0;

    SearchView searchView;
    /**
     * True while the search view is expanded. In that state the filter button stays hidden and
     * swipe-to-refresh is disabled.
     */
    boolean isSearchMode = false;

    private Context mContext;
    private Tracker mTracker;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept so broadcasts, services and the database outlive the
        // activity reference.
        mContext = getActivity().getApplicationContext();

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Both ids must be present in the arguments; a fragment created without arguments fails
        // here on a null Bundle.
        Bundle arguments = getArguments();
        selectedEventId = arguments.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = arguments.getString("com.quaverix.event.selectedAttendeeId");

        mGetAbstractIntentFilter = new IntentFilter("com.micaepps.event.GET_ABSTRACT_FOR_EVENT");
        mStoreAbstractIntentFilter = new IntentFilter("com.quaverix.event.STORE_ABSTRACT_INFO");
        mResponseReceiver = new ResponseReceiver();
        // Registered in onCreate and unregistered in onDestroy, so replies are received for the
        // whole fragment lifetime, including while its view is stopped.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetAbstractIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStoreAbstractIntentFilter);

        scrollPosition = 0;
        // The database is opened here, before onStart, because attachAdapter queries it on every
        // start. It is closed in onDestroy.
        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.abstract_fragment, container, false);
        setHasOptionsMenu(true);

        textViewEmptyAbstractList = (TextView) rootView.findViewById(R.id.empty_abstract_list_tv);
        // The empty-state message is formatted with a value taken from EventDetailActivity.
        String emptyMessage = getResources().getString(R.string.empty_general_message, EventDetailActivity.abstractPos);
        textViewEmptyAbstractList.setText(emptyMessage);

        fastScroller = (FastScroller) rootView.findViewById(R.id.abstract_fast_scroll);

        swipeRefreshLayoutAbstractList = (SwipeRefreshLayout) rootView.findViewById(R.id.abstract_list_swipe_refresh);
        swipeRefreshLayoutAbstractList.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        swipeRefreshLayoutAbstractList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual refresh fetches from the network only when it is available. Otherwise
                // the spinner is stopped at once and a toast explains why.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    swipeRefreshLayoutAbstractList.setRefreshing(true);
                    textViewEmptyAbstractList.setVisibility(View.GONE);
                    requestAbstract();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        recyclerViewAbstractList = (RecyclerView) rootView.findViewById(R.id.abstract_recycle_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // A restored bundle supplies the layout type and scroll position. Without one, the linear
        // layout and scrollPosition 0 from onCreate apply.
        if (savedInstanceState != null) {
            // Restore state
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);

            scrollPosition = savedInstanceState.getInt(KEY_LAYOUT_SCROLL_POS);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        // Replaces the linear manager created just above with one matching
        // mCurrentLayoutManagerType.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        circularProgressViewAbstractList = (ProgressBar) rootView.findViewById(R.id.abstract_progress_view);
        actionButtonFilterItem = (ActionButton) rootView.findViewById(R.id.button_filter_abstract);
        // Hidden until attachAdapter finds at least one abstract. The scroll listener and the
        // search callbacks then show or hide it.
        actionButtonFilterItem.setVisibility(View.GONE);
        actionButtonFilterItem.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_500));
        actionButtonFilterItem.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_900));
        actionButtonFilterItem.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.filter));
        actionButtonFilterItem.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        actionButtonFilterItem.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
        actionButtonFilterItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap builds a fresh dialog whose spinners are filled from the static lists
                // built by attachAdapter and preselected from the stored positions.
                View popup = LayoutInflater.from(getActivity()).inflate(R.layout.popup_filter_abstract_layout, null);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                Spinner spinnerTheme = (Spinner) popup.findViewById(R.id.abstract_filter_theme_title_spinner);
                final Spinner spinnerTopic = (Spinner) popup.findViewById(R.id.abstract_filter_topic_title_spinner);
                Spinner spinnerType = (Spinner) popup.findViewById(R.id.abstract_filter_type_spinner);
                Spinner spinnerDate = (Spinner) popup.findViewById(R.id.abstract_filter_date_spinner);
                TextView textViewDate = (TextView) popup.findViewById(R.id.abstract_filter_date_text_view);
                TextView textViewTheme = (TextView) popup.findViewById(R.id.abstract_theme_title);

                // Reset here, then reassigned from topicMap when a theme is chosen, so the topic
                // listener always indexes the list the topic spinner currently shows.
                topicList = new ArrayList<>();

                ArrayAdapter<String> themeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, themeList) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        tv.setTextColor(Color.GRAY);
                        return view;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        tv.setTextColor(Color.GRAY);
                        return view;
                    }
                };

                spinnerTheme.setAdapter(themeAdapter);
                spinnerTheme.setSelection(selectedFiltedThemePos);

                // A count of 2 means the wildcard plus exactly one real theme. In that case the
                // theme spinner is hidden and the topics come from the wildcard entry,
                // themeList.get(0).
                if (themeAdapter.getCount() == 2) {
                    spinnerTheme.setVisibility(View.GONE);
                    textViewTheme.setVisibility(View.GONE);
                    selectedFiltedTheme = themeList.get(0);
                    selectedFiltedThemePos = 0;
                    topicList = topicMap.get(selectedFiltedTheme);
                    ArrayAdapter<String> topicAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, topicList) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            tv.setTextColor(Color.GRAY);
                            return view;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            tv.setTextColor(Color.GRAY);
                            return view;
                        }
                    };

                    spinnerTopic.setAdapter(topicAdapter);
                    spinnerTopic.setSelection(selectedFiltedTopicPos);
                } else {
                    // With several themes, the topic spinner is filled whenever a theme is
                    // selected. Android also calls this listener for the initial selection, so the
                    // topics appear as soon as the dialog opens.
                    spinnerTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            selectedFiltedTheme = themeList.get(position);
                            selectedFiltedThemePos = position;
                            topicList = topicMap.get(selectedFiltedTheme);

                            ArrayAdapter<String> topicAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, topicList) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    TextView tv = (TextView) view;
                                    tv.setTextColor(Color.GRAY);
                                    return view;
                                }

                                @Override
                                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getDropDownView(position, convertView, parent);
                                    TextView tv = (TextView) view;
                                    tv.setTextColor(Color.GRAY);
                                    return view;
                                }
                            };

                            spinnerTopic.setAdapter(topicAdapter);
                            // The previously chosen topic is reselected by name if the new theme's
                            // list holds it; otherwise the first entry is selected.
                            int topicPos = topicList.indexOf(selectedFIltedTopic);
                            selectedFiltedTopicPos = topicPos >= 0 ? topicPos : 0;
                            selectedFIltedTopic = topicList.get(selectedFiltedTopicPos);
                            spinnerTopic.setSelection(selectedFiltedTopicPos);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }

                // Records the chosen topic by name and index, reading from topicList as last
                // assigned by the theme handling above.
                spinnerTopic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedFIltedTopic = topicList.get(position);
                        selectedFiltedTopicPos = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Type choices come from typeList, whose first entry is the wildcard.
                ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, typeList) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        tv.setTextColor(Color.GRAY);
                        return view;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        tv.setTextColor(Color.GRAY);
                        return view;
                    }
                };

                spinnerType.setAdapter(typeAdapter);
                spinnerType.setSelection(selectedFiltedTypePos);

                spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedFiltedType = typeList.get(position);
                        selectedFiltedTypePos = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Has date?
                if (dateList.size() > 1) {
                    // dateList always starts with the wildcard, so a size above 1 means at least
                    // one abstract has a start date. Only then is the date spinner shown.
                    ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, dateList) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            tv.setTextColor(Color.GRAY);
                            return view;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            tv.setTextColor(Color.GRAY);
                            return view;
                        }
                    };
                    spinnerDate.setAdapter(dateAdapter);
                    spinnerDate.setSelection(selectedFiltedDatePos);
                    spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            selectedFiltedDate = dateList.get(position);
                            selectedFiltedDatePos = position;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else {
                    // With no dated abstracts, the date filter is forced to the wildcard at index
                    // 0 and its controls are hidden.
                    selectedFiltedDate = dateList.get(0);
                    selectedFiltedDatePos = 0;
                    spinnerDate.setVisibility(View.GONE);
                    textViewDate.setVisibility(View.GONE);
                }

                alertDialog.setView(popup);
                // The dialog can only be closed through its buttons. Cancel leaves the stored
                // filter values as the spinners last set them without refiltering.
                alertDialog.setCancelable(false).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Filtering always starts from the full abstractObjs list, not from the
                        // currently shown subset, so filters replace each other rather than stack.
                        List<LocalVariable.AbstractObj> abstractObjsFiltered = filterThemeTopicTypeDate(abstractObjs, selectedFiltedTheme, selectedFIltedTopic, selectedFiltedType, selectedFiltedDate);
                        mAdapter.animateTo(abstractObjsFiltered);
                        recyclerViewAbstractList.scrollToPosition(0);

                        if (abstractObjsFiltered.size() == 0) {
                            textViewEmptyAbstractList.setVisibility(View.VISIBLE);
                        } else {
                            textViewEmptyAbstractList.setVisibility(View.GONE);
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertFilterItem = alertDialog.create();
                alertFilterItem.show();
            }
        });
        // Positive dy means scrolling toward later items, which hides the filter button. Scrolling
        // back shows it, except in search mode, where it must stay hidden.
        recyclerViewAbstractList.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0){
                    if (!isSearchMode) {
                        actionButtonFilterItem.hide();
                    }
                }else if(dy<0){
                    if (!isSearchMode) {
                        actionButtonFilterItem.show();
                    }
                }
            }
        });
        return rootView;
    }
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);

        // The search action view is bound each time the menu is created, and the three listeners
        // below drive search mode.
        final MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering search clears theme and topic to the wildcard, leaves type and date
                // unchanged, and shows the complete list so the search covers every abstract.
                isSearchMode = true;

                selectedFiltedTopicPos = 0;
                selectedFiltedThemePos = 0;
                selectedFIltedTopic = showAllItems;
                selectedFiltedTheme = showAllItems;

                if (mAdapter != null) {
                    List<LocalVariable.AbstractObj> abstractObjsFiltered = abstractObjs;
                    mAdapter.animateTo(abstractObjsFiltered);
                    recyclerViewAbstractList.scrollToPosition(0);

                    actionButtonFilterItem.setVisibility(View.GONE);
                    swipeRefreshLayoutAbstractList.setEnabled(!isSearchMode);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke filters the full abstractObjs list, so deleting characters widens
                // the result again. Returning true marks the change as handled.
                if (isSearchMode && mAdapter != null) {
                    final List<LocalVariable.AbstractObj> filteredModelList = filter(abstractObjs, newText);
                    mAdapter.animateTo(filteredModelList);
                    recyclerViewAbstractList.scrollToPosition(0);
                }
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus ends search mode. The filter button returns only if an adapter was
                // attached, and swipe-to-refresh is re-enabled. The list keeps its last search
                // result until filtered or reloaded.
                if(!hasFocus) {
                    isSearchMode = false;
                    menu.findItem(R.id.action_search).collapseActionView();

                    if (mAdapter != null) {
                        actionButtonFilterItem.setVisibility(View.VISIBLE);
                    }

                    swipeRefreshLayoutAbstractList.setEnabled(!isSearchMode);
                }
            }
        });
    }

    /**
     * Returns the models for which the lower-cased query is a substring of the lower-cased title,
     * theme, topic, keyword or any of the three author fields. An empty query matches every model,
     * because every string contains "".
     */
    private List<LocalVariable.AbstractObj> filter(List<LocalVariable.AbstractObj> models, String query) {
        query = query.toLowerCase();

        final List<LocalVariable.AbstractObj> filteredModelList = new ArrayList<>();
        for (LocalVariable.AbstractObj model : models) {
            final String abstractTitle = model.abstractTitle.toLowerCase().trim();
            final String abstractThemeTitle = model.abstractThemeTitle.toLowerCase().trim();
            final String abstractTopicTitle = model.abstractTopicTitle.toLowerCase().trim();
            final String abstractKeyword = model.abstractKeyword.toLowerCase().trim();
            final String mainAuthor = model.mainAuthor.toLowerCase();
            final String coAuthor = model.coAuthor.toLowerCase();
            final String presentingAuthor = model.presentingAuthor.toLowerCase();

            // For example, the query "Heart" becomes "heart" and matches a model whose keyword is
            // "Heart Failure", regardless of the other fields.
            if (abstractTitle.contains(query) ||
                    abstractThemeTitle.contains(query) ||
                    abstractTopicTitle.contains(query) ||
                    abstractKeyword.contains(query) ||
                    mainAuthor.contains(query) ||
                    coAuthor.contains(query) ||
                    presentingAuthor.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Applies theme and topic together in one pass, then removes non-matching types and dates in
     * place. All comparisons ignore case and surrounding spaces, and any argument equal to the
     * wildcard disables that criterion.
     */
    private List<LocalVariable.AbstractObj> filterThemeTopicTypeDate(List<LocalVariable.AbstractObj> models, String theme, String topic, String type, String date) {
        theme = theme.toLowerCase().trim();
        topic = topic.toLowerCase().trim();
        type = type.toLowerCase().trim();
        date = date.toLowerCase().trim();

        final List<LocalVariable.AbstractObj> filteredModelList = new ArrayList<>();
        // Theme and topic stage: with a wildcard theme only the topic is tested; otherwise the
        // abstract's theme must match first.
        for (LocalVariable.AbstractObj model : models) {
            final String abstractTopicTitle = model.abstractTopicTitle.toLowerCase().trim();

            if (theme.equals(showAllItems.toLowerCase().trim())) {
                if (topic.equals(showAllItems.toLowerCase().trim())) {
                    filteredModelList.add(model);
                } else {
                    if (topic.equals(abstractTopicTitle)) {
                        filteredModelList.add(model);
                    }
                }
            } else {
                if (theme.equals(model.abstractThemeTitle.toLowerCase().trim())) {
                    if (topic.equals(showAllItems.toLowerCase().trim())) {
                        filteredModelList.add(model);
                    } else {
                        if (topic.equals(abstractTopicTitle)) {
                            filteredModelList.add(model);
                        }
                    }
                }
            }
        }

        // Filter type
        if (!type.equals(showAllItems.toLowerCase().trim())) {
            // Removing at i shifts later items left, so i is decremented to examine the element
            // that moved into slot i.
            for (int i = 0; i < filteredModelList.size(); i++) {
                if (!filteredModelList.get(i).abstractType.toLowerCase().trim().equals(type)) {
                    filteredModelList.remove(i);
                    i--;
                }
            }
        }

        // Filter date
        if (!date.equals(showAllItems.toLowerCase().trim())) {
            // When a specific date is selected, abstracts without a start date are removed, as are
            // those whose date does not equal the lower-cased selection.
            for (int i = 0; i < filteredModelList.size(); i++) {
                if (filteredModelList.get(i).startDateFilter != null) {
                    if (!filteredModelList.get(i).startDateFilter.equals(date)) {
                        filteredModelList.remove(i);
                        i--;
                    }
                } else {
                    filteredModelList.remove(i);
                    i--;
                }
            }
        }

        return filteredModelList;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Reads the drawer state through static fields of EventDetailActivity and hides the search
        // item while the drawer is open.
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save current layout manager
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);

        // The cast also works for the grid option, because GridLayoutManager extends
        // LinearLayoutManager.
        savedInstanceState.putInt(KEY_LAYOUT_SCROLL_POS, ((LinearLayoutManager) recyclerViewAbstractList.getLayoutManager()).findFirstCompletelyVisibleItemPosition());

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the list on every start. The true flag allows a network request when the
        // database holds no abstracts for this event.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends one screen-view hit to the shared analytics tracker on each resume.
        mTracker.setScreenName("AbstractFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    @Override
    public void onPause() {
        super.onPause();
        // Remembered here so that the next onStart, which rebuilds the adapter, can return to the
        // same row.
        scrollPosition = ((LinearLayoutManager) recyclerViewAbstractList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the database here pairs with openDB in onCreate. Unregistering then stops
        // replies from reaching a destroyed fragment.
        closeDB();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void openDB() {
        // A new adapter object is opened on each onCreate and held until closeDB in onDestroy.
        abstractDB = new AbstractDBAdapter(mContext);
        abstractDB.open();
    }

    private void closeDB() {
        abstractDB.close();
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewAbstractList.getLayoutManager() != null) {
            // The position of the outgoing manager is captured before replacement so the new
            // manager can scroll back to it.
            scrollPosition = ((LinearLayoutManager) recyclerViewAbstractList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        // Records the chosen type in mCurrentLayoutManagerType so onSaveInstanceState persists it.
        // An unmatched value falls back to the linear layout.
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

        recyclerViewAbstractList.setLayoutManager(mLayoutManager);
        recyclerViewAbstractList.scrollToPosition(scrollPosition);
    }

    /**
     * Handles two replies: the network result for this event's abstracts, and the outcome of
     * storing them. Every failure path hides the progress view, stops the refresh spinner and
     * shows the empty message.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.micaepps.event.GET_ABSTRACT_FOR_EVENT")) {
                // The JSON text arrives as a string extra. A missing extra or malformed JSON,
                // including a reply without a "data" array, lands in the JSONException branch.
                String jsonData = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);

                    JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                    // Only a non-empty data array is saved. Storage receives the whole reply, not
                    // just the array.
                    if (jsonArrayData.length() > 0) {
                        LocalVariable.abstractInfo = "";
                        storeAbstractInfo(jsonData);
                    } else {
                        circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
                        onRefreshComplete();
                        textViewEmptyAbstractList.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptyAbstractList.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.quaverix.event.STORE_ABSTRACT_INFO")) {
                String jsonData = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
                // On success the list is rebuilt with isRequestAPI false, so an empty database now
                // shows the empty message instead of starting another request.
                if (jsonData.equals("store_success")) {
                    circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
                    attachAdapter(false);
                    onRefreshComplete();
                } else {
                    circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptyAbstractList.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void requestAbstract() {
        // Runs HttpRequestService with the event id. Its reply comes back through the
        // GET_ABSTRACT_FOR_EVENT broadcast handled above.
        Intent it = new Intent(mContext, HttpRequestService.class);
        it.setAction("get_abstracts");
        it.putExtra("event_id", selectedEventId);
        mContext.startService(it);
    }

    private void storeAbstractInfo(String abstractInfo) {
        Intent it = new Intent(mContext, StorageService.class);
        it.setAction("com.quaverix.event.storeAbstractInfo");
        // The JSON payload is passed to StorageService through the static
        // LocalVariable.abstractInfo field, not as an extra. Only the event id travels in the
        // intent.
        LocalVariable.abstractInfo = abstractInfo;
        it.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(it);
    }

    private void onRefreshComplete() {
        swipeRefreshLayoutAbstractList.setRefreshing(false);
    }

    /**
     * Attached to the RecyclerView and made visible only once attachAdapter finds abstracts.
     */
    FastScroller fastScroller;

    private void attachAdapter(boolean isRequestAPI) {
        // Every call resets the static lists. Theme, type and date lists start with the wildcard,
        // and the topic pairs start with a wildcard/wildcard entry, so the wildcard theme always
        // offers a wildcard topic.
        abstractObjs = new ArrayList<>();
        abstractAuthorObjs = new ArrayList<>();
        abstractTopicObjs = new ArrayList<>();

        abstractTopicObjs.add(new LocalVariable.abstractTopicObj(showAllItems, showAllItems));

        themeList = new ArrayList<>();
        topicMap = new HashMap<>();
        typeList = new ArrayList<>();
        dateList = new ArrayList<>();

        themeList.add(showAllItems);
        typeList.add(showAllItems);
        dateList.add(showAllItems);

        // Queries all stored abstracts for the selected event. Columns are read by fixed index
        // below, so the query's column order must match those indexes.
        Cursor getAbstract = abstractDB.getAbstractByEventId(selectedEventId);
        // An empty database only triggers a fetch when isRequestAPI is true. The method then
        // returns, and the list is built later, when the store broadcast calls
        // attachAdapter(false).
        if (getAbstract.getCount() == 0 && isRequestAPI) {
            if(LocalUtil.isNetworkAvailable(mContext)) {
                circularProgressViewAbstractList.setVisibility(View.VISIBLE);
                swipeRefreshLayoutAbstractList.setRefreshing(true);
                requestAbstract();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (getAbstract.moveToFirst()) {
            do {
                String abstractId = getAbstract.getString(1);
                String abstractTitle = getAbstract.getString(2).trim();
                String abstractTitleFilter = removeSymbol(abstractTitle);
                String abstractCode = getAbstract.getString(3);
                String abstractTopicTitle = getAbstract.getString(4);
                String abstractKeyword = getAbstract.getString(5);
                String mainAuthor = getAbstract.getString(6);
                String coAuthor = getAbstract.getString(7);
                String presentingAuthor = getAbstract.getString(8);
                String lastUpdate = getAbstract.getString(9);
                String abstractAttachment = getAbstract.getString(10);
                String abstractType = getAbstract.getString(11);
                String abstractStartDate = getAbstract.getString(13);
                String abstractTime = getAbstract.getString(14);
                String abstractAuthor = getAbstract.getString(15);
                // The string "null" marks a missing start date. Such rows keep a null
                // startDateFilter, add no entry to dateList, and are dropped whenever a specific
                // date is filtered.
                String startDateFilter = null;
                if (!abstractStartDate.equals("null")) {
                    // The first ten characters of the start date form the date filter key, and
                    // each distinct key is added to dateList in first-seen order.
                    startDateFilter = abstractStartDate.substring(0, 10);
                    if (!dateList.contains(startDateFilter)) {
                        dateList.add(startDateFilter);
                    }
                }
                String eventId = selectedEventId;
                String abstractValidatedById = getAbstract.getString(16);
                String currencyId = getAbstract.getString(17);
                String abstractISBNNo = getAbstract.getString(18);

                abstractObjs.add(new LocalVariable.AbstractObj(abstractId, abstractTitle, abstractTitleFilter, abstractCode, abstractTopicTitle,
                        abstractKeyword, mainAuthor, coAuthor, presentingAuthor, lastUpdate, abstractAttachment, abstractType, abstractStartDate,
                        abstractTime, abstractAuthor, startDateFilter, eventId, abstractValidatedById, currencyId, abstractISBNNo));

                if (!themeList.contains(mainAuthor)) {
                    themeList.add(mainAuthor);
                }

                if (!typeList.contains(coAuthor)) {
                    typeList.add(coAuthor);
                }

                // Three pairs per row tie each topic and the wildcard to the row's values, so
                // topicMap can offer the wildcard plus every matching topic for each theme entry.
                abstractTopicObjs.add(new LocalVariable.abstractTopicObj(showAllItems, mainAuthor));
                abstractTopicObjs.add(new LocalVariable.abstractTopicObj(abstractTopicTitle, mainAuthor));
                abstractTopicObjs.add(new LocalVariable.abstractTopicObj(abstractTopicTitle, showAllItems));
            } while (getAbstract.moveToNext());

            // For each theme entry, topicMap collects the distinct topicTitle values of all
            // abstractTopicObjs whose themeTitle equals that entry, in first-seen order.
            for (int i = 0; i < themeList.size(); i++) {
                List<String> topicList = new ArrayList<>();
                for (int x = 0; x < abstractTopicObjs.size(); x++) {
                    if (themeList.get(i).equals(abstractTopicObjs.get(x).themeTitle)) {
                        if (!topicList.contains(abstractTopicObjs.get(x).topicTitle)) {
                            topicList.add(abstractTopicObjs.get(x).topicTitle);
                        }
                    }
                }
                topicMap.put(themeList.get(i), topicList);
            }
        }

        getAbstract.close();

        if (abstractObjs.size() > 0) {
            // Sorted before the adapter is created, so both the adapter and the filtered list
            // share this order.
            Collections.sort(abstractObjs, new LocalVariable.AbstractObj.CompareAbstractTitle(false));

            mAdapter = new AbstractAdapter(abstractObjs, topicMap.size(), selectedAttendeeId, selectedEventId);
            recyclerViewAbstractList.setAdapter(mAdapter);
            // Reapplies the stored filter choices, so a reload after refresh or restart keeps the
            // user's filters.
            List<LocalVariable.AbstractObj> abstractObjsFiltered = filterThemeTopicTypeDate(abstractObjs, selectedFiltedTheme, selectedFIltedTopic, selectedFiltedType, selectedFiltedDate);
            mAdapter.animateTo(abstractObjsFiltered);

            // If the previously selected abstract is still shown, its index in the filtered list
            // replaces the saved scroll position.
            if (selectedAbstractObj != null) {
                if (abstractObjsFiltered.contains(selectedAbstractObj)) {
                    scrollPosition = abstractObjsFiltered.indexOf(selectedAbstractObj);
                }
            }

            recyclerViewAbstractList.scrollToPosition(scrollPosition);

            // The filter button and fast scroller appear only when there is data. With none, only
            // the empty message is shown.
            actionButtonFilterItem.setVisibility(View.VISIBLE);

            fastScroller.setRecyclerView(recyclerViewAbstractList);
            fastScroller.setVisibility(View.VISIBLE);
        } else {
            textViewEmptyAbstractList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops leading characters until the first ASCII letter or digit and returns the rest. For
     * example "(a) Study" becomes "a) Study". A string with no letter or digit, or an empty
     * string, is returned unchanged.
     */
    public static String removeSymbol(String abstractTitle) {
        for (int i = 0; i < abstractTitle.length(); i++) {
            if (String.valueOf(abstractTitle.charAt(i)).matches("[a-zA-Z0-9]")) {
                // Stopping at the first match keeps everything from that character onward,
                // including any later symbols.
                abstractTitle = abstractTitle.substring(i, abstractTitle.length());
                break;
            }
        }
        return abstractTitle;
    }

}
