/*
 * Shows the pending matching appointments for one event and lets the user fetch free time slots
 * for an attendee in a pop-up. onCreate reads the event ids and the full appointment list from the
 * arguments. onCreateView builds the list, and attachData keeps only entries whose status is
 * "pending". The static SocialMatchingGetTimeSlot starts HttpRequestService and shows a progress
 * bar. The reply comes back as a local broadcast, which ResponseReceiver (registered from onStart
 * to onStop) parses into free slots before showTimeSlot opens a dialog. Static fields carry the
 * attendee id, progress bar and dialog so that static caller can reach them.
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

public class SocialMatchingAppointmentPendingFragment extends Fragment {

    /**
     * Bundle key under which onCreateView reads back a saved LayoutManagerType.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when GRID_LAYOUT_MANAGER is chosen.
     */
    private static final int SPAN_COUNT = 2;
    RecyclerView recyclerViewMatchingAppointmentPending;
    RecyclerView recyclerViewTimeSlotSelection;
    /**
     * Chooses between a two-column grid and a vertical list in both layout-manager setters.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    Context mContext;

    /**
     * Points at whichever adapter onCreate or attachData built last, so callers holding no
     * fragment reference can still reach it.
     */
    public static SocialMatchingAppointmentPendingAdapter mAdapter;
    TextView textViewEmptyAppointmentPending;

    protected LayoutManagerType mCurrentLayoutManagerType;
    RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mTimeSlotLayoutManagerType;
    SocialMatchingPopUPTimeSlotAdapter mTimeSlotAdapter;
    /**
     * Static handle to the receiver built in onStart; onStop unregisters whatever this field holds
     * at that moment.
     */
    public static ResponseReceiver mResponseReceiver;
    /**
     * Full appointment list from the arguments, with every status included; attachData filters it.
     */
    ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs = new ArrayList<>();
    /**
     * Static and shared across instances; attachData clears and refills it, so any adapter still
     * holding this list sees the change.
     */
    public static ArrayList<LocalVariable.MatchingAppointmentObj> pendingAppointmentObjs = new ArrayList<>();
    /**
     * Free slots from the last broadcast; the receiver clears it on each reply, and the pop-up
     * adapter is given this same list.
     */
    ArrayList<LocalVariable.MatchingTimeSlotobj> availableTimeSlotObjs = new ArrayList<>();
    /**
     * Stored statically, as is the attendee id below, so static callers see the values set by the
     * latest onCreate.
     */
    static String mSelectedEventId;
    /**
     * Read by the static SocialMatchingGetTimeSlot, which sends no request while this is an empty
     * string.
     */
    static String mSelectedEventAttendeeId;
    /**
     * Static so SocialMatchingGetTimeSlot can show it; it refers to the view from the last
     * onCreateView, and the receiver hides it after a reply.
     */
    static ProgressBar circularProgressViewGettingTimeSlot;
    /**
     * Public static reference to the last dialog built by showTimeSlot.
     */
    public static AlertDialog alertDialog;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The application context is used for strings, colours, toasts and the
        // LocalBroadcastManager, none of which need the activity.
        mContext = getActivity().getApplicationContext();
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        // Tracker used in onResume to report one screen view each time the fragment resumes.
        mTracker = application.getDefaultTracker();

        // Built before any view exists so mAdapter is never null for static callers; attachData
        // may replace it.
        mAdapter = new SocialMatchingAppointmentPendingAdapter(pendingAppointmentObjs);
        // getArguments must be non-null here; the fragment expects to be created with these three
        // keys set.
        Bundle bundle = this.getArguments();
        mSelectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
        // An unchecked cast of the serialized list; a missing key gives null, and attachData
        // would then throw on size().
        matchingAppointmentObjs = (ArrayList<LocalVariable.MatchingAppointmentObj>) bundle.getSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.social_matching_appointment_pending_fragment, container, false);
        textViewEmptyAppointmentPending = (TextView) rootView.findViewById(R.id.empty_social_appointment_empty_list_tv);
        textViewEmptyAppointmentPending.setText(mContext.getString(R.string.empty_pending_appointment_list));
        recyclerViewMatchingAppointmentPending = (RecyclerView)rootView.findViewById(R.id.social_matching_appointment_pending_recycle_view);
        // Replaced right away by setRecyclerViewLayoutManager below.
        mLayoutManager = new LinearLayoutManager(getActivity());
        if (savedInstanceState != null){
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // With no saved state, or no saved entry, the list starts in linear mode.
        if (mCurrentLayoutManagerType == null){ mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;}
        // The RecyclerView has no layout manager yet at this point, so the scroll position the
        // setter keeps is 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        circularProgressViewGettingTimeSlot = (ProgressBar)rootView.findViewById(R.id.matching_pending_get_time_slot_progress_view);
        // themeColor holds the literal text "null" when no theme is set; otherwise it must be a
        // string Color.parseColor accepts, such as "#RRGGBB", or parsing throws.
        if(!EventDetailActivity.themeColor.equals("null")){
            circularProgressViewGettingTimeSlot.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }else {
            circularProgressViewGettingTimeSlot.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green), PorterDuff.Mode.SRC_IN);
        }
        // Runs after the list and empty-text views are found, since attachData uses both.
        attachData();
        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Must match the action that onReceive checks.
        IntentFilter mStatusIntentFilter = new IntentFilter(
                "com.quaverix.event.MATCHING_PENDING_GET_TIME_SLOT");
        mResponseReceiver = new ResponseReceiver();
        // Registered on each start and removed in onStop, so replies that arrive while stopped are
        // not delivered to this fragment.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
    }

    @Override
    public void onResume(){
        super.onResume();
        mTracker.setScreenName("MatchingPendingAppointmentFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop(){
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Handles the time-slot reply: a JSON object with a "code" string and a "data" array of slots.
     */
    class ResponseReceiver extends BroadcastReceiver {
        private ResponseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent){
            if(intent.getAction().equals("com.quaverix.event.MATCHING_PENDING_GET_TIME_SLOT")){
                String responseString = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // Cleared before parsing, so a failed or non-200 reply leaves no slots from an
                // earlier request.
                availableTimeSlotObjs.clear();
                try{
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Only code "200" is parsed; any other code shows nothing, but the progress
                    // bar is still hidden below.
                    if(jsonObject.getString("code").equals("200")){
                        try{
                            JSONArray jsonArrayTimeSlot = jsonObject.getJSONArray("data");
                            if(jsonArrayTimeSlot.length()>0){
                                for (int i=0;i<jsonArrayTimeSlot.length();i++){
                                    String timeSlotStatus = jsonArrayTimeSlot.getJSONObject(i).getString("timeslotStatus");
                                    // Only slots with status "free" are kept; others are skipped.
                                    if(timeSlotStatus.equals("free")){
                                        String timeSlotId = jsonArrayTimeSlot.getJSONObject(i).getString("timeslotID");
                                        String timeSlotDateTime = jsonArrayTimeSlot.getJSONObject(i).getString("timeslotDateTime");
                                        // Splits the date-time at fixed offsets: for a value
                                        // shaped "YYYY-MM-DD hh:mm", the first ten characters are
                                        // the date, index 10 is the separator, and everything from
                                        // index 11 on is the time.
                                        String timeSlotDate = timeSlotDateTime.substring(0,10);
                                        String timeSlotTime = timeSlotDateTime.substring(11);
                                        String timeSlotStat = jsonArrayTimeSlot.getJSONObject(i).getString("timeslotStatus");
                                        String attendeeId = jsonArrayTimeSlot.getJSONObject(i).getString("attendeeID");
                                        String attendeeFirstName = jsonArrayTimeSlot.getJSONObject(i).getString("attendeeFirstName");
                                        String attendeeMiddleName = jsonArrayTimeSlot.getJSONObject(i).getString("attendeeMiddleName");
                                        String attendeeLastName = jsonArrayTimeSlot.getJSONObject(i).getString("attendeeLastName");
                                        String attendeeFullName = SocialMatchingFragment.getFullName(attendeeFirstName,attendeeMiddleName,attendeeLastName);
                                        String attendeePosition = jsonArrayTimeSlot.getJSONObject(i).getString("attendeePosition");
                                        String attendeeCompanyName = jsonArrayTimeSlot.getJSONObject(i).getString("attendeeCompanyName");
                                        String attendeePhoto = jsonArrayTimeSlot.getJSONObject(i).getString("attendeePhoto");
                                        availableTimeSlotObjs.add(new LocalVariable.MatchingTimeSlotobj(timeSlotId,
                                                timeSlotDateTime,
                                                timeSlotDate,
                                                timeSlotTime,
                                                timeSlotStat,
                                                attendeeId,
                                                attendeeFirstName,
                                                attendeeMiddleName,
                                                attendeeLastName,
                                                attendeeFullName,
                                                attendeePosition,
                                                attendeeCompanyName,
                                                attendeePhoto));
                                    }
                                }
                            }
                            // Called even when no slot is free; showTimeSlot then opens no dialog.
                            showTimeSlot();
                        }catch (JSONException e){
                            // A 200 reply without a "data" array, or a free slot missing a field,
                            // is reported as no available slot; any slots parsed before the bad
                            // one stay in the list, but no dialog opens.
                            Toast.makeText(mContext,mContext.getString(R.string.no_available_time_slot),Toast.LENGTH_SHORT).show();
                        }

                    }
                }catch (JSONException e){
                    // Unparseable JSON or a missing "code" is only logged.
                    e.printStackTrace();
                }
                // Reached after a parsed reply and after a caught JSONException, so the spinner
                // started by SocialMatchingGetTimeSlot stops in both cases.
                circularProgressViewGettingTimeSlot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swaps the main list's layout manager while keeping its first fully visible item in view. The
     * cast assumes the current manager is a LinearLayoutManager, which GridLayoutManager extends.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType){
        int scrollPosition = 0;
        if (recyclerViewMatchingAppointmentPending.getLayoutManager() != null){
            scrollPosition = ((LinearLayoutManager) recyclerViewMatchingAppointmentPending.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType){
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
                mCurrentLayoutManagerType= LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        recyclerViewMatchingAppointmentPending.setLayoutManager(mLayoutManager);
        recyclerViewMatchingAppointmentPending.scrollToPosition(scrollPosition);
    }
    /**
     * Does the same for the pop-up's list, but writes the same mLayoutManager and
     * mCurrentLayoutManagerType fields, so once a pop-up opens those fields describe the pop-up
     * list rather than the main one.
     */
    public void setTimeSlotRecyclerViewLayoutManager(LayoutManagerType layoutManagerTypes){
        int scrollPosition = 0;
        // A freshly inflated pop-up list has no manager yet, so scrolling starts at 0.
        if(recyclerViewTimeSlotSelection.getLayoutManager() != null){
            scrollPosition = ((LinearLayoutManager)recyclerViewTimeSlotSelection.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }
        switch (layoutManagerTypes){
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(),SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType= LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        recyclerViewTimeSlotSelection.setLayoutManager(mLayoutManager);
        recyclerViewTimeSlotSelection.scrollToPosition(scrollPosition);
    }

    /**
     * Static entry point for adapters: it starts HttpRequestService with the given attendee id and
     * shows the progress bar, and the result returns through ResponseReceiver. It relies on
     * onCreate and onCreateView having set the static id and progress bar.
     */
    public static void SocialMatchingGetTimeSlot(String attendee_id, Context context){
        // An empty event attendee id means no request and no message.
        if(!mSelectedEventAttendeeId.equals("")){
            if(LocalUtil.isNetworkAvailable(context)){
                Intent service = new Intent(context,HttpRequestService.class);
                service.setAction("matchingPendingGetTImeSlot");
                service.putExtra("event_attendee_id",attendee_id);
                context.startService(service);
                // Shown only when a request was actually sent; the receiver hides it again.
                circularProgressViewGettingTimeSlot.setVisibility(View.VISIBLE);
            }else {
                Toast.makeText(context,context.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies pending items into the shared static list; for example, statuses [pending, accepted,
     * pending] give two rows. With no pending items, or an empty source, the empty-list text is
     * shown instead.
     */
    private void attachData(){
        if(matchingAppointmentObjs.size()>0){
            // Cleared only when the source has entries; for an empty source, the static list keeps
            // whatever an earlier call put there.
            pendingAppointmentObjs.clear();
            for (int i = 0; i<matchingAppointmentObjs.size(); i++){
                if(matchingAppointmentObjs.get(i).status.equals("pending")){
                    pendingAppointmentObjs.add(matchingAppointmentObjs.get(i));
                }
            }
            if(pendingAppointmentObjs.size()>0) {
                // A new adapter over the same static list. It is set on the RecyclerView only
                // here, so with no pending items the list has no adapter.
                mAdapter = new SocialMatchingAppointmentPendingAdapter(pendingAppointmentObjs);
                recyclerViewMatchingAppointmentPending.setAdapter(mAdapter);
            }else {
                textViewEmptyAppointmentPending.setVisibility(View.VISIBLE);
            }
        }else {
            textViewEmptyAppointmentPending.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds and shows a dialog listing availableTimeSlotObjs, or shows nothing when the list is
     * empty. It calls getActivity, so the fragment must be attached.
     */
    private void showTimeSlot(){
        if(availableTimeSlotObjs.size() > 0){
            LayoutInflater li = LayoutInflater.from(getActivity());
            // Inflated with no parent because the AlertDialog attaches the view itself.
            View popUpView = li.inflate(R.layout.popup_social_matching_select_time_slot_layout,null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setView(popUpView);
            recyclerViewTimeSlotSelection = (RecyclerView)popUpView.findViewById(R.id.social_matching_pop_up_select_time_slot_recycle_view);
            // Set up the RecyclerView with the available time slots
            mTimeSlotLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
            setTimeSlotRecyclerViewLayoutManager(mTimeSlotLayoutManagerType);
            mTimeSlotAdapter = new SocialMatchingPopUPTimeSlotAdapter(availableTimeSlotObjs);
            recyclerViewTimeSlotSelection.setAdapter(mTimeSlotAdapter);

            // Not cancelable, so back presses and outside taps do not close the dialog; only the
            // Cancel button does.
            alertDialogBuilder
                    .setCancelable(false)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });

            // Stored in the static field before showing, replacing any earlier dialog reference.
            alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        }
    }
}
