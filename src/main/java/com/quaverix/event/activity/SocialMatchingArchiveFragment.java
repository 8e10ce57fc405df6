/*
 * Shows the selected attendee's archived social-matching entries in a pull-to-refresh list, and
 * lets a toolbar spinner switch to the other social-matching screens. Loading starts
 * HttpRequestService with the attendee id taken from the fragment arguments. ResponseReceiver,
 * registered between onStart and onStop, parses the JSON reply into the shared static list and
 * calls attachData to sort it and bind a new adapter. The static helpers for deleting an entry and
 * requesting an appointment read the attendee id saved in onCreate, so they only work after an
 * instance has been created, and their replies only produce toasts.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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

public class SocialMatchingArchiveFragment extends Fragment {

    // recyclerview
    RecyclerView recyclerViewMatchingArchive;
    /**
     * Key under which onCreateView reads the layout type back from saved state.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid type is chosen; the create path picks linear unless
     * saved state says grid.
     */
    private static final int SPAN_COUNT = 2;
    private enum LayoutManagerType {GRID_LAYOUT_MANAGER, LINEAR_LAYOUT_MANAGER}
    protected LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Replaced by attachData on every non-empty load and wraps the same list object as
     * matchingArchiveObjs; static, so it can be reached without a fragment reference.
     */
    public static SocialMatchingArchiveAdapter matchingArchiveAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    Context mContext;
    /**
     * Shared list: replaced with a new empty list in each onCreate, refilled by the receiver on
     * every reply that holds a "data" array, and sorted in place by attachData.
     */
    public static ArrayList<LocalVariable.MatchingArchiveAttendeeObj> matchingArchiveObjs;
    /**
     * Static so the static helpers and the spinner navigation can read the ids; each new
     * instance's onCreate overwrites them.
     */
    static String mSelectedEventId;
    static String mSelectedEventAttendeeId;

    // refresh layout
    SwipeRefreshLayout swipeRefreshLayoutMatchingArchive;

    private Tracker mTracker;

    // A BroadcastReceiver that receives Intents from HttpRequestService
    ResponseReceiver mResponseReceiver;

    // show progress bar before fragment is opened
    ProgressBar circularProgressViewSocialMatchingArchive;

    // textView will be shown if no record is present
    static TextView textViewEmptyMatchingArchive;

    // spinner
    ArrayAdapter<String> spinneradapter;

    // indidicate get data from server only once, avoid multi occur
    private boolean isGetDataCalled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Application context rather than the activity; used for toasts, broadcasts and service
        // starts, and re-read in onResume.
        mContext = getActivity().getApplicationContext();

        // Requires the app's Application to be an AnalyticsApplication, otherwise this cast throws
        // ClassCastException.
        mTracker = ((AnalyticsApplication)getActivity().getApplication()).getDefaultTracker();

        // get data
        Bundle bundle = getArguments();
        // The arguments must carry both keys; the spinner writes the same keys when it opens
        // another screen, so each screen hands the ids on. The attendee id must not be null,
        // because later checks call equals on it.
        mSelectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");

        // Each instance starts from an empty list, so entries from an earlier instance are not
        // shown before the first reply.
        matchingArchiveObjs = new ArrayList<LocalVariable.MatchingArchiveAttendeeObj>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout.
        View rootView = inflater.inflate(R.layout.social_matching_archive_fragment, container, false);
        // Without this call onCreateOptionsMenu is never invoked and the spinner does not appear.
        setHasOptionsMenu(true);

        textViewEmptyMatchingArchive = (TextView)rootView.findViewById(R.id.empty_social_matching_archive_list_tv);
        textViewEmptyMatchingArchive.setText(mContext.getString(R.string.empty_social_matching_archive));

        swipeRefreshLayoutMatchingArchive = (SwipeRefreshLayout)rootView.findViewById(R.id.social_matching_archive_list_swipe_refresh);
        swipeRefreshLayoutMatchingArchive.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        swipeRefreshLayoutMatchingArchive.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A request is sent only when there is a network; otherwise no reply will
                        // arrive, so the refresh animation is stopped at once.
                        if(LocalUtil.isNetworkAvailable(mContext)){
                            getMatchingArchive();
                            // Hidden before the reply arrives; attachData shows it again if the
                            // reply holds no entries.
                            textViewEmptyMatchingArchive.setVisibility(View.GONE);
                        }else{
                            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            onRefreshFinished();
                        }
                    }
                }
        );

        // recyclerview
        recyclerViewMatchingArchive = (RecyclerView)rootView.findViewById(R.id.social_matching_archive_recycle_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // The saved type is only present if a saved state stored it under KEY_LAYOUT_MANAGER;
        // otherwise the next check falls back to linear.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if(mCurrentLayoutManagerType==null)
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // Retrieve the ProgressView from the layout.
        circularProgressViewSocialMatchingArchive = (ProgressBar) rootView.findViewById(R.id.social_matching_archive_progress_view);
        // Show ProgressBar before
        if (!EventDetailActivity.themeColor.equals("null"))
            circularProgressViewSocialMatchingArchive.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        else
            circularProgressViewSocialMatchingArchive.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        // The progress bar stays visible until attachData hides it. A non-200 or unparseable
        // reply, or a request skipped because the id is empty or there is no network, never
        // reaches attachData.
        circularProgressViewSocialMatchingArchive.setVisibility(View.VISIBLE);

        // The flag makes sure that only one of onCreateView and setUserVisibleHint starts the
        // first load for this instance.
        if(!isGetDataCalled){
            getMatchingArchive();
            isGetDataCalled = true;
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A pager can call this before the views exist, so the load waits until the text view and
        // context have been set.
        if (isVisibleToUser) {
            if(textViewEmptyMatchingArchive!=null){

                if(!isGetDataCalled&&mContext!=null){
                    getMatchingArchive();
                    isGetDataCalled = true;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The same receiver is registered for all three actions, and onReceive branches on the
        // intent action.
        IntentFilter statusIntentFilter = new IntentFilter(
                "com.quaverix.event.GET_MATCHING_ARCHIVE");
        IntentFilter statusIntentFilterRemove = new IntentFilter(
                "com.quaverix.event.DELETE_MATCHING_ARCHIVE");
        IntentFilter statusIntentFilterAppointment = new IntentFilter(
                "com.quaverix.event.MATCHING_ARCHIVE_MAKE_APPOINTMENT");

        // Instantiates a new ResponseReceiver
        mResponseReceiver = new SocialMatchingArchiveFragment.ResponseReceiver();

        // Registers the ResponseReceiver and its intent filters
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver,
                statusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver,
                statusIntentFilterRemove);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver,
                statusIntentFilterAppointment);
    }

    @Override
    public void onStop() {
        // Always call the superclass so it can perform cleanup.
        super.onStop();
        // One unregister call removes the receiver from all three filters; replies broadcast while
        // the fragment is stopped are not received.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        mContext = getActivity().getApplicationContext();
        // Every resume sends one screen-view hit under this fixed name.
        mTracker.setScreenName("MatchingArchivedFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item without acting on it, so menu clicks are treated as handled
        // here.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    Spinner menuSpinner;
    private boolean userSelect = false;
    /**
     * These four values must equal the entries of social_matching_array exactly, because selection
     * compares them with equals. An entry that matches none of them, such as this screen's own
     * entry, does nothing.
     */
    private final String mainList = "main";
    private final String favouriteList = "favourite";
    private final String timeSlot = "time slots";
    private final String appointment = "appointment";
    /**
     * Index in social_matching_array of this screen's entry; onCreateOptionsMenu selects it last
     * so the spinner shows the current page.
     */
    final int menuSelectedPos = 2;  // specify current page

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.social_matching_menu, menu);

        MenuItem item = menu.findItem(R.id.action_social_matching_spinner);
        menuSpinner = (Spinner) item.getActionView();
        spinneradapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, mContext.getResources().getStringArray(R.array.social_matching_array)){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The platform dropdown row layout is a single text view, which is what lets both
                // overrides cast the row to TextView and force white text.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.WHITE);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                // themeColor holds the literal string "null" when no theme is set; any other value
                // must be accepted by Color.parseColor, as for the progress bar tint.
                if (!EventDetailActivity.themeColor.equals("null"))
                    v.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                else
                    v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                ((TextView) v).setTextColor(Color.WHITE);
                return v;
            }
        };
        menuSpinner.setAdapter(spinneradapter);
        // A touch marks the next selection as the user's; returning false lets the spinner still
        // open normally.
        menuSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //when touch on spinner,user User defined action
                userSelect = true;
                return false;
            }

        });

        menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The initial selection and setSelection(menuSelectedPos) fire this callback while
                // userSelect is false, so they do not navigate. Only a choice that follows a touch
                // replaces the fragment.
                if(userSelect){
                    Object item = parent.getSelectedItem();
                    if(item.toString().equals(mainList)){

                        SocialMatchingFragment myFragment = new SocialMatchingFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        myFragment.setArguments(bundle);

                        FragmentManager fragmentManager = getActivity().getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Replacing the container removes this fragment, and its onStop then
                        // unregisters the receiver.
                        fragmentTransaction.replace(R.id.event_detail_fragment_container, myFragment);
                        fragmentTransaction.commit();
                    }else if(item.toString().equals(favouriteList)){

                        SocialMatchingFavouriteFragment myFragment = new SocialMatchingFavouriteFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        myFragment.setArguments(bundle);

                        FragmentManager fragmentManager = getActivity().getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.event_detail_fragment_container, myFragment);
                        fragmentTransaction.commit();
                    }else if(item.toString().equals(timeSlot)){

                        SocialMatchingTimeSlotFragment myFragment = new SocialMatchingTimeSlotFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        myFragment.setArguments(bundle);

                        FragmentManager fragmentManager = getActivity().getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.event_detail_fragment_container, myFragment);
                        fragmentTransaction.commit();

                    }else if(item.toString().equals(appointment)){

                        SocialMatchingAppointmentTabFragment myFragment = new SocialMatchingAppointmentTabFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        myFragment.setArguments(bundle);

                        FragmentManager fragmentManager = getActivity().getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.event_detail_fragment_container, myFragment);
                        fragmentTransaction.commit();
                    }

                    // Reset even when no entry matched, so the next selection made by code is
                    // ignored again.
                    userSelect = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        // Runs after the listener is set, but userSelect is still false here, so this selection
        // does not navigate.
        menuSpinner.setSelection(menuSelectedPos);
    }

    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewMatchingArchive.getLayoutManager() != null) {
            // The cast holds for both types because GridLayoutManager extends LinearLayoutManager.
            // The first fully visible index is carried over; for example, if item 5 is fully
            // visible at the top, the new manager scrolls to 5.
            scrollPosition = ((LinearLayoutManager) recyclerViewMatchingArchive.getLayoutManager())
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

        recyclerViewMatchingArchive.setLayoutManager(mLayoutManager);
        recyclerViewMatchingArchive.scrollToPosition(scrollPosition);
    }

    private void getMatchingArchive(){
        // With an empty attendee id nothing is sent, and no reply will call attachData.
        if(!mSelectedEventAttendeeId.equals("")){
            if(LocalUtil.isNetworkAvailable(mContext)){
                /** Starting Web Service */
                Intent intent = new Intent(mContext, HttpRequestService.class);
                // The receiver handles replies under the GET_MATCHING_ARCHIVE action and passes
                // the parsed list to attachData.
                intent.setAction("get_social_matching_archive");
                intent.putExtra("event_attendee_id", mSelectedEventAttendeeId);
                mContext.startService(intent);
            }else{
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Static so it can be called with any context, without a fragment reference. The requestor is
     * the current attendee and the receiver is requestId. mSelectedEventAttendeeId must already
     * have been set by an onCreate, or the equals check throws.
     */
    public static void MatchingArchiveCreateAppointment(String requestId, String message, Context context){
        if(!mSelectedEventAttendeeId.equals("")){
            if(LocalUtil.isNetworkAvailable(context)){
                /** Starting Web Service */
                Intent intent = new Intent(context, HttpRequestService.class);
                intent.setAction("matching_archive_make_appointment");
                intent.putExtra("requestor", mSelectedEventAttendeeId);
                intent.putExtra("receiver", requestId);
                intent.putExtra("message", message);
                context.startService(intent);
            }else{
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends only the archive id, although the attendee id check still gates it. The reply only
     * raises a toast, so the list shown here is not reloaded.
     */
    public static void matchingDeleteArchive(String archiveID, Context context){
        if(!mSelectedEventAttendeeId.equals("")){
            if(LocalUtil.isNetworkAvailable(context)){
                /** Starting Web Service */
                Intent intent = new Intent(context, HttpRequestService.class);
                intent.setAction("delete_social_matching_archive");
                intent.putExtra("archive_id", archiveID);
                context.startService(intent);
            }else{
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called only from the receiver, after a reply whose code is "200".
     */
    private void attachData(){
        // then attach data to recyclerView
        if(matchingArchiveObjs.size()>0) {

            // sort by name
            Collections.sort(matchingArchiveObjs, new LocalVariable.MatchingArchiveAttendeeObj.CompareNameStamp(true));

            // A new adapter is built for each load, so the list returns to the top after a
            // refresh.
            matchingArchiveAdapter = new SocialMatchingArchiveAdapter(matchingArchiveObjs);
            recyclerViewMatchingArchive.setAdapter(matchingArchiveAdapter);
        }else{
            // With an empty list the adapter set by an earlier load is detached.
            recyclerViewMatchingArchive.setAdapter(null);
            textViewEmptyMatchingArchive.setVisibility(View.VISIBLE);
        }

        // stop ProgressBar
        circularProgressViewSocialMatchingArchive.setVisibility(View.GONE);
        // stop refresh
        onRefreshFinished();
    }

    // stop swipe layout refresh (animation)
    private void onRefreshFinished() {
        // Also called on the no-network path of a swipe, where no reply will come to stop the
        // animation.
        swipeRefreshLayoutMatchingArchive.setRefreshing(false);
    }

    /**
     * This BroadcastReceiver intercepts the broadcast Intents and filters the
     * status
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The three registered actions share this method and are told apart by the action
            // string.
            if (intent.getAction().equals("com.quaverix.event.GET_MATCHING_ARCHIVE")) {
                // All three replies carry their JSON body under this same extra key.
                String returnJsonData = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(returnJsonData);
                    String code = jObject.getString("code");

                    // The code is compared as a string. Any other value leaves the list and
                    // progress state untouched, since attachData is not called.
                    if(code.equals("200")){

                        try {
                            JSONArray results= jObject.getJSONArray("data");
                            // The list is cleared whenever the server returns a "data" array, so
                            // an empty array empties the list.
                            // Cleared after the array is read, so a reply without "data"
                            // leaves the previous entries in place.
                            matchingArchiveObjs.clear();
                            if(results.length()>0){

                                // Entries are added in server order and sorted later. If the
                                // second of three entries lacks a field, getString throws, the
                                // loop stops, and only the first entry is kept.
                                for (int i = 0; i < results.length(); i++) {
                                    String archiveID = results.getJSONObject(i).getString("archiveID");
                                    String attendeeID = results.getJSONObject(i).getString("attendeeID");

                                    String attendeeFirstName = results.getJSONObject(i).getString("attendeeFirstName");
                                    String attendeeMiddleName = results.getJSONObject(i).getString("attendeeMiddleName");
                                    String attendeeLastName = results.getJSONObject(i).getString("attendeeLastName");
                                    // Both the combined name and its three parts are stored in
                                    // each entry.
                                    String attendeeName = SocialMatchingFragment.getFullName(attendeeFirstName,attendeeMiddleName,attendeeLastName);

                                    String attendeePosition = results.getJSONObject(i).getString("attendeePosition");
                                    String attendeeCompanyName = results.getJSONObject(i).getString("attendeeCompanyName");
                                    String attendeePhoto = results.getJSONObject(i).getString("attendeePhoto");

                                    matchingArchiveObjs.add(new LocalVariable.MatchingArchiveAttendeeObj(archiveID, attendeeID, attendeeFirstName, attendeeMiddleName, attendeeLastName, attendeeName, attendeePosition, attendeeCompanyName, attendeePhoto));
                                }
                            }
                        } catch (JSONException e1) {
                            // attachData below still runs, so whatever was parsed before the
                            // failure is shown.
                            e1.printStackTrace();
                        }

                        attachData();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing "code" lands here and skips attachData, so the
                    // progress bar stays visible.
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.DELETE_MATCHING_ARCHIVE")) {
                String returnJsonData = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(returnJsonData);
                    String code = jObject.getString("code");

                    if(code.equals("200")){
                        // Toasts use the fragment's application context rather than the receiver's
                        // context parameter.
                        Toast toast = Toast.makeText(mContext, mContext.getString(R.string.removed_archive), Toast.LENGTH_SHORT);
                        toast.show();
                    }else{
                        Toast toast = Toast.makeText(mContext, mContext.getString(R.string.error_remove_archive), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.MATCHING_ARCHIVE_MAKE_APPOINTMENT")) {
                String returnJsonData = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(returnJsonData);
                    String code = jObject.getString("code");

                    // Only code "200" counts as success; any other code shows the error toast, and
                    // the list is not reloaded in either case.
                    if(code.equals("200")){
                        Toast toast = Toast.makeText(mContext, mContext.getString(R.string.success_make_appointment), Toast.LENGTH_SHORT);
                        toast.show();
                    }else{
                        Toast toast = Toast.makeText(mContext, mContext.getString(R.string.error_make_appointment), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
