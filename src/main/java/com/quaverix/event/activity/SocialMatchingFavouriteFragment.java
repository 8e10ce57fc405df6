/*
 * Shows the selected attendee's favourite matches for one event in a list, and lets a toolbar
 * spinner switch to the other matching screens. onCreate stores the event and attendee ids in
 * static fields, and a fetch starts an HttpRequestService request for the favourites. The inner
 * receiver handles a GET_MATCHING_FAVOURITE broadcast by parsing its JSON into the shared static
 * list, and attachData then sorts that list and shows it. The receiver is registered only between
 * onStart and onStop. Two static helpers send delete and appointment requests for another
 * attendee, and the same receiver reports their results as toasts.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists the favourite attendees, refreshes them on swipe and navigates between the
 * matching screens from its options-menu spinner.
 */
public class SocialMatchingFavouriteFragment extends Fragment {
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;
    Context mContext;
    /**
     * Static, so any class can reach the current list; onCreate gives each new instance a fresh
     * empty list, and the receiver refills it on each successful fetch.
     */
    public static ArrayList<LocalVariable.MatchingFavouriteAttendeeObj> matchingFavouriteObjs;
    /**
     * Set by attachData only when the fetch returns at least one entry, so it may still point to
     * an adapter from an earlier result.
     */
    public static SocialMatchingFavouriteAdapter matchingFavouriteAdapter;
    RecyclerView recyclerViewSocialMatchingFavourite;
    static TextView textViewEmptySocialMatchingFavourite;
    protected LayoutManagerType mCurrentLayoutManagerType;
    RecyclerView.LayoutManager mLayoutManager;
    SwipeRefreshLayout swipeRefreshLayoutSocialMatchingFavourite;
    ProgressBar circularProgressViewSocialMatchingFavourite;
    ResponseReceiver mResponseReceiver;
    private Tracker mTracker;
    Spinner menuSpinner;
    ArrayAdapter<String> spinneradapter;
    /**
     * Static so the static request helpers below can read the ids without a fragment instance;
     * both are set only in onCreate.
     */
    static String mSelectedEventId;
    static String mSelectedEventAttendeeId;
    /**
     * Guards the first fetch so that onCreateView and setUserVisibleHint together start at most
     * one automatic request per instance; swipe refresh bypasses it.
     */
    boolean isGetDataCalled = false;
    /**
     * Set true only by a touch on the spinner, so onItemSelected can tell a user's choice from the
     * programmatic setSelection at the end of onCreateOptionsMenu.
     */
    private boolean userSelect  = false;
    private final String mainList = "main";
    private final String archiveList = "archived";
    private final String timeSlot = "time slots";
    private final String appointment = "appointment";
    /**
     * Spinner index chosen when the menu is built; selecting it this way does not navigate,
     * because userSelect is still false.
     */
    final int menuSelectedPos = 1;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Casts the application to AnalyticsApplication, so the host app must use that Application
        // class or this line throws ClassCastException.
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        // The application context is kept for toasts, services and the broadcast manager, so the
        // same context is used for registering and unregistering the receiver.
        mContext = getActivity().getApplicationContext();
        // Arguments are required: with no bundle, or with a null attendee id, the later equals("")
        // checks throw a NullPointerException.
        Bundle bundle = getArguments();
        mSelectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
        matchingFavouriteObjs = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.social_matching_favourite_fragment, container, false);
        setHasOptionsMenu(true);
        textViewEmptySocialMatchingFavourite = (TextView) rootView.findViewById(R.id.empty_social_matching_favourite_list_tv);
        textViewEmptySocialMatchingFavourite.setText(mContext.getString(R.string.empty_social_matching_favourite));

        swipeRefreshLayoutSocialMatchingFavourite = (SwipeRefreshLayout) rootView.findViewById(R.id.social_matching_favourite_list_swipe_refresh);
        //Set up swipe refresh layout
        swipeRefreshLayoutSocialMatchingFavourite.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        swipeRefreshLayoutSocialMatchingFavourite.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // With no network nothing is fetched; the toast is shown and the refresh
                        // spinner is stopped straight away, leaving the current list and empty
                        // text as they are.
                        if(LocalUtil.isNetworkAvailable(mContext)) {
                            swipeRefreshLayoutSocialMatchingFavourite.setRefreshing(true);
                            // The empty text is hidden while loading; attachData shows it again
                            // only if the new result has no entries.
                            textViewEmptySocialMatchingFavourite.setVisibility(View.GONE);
                            getMatchingFavourite();
                        }else{
                            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            onRefreshFinished();
                        }
                    }
                }
        );

        recyclerViewSocialMatchingFavourite = (RecyclerView) rootView.findViewById(R.id.social_matching_favourite_recycle_view);
        // Only a placeholder; setRecyclerViewLayoutManager below replaces it with the manager for
        // the chosen type.
        mLayoutManager = new LinearLayoutManager(getActivity());
        // A saved layout type wins; without one, the list falls back to a single column.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        if(mCurrentLayoutManagerType == null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);


        circularProgressViewSocialMatchingFavourite = (ProgressBar) rootView.findViewById(R.id.social_matching_favourite_progress_view);
        // The string "null", not a null reference, marks the absence of a theme colour here; any
        // other value must be a format Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        if(!EventDetailActivity.themeColor.equals("null")){
            circularProgressViewSocialMatchingFavourite.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }else {
            circularProgressViewSocialMatchingFavourite.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }
        // The progress view stays visible until the receiver handles a fetch result, in either
        // attachData or the non-200 branch.
        circularProgressViewSocialMatchingFavourite.setVisibility(View.VISIBLE);
        if(!isGetDataCalled){
            getMatchingFavourite();
            isGetDataCalled = true;
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreate or onCreateView has run, so it fetches only when both
        // the context and the empty-text view exist and no fetch has started yet.
        if(isVisibleToUser){
            if(textViewEmptySocialMatchingFavourite != null){
                if(!isGetDataCalled) {
                    if(mContext != null){
                        getMatchingFavourite();
                        isGetDataCalled = true;
                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.social_matching_menu, menu);
        MenuItem spinnerItem = menu.findItem(R.id.action_social_matching_spinner);
        menuSpinner = (Spinner) spinnerItem.getActionView();
        // The adapter overrides both view methods so that the closed spinner shows white text on
        // the toolbar and the drop-down rows use the theme colour, or forest green when there is
        // none, as their background.
        spinneradapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mContext.getResources().getStringArray(R.array.social_matching_array)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.WHITE);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if(!EventDetailActivity.themeColor.equals("null")){
                    v.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                }else {
                    v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                }

                ((TextView) v).setTextColor(Color.WHITE);
                return v;
            }
        };
        menuSpinner.setAdapter(spinneradapter);
        menuSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the spinner still handle the touch and open its list; the
                // flag only marks that the next selection comes from the user.
                userSelect = true;
                return false;
            }
        });

        menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(userSelect) {
                    // The selected label is compared with the four fixed strings, so the entries
                    // in R.array.social_matching_array must match them exactly; any other label
                    // does nothing except clear the flag.
                    Object itemValue = parent.getSelectedItem();
                    if (itemValue.toString().equals(mainList)) {
                        // Each branch builds a new target fragment with the same two ids as
                        // arguments and replaces this fragment in the event detail container.
                        Fragment fragmentTheme = new SocialMatchingFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);

                        fragmentTheme.setArguments(bundle);
                        getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragmentTheme).commit();

                    } else if (itemValue.toString().equals(archiveList)) {
                        Fragment fragmentTheme = new SocialMatchingArchiveFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);

                        fragmentTheme.setArguments(bundle);
                        getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragmentTheme).commit();

                    } else if (itemValue.toString().equals(timeSlot)) {
                        Fragment fragmentTheme = new SocialMatchingTimeSlotFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);

                        fragmentTheme.setArguments(bundle);
                        getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragmentTheme).commit();

                    } else if (itemValue.toString().equals(appointment)) {
                        Fragment fragmentTheme = new SocialMatchingAppointmentTabFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);

                        fragmentTheme.setArguments(bundle);
                        getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragmentTheme).commit();
                    }
                    // Cleared after every user choice, so a later programmatic selection does not
                    // navigate.
                    userSelect = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Runs while userSelect is false, so the listener's onItemSelected for this call does
        // nothing.
        menuSpinner.setSelection(menuSelectedPos);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Returning true marks every options item as handled here; the spinner does its work
        // through its own listeners.
        return true;
    }

    @Override
    public void onStart(){
        super.onStart();
        IntentFilter intentFilterGetFavourite = new IntentFilter("com.quaverix.event.GET_MATCHING_FAVOURITE");
        IntentFilter intentFilterDeleteFavourite = new IntentFilter("com.quaverix.event.DELETE_MATCHING_FAVOURITE");
        IntentFilter intentFilterMakeAppointment = new IntentFilter("com.quaverix.event.MATCHING_FAVOURITE_MAKE_APPOINTMENT");
        // One receiver is registered for three actions; the single unregisterReceiver call in
        // onStop removes it from all of them, and results arriving while stopped are not handled.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterGetFavourite);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterDeleteFavourite);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterMakeAppointment);


    }

    @Override
    public void onStop(){
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);

    }

    @Override
    public void onResume() {
        // Sent on every resume, so each return to this screen counts as a separate screen view.
        super.onResume();
        // Set screen name.
        mTracker.setScreenName("MatchingFavouriteFragment");
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }



    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Stays 0 on the first call, when the RecyclerView has no layout manager yet.
        int scrollPosition = 0;
        if (recyclerViewSocialMatchingFavourite.getLayoutManager() != null) {
            // The cast is valid for both types, because GridLayoutManager extends
            // LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) recyclerViewSocialMatchingFavourite.getLayoutManager())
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

        recyclerViewSocialMatchingFavourite.setLayoutManager(mLayoutManager);
        // Scrolls back to the first fully visible item from before the switch, so a change of
        // layout keeps the user near the same row.
        recyclerViewSocialMatchingFavourite.scrollToPosition(scrollPosition);
    }

    /**
     * An empty attendee id sends no request and shows no toast. Otherwise the request goes to
     * HttpRequestService, and the list is updated only when the receiver gets the matching
     * broadcast.
     */
    private void getMatchingFavourite() {
        if(!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent httpIntentService = new Intent(mContext, HttpRequestService.class);
                httpIntentService.setAction("get_social_matching_favorite");
                httpIntentService.putExtra("event_attendee_id", mSelectedEventAttendeeId);
                mContext.startService(httpIntentService);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Static so it can be called with any context, such as one from a list row; it reads the
     * attendee id stored by the last onCreate as attendee_a, with the other attendee as
     * attendee_b.
     */
    public static void matchingDeleteFavourite(String attendeeB, Context context){
        if(!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent httpIntentService = new Intent(context, HttpRequestService.class);
                httpIntentService.setAction("matching_delete_favorite");
                httpIntentService.putExtra("attendee_a", mSelectedEventAttendeeId);
                httpIntentService.putExtra("attendee_b", attendeeB);
                context.startService(httpIntentService);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the stored attendee as requestor and attendeeB as receiver, with the user's message.
     * The outcome is reported only as a toast by the receiver, and only while a fragment is
     * started.
     */
    public static void MatchingFavouriteCreateAppointment(String attendeeB, String message, Context context){
        if(!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent httpIntentService = new Intent(context, HttpRequestService.class);
                httpIntentService.setAction("matching_favourite_make_appointment");
                httpIntentService.putExtra("requestor", mSelectedEventAttendeeId);
                httpIntentService.putExtra("receiver", attendeeB);
                httpIntentService.putExtra("message", message);
                context.startService(httpIntentService);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void onRefreshFinished() {
        swipeRefreshLayoutSocialMatchingFavourite.setRefreshing(false);
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.quaverix.event.GET_MATCHING_FAVOURITE")){
                // Each action's result is a JSON string under the same extra key, and its "code"
                // field is compared as the string "200", not as a number.
                String loginResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(loginResult);
                    // Only code "200" touches the list; any other code leaves the old entries and
                    // only stops the spinners.
                    if(jsonObject.getString("code").equals("200")){
                        matchingFavouriteObjs.clear();
                        // This inner catch keeps the entries parsed before a bad item. For
                        // example, if the second of three items has no "attendeePhoto", only the
                        // first is kept, and attachData still runs and shows one row.
                        try {
                            JSONArray listData = jsonObject.getJSONArray("data");
                            if(listData.length() > 0){
                                for(int i = 0; i< listData.length(); i++){
                                    String favouriteId = listData.getJSONObject(i).getString("favoriteID");
                                    String attendeeId = listData.getJSONObject(i).getString("attendeeID");
                                    String attendeeFirstName = listData.getJSONObject(i).getString("attendeeFirstName");
                                    String attendeeMiddleName = listData.getJSONObject(i).getString("attendeeMiddleName");
                                    String attendeeLastName = listData.getJSONObject(i).getString("attendeeLastName");
                                    // The full name is built by SocialMatchingFragment's helper
                                    // from the three name parts, and it is stored alongside them.
                                    String attendeeFullName = SocialMatchingFragment.getFullName(attendeeFirstName, attendeeMiddleName, attendeeLastName);
                                    String attendeePosition = listData.getJSONObject(i).getString("attendeePosition");
                                    String attendeeCompanyName = listData.getJSONObject(i).getString("attendeeCompanyName");
                                    String attendeePhoto = listData.getJSONObject(i).getString("attendeePhoto");
                                    matchingFavouriteObjs.add(new LocalVariable.MatchingFavouriteAttendeeObj(favouriteId, attendeeId, attendeeFirstName, attendeeMiddleName, attendeeLastName,
                                            attendeeFullName, attendeePosition, attendeeCompanyName, attendeePhoto));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        attachData();
                    }else{
                        circularProgressViewSocialMatchingFavourite.setVisibility(View.GONE);
                        onRefreshFinished();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(intent.getAction().equals("com.quaverix.event.DELETE_MATCHING_FAVOURITE")){
                String loginResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(loginResult);
                    // A delete result only shows a toast; the list is not refreshed here, so a
                    // removed favourite stays visible until the next fetch.
                    if(jsonObject.getString("code").equals("200")){
                        Toast.makeText(mContext, mContext.getString(R.string.removed_favourite), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext, mContext.getString(R.string.error_remove_favourite), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(intent.getAction().equals("com.quaverix.event.MATCHING_FAVOURITE_MAKE_APPOINTMENT")){
                String loginResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(loginResult);
                    if(jsonObject.getString("code").equals("200")){
                        Toast.makeText(mContext, mContext.getString(R.string.success_make_appointment), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext, mContext.getString(R.string.error_make_appointment), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void attachData() {
        // A new adapter is built on each successful fetch instead of notifying the old one; an
        // empty result shows the empty text and notifies any previous adapter of the change.
        if(matchingFavouriteObjs.size() > 0) {
            // Sorting happens before the adapter is built, so the adapter receives the list in the
            // comparator's order.
            Collections.sort(matchingFavouriteObjs, new LocalVariable.MatchingFavouriteAttendeeObj.CompareNameStamp(true));
            matchingFavouriteAdapter = new SocialMatchingFavouriteAdapter(matchingFavouriteObjs);
            recyclerViewSocialMatchingFavourite.setAdapter(matchingFavouriteAdapter);
        }else{
            if(recyclerViewSocialMatchingFavourite.getAdapter() != null){
                recyclerViewSocialMatchingFavourite.getAdapter().notifyDataSetChanged();
            }
            textViewEmptySocialMatchingFavourite.setVisibility(View.VISIBLE);
        }

        // Reached on every successful fetch, empty or not, so the progress view and the refresh
        // spinner stop together.
        circularProgressViewSocialMatchingFavourite.setVisibility(View.GONE);
        onRefreshFinished();
    }
}
