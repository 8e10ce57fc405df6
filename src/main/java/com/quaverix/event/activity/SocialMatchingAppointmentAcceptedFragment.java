/*
 * Shows the accepted social-matching appointments for one event attendee and offers a pop-up list
 * of free time slots fetched over the network. onCreate reads the event id, attendee id and full
 * appointment list from the fragment arguments. onCreateView builds the list view, and attachData
 * keeps the appointments whose status is "accepted", sorts them and binds them to an adapter. The
 * static SocialMatchingGetTimeSlot starts HttpRequestService and shows the progress bar;
 * ResponseReceiver, registered only between onStart and onStop, parses the broadcast reply, keeps
 * the free slots and calls showTimeSlot to open a dialog. Several fields are static, so every
 * instance of this fragment shares their values.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class SocialMatchingAppointmentAcceptedFragment extends Fragment {

    /**
     * Accepted appointments shown by the list. Being static, it holds whatever the most recent
     * attachData call left in it, and mAdapter is built over this same list object.
     */
    public static ArrayList<LocalVariable.MatchingAppointmentObj> acceptedAppointmentObjs = new ArrayList<>();
    /**
     * attachData replaces this with a new adapter when accepted rows exist; the code here never
     * attaches the adapter made in onCreate to the RecyclerView.
     */
    public static SocialMatchingAppointmentAcceptedAdapter mAdapter;
    /**
     * A new receiver is stored here in every onStart, and onStop unregisters whichever instance is
     * stored at that time.
     */
    public static ResponseReceiver mResponseReceiver;
    /**
     * Holds the most recent time-slot dialog created by showTimeSlot, replacing any earlier one.
     */
    public static AlertDialog alertDialog;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid layout type is chosen.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Static so the static SocialMatchingGetTimeSlot can show it; it is assigned in onCreateView,
     * so that method needs a fragment whose view has been created.
     */
    static ProgressBar circularProgressView;
    /**
     * Both are read from the arguments in onCreate; SocialMatchingGetTimeSlot does nothing when
     * the attendee id is the empty string.
     */
    static String mSelectedEventId, mSelectedEventAttendeeId;

    /**
     * Full appointment list from the arguments, covering every status; attachData copies only the
     * accepted ones out of it.
     */
    ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs = new ArrayList<>();
    /**
     * Free time slots from the latest successful reply; cleared at the start of each broadcast and
     * read by showTimeSlot.
     */
    ArrayList<LocalVariable.MatchingTimeSlotobj> availableTimeSlotObjs = new ArrayList<>();

    /**
     * This enum provides an expressive way for the rest of the code to identify
     * whether the RecyclerView is in LinearLayout or GridLayout mode.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    RecyclerView recyclerViewMatchingAppointmentAccepted, recyclerViewTimeSlotSelection;
    RecyclerView.LayoutManager mLayoutManager;
    Context mContext;
    private Tracker mTracker;
    TextView textViewEmptyAppointmentAccepted;
    SocialMatchingUpdatePopUPTimeSlotAdapter mTimeSlotAdapter;
    /**
     * Declare any variables associated with the RecyclerView.
     * <p/>
     * Layout manager that lays out each card in the RecyclerView:
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Set to linear every time showTimeSlot builds its dialog.
     */
    protected LayoutManagerType mTimeSlotLayoutManagerType;

    public SocialMatchingAppointmentAcceptedFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept, so it outlives the activity; it is used for strings,
        // colors and the local broadcast manager.
        mContext = getActivity().getApplicationContext();
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        mAdapter = new SocialMatchingAppointmentAcceptedAdapter(acceptedAppointmentObjs);
        // The fragment must be created with an arguments bundle holding the three keys below;
        // getString and getSerializable return null for a key that is absent.
        Bundle intentExtras = getArguments();
        mSelectedEventId = intentExtras.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = intentExtras.getString("com.quaverix.event.selectedAttendeeId");
        // Unchecked cast: the serialized value must be an ArrayList of appointment objects.
        matchingAppointmentObjs = (ArrayList<LocalVariable.MatchingAppointmentObj>) intentExtras.getSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.social_matching_appointment_accepted_fragment, container, false);

        textViewEmptyAppointmentAccepted = (TextView) rootView.findViewById(R.id.empty_social_appointment_empty_accepted_list_tv);
        textViewEmptyAppointmentAccepted.setText(mContext.getString(R.string.empty_accepted_appointment_list));

        recyclerViewMatchingAppointmentAccepted = (RecyclerView) rootView.findViewById(R.id.social_matching_appointment_accepted_recycle_view);

        // LinearLayoutManager is used here, this will layout the elements in a similar fashion
        // to the way ListView would layout elements. The RecyclerView.LayoutManager defines how
        // elements are laid out.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // The saved layout type is read only when a state bundle exists. When there is no bundle,
        // or no type under KEY_LAYOUT_MANAGER, the list falls back to linear.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        // Must run before attachData sets the adapter; it also replaces the LinearLayoutManager
        // made just above with a fresh one.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        circularProgressView = (ProgressBar) rootView.findViewById(R.id.matching_accept_get_time_slot_progress_view);

        // The theme color is compared with the literal text "null", which marks an unset color.
        // Any other value goes to Color.parseColor, which throws IllegalArgumentException on a
        // string it cannot parse.
        if(!EventDetailActivity.themeColor.equals("null")){
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }else{
            circularProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green), PorterDuff.Mode.SRC_IN);
        }

        // Needs both the empty-state TextView and the RecyclerView found above.
        attachData();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Intent filter to get response for time slots
        IntentFilter statusIntentFilter = new IntentFilter(
                "com.quaverix.event.MATCHING_ACCEPT_GET_TIME_SLOT");

        // A new receiver on each start, paired with the unregister in onStop, so time-slot replies
        // are handled only while the fragment is started.
        mResponseReceiver =
                new ResponseReceiver();

        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, statusIntentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // set your screen name here
        mTracker.setScreenName("MatchingAcceptedAppointmentFragment");
        // send pageview hit from here
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the receiver stored by onStart; replies that arrive after this point are not
        // seen by this fragment.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Method for Setting the Layout Manager
     *
     * @param layoutManagerType
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Keeps the first fully visible row so the list stays in place after the manager is
        // swapped; it stays 0 when no manager was set yet.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewMatchingAppointmentAccepted.getLayoutManager() != null) {
            // The cast holds for both layout types used here, since GridLayoutManager extends
            // LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) recyclerViewMatchingAppointmentAccepted.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // GRID_LAYOUT_MANAGER gives a two-column grid from SPAN_COUNT; LINEAR_LAYOUT_MANAGER and
        // the default branch both give a single vertical list.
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

        // The position recorded above is restored only after the new manager is attached.
        recyclerViewMatchingAppointmentAccepted.setLayoutManager(mLayoutManager);
        recyclerViewMatchingAppointmentAccepted.scrollToPosition(scrollPosition);
    }

    /**
     * Method for Setting the Layout Manager
     *
     * @param layoutManagerType
     */
    public void setTimeSlotRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Same steps as setRecyclerViewLayoutManager, applied to the time-slot list in the dialog.
        // recyclerViewTimeSlotSelection must already be found, as showTimeSlot does before calling
        // this.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewTimeSlotSelection.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewTimeSlotSelection.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // Writes the same mLayoutManager and mCurrentLayoutManagerType fields the accepted list
        // uses, so after this call those fields describe the time-slot list.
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

        recyclerViewTimeSlotSelection.setLayoutManager(mLayoutManager);
        recyclerViewTimeSlotSelection.scrollToPosition(scrollPosition);
    }

    /**
     * An inner class, so each receiver fills the availableTimeSlotObjs of the fragment that
     * created it.
     */
    class ResponseReceiver extends BroadcastReceiver {

        // Prevents instantiation
        private ResponseReceiver() {
        }

        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; this check repeats that rule
            // inside onReceive itself.
            if (intent.getAction().equals("com.quaverix.event.MATCHING_ACCEPT_GET_TIME_SLOT")) {
                /*
                 * Handle Broadcast intents sent by the {@link HttpRequestService}
                 */
                // Get the network response from Extended Data
                String requestString = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // create obj for available time slot and clear the data
                availableTimeSlotObjs.clear();
                // A code other than "200" leaves the list empty and opens no dialog. A parse error
                // inside data shows the no-slot toast, and an unreadable reply or a missing code
                // is only printed. After success or either catch, the progress bar is hidden.
                try {
                    JSONObject jsonResponse = new JSONObject(requestString);
                    String code = jsonResponse.getString("code");
                    if (code.equals("200")) {
                        // Parse the obtained JSON response
                        try {
                            JSONArray name;
                            String timeSlotId, timeSlotDateTime, timeslotDate, timeslotTime, timeslotStatus, attendeeID, attendeeFirstName, attendeeMiddleName, attendeeLastName,
                                    attendeeFullName, attendeePosition, attendeeCompanyName, attendeePhoto;
                            name = jsonResponse.getJSONArray("data");
                            if (name.length() > 0) {
                                for (int i = 0; i < name.length(); i++) {
                                    // Only slots whose timeslotStatus is "free" are kept. If any
                                    // item lacks a field, a JSONException jumps to the toast, and
                                    // slots added before it stay in the list without being shown.
                                    if(name.getJSONObject(i).getString("timeslotStatus").equals("free")){
                                        timeSlotId = name.getJSONObject(i).getString("timeslotID");
                                        timeSlotDateTime = name.getJSONObject(i).getString("timeslotDateTime");
                                        // The first ten characters become the date part and
                                        // everything from index 11 on becomes the time part,
                                        // dropping the separator at index 10. A value shorter than
                                        // 11 characters makes substring throw
                                        // StringIndexOutOfBoundsException.
                                        timeslotDate = timeSlotDateTime.substring(0, 10);
                                        timeslotTime = timeSlotDateTime.substring(11);
                                        timeslotStatus = name.getJSONObject(i).getString("timeslotStatus");
                                        attendeeID = name.getJSONObject(i).getString("attendeeID");
                                        attendeeFirstName = name.getJSONObject(i).getString("attendeeFirstName");
                                        attendeeMiddleName = name.getJSONObject(i).getString("attendeeMiddleName");
                                        attendeeLastName = name.getJSONObject(i).getString("attendeeLastName");
                                        attendeeFullName = SocialMatchingFragment.getFullName(attendeeFirstName, attendeeMiddleName, attendeeLastName);
                                        attendeePosition = name.getJSONObject(i).getString("attendeePosition");
                                        attendeeCompanyName = name.getJSONObject(i).getString("attendeeCompanyName");
                                        attendeePhoto = name.getJSONObject(i).getString("attendeePhoto");
                                        availableTimeSlotObjs.add(new LocalVariable.MatchingTimeSlotobj(timeSlotId, timeSlotDateTime,timeslotDate,timeslotTime,timeslotStatus,
                                                attendeeID,attendeeFirstName,attendeeMiddleName,attendeeLastName,attendeeFullName,
                                                attendeePosition,attendeeCompanyName,attendeePhoto));
                                    }
                                }
                            }

                            // Called even when no free slot was found; showTimeSlot then opens
                            // nothing.
                            showTimeSlot();

                        } catch (JSONException e) {
                            // Reached when data is missing or when an item lacks one of the fields
                            // read above.
                            Toast.makeText(mContext, mContext.getString(R.string.no_available_time_slot),Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // stop the progress view once the response has been handled
                circularProgressView.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Static entry point that reads the static circularProgressView and mSelectedEventAttendeeId,
     * so a fragment must have run onCreate and onCreateView first. The request is skipped without
     * notice when the stored attendee id is empty, yet the id actually sent is the
     * event_attendee_id argument.
     */
    public static void SocialMatchingGetTimeSlot(String event_attendee_id, Context mContext) {

        if(!mSelectedEventAttendeeId.equals("")) {
            // check network whether it is available or not
            if (LocalUtil.isNetworkAvailable(mContext)) {
                // Creates an Intent for the {@link HttpRequestService}
                Intent registerIntent = new Intent(mContext, HttpRequestService.class);
                // The service gets this action and the attendee id; the reply is handled here only
                // while a ResponseReceiver is registered.
                registerIntent.setAction("matchingUpdateGetTImeSlot");
                // This is the ID of the login event attendance
                registerIntent.putExtra("event_attendee_id", event_attendee_id);
                mContext.startService(registerIntent);

                // perform the animated progress view
                circularProgressView.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Example: a source list with statuses accepted, pending and accepted yields two rows, while a
     * source list holding only pending items yields none and the empty message is shown.
     */
    private void attachData(){

        // The shared accepted list is cleared only inside this branch. With an empty source it
        // keeps whatever it held, and only the empty-state text is made visible.
        if(matchingAppointmentObjs.size() > 0){

            // re-initialize the list of accepted appointments
            acceptedAppointmentObjs.clear();

            for (int i = 0; i < matchingAppointmentObjs.size(); i++){
                if(matchingAppointmentObjs.get(i).status.equals("accepted")){
                    acceptedAppointmentObjs.add(matchingAppointmentObjs.get(i));
                }
            }

            if(acceptedAppointmentObjs.size() > 0){
                // Sorted in place with CompareTimeStamp built with true, before the adapter is
                // created over the list.
                Collections.sort(acceptedAppointmentObjs, new LocalVariable.MatchingAppointmentObj.CompareTimeStamp(true));
                mAdapter = new SocialMatchingAppointmentAcceptedAdapter(acceptedAppointmentObjs);
                // This is the only place the adapter is attached, so with no accepted rows the
                // RecyclerView has no adapter.
                recyclerViewMatchingAppointmentAccepted.setAdapter(mAdapter);
            }else{
                textViewEmptyAppointmentAccepted.setVisibility(View.VISIBLE);
            }
        }else{
            textViewEmptyAppointmentAccepted.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs the fragment to be attached, because it inflates and builds the dialog from
     * getActivity(). With no free slots it returns without showing anything.
     */
    private void showTimeSlot(){
        if(availableTimeSlotObjs.size() > 0) {
            // custom dialog
            LayoutInflater layoutInflaterParticipant = LayoutInflater.from(getActivity());
            // Inflated with a null parent, since the dialog supplies its own container.
            View mView = layoutInflaterParticipant.inflate(R.layout.popup_social_matching_select_time_slot_layout, null);
            final AlertDialog.Builder AlertDialogBuilderParticipant = new AlertDialog.Builder(getActivity());

            AlertDialogBuilderParticipant.setView(mView);

            recyclerViewTimeSlotSelection = (RecyclerView) mView.findViewById(R.id.social_matching_pop_up_select_time_slot_recycle_view);
            // The time-slot list always uses the linear layout.
            mTimeSlotLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
            setTimeSlotRecyclerViewLayoutManager(mTimeSlotLayoutManagerType);
            mTimeSlotAdapter = new SocialMatchingUpdatePopUPTimeSlotAdapter(availableTimeSlotObjs);
            recyclerViewTimeSlotSelection.setAdapter(mTimeSlotAdapter);

            // Not cancelable, so back presses and outside touches do not close it; only the Cancel
            // button does.
            AlertDialogBuilderParticipant
                    .setCancelable(false)
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            alertDialog = AlertDialogBuilderParticipant.create();
            // show it
            alertDialog.show();
        }
    }

}
