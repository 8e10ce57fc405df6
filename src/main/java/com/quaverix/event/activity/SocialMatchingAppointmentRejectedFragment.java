/*
 * Shows one attendee's rejected matching appointments and, on request, loads that attendee's free
 * time slots into a picker dialog. onCreate reads the event id, attendee id and full appointment
 * list from the arguments, and onCreateView filters the rejected entries into a static list shared
 * with the adapter. The static SocialMatchingGetTimeSlot starts HttpRequestService and shows a
 * spinner. The reply comes back as a local broadcast to ResponseReceiver, which is registered only
 * between onStart and onStop, so replies outside that window go unhandled. The receiver keeps the
 * free slots, opens the dialog and hides the spinner.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMatchingAppointmentRejectedFragment extends Fragment {

    /**
     * Analytics tracker taken from the application object in onCreate; onResume uses it to log a
     * screen view.
     */
    private Tracker mTracker;

    /**
     * Layout type of the rejected list; restored from the saved state when one exists, otherwise
     * set to linear in onCreateView.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Set to linear each time showTimeSlot builds the dialog.
     */
    protected LayoutManagerType mTimeSlotLayoutManagerType;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid layout type is chosen.
     */
    private static final int SPAN_COUNT = 2;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    RecyclerView recyclerViewMatchingAppointmentRejected;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Static and replaced in setupData; only the instance created there is ever set on the list.
     */
    public static SocialMatchingAppointmentRejectedAdapter mAdapter;

    /**
     * Static, so it outlives this fragment instance; setupData clears and refills it, and both
     * adapters are built over this same list object.
     */
    public static ArrayList<LocalVariable.MatchingAppointmentObj> rejectedAppointmentObjs = new ArrayList<>();

    Context mContext;

    /**
     * Full appointment list from the arguments; setupData keeps only the rejected entries from it.
     */
    ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs = new ArrayList<>();
    /**
     * Static so the static SocialMatchingGetTimeSlot can read the attendee id; both are set in
     * onCreate.
     */
    static String mSelectedEventId, mSelectedEventAttendeeId;

    /**
     * Free slots parsed from the latest time-slot reply; the receiver clears it before each parse.
     */
    ArrayList<LocalVariable.MatchingTimeSlotobj> availableTimeSlotObjs = new ArrayList<>();
    /**
     * Static for the same reason; shown when a request starts and hidden by the receiver.
     */
    static ProgressBar circularProgressViewGettingTimeSlot;

    public static ResponseReceiver mResponseReceiver;
    IntentFilter mGetAttendeeTimeSlotIntentFilter;
    TextView textViewEmptyRejectedList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Application context, used for strings, colours and the local broadcast manager.
        mContext = getActivity().getApplicationContext();
        mTracker = ((AnalyticsApplication) getActivity()
                .getApplication()).getDefaultTracker();

        mAdapter = new SocialMatchingAppointmentRejectedAdapter(rejectedAppointmentObjs);

        Bundle bundle = this.getArguments();
        // getArguments must be non-null here, so the fragment has to be created with an argument
        // bundle.
        mSelectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
        // Unchecked cast of the serialized list; if the key is missing this is null and setupData
        // fails on its size call.
        matchingAppointmentObjs = (ArrayList<LocalVariable.MatchingAppointmentObj>) bundle
                .getSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.social_matching_appointment_rejected_fragment, container, false);

        textViewEmptyRejectedList = (TextView) v.findViewById(R.id.empty_social_appointment_empty_rejected_list_tv);
        textViewEmptyRejectedList.setText(mContext.getString(R.string.empty_rejected_appointment_list));

        recyclerViewMatchingAppointmentRejected = (RecyclerView) v.findViewById(R.id.social_matching_appointment_rejected_recycle_view);

        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // With no saved state, or nothing stored under the key, the list falls back to the linear
        // layout.
        if (mCurrentLayoutManagerType == null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        circularProgressViewGettingTimeSlot = (ProgressBar) v.findViewById(R.id.matching_rejected_get_time_slot_progress_view);

        // The literal string "null" means no theme colour; any other value goes to
        // Color.parseColor, which throws on a string it can't parse, such as one without a leading
        // '#'.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressViewGettingTimeSlot.getIndeterminateDrawable().
                    setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else{
            circularProgressViewGettingTimeSlot.getIndeterminateDrawable().
                    setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }

        // Runs last because setupData needs both the list and the empty-list text view found
        // above.
        setupData();

        return v;
    }

    @Override
    public void onStart(){
        super.onStart();

        // The action must match the one checked in onReceive exactly, including its spelling.
        mGetAttendeeTimeSlotIntentFilter = new IntentFilter("com.quaverix.event.MATCGHING_REJCT_GET_TIME_SLOT");
        // A new receiver is made on every start and replaces the static reference; onStop
        // unregisters that same instance.
        mResponseReceiver = new ResponseReceiver();

        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mResponseReceiver, mGetAttendeeTimeSlotIntentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("MatchingRejectedAppointmentFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop(){
        super.onStop();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Keeps the scroll position across a layout change: it reads the first fully visible item from
     * the old manager and scrolls the new one there, so if item 3 was first on screen, the new
     * layout starts at 3. The cast also works for GridLayoutManager, which extends
     * LinearLayoutManager.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewMatchingAppointmentRejected.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewMatchingAppointmentRejected
                    .getLayoutManager()).findFirstCompletelyVisibleItemPosition();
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

        recyclerViewMatchingAppointmentRejected.setLayoutManager(mLayoutManager);
        recyclerViewMatchingAppointmentRejected.scrollToPosition(scrollPosition);
    }

    /**
     * Same steps as setRecyclerViewLayoutManager, but applied to the dialog's list. It also
     * overwrites mLayoutManager and mCurrentLayoutManagerType, the fields the rejected list uses.
     */
    public void setTimeSlotRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewTimeSlotSelection.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewTimeSlotSelection
                    .getLayoutManager()).findFirstCompletelyVisibleItemPosition();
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

        recyclerViewTimeSlotSelection.setLayoutManager(mLayoutManager);
        recyclerViewTimeSlotSelection.scrollToPosition(scrollPosition);
    }

    RecyclerView recyclerViewTimeSlotSelection;
    SocialMatchingRejectPopUPTimeSlotAdapter mTimeSlotAdapter;

    /**
     * Static, so it depends on state that instances set up: the attendee id from onCreate and the
     * progress bar from onCreateView must already exist. The guard checks the stored attendee id,
     * while the request sends the eventAttendeeId argument.
     */
    public static void SocialMatchingGetTimeSlot(String eventAttendeeId, Context context){
        // An empty stored id skips the request silently, with no message and no spinner.
        if (!mSelectedEventAttendeeId.equals(""))
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent getAttendeeTimeSlot = new Intent(context, HttpRequestService.class);
                getAttendeeTimeSlot.setAction("matchingRejectGetTimeSlot");
                getAttendeeTimeSlot.putExtra("event_attendee_id", eventAttendeeId);
                context.startService(getAttendeeTimeSlot);

                // The spinner stays visible until the receiver handles the reply.
                circularProgressViewGettingTimeSlot.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(context,
                        context.getString(R.string.no_network),
                        Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Keeps entries whose status is exactly "rejected", with case-sensitive matching. Example:
     * statuses accepted, rejected, pending, rejected leave two entries. The list is cleared first
     * because it is static and would otherwise collect duplicates on each call.
     */
    private void setupData() {
        if (matchingAppointmentObjs.size() > 0) {
            rejectedAppointmentObjs.clear();
            for (int i = 0; i < matchingAppointmentObjs.size(); i++) {
                if (matchingAppointmentObjs.get(i).status.equals("rejected")) {
                    rejectedAppointmentObjs.add(matchingAppointmentObjs.get(i));
                }
            }

            if (rejectedAppointmentObjs.size() > 0) {
                mAdapter = new SocialMatchingAppointmentRejectedAdapter(rejectedAppointmentObjs);
                recyclerViewMatchingAppointmentRejected.setAdapter(mAdapter);
            } else {
                // With no rejected entries, the empty-list text is shown and the list gets no
                // adapter.
                textViewEmptyRejectedList.setVisibility(View.VISIBLE);
            }
        } else {
            textViewEmptyRejectedList.setVisibility(View.VISIBLE);

        }
    }

    public static AlertDialog alertDialog;

    /**
     * With no free slots, no dialog opens and no message is shown.
     */
    private void showTimeSlot() {
        if (availableTimeSlotObjs.size()>0) {

            LayoutInflater li = LayoutInflater.from(getActivity());
            // Inflated with no parent because the dialog supplies the container.
            View promptsView = li.inflate(R.layout.popup_social_matching_select_time_slot_layout, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    getActivity());

            alertDialogBuilder.setView(promptsView);

            recyclerViewTimeSlotSelection = (RecyclerView) promptsView.
                    findViewById(R.id.social_matching_pop_up_select_time_slot_recycle_view);

            mTimeSlotLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
            setTimeSlotRecyclerViewLayoutManager(mTimeSlotLayoutManagerType);

            mTimeSlotAdapter = new SocialMatchingRejectPopUPTimeSlotAdapter(availableTimeSlotObjs);
            recyclerViewTimeSlotSelection.setAdapter(mTimeSlotAdapter);

            // Not cancelable, so a back press or an outside tap does not close it; the Cancel
            // button does.
            alertDialogBuilder
                    .setCancelable(false)
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }
                    );

            // Kept in a static field, which is replaced on each call.
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    class ResponseReceiver extends BroadcastReceiver {
        private ResponseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.event.MATCGHING_REJCT_GET_TIME_SLOT")) {
                String resultString = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // Cleared before parsing, so a non-200 code or a failed parse leaves no stale
                // slots.
                availableTimeSlotObjs.clear();
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    String code = jsonObject.getString("code");
                    // The code is compared as the string "200"; any other code only hides the
                    // spinner.
                    if (code.equals("200")) {

                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Only slots whose status is "free" are kept.
                                    if (jsonArray.getJSONObject(i).getString("timeslotStatus").equals("free")){
                                        String timeslotId = jsonArray.getJSONObject(i).getString("timeslotID");
                                        String timeSlotDateTime = jsonArray.getJSONObject(i).getString("timeslotDateTime");
                                        // Expects "yyyy-MM-dd HH:mm:ss": the first ten characters
                                        // are the date, index 10 is the separator that gets
                                        // skipped, and the rest is the time. A value shorter than
                                        // 11 characters throws StringIndexOutOfBoundsException,
                                        // which neither catch block handles.
                                        String timeSlotDate = timeSlotDateTime.substring(0, 10);
                                        String timeslotTime = timeSlotDateTime.substring(11);
                                        String timeSlotStatus = jsonArray.getJSONObject(i).getString("timeslotStatus");
                                        String attendeeId = jsonArray.getJSONObject(i).getString("attendeeID");
                                        String firstName = jsonArray.getJSONObject(i).getString("attendeeFirstName");
                                        String middleName = jsonArray.getJSONObject(i).getString("attendeeMiddleName");
                                        String lastName = jsonArray.getJSONObject(i).getString("attendeeLastName");
                                        String fullname = SocialMatchingFragment.getFullName(firstName, middleName, lastName);
                                        String position = jsonArray.getJSONObject(i).getString("attendeePosition");
                                        String companyName = jsonArray.getJSONObject(i).getString("attendeeCompanyName");
                                        String attendeePhoto = jsonArray.getJSONObject(i).getString("attendeePhoto");

                                        availableTimeSlotObjs.add(new LocalVariable.MatchingTimeSlotobj(
                                                timeslotId, timeSlotDateTime, timeSlotDate, timeslotTime,
                                                timeSlotStatus, attendeeId, firstName, middleName, lastName,
                                                fullname, position, companyName, attendeePhoto));
                                    }
                                }
                            }

                            // Called even when no slot was free, and then showTimeSlot does
                            // nothing.
                            showTimeSlot();

                        } catch (JSONException jsonException) {
                            // Reached when "data" or a field in it is missing; slots added before
                            // the failure stay in the list, but no dialog opens.
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.no_available_time_slot),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // An unparseable reply or a missing "code" is only logged.
                    e.printStackTrace();
                }

                // The spinner is hidden on every path that reaches here, including both JSON
                // failures.
                circularProgressViewGettingTimeSlot.setVisibility(View.GONE);
            }
        }
    }
}
