/*
 * Shows the selected attendee's social matching appointments as tabs, and lets the user switch to
 * the other social matching screens from a toolbar spinner. The fragment asks HttpRequestService
 * for the appointment list. ResponseReceiver picks up the JSON reply as a local broadcast, fills
 * the shared static matchingAppointmentObjs list and then builds the pager adapter in attachData.
 * The static helper methods start the accept, reject, update and rating requests, and the same
 * receiver turns those replies into toasts. Broadcasts are handled only between onStart and
 * onStop, and every helper reads the static attendee id that onCreate sets.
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMatchingAppointmentTabFragment extends Fragment {
    /**
     * Static so the static request helpers and the spinner's replacement fragments can read it;
     * each onCreate overwrites it, so the most recently created instance decides its value for all
     * callers.
     */
    static String mSelectedEventId;
    /**
     * Every static helper checks this id before sending a request, so onCreate must have run at
     * least once before any of them is called; an empty id makes them do nothing.
     */
    static String mSelectedEventAttendeeId;
    Context mContext;
    ViewPager viewPager;
    TabLayout tabLayout;
    SocialMatchingAppointmentViewPagerAdapter socialMatchingAppointmentViewPagerAdapter;
    /**
     * Shared, publicly visible list that ResponseReceiver fills from the appointment reply, passes
     * to the pager adapter and updates in place when a rating is added; it is replaced with a new
     * empty list in each onCreate.
     */
    public static ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs;

    /**
     * Makes sure the appointment request is sent only once per instance, from whichever of
     * onCreateView or setUserVisibleHint reaches it first.
     */
    private boolean isGetDataCalled = false;
    ResponseReceiver mResponseReceiver;
    ProgressBar circularProgressView;

    //Dropdown Menu
    private boolean userSelect = false;
    /**
     * Comes from the menu item's action view in onCreateOptionsMenu, so it is null until the
     * options menu has been built.
     */
    private Spinner menuSpinner;
    /**
     * Compared against the text of the chosen spinner item, so a switch happens only when these
     * match the entries in R.array.social_matching_array exactly; any other entry causes no
     * navigation.
     */
    private final String mainList = "main", favouriteList = "favourite", archiveList = "archived", timeSlot = "time slots";
    ArrayAdapter<String> spinnerAdapter;
    /**
     * Position the spinner is set to when the menu is built; because that selection is made in
     * code and not by touch, the listener ignores it.
     */
    final int menuSelectedPos = 4;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The application context is kept instead of the activity, so the receiver and toasts can
        // still use it after the activity changes; getArguments must return a bundle here.
        super.onCreate(savedInstanceState);
        mContext =  getActivity().getApplicationContext();
        Bundle bundle = getArguments();
        mSelectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
        // Starts each instance with an empty list before any reply arrives, replacing whatever an
        // earlier instance left behind.
        matchingAppointmentObjs = new ArrayList<>();
    }
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.social_matching_appointment_with_tab,container,false);
        // Without this call onCreateOptionsMenu is never invoked and the spinner is never created.
        setHasOptionsMenu(true);
        tabLayout = view.findViewById(R.id.social_matching_appointment_tab_layout);
        viewPager = view.findViewById(R.id.social_matching_appointment_view_pager);
        circularProgressView = view.findViewById(R.id.social_matching_appointment_progress_view);
        // The theme colour string "null" means no theme colour is set, and the base colour is
        // used; any other value goes to Color.parseColor, which throws IllegalArgumentException if
        // the text is not a valid colour.
        if (!EventDetailActivity.themeColor.equals("null")){
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN );
        } else {
            circularProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }
        // The spinner stays visible until attachData hides it once a parsed reply has been
        // handled.
        circularProgressView.setVisibility(View.VISIBLE);
        // Sends the request here when the fragment is created outside a pager, or before any
        // visibility hint has arrived.
        if (!isGetDataCalled){
            getSocialMatchingAppointment(mContext);
            isGetDataCalled = true;
        }
        return view;
    }
    /**
     * Called by a pager when this fragment becomes visible or hidden; it can run before onCreate,
     * which is why mContext and the attendee id are checked before requesting.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && (mSelectedEventAttendeeId != null) && !isGetDataCalled && (mContext != null)){
            getSocialMatchingAppointment(mContext);
            isGetDataCalled = true;
        }
    }
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.social_matching_menu, menu);
        //Spinner
        final MenuItem item = menu.findItem(R.id.action_social_matching_spinner);
        // The menu resource must declare a Spinner as this item's action view, otherwise the cast
        // fails.
        menuSpinner = (Spinner) item.getActionView();
        // Anonymous adapter that overrides both views so the closed spinner and its drop-down rows
        // use white text and the theme colour.
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mContext.getResources().getStringArray(R.array.social_matching_array)){
            public View getView(int position, View convertView, ViewGroup parent) {
                // Styles the collapsed view shown in the toolbar; only the text colour changes, so
                // the toolbar background shows through.
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextColor(Color.WHITE);   //Change selected text color
                return view;
            }
            @Override
            public View getDropDownView(int position, View convertView,    ViewGroup parent) {
                // Each drop-down row gets the theme colour as its background, or forest green when
                // the theme colour is the string "null".
                View view = super.getDropDownView(position, convertView, parent);
                if (!EventDetailActivity.themeColor.equals("null")){
                    view.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                } else {
                    view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                }
                ((TextView) view).setTextColor(Color.WHITE);
                return view;
            }
        };
        menuSpinner.setAdapter(spinnerAdapter);
        // A touch sets userSelect before the spinner reports a selection. Returning false lets the
        // spinner still handle the touch and open its list.
        menuSpinner.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                userSelect= true;
                return false;
            }
        });
        // onItemSelected also fires for selections made in code, such as the setSelection call
        // below, so the userSelect flag is what tells a real user choice apart.
        menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if(userSelect){
                    // The chosen text is matched against the four labels. Each match builds a new
                    // screen with the same event and attendee ids, and that screen replaces this
                    // one in the activity's container.
                    Object item = parent.getSelectedItem();
                    if(item.toString().equals(mainList)){
                        Fragment fragment = new SocialMatchingFragment();
                        final Bundle args = new Bundle();
                        args.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        args.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        fragment.setArguments(args);
                        getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).commit();
                    } else if(item.toString().equals(favouriteList)){
                        Fragment fragment = new SocialMatchingFavouriteFragment();
                        final Bundle args = new Bundle();
                        args.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        args.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        fragment.setArguments(args);
                        getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).commit();
                    } else if(item.toString().equals(archiveList)){
                        Fragment fragment = new SocialMatchingArchiveFragment();
                        final Bundle args = new Bundle();
                        args.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        args.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        fragment.setArguments(args);
                        getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).commit();
                    } else if(item.toString().equals(timeSlot)){
                        Fragment fragment = new SocialMatchingTimeSlotFragment();
                        final Bundle args = new Bundle();
                        args.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        args.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        fragment.setArguments(args);
                        getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).commit();
                    }
                    // The flag is cleared even when no label matched, so a later selection made in
                    // code cannot trigger navigation.
                    userSelect = false;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Runs after the listener is attached while userSelect is still false, so the spinner
        // shows this screen's entry without replacing the fragment.
        this.menuSpinner.setSelection(menuSelectedPos);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }
    @Override
    public void onStart() {
        super.onStart();
        // Each action string must match the one the sender uses character for character; the
        // accept action is spelled "APPOITMENT" and must stay that way to keep receiving.
        IntentFilter mStatusIntentFilter = new IntentFilter("com.quaverix.event.MATCHING_GET_APPOINTMENT");
        IntentFilter rotFilter = new IntentFilter("com.quaverix.event.MATCHING_REJECT_APPOINTMENT");
        IntentFilter acaFilter = new IntentFilter("com.quaverix.event.MATCHING_ACCEPT_APPOITMENT");
        IntentFilter upaFilter = new IntentFilter("com.quaverix.event.MATCHING_UPDATE_APPOINTMENT");
        IntentFilter addRatingFilter = new IntentFilter("com.quaverix.event.ADD_MATCHING_RATING");
        IntentFilter updateRatingFilter = new IntentFilter("com.quaverix.event.UPDATE_MATCHING_RATING");

        // One receiver instance is registered under all six filters. LocalBroadcastManager's
        // unregisterReceiver removes every registration of that receiver at once.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, rotFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, acaFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, upaFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, addRatingFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, updateRatingFilter);
    }
    @Override
    public void onStop(){
        super.onStop();
        // Broadcasts sent while the fragment is stopped do not reach this receiver, so those
        // replies are missed, not queued.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        // Also unregisters the static receivers held by the three appointment tab fragments, tying
        // their broadcast lifetime to this parent fragment's onStop.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(SocialMatchingAppointmentPendingFragment.mResponseReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(SocialMatchingAppointmentAcceptedFragment.mResponseReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(SocialMatchingAppointmentRejectedFragment.mResponseReceiver);
    }

    /**
     * All six actions arrive on the main thread through the local broadcast manager, and this
     * method tells them apart only by the intent action.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            if (intent.getAction().equals("com.quaverix.event.MATCHING_GET_APPOINTMENT")){
                // Every reply handled here reads its JSON text from this same extra key, whatever
                // the action.
                String jsonData = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // The list is cleared before parsing, so a reply whose code is not "200" leaves
                // the list empty.
                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.clear();
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String code = jsonObject.getString("code");
                    // Only code "200" is parsed. For any other code the list stays empty, and
                    // attachData still runs to hide the progress spinner without setting an
                    // adapter.
                    if (code.equals("200")){
                        try {
                            // A missing or non-array "data", or any missing key in an item, throws
                            // and shows the empty-appointment toast. Items added before the
                            // failing one stay in the list.
                            JSONArray appArr = jsonObject.getJSONArray("data");
                            if (appArr.length() > 0){
                                for (int i = 0; i < appArr.length(); i++){
                                    final String attendeeId = appArr.getJSONObject(i).getString("attendeeID");
                                    final String attendeeFirstName = appArr.getJSONObject(i).getString("attendeeFirstName");
                                    final String attendeeMiddleName = appArr.getJSONObject(i).getString("attendeeMiddleName");
                                    final String attendeeLastName = appArr.getJSONObject(i).getString("attendeeLastName");
                                    // The full name is built by SocialMatchingFragment.getFullName
                                    // from the three name parts, and the parts are also kept
                                    // separately on the object.
                                    final String attendeeFullName = SocialMatchingFragment.getFullName(attendeeFirstName, attendeeMiddleName, attendeeLastName);
                                    final String attendeePosition = appArr.getJSONObject(i).getString("attendeePosition");
                                    final String attendeeCompanyName = appArr.getJSONObject(i).getString("attendeeCompanyName");
                                    final String attendeePhoto = appArr.getJSONObject(i).getString("attendeePhoto");
                                    final String  timeSlotId= appArr.getJSONObject(i).getString("timeslotID");
                                    final String  timeslotDateTime= appArr.getJSONObject(i).getString("timeslotDateTime");
                                    final String  appointmentId= appArr.getJSONObject(i).getString("appointmentID");
                                    final String requestorMessage = appArr.getJSONObject(i).getString("requestorMessage");
                                    final String status = appArr.getJSONObject(i).getString("status");
                                    final String requestDateTime = appArr.getJSONObject(i).getString("requestDateTime");
                                    final String lastUpdateDateTime = appArr.getJSONObject(i).getString("lastUpdateDateTime");
                                    final String direction = appArr.getJSONObject(i).getString("direction");
                                    final String ratingId = appArr.getJSONObject(i).getString("socialRatingId");
                                    final String ratingValue = appArr.getJSONObject(i).getString("ratingValue");
                                    LocalVariable.MatchingAppointmentObj matchingAppointmentObj = new LocalVariable.MatchingAppointmentObj(attendeeId, attendeeFirstName, attendeeMiddleName, attendeeLastName, attendeeFullName, attendeePosition, attendeeCompanyName, attendeePhoto, timeSlotId, timeslotDateTime, appointmentId, requestorMessage, status, requestDateTime, lastUpdateDateTime, direction, ratingId, ratingValue);
                                    SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.add(matchingAppointmentObj);
                                }
                            }
                        } catch (JSONException e){
                            Toast.makeText(SocialMatchingAppointmentTabFragment.this.mContext, SocialMatchingAppointmentTabFragment.this.mContext.getString(R.string.empty_appointment), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // This call is skipped only if the reply text cannot be parsed or has no
                    // "code" key; in that case the outer catch runs and the progress spinner keeps
                    // spinning.
                    attachData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.MATCHING_REJECT_APPOINTMENT")){
                final String jsonData = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String code = jsonObject.getString("code");
                    // The reject, accept and update replies change no local data and only report
                    // the outcome as a toast; refreshing the lists is left to whoever reacts next.
                    if (code.equals("200")){
                        Toast.makeText(SocialMatchingAppointmentTabFragment.this.mContext, SocialMatchingAppointmentTabFragment.this.mContext.getString(R.string.success_reject_appointment), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SocialMatchingAppointmentTabFragment.this.mContext, SocialMatchingAppointmentTabFragment.this.mContext.getString(R.string.error_reject_appointment), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.MATCHING_ACCEPT_APPOITMENT")){
                final String jsonData = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")){
                        Toast.makeText(SocialMatchingAppointmentTabFragment.this.mContext, SocialMatchingAppointmentTabFragment.this.mContext.getString(R.string.success_accept_appintment), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SocialMatchingAppointmentTabFragment.this.mContext, SocialMatchingAppointmentTabFragment.this.mContext.getString(R.string.error_acceprt_appointment), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.MATCHING_UPDATE_APPOINTMENT")){
                final String jsonData = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")){
                        Toast.makeText(SocialMatchingAppointmentTabFragment.this.mContext, SocialMatchingAppointmentTabFragment.this.mContext.getString(R.string.success_update_appointment), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SocialMatchingAppointmentTabFragment.this.mContext, SocialMatchingAppointmentTabFragment.this.mContext.getString(R.string.error_update_appointment), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.ADD_MATCHING_RATING")){
                final String jsonData = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject data_jsonObject = new JSONObject(jsonData);
                    // The add-rating reply carries the new rating id and its time slot inside a
                    // "data" object; the time slot is used as the key to find the appointment
                    // locally.
                    JSONObject jsonObject = data_jsonObject.getJSONObject("data");
                    final String ratingId = jsonObject.getString("social_rating_id");
                    final String timeSlotId = jsonObject.getString("time_slot");
                    // Only the first appointment with the same time slot is updated. For example,
                    // if time_slot is "17" and the second entry has timeSlotId "17", that entry
                    // gets the new ratingId and the loop stops.
                    for (int i = 0; i < SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.size(); i++){
                        if (SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).timeSlotId.equals(timeSlotId)){
                            // indexOf matches by equals, so whether the accepted tab's copy is
                            // found depends on how MatchingAppointmentObj defines equality; if it
                            // is not found, only the shared list is updated.
                            int appInAccepted = SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.indexOf(SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i));
                            if (appInAccepted >= 0){
                                SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.get(appInAccepted).ratingId = ratingId;
                            }
                            SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).ratingId = ratingId;
                            break;
                        }
                    }
                    // The success toast appears whenever the reply parses, even if no appointment
                    // had a matching time slot.
                    Toast.makeText(mContext, getString(R.string.success_update_matching_rating), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, getString(R.string.error_update_matching_rating), Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.quaverix.event.UPDATE_MATCHING_RATING")){
                final String jsonData = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject data_jsonObject = new JSONObject(jsonData);
                    // getString coerces the value to text, so both a JSON boolean true and the
                    // string "true" count as success.
                    if (data_jsonObject.getString("data").equals("true")){
                        Toast.makeText(mContext, getString(R.string.success_update_matching_rating), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, getString(R.string.error_update_matching_rating), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Static so the tab fragments can ask for a refresh without holding this fragment. An empty
     * attendee id silently skips the request, and with no network only a toast is shown.
     */
    public static void getSocialMatchingAppointment(Context context){
        if (!mSelectedEventAttendeeId.equals("")){
            if (LocalUtil.isNetworkAvailable(context)){
                // The request runs in HttpRequestService, selected by the action string;
                // ResponseReceiver listens for the reply under MATCHING_GET_APPOINTMENT.
                Intent mServiceIntent = new Intent(context, HttpRequestService.class);
                mServiceIntent.setAction("get_social_matching_appoitments");
                mServiceIntent.putExtra("event_attendee_id", mSelectedEventAttendeeId);
                context.startService(mServiceIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * The attendee id is checked but not sent; the service gets only the appointment and time-slot
     * ids.
     */
    public static void RejectSocialMatchingAppointment(String appointmentId, String timeSlotId, Context context){
        if (!mSelectedEventAttendeeId.equals("")){
            if (LocalUtil.isNetworkAvailable(context)){
                Intent mServiceIntent = new Intent(context, HttpRequestService.class);
                mServiceIntent.setAction("actionRejectSocialMatchingAppointment");
                mServiceIntent.putExtra("appointment_id", appointmentId);
                mServiceIntent.putExtra("timeslot_id", timeSlotId);
                context.startService(mServiceIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Follows the same pattern as the reject helper, with a different service action;
     * ResponseReceiver listens for the reply under MATCHING_ACCEPT_APPOITMENT.
     */
    public static void AcceptSocialMatchingAppointment(String appointmentId, String timeSlotId, Context context){
        if (!mSelectedEventAttendeeId.equals("")){
            if (LocalUtil.isNetworkAvailable(context)){
                Intent mServiceIntent = new Intent(context, HttpRequestService.class);
                mServiceIntent.setAction("actionAcceptSocialMatchingAppointment");
                mServiceIntent.putExtra("appointment_id", appointmentId);
                mServiceIntent.putExtra("timeslot_id", timeSlotId);
                context.startService(mServiceIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Sends both the old and the new time-slot ids so the service can move the appointment from
     * one slot to the other in a single request.
     */
    public static void UpdateSocialMatchingAppointment(String appointmentId, String oldTimeSlotId, String newTimeSlotId, Context context){
        if (!mSelectedEventAttendeeId.equals("")){
            if (LocalUtil.isNetworkAvailable(context)){
                Intent mServiceIntent = new Intent(context, HttpRequestService.class);
                mServiceIntent.setAction("actionUpdateSocialMatchingAppointment");
                mServiceIntent.putExtra("appointment_id", appointmentId);
                mServiceIntent.putExtra("old_timeslot_id", oldTimeSlotId);
                mServiceIntent.putExtra("new_timeslot_id", newTimeSlotId);
                context.startService(mServiceIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * The rating's time slot is sent as social_matching_time_slot_id. The add-rating reply handler
     * uses the returned time slot to find which local appointment gets the new rating id.
     */
    public static void AddSocialMatchingRating(String attendeeA, String attendeeB, String time_slot, String rate, String event_id, String appointmentId, Context context){
        if (!mSelectedEventAttendeeId.equals("")){
            if (LocalUtil.isNetworkAvailable(context)){
                Intent mServiceIntent = new Intent(context, HttpRequestService.class);
                mServiceIntent.setAction("add_social_matching_rating");
                mServiceIntent.putExtra("attendee_a", attendeeA);
                mServiceIntent.putExtra("attendee_b", attendeeB);
                mServiceIntent.putExtra("social_matching_time_slot_id", time_slot);
                mServiceIntent.putExtra("rate", rate);
                mServiceIntent.putExtra("event_id", event_id);
                mServiceIntent.putExtra("appointment_id",appointmentId);
                context.startService(mServiceIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Changes an existing rating by its id. The reply only triggers a toast, so the local
     * ratingValue is not updated here.
     */
    public static void UpdateSocialMatchingRating(String ratingId, String rate, String appointmentId, Context context){
        if (!mSelectedEventAttendeeId.equals("")){
            if (LocalUtil.isNetworkAvailable(context)){
                Intent mServiceIntent = new Intent(context, HttpRequestService.class);
                mServiceIntent.setAction("update_social_matching_rating");
                mServiceIntent.putExtra("social_matching_rating_id", ratingId);
                mServiceIntent.putExtra("rating_value", rate);
                mServiceIntent.putExtra("appointment_id", appointmentId);
                context.startService(mServiceIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Builds a new adapter from the shared list on each call, and only when the list has items; an
     * empty reply leaves the pager without a new adapter and shows no tabs.
     */
    private void attachData(){
        if (matchingAppointmentObjs.size() > 0){
            socialMatchingAppointmentViewPagerAdapter = new SocialMatchingAppointmentViewPagerAdapter(getChildFragmentManager(), mSelectedEventId, mSelectedEventAttendeeId, matchingAppointmentObjs);
            viewPager.setAdapter(socialMatchingAppointmentViewPagerAdapter);
            // setupWithViewPager creates the tabs from the adapter's pages, so it must run after
            // setAdapter.
            tabLayout.setupWithViewPager(viewPager);
        }
        // Hidden whether or not an adapter was set, so an empty list still ends the loading state.
        circularProgressView.setVisibility(View.GONE);
    }
}
