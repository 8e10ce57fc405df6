/*
 * Shows the current user's social matching candidates for one event in a list that can be
 * refreshed, searched and filtered by company and registration type. onCreate reads the event id
 * from the fragment arguments and looks up the user's attendee id in the local database, and both
 * go into static fields that the static request helpers also read. Each server call is an intent
 * to HttpRequestService, and its reply comes back as a local broadcast handled by
 * ResponseReceiver, which is registered only between onStart and onStop. The attendee reply
 * rebuilds the master list and both filter option lists, then attachData sorts the list and hands
 * it to a new adapter. Search and the filter dialog build narrowed lists from that master list and
 * pass them to the adapter's animateTo.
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
import android.graphics.PorterDuff;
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
import com.quaverix.event.LocalVariable.SocialMatchingAttendeesObj;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.storage.EventDBAdapter;
import com.scalified.fab.ActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SocialMatchingInterface so the list adapter can call back into it for favourite and
 * appointment actions; attachData hands this fragment to each new adapter through
 * socialMatchingInterface.
 */
public class SocialMatchingFragment extends Fragment implements SocialMatchingInterface
{
    /**
     * Column count used only when the grid type is chosen; the list starts linear unless the saved
     * state holds the grid type.
     */
    private static final int SPAN_COUNT = 2;

    /**
     * Which layout manager the list uses; onCreateView reads it from the saved-state bundle under
     * KEY_LAYOUT_MANAGER and falls back to linear.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private LayoutManagerType mCurrentLayoutManagerType;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    /**
     * Application context taken in onCreate; the receiver is registered and unregistered through
     * this same context's LocalBroadcastManager, and it also serves toasts and service starts.
     */
    private Context mContext;

    private RecyclerView socialMatchingRecyclerView;
    /**
     * Static and public, so it is shared beyond this instance; it is replaced on every non-empty
     * attendee reply and stays null until the first one, which is why search and the filter dialog
     * check it before use.
     */
    public static SocialMatchingSelectTimeAdapter matchingAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Master list from the latest attendee reply: created empty in onCreateView, cleared and
     * refilled by the receiver, sorted by attachData, and the source that search and the filter
     * always start from.
     */
    private ArrayList<SocialMatchingAttendeesObj> socialMatchingAttendeesObjs;

    /**
     * Static, so it always refers to the label inflated by the most recent onCreateView.
     */
    private static TextView textViewEmptySocialList;

    SearchView searchView;

    private EventDBAdapter eventDB;

    /**
     * Static because the static favourite, archive and appointment helpers send mEventAttendeeId
     * as the requester; getEventAttendeeInfo sets it in onCreate and leaves it empty when the
     * database has no row for the event.
     */
    private static String mSelectedEventId;
    private static String mEventAttendeeId;

    /**
     * One receiver handles all eight reply actions; it is created in onStart and removed in
     * onStop.
     */
    private ResponseReceiver mResponseReceiver;

    private SwipeRefreshLayout socialMatchingSwipeRefreshLayout;
    private ProgressBar circularProgressViewSocialMatching;

    private Tracker mTracker;

    private ActionButton actionButtonMainFilter;
    private SocialMatchingInterface socialMatchingInterface;

    /**
     * Filter choices rebuilt on each attendee reply, with the show-all entry first and then each
     * distinct value in reply order.
     */
    private ArrayList<String> companyList;
    private ArrayList<String> regTypeList;
    private ArrayList<String> countryList;

    /**
     * Sentinel meaning no restriction; it is entry 0 of both option lists, so position 0 and this
     * text go together, and the filter compares it in trimmed lowercase.
     */
    final String showAllItems = "Show All";

    /**
     * Each filter choice is kept as text and as spinner position; the text drives filtering, the
     * position reopens the dialog at the last pick, and a refresh resets both to show-all and 0.
     */
    String selectedCompany = showAllItems;
    String selectedRegType = showAllItems;
    String selectedCountry;

    int selectedCompanyPos = 0;
    int selectedRegTypePos = 0;
    int selectedCountryPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs while attached, so getActivity is non-null here.
        mContext = getActivity().getApplicationContext();

        // The fragment must be created with arguments holding the event id; without arguments
        // getArguments returns null and this line throws.
        mSelectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The database must be open before getEventAttendeeInfo queries it, and the attendee id it
        // sets is needed by every request this fragment sends.
        OpenDB();
        getEventAttendeeInfo();

        companyList = new ArrayList<>();
        regTypeList = new ArrayList<>();
        countryList = new ArrayList<>();

        // Kept as a field so each adapter built later in attachData receives this fragment as its
        // callback.
        socialMatchingInterface = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.social_matching_fragment, container, false);

        //config action bar
        setHasOptionsMenu(true);

        // Created per view, so a re-created view starts empty; the receiver clears and refills
        // this same object.
        socialMatchingAttendeesObjs = new ArrayList<>();

        textViewEmptySocialList = (TextView) view.findViewById(R.id.empty_social_matching_list_tv);
        // The empty-state text is a string resource formatted with
        // EventDetailActivity.matchmakingPos.
        textViewEmptySocialList.setText(getResources().getString(R.string.empty_general_message, EventDetailActivity.matchmakingPos));

        //swipe refresh layout
        socialMatchingSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.social_matching_list_swipe_refresh);
        socialMatchingSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        socialMatchingSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh only fires the request; the indicator stays on until attachData or an
                // error branch of the receiver calls onRefreshFinished. The filter picks are reset
                // because the reply rebuilds both option lists, so old positions could point at
                // other entries.
                if(LocalUtil.isNetworkAvailable(mContext)){
                    socialMatchingSwipeRefreshLayout.setRefreshing(true);
                    textViewEmptySocialList.setVisibility(View.GONE);
                    getSocialMatchingAttendee();
                    selectedCompany = showAllItems;
                    selectedCompanyPos = 0;

                    selectedRegType = showAllItems;
                    selectedRegTypePos = 0;

                } else {
                    // Offline: stop the indicator at once, since no reply will arrive to stop it.
                    onRefreshFinished();
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        socialMatchingRecyclerView = (RecyclerView) view.findViewById(R.id.social_matching_recycle_view);

        mLayoutManager = new LinearLayoutManager(getActivity());

        // A layout type in the saved state wins; with none the linear type is used.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        // The RecyclerView has no layout manager yet at this point, so
        // setRecyclerViewLayoutManager keeps scroll position 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        circularProgressViewSocialMatching = (ProgressBar) view.findViewById(R.id.social_matching_progress_view);

        //customize loading
        if(!EventDetailActivity.themeColor.equals("null")){
            // Tints the loading spinner with the event theme colour; Color.parseColor throws
            // IllegalArgumentException for text it cannot parse.
            circularProgressViewSocialMatching.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        // Visible from view creation until attachData or a non-200 attendee reply hides it.
        circularProgressViewSocialMatching.setVisibility(View.VISIBLE);


        actionButtonMainFilter = (ActionButton) view.findViewById(R.id.social_matching_filter_main_action_button);

        // Must follow the button lookup above, since setupUI styles that button and sets its click
        // listener.
        setupUI();

        // Initial load; the list is filled only when the reply broadcast reaches the receiver,
        // which onStart registers after this view exists.
        getSocialMatchingAttendee();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // All eight actions go to one receiver, registered here and removed in onStop, so a reply
        // that arrives while the fragment is stopped is not handled and the list keeps what it
        // had.
        IntentFilter getAttendeesFilter = new IntentFilter("com.quaverix.event.GET_SOCIAL_MATCHING_ATTENDEES");
        IntentFilter addFavouriteFilter = new IntentFilter("com.quaverix.event.ADD_SOCIAL_MATCHING_FAVOURITE");
        IntentFilter deleteFavouriteFilter = new IntentFilter("com.quaverix.event.DELETE_SOCIAL_MATCHING_FAVOURITE");
        IntentFilter makeAppointmentFilter = new IntentFilter("com.quaverix.event.MAKE_APPOINTMENT");
        IntentFilter addArchiveFilter = new IntentFilter("com.quaverix.event.ADD_SOCIAL_MATCHING_ARCHIVE");
        IntentFilter deleteArchiveFilter = new IntentFilter("com.quaverix.event.DELETE_SOCIAL_MATCHING_ARCHIVE");
        IntentFilter initTimeSlotFilter = new IntentFilter("com.quaverix.event.INITIALIZE_TIMESLOT");

        mResponseReceiver = new ResponseReceiver();
        // This action text has its own prefix, unlike the others; the receiver's last branch
        // compares against the same text.
        IntentFilter submitAppointmentFilter = new IntentFilter("com.quaverix.saceos.SUBMIT_APPOINTMENT");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, getAttendeesFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, addFavouriteFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, deleteFavouriteFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, addArchiveFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, deleteArchiveFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, makeAppointmentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, initTimeSlotFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, submitAppointmentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // One call removes the receiver from every filter it was registered with.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view each time the fragment resumes, under a fixed screen name.
        mTracker.setScreenName("MatchingMainFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The database stays open from onCreate until here, across any re-creation of the view.
        closeDB();
    }

    /**
     * True from the search icon click until the search box loses focus; while true, typing filters
     * the list, pull-to-refresh is disabled and the tab bar is hidden.
     */
    boolean isSearchMode = false;

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);

        final MenuItem item = menu.findItem(R.id.action_search);

        searchView = (SearchView) item.getActionView();

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search first shows the full master list again, dropping any company or
                // type filter that was on screen.
                isSearchMode = true;
                if (matchingAdapter != null) {
                    matchingAdapter.animateTo(socialMatchingAttendeesObjs);
                    socialMatchingRecyclerView.scrollToPosition(0);

                    socialMatchingSwipeRefreshLayout.setEnabled(!isSearchMode);
                    if (SocialMatchingFragmentWithTab.tabLayout != null) SocialMatchingFragmentWithTab.tabLayout.setVisibility(View.GONE);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's own handling; filtering
                // already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Each change filters the full master list, not the previous result, so deleting
                // characters widens the match again.
                if (isSearchMode && matchingAdapter != null) {
                    final List<SocialMatchingAttendeesObj> filteredModelList = filter(socialMatchingAttendeesObjs, newText);
                    matchingAdapter.animateTo(filteredModelList);
                    socialMatchingRecyclerView.scrollToPosition(0);
                }

                // True marks the change as handled by this listener.
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //change focus of search mode
                if (!hasFocus) {
                    // Leaving search does not restore the full list; whatever the last query
                    // matched stays shown until the next search click, filter or refresh.
                    isSearchMode = false;
                    //collapse the searchView
                    menu.findItem(R.id.action_search).collapseActionView();
                    // enable swipe layout
                    socialMatchingSwipeRefreshLayout.setEnabled(!isSearchMode);
                    if (SocialMatchingFragmentWithTab.tabLayout != null) SocialMatchingFragmentWithTab.tabLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The other matching pages, reached as from their own spinners; position 0 is this page.
        inflater.inflate(R.menu.social_matching_menu, menu);
        Spinner pageSpinner = (Spinner) menu.findItem(R.id.action_social_matching_spinner).getActionView();
        pageSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.social_matching_array)));
        pageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips position 0, which the spinner also reports on its first layout, so
                // building the menu does not move away from this page.
                if (position > 0) {
                    // Positions 1, 2 and 3 open the favourite, archive and time slot pages; any
                    // position above 3 opens the appointment tab page.
                    Fragment page = position == 1 ? new SocialMatchingFavouriteFragment() : position == 2 ? new SocialMatchingArchiveFragment()
                            : position == 3 ? new SocialMatchingTimeSlotFragment() : new SocialMatchingAppointmentTabFragment();
                    // Passes on the event id under the key this fragment reads in onCreate, plus
                    // the attendee id found in the database.
                    Bundle args = new Bundle();
                    args.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                    args.putString("com.quaverix.event.selectedAttendeeId", mEventAttendeeId);
                    page.setArguments(args);
                    // The replace is not added to the back stack, so this fragment is removed,
                    // which runs onStop (unregistering the receiver) and onDestroy (closing the
                    // database).
                    getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, page).commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, marking each menu click as handled here.
        boolean result = true;

        return result;
    }

    /**
     * Called by the adapter through the callback set in attachData; the arguments pass through
     * unchanged.
     */
    @Override
    public void submitAppointmentInterface(int year, int month, int dayOfMonth, int hour, int min, SocialMatchingAttendeesObj result, String intendedSummary) {
        SubmitAppointment(year, month, dayOfMonth, hour, min, result, intendedSummary);
    }

    @Override
    public void submitFavoriteAttendeeInterface(SocialMatchingAttendeesObj result, boolean mkFavorite) {
        submitFavoriteAttendee(result, mkFavorite);
    }


    /**
     * mkFavourite picks add or delete; the reply only shows a toast, and the list is not fetched
     * again.
     */
    private void submitFavoriteAttendee(SocialMatchingAttendeesObj result, boolean mkFavourite) {
        if (mkFavourite) {
            addSocialMatchingFavourite(result.attendeeId, mContext);
        } else {
            removeSocialMatchingFavourite(result.attendeeId, mContext);
        }
    }

    /**
     * month follows java.util.Calendar numbering, where January is 0, and seconds are fixed at 0.
     * Example: month 2, day 5, hour 14, min 30 formats as yyyy-03-05 14:30:00.
     */
    private void SubmitAppointment(int year, int month, int day, int hour, int min, SocialMatchingAttendeesObj result, String intendedSummary) {
        // Set Date and Time
        java.util.Calendar calStart = java.util.Calendar.getInstance();

        calStart.set(year, month, day, hour, min, 0);

        // The slot is sent as local wall-clock text with no zone, taken from the Calendar in the
        // device's default zone.
        SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
        String time_slot = SDF.format(calStart.getTime());

        // Needs the attendee id from onCreate as requester; the reply arrives as the submit
        // broadcast handled at the end of the receiver.
        if(LocalUtil.isNetworkAvailable(mContext)){
            Intent intent = new Intent(mContext, HttpRequestService.class);
            intent.setAction("submit_social_matching_appointment");
            intent.putExtra("requestor", mEventAttendeeId);
            intent.putExtra("receiver", result.attendeeId);
            intent.putExtra("time_slot", time_slot);
            intent.putExtra("message", intendedSummary);
            intent.putExtra("event_id", mSelectedEventId);
            mContext.startService(intent);

        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    private void setupUI(){
        //set button color

        actionButtonMainFilter.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonMainFilter.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));

        actionButtonMainFilter.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.filter));

        // The click only opens the dialog; filtering happens when the dialog's Okay is pressed.
        actionButtonMainFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showFilterDialog();
            }
        });
    }

    /**
     * Reuses a filter layout of four spinners, hiding the second and the date one, so the first
     * spinner picks the company and the type spinner picks the registration type. Picks are
     * written to the selected fields as soon as they change, even if the user then presses Cancel,
     * so the next Okay or reopened dialog uses them.
     */
    private void showFilterDialog(){
        View filterView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_filter_abstract_layout, null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        //company
        final Spinner categorySpinner = (Spinner) filterView.findViewById(R.id.abstract_filter_theme_title_spinner);
        final Spinner categorySpinner1 = (Spinner) filterView.findViewById(R.id.abstract_filter_topic_title_spinner);
        //registration type
        final Spinner typeSpinner = (Spinner) filterView.findViewById(R.id.abstract_filter_type_spinner);
        //date
        final Spinner locationSpinner = (Spinner) filterView.findViewById(R.id.abstract_filter_date_spinner);

        TextView theme = (TextView) filterView.findViewById(R.id.abstract_theme_title);
        TextView dateTV = (TextView) filterView.findViewById(R.id.abstract_filter_date_text_view);
        TextView trackTV = (TextView) filterView.findViewById(R.id.abstract_filter_topic_text_view);
        TextView typeTV = (TextView) filterView.findViewById(R.id.abstract_filter_type_text_view);

        // The hidden spinners and their labels keep their views but take no space.
        categorySpinner1.setVisibility(View.GONE);
        locationSpinner.setVisibility(View.GONE);

        dateTV.setVisibility(View.GONE);
        trackTV.setVisibility(View.GONE);

        //change text
        theme.setText(mContext.getString(R.string.attendee_contact_organisation_name));

        // Wraps companyList as it is now; before any attendee reply this list is empty, so the
        // spinner has nothing to pick. The cast in both overrides holds because
        // simple_spinner_dropdown_item is a TextView.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, companyList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;

                // Set the item text color
                tv.setTextColor(Color.GRAY);

                // Return the view
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // Set the item text color
                tv.setTextColor(Color.GRAY);

                return view;
            }
        };

        categorySpinner.setAdapter(adapter);
        // Restores the last pick; the saved position indexes the current list, and a refresh
        // resets it to 0 when the list is rebuilt.
        categorySpinner.setSelection(selectedCompanyPos);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The text, not the position, is what filterCompanyAndRegType compares.
                selectedCompany = companyList.get(position);
                selectedCompanyPos = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same setup as the company adapter, over regTypeList.
        final ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, regTypeList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;

                // Set the item text color
                tv.setTextColor(Color.GRAY);

                // Return the view
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // Set the item text color
                tv.setTextColor(Color.GRAY);

                return view;
            }
        };

        typeSpinner.setAdapter(adapter2);
        typeSpinner.setSelection(selectedRegTypePos);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedRegType = regTypeList.get(position);
                selectedRegTypePos = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        alert.setView(filterView);
        // With cancelable false, outside taps and Back don't close the dialog; only Okay or Cancel
        // do.
        alert.setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Always filters the full master list, so a new filter replaces an earlier
                        // filter or search result instead of narrowing it.
                        final List<SocialMatchingAttendeesObj> filteredModelList =
                                filterCompanyAndRegType(socialMatchingAttendeesObjs, selectedCompany, selectedRegType);
                        if (matchingAdapter != null) {
                            matchingAdapter.animateTo(filteredModelList);
                            socialMatchingRecyclerView.scrollToPosition(0);
                        }
                        
                        // The empty label depends on the filtered result, whether or not an
                        // adapter exists.
                        if(filteredModelList.size() == 0){
                            textViewEmptySocialList.setVisibility(View.VISIBLE);
                        } else {
                            textViewEmptySocialList.setVisibility(View.GONE);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog filterAlert = alert.create();
        filterAlert.show();
    }

    /**
     * Four cases: both show-all returns the input list; only a registration type keeps attendees
     * whose type matches; only a company keeps those whose company matches; both keeps attendees
     * matching both. All matches compare trimmed lowercase text, so "Sales " picked equals "sales"
     * on an attendee.
     */
    private List<SocialMatchingAttendeesObj> filterCompanyAndRegType(List<SocialMatchingAttendeesObj> attendeesObjs, String company, String regType) {
        // Both selections must be non-null here; they start as "Show All" and are then set by the
        // spinner listeners or by a refresh.
        company = company.toLowerCase().trim();
        regType = regType.toLowerCase().trim();

        final List<SocialMatchingAttendeesObj> filteredModelList = new ArrayList<>();
        // Example: company show-all and type "Speaker" fails the first inner test only for
        // company, so the first loop keeps each attendee whose type lowercases to "speaker".
        if(!company.equals(showAllItems.toLowerCase().trim())||!regType.equals(showAllItems.toLowerCase().trim())){
            if(company.equals(showAllItems.toLowerCase().trim())){
                for (SocialMatchingAttendeesObj score : attendeesObjs) {

                    if(regType.equals(score.regType.toLowerCase().trim())){
                        // Skips an object already in the result, using the list's contains check.
                        if(!filteredModelList.contains(score))
                            filteredModelList.add(score);
                    }
                }
            } else if(regType.equals(showAllItems.toLowerCase().trim())){
                for (SocialMatchingAttendeesObj score : attendeesObjs) {
                    if(company.equals(score.attendeeCompanyName.toLowerCase().trim())){
                        if(!filteredModelList.contains(score))
                            filteredModelList.add(score);
                    }

                }
            } else {
                for (SocialMatchingAttendeesObj score : attendeesObjs) {
                    if(company.equals(score.attendeeCompanyName.toLowerCase().trim()) && regType.equals(score.regType.toLowerCase().trim())){
                        // Each attendee is visited once, so the result keeps master-list order.
                        filteredModelList.add(score);
                    }
                }
            }

        } else {

            // Returns the same list reference, and the caller passes it straight to the adapter.
            return attendeesObjs;
        }

        return filteredModelList;
    }

    private List<SocialMatchingAttendeesObj> filter(List<SocialMatchingAttendeesObj> attendeesObjs, String query) {
        // Only the query is lowercased, while the fields are lowercased and trimmed, so a query
        // with outer spaces must match inner spaces of a field.
        query = query.toLowerCase();

        final List<SocialMatchingAttendeesObj> filteredModelList = new ArrayList<>();
        for (SocialMatchingAttendeesObj score : attendeesObjs) {
            final String txtFullName = score.attendeeFullName.toLowerCase().trim();
            final String txtBadgeName = score.badgeName.toLowerCase().trim();
            final String txtCompanyName = score.attendeeCompanyName.toLowerCase().trim();
            final String txtPosition = score.attendeePosition.toLowerCase().trim();

            // Example: query "Dir" becomes "dir" and matches an attendee whose position is "Sales
            // Director", even if name and company don't match.
            if (checkContainString(query, txtFullName, txtBadgeName, txtCompanyName, txtPosition)) {
                filteredModelList.add(score);
            }
        }

        return filteredModelList;
    }

    /**
     * Checks name, badge, company and position in that order and returns at the first field
     * containing the query. A field equal to the text "null" is treated as absent, so a query such
     * as "nul" cannot match it.
     */
    private boolean checkContainString(String query, String fullName, String badgeName, String companyName, String position) {
        if(!fullName.equals("null")) {
            if (fullName.contains(query)) {
                return true;
            }
        }

        if(!badgeName.equals("null")) {
            if (badgeName.contains(query)) {
                return true;
            }
        }

        if(!companyName.equals("null")) {
            if (companyName.contains(query)) {
                return true;
            }
        }

        if(!position.equals("null")) {
            if (position.contains(query)) {
                return true;
            }
        }

        return false;
    }

    //hide search view and action bar
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides search while the activity's drawer is open; EventDetailActivity's static drawer
        // fields must be set before the menu is prepared.
        boolean dr_open = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!dr_open);
    }

    /**
     * Keeps the first fully visible row across a layout change. The cast holds for both types
     * because GridLayoutManager extends LinearLayoutManager.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (socialMatchingRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) socialMatchingRecyclerView.getLayoutManager())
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

        // Setting the manager first lets the scroll apply to the new layout.
        socialMatchingRecyclerView.setLayoutManager(mLayoutManager);
        socialMatchingRecyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Opens the database used by getEventAttendeeInfo; closeDB in onDestroy is its counterpart.
     */
    private void OpenDB(){
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    private void closeDB(){
        eventDB.close();
    }

    /**
     * Sends the attendee-list request, and the reply comes back as a broadcast. With no attendee
     * id nothing is sent and the empty label shows an unknown-error text instead of its normal
     * message.
     */
    private void getSocialMatchingAttendee(){
        if(!mEventAttendeeId.equals("")){
            if(LocalUtil.isNetworkAvailable(mContext)){
                Intent intent = new Intent(mContext, HttpRequestService.class);
                intent.setAction("get_social_matching_attendees");
                intent.putExtra("event_attendee_id", mEventAttendeeId);
                mContext.startService(intent);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }

        } else {
            textViewEmptySocialList.setText(mContext.getString(R.string.unknown_error));
            textViewEmptySocialList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static so other classes can send an appointment request without an instance; it uses
     * mEventAttendeeId as set by an instance's onCreate and sends nothing when that id is empty.
     * Unlike SubmitAppointment it carries no time slot or event id.
     */
    public static void SocialMatchingCreateAppointment(String receiverId, String message, Context context){
        if(!mEventAttendeeId.equals("")){
            if(LocalUtil.isNetworkAvailable(context)){
                Intent intent = new Intent(context, HttpRequestService.class);
                intent.setAction("make_social_matching_appointment");
                intent.putExtra("requestor", mEventAttendeeId);
                intent.putExtra("receiver", receiverId);
                intent.putExtra("message", message);
                context.startService(intent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the attendee id for the selected event from the local database. If no row exists the
     * id is left empty, and requests that check for an empty id are not sent.
     */
    private void getEventAttendeeInfo(){
        // Reset first so an id left in the static field by an earlier instance does not remain
        // when this event has no row.
        mEventAttendeeId = "";
        Cursor cursor = eventDB.getRowByEventId(mSelectedEventId);
        // Only the first matching row is read.
        if(cursor.moveToFirst()){
            mEventAttendeeId = cursor.getString(EventDBAdapter.COL_EVENT_ATTENDEE_ID);
            String type = cursor.getString(22);
        }
        // Closed whether or not a row was found.
        cursor.close();
    }

    /**
     * Stops only the swipe indicator; the centre spinner is hidden separately.
     */
    private void onRefreshFinished(){
        socialMatchingSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Joins the parts that aren't the text "null" with single spaces; no part may be a null
     * reference. Example: ("A", "null", "C") gives "A C", while ("null", "B", "C") gives " B C"
     * with a leading space, since only the first name is added without one.
     */
    public static String getFullName(String firstName, String middleName, String lastName){
        String fullName = "";
        if(!firstName.equals("null")){
            fullName = firstName;
        }

        if(!middleName.equals("null")){
            fullName += " " + middleName;
        }

        if(!lastName.equals("null")){
            fullName += " " + lastName;
        }

        return fullName;
    }

    private void attachData(){
        // With no attendees the old adapter is detached, so a refresh that returns nothing shows
        // only the empty message.
        if(socialMatchingAttendeesObjs.size() > 0) {
            // Sorts in place, so the master list that search and filter read is in this order as
            // well; CompareNameStamp receives true.
            Collections.sort(socialMatchingAttendeesObjs, new SocialMatchingAttendeesObj.CompareNameStamp(true));

            // A new adapter each time, with this fragment as callback, replaces the shared static
            // one.
            matchingAdapter = new SocialMatchingSelectTimeAdapter(socialMatchingAttendeesObjs);
            matchingAdapter.setCallback(socialMatchingInterface);
            socialMatchingRecyclerView.setAdapter(matchingAdapter);

        } else {
            socialMatchingRecyclerView.setAdapter(null);
            textViewEmptySocialList.setVisibility(View.VISIBLE);
        }

        // end loading
        circularProgressViewSocialMatching.setVisibility(View.GONE);
        // Both indicators end here, on the empty path as well.
        onRefreshFinished();

    }

    /**
     * Asks the service to set up time slots for this attendee and event; its reply arrives under
     * the initialise-time-slot action.
     */
    private void initializeTimeSlot(){
        if(LocalUtil.isNetworkAvailable(mContext)){
            Intent intent = new Intent(mContext, HttpRequestService.class);
            intent.setAction("initialize_social_matching_time_slots");
            intent.putExtra("event_attendee_id", mEventAttendeeId);
            intent.putExtra("event_id", mSelectedEventId);
            mContext.startService(intent);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * These three static helpers start the service with no network or empty-id check, and each
	 * reply shows only a toast from ResponseReceiver.
	 */
	public static void addSocialMatchingFavourite(String attendeeId, Context context){
        Intent intent = new Intent(context, HttpRequestService.class);
        intent.setAction("add_social_matching_favorite");
        intent.putExtra("attendee_a", mEventAttendeeId);
        intent.putExtra("attendee_b", attendeeId);
        context.startService(intent);
    }

    /**
     * Same request shape as the add call, with the delete action.
     */
    public static void removeSocialMatchingFavourite(String attendeeId, Context context){
        Intent intent = new Intent(context, HttpRequestService.class);
        intent.setAction("delete_social_matching_favorite");
        intent.putExtra("attendee_a", mEventAttendeeId);
        intent.putExtra("attendee_b", attendeeId);
        context.startService(intent);
    }
	
	/**
	 * Same request shape as the favourite calls, with the archive action; the reply goes to the
	 * archive branch of the receiver.
	 */
	public static void AddSocialMatchingArchive(String attendeeId, Context context){
        Intent intent = new Intent(context, HttpRequestService.class);
        intent.setAction("add_social_matching_archive");
        intent.putExtra("attendee_a", mEventAttendeeId);
        intent.putExtra("attendee_b", attendeeId);
        context.startService(intent);
    }

    /**
     * Inner class so it can update this fragment's views and lists. Each branch reads the same
     * result extra, which holds the JSON reply text; for the attendee list it may instead hold an
     * offline marker.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.quaverix.event.GET_SOCIAL_MATCHING_ATTENDEES")){

                // Both option lists become new objects before parsing, each starting with the
                // show-all entry, so a dialog opened earlier keeps the lists its adapters already
                // wrap.
                companyList = new ArrayList<>();
                regTypeList = new ArrayList<>();

                companyList.add(showAllItems);
                regTypeList.add(showAllItems);
                
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // The offline marker keeps the current list and only stops the refresh indicator.
                if(!result.equals("no_network_available")){
                    // Cleared before the code is checked, so a non-200 reply leaves the master
                    // list empty while the empty label shows.
                    socialMatchingAttendeesObjs.clear();
                    JSONArray jsonObj;
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        // The code is compared as text, so only the string "200" counts as
                        // success.
                        if(jsonResult.getString("code").equals("200")){
                            try {
                                jsonObj = jsonResult.getJSONArray("data");
                                if(jsonObj.length() > 0){
                                    // A JSONException in any entry ends the loop but keeps the
                                    // entries already added, and attachData still runs.
                                    for (int i = 0; i < jsonObj.length(); i++){
                                        String attendeeId = jsonObj.getJSONObject(i).getString("attendeeID");
                                        String attendeeFirstName = jsonObj.getJSONObject(i).getString("attendeeFirstName");
                                        String attendeeMiddleName = jsonObj.getJSONObject(i).getString("attendeeMiddleName");
                                        String attendeeLastName = jsonObj.getJSONObject(i).getString("attendeeLastName");
                                        String attendeeFullName = getFullName(attendeeFirstName, attendeeMiddleName, attendeeLastName);
                                        String attendeePhoto = jsonObj.getJSONObject(i).getString("attendeePhoto");
                                        String attendeePosition = jsonObj.getJSONObject(i).getString("attendeePosition");
                                        String attendeeCompanyName = jsonObj.getJSONObject(i).getString("attendeeCompanyName");

                                        String attendeeSendRequestInSocialMatching = jsonObj.getJSONObject(i).getString("attendeeSendRequestInSocialMatching");
                                        String attendeeReceiveRequestInSocialMatching = jsonObj.getJSONObject(i).getString("attendeeReceiveRequestInSocialMatching");
                                        String attendeeFavorited = jsonObj.getJSONObject(i).getString("attendeeFavorited");
                                        String attendeeArchived = jsonObj.getJSONObject(i).getString("attendeeArchived");
                                        String attendeeCountryName = jsonObj.getJSONObject(i).getString("attendeeCountryName");
                                        String attendeeExhibitor = "";

                                        // the exhibitor field is either an object or a plain string
                                        try{
                                            attendeeExhibitor = jsonObj.getJSONObject(i).getJSONObject("attendeeExhibitor").toString();
                                        } catch (JSONException e){
                                            // getJSONObject throws when the value is not an
                                            // object; the fallback reads it as text, so both
                                            // shapes end up as a string.
                                            attendeeExhibitor = jsonObj.getJSONObject(i).getString("attendeeExhibitor");
                                        }

                                        String attendeeEmail = jsonObj.getJSONObject(i).getString("attendeeEmail");
                                        String badgeName = jsonObj.getJSONObject(i).getString("attendeeBadgeName");
                                        String regType = jsonObj.getJSONObject(i).getString("attedeeRegType");

                                        // Values equal to "null" stay out of the options, and each
                                        // distinct text appears once in first-seen order. This
                                        // check is case-sensitive, so "Sales" and "sales" both
                                        // become options even though the filter treats them alike.
                                        if(!attendeeCompanyName.equals("null")){
                                            if(!companyList.contains(attendeeCompanyName))
                                                companyList.add(attendeeCompanyName);
                                        }

                                        if(!regType.equals("null")){
                                            if(!regTypeList.contains(regType))
                                                regTypeList.add(regType);
                                        }

                                        socialMatchingAttendeesObjs.add(new SocialMatchingAttendeesObj(attendeeId, attendeeFirstName, attendeeMiddleName, attendeeLastName, attendeeFullName, attendeePhoto, attendeePosition, attendeeCompanyName, attendeeSendRequestInSocialMatching, attendeeReceiveRequestInSocialMatching, attendeeFavorited, attendeeArchived, attendeeExhibitor, attendeeEmail, badgeName, regType, attendeeCountryName));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after a partial parse too; with no entries it detaches the
                            // adapter and shows the empty label.
                            attachData();

                        } else {
                            // A non-200 code hides both loading indicators and shows the empty
                            // label, but leaves the current adapter attached.
                            textViewEmptySocialList.setVisibility(View.VISIBLE);
                            circularProgressViewSocialMatching.setVisibility(View.GONE);
                            onRefreshFinished();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else{
                    onRefreshFinished();
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }

            }

            else if(intent.getAction().equals("com.quaverix.event.ADD_SOCIAL_MATCHING_FAVOURITE")){
                // The favourite, archive and appointment reply branches only show a toast; no list
                // or field changes, so flags shown in the list stay as parsed from the last
                // attendee reply.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                JSONObject jsonResult;
                try {
                    jsonResult = new JSONObject(result);
                    if(jsonResult.getString("code").equals("200")){
                        Toast.makeText(mContext, mContext.getString(R.string.added_favourte), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_added_favourite), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            else if(intent.getAction().equals("com.quaverix.event.DELETE_SOCIAL_MATCHING_FAVOURITE")){
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                JSONObject jsonResult;
                try {
                    jsonResult = new JSONObject(result);
                    if(jsonResult.getString("code").equals("200")){
                        Toast.makeText(mContext, mContext.getString(R.string.removed_favourite), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_remove_favourite), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            else if(intent.getAction().equals("com.quaverix.event.ADD_SOCIAL_MATCHING_ARCHIVE")){
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                JSONObject jsonResult;
                try {
                    jsonResult = new JSONObject(result);
                    if(jsonResult.getString("code").equals("200")){
                        Toast.makeText(mContext, mContext.getString(R.string.added_archive), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_add_archive), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            else if(intent.getAction().equals("com.quaverix.event.DELETE_SOCIAL_MATCHING_ARCHIVE")){
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                JSONObject jsonResult;
                try {
                    jsonResult = new JSONObject(result);
                    if(jsonResult.getString("code").equals("200")){
                        Toast.makeText(mContext, mContext.getString(R.string.removed_archive), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_remove_archive), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            else if(intent.getAction().equals("com.quaverix.event.MAKE_APPOINTMENT")) {
                // Reply to SocialMatchingCreateAppointment; success is the "200" code.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                JSONObject jsonResult;

                try {
                    jsonResult = new JSONObject(result);

                    if (jsonResult.getString("code").equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.success_make_appointment), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_make_appointment), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(intent.getAction().equals("com.quaverix.event.INITIALIZE_TIMESLOT")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
            }
            // [START time slot]
            else if(intent.getAction().equals("com.quaverix.saceos.SUBMIT_APPOINTMENT")) {
                // The presence of an error key decides the path; only "time slot is occupied" gets
                // its own message, and any other error text shows the generic create-appointment
                // error.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                JSONObject jsonResult;

                try {
                    jsonResult = new JSONObject(result);

                    try {
                        String error = jsonResult.getString("error");
                        if(error.equals("time slot is occupied")){
                            Toast.makeText(mContext, mContext.getString(R.string.time_slot_not_free), Toast.LENGTH_SHORT).show();
                        } else if(error.equals("error create appointment")){
                            Toast.makeText(mContext, mContext.getString(R.string.create_appoint_error), Toast.LENGTH_SHORT).show();
                        } else if(error.equals("error create time slot")){
                            Toast.makeText(mContext, mContext.getString(R.string.create_appoint_error), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.create_appoint_error), Toast.LENGTH_SHORT).show();
                        }
                    }catch(JSONException e){
                        // no error field: the response carries the created appointment
                        try {
                            // Success needs a data object holding both ids; if either is missing,
                            // the exception is logged and no toast appears.
                            JSONObject dataJSONObject = jsonResult.getJSONObject("data");
                            String time_slot_id = dataJSONObject.getString("time_slot_id");
                            String appointment_id = dataJSONObject.getString("appointment_id");

                            Toast.makeText(mContext, mContext.getString(R.string.appointment_sent), Toast.LENGTH_SHORT).show();
                        }catch (JSONException e1){
                            e1.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // [END time slot]
        }
    }
}
