/*
 * Lists the selected attendee's matching time slots and lets the user add one through a date
 * picker and then a time picker. Requests go out as intents to HttpRequestService, and the replies
 * come back as local broadcasts. The inner receiver, registered between onStart and onStop, takes
 * them. A "get" reply is parsed into the static slot list, sorted and shown through a new adapter,
 * which is then scrolled to the first slot not yet past. The attendee id, the slot list and the
 * load flag are static, so the static add and delete helpers and other classes share them. The add
 * helper checks for duplicates against whatever list was last loaded. A successful add triggers a
 * reload.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.scalified.fab.ActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the listener for both pickers: onDateSet opens the time picker, and
 * onTimeSet sends the add request.
 */
public class SocialMatchingTimeSlotFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{

    /**
     * The list is static so the static add helper can check for duplicates against it. onCreate
     * replaces it, and each "get" reply clears and refills it.
     */
    private static ArrayList<LocalVariable.MatchingTimeSlotobj> matchingTimeSlotObjs;
    /**
     * A new adapter is created on every load in attachData and stored here, where other classes
     * can reach it.
     */
    public static SocialMatchingTimeSlotAdapter matchingTimeSlotAdapter;
    /**
     * Guards against a second load when the view is built and the fragment then becomes visible;
     * it is reset when a page is created or hidden, so the next visit reloads.
     */
    public static boolean isGetDataCalled;
    /**
     * The key under which a saved layout manager type is read when the view is restored.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * The number of columns used if the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;

    private ActionButton actionButtonAddTimeSlot;

    private RecyclerView recyclerViewMatchingTimeSlot;
    private TextView textViewEmptyTimeSlot;

    private RecyclerView.LayoutManager mLayoutManager;
    private LayoutManagerType mCurrentLayoutManagerType;

    /**
     * These ids are static so the static add and delete helpers can read them. They are set from
     * the arguments in onCreate. An empty attendee id stops every request from being sent.
     */
    private static String mSelectedEventId;
    private static String mSelectedEventAttendeeId;
    private ProgressBar circularProgressViewMatchingTimeSlot;
    private SwipeRefreshLayout swipeRefreshLayoutMatchingTimeSlot;

    private ResponseReceiver mResponseReceiver;
    private Context mContext;
    private Tracker mTracker;
    private ArrayAdapter<String> spinnerAdapter;

    private boolean userSelect = false;
    private final String mainList = "main";
    private final String favouriteList = "favourite";
    private final String archiveList = "archived";
    private final String appointment = "appointment";
    private final int menuSelectedPos = 3;

    /**
     * This holds the date and time being picked. It starts at the current moment and keeps the
     * last chosen values, so the pickers reopen on the previous choice.
     */
    private Calendar calendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The application context is used for the broadcast manager, the service starts and the
        // toasts. Registering and unregistering must use the same context.
        mContext = getActivity().getApplicationContext();
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        //get data
        Bundle bundle = getArguments();
        mSelectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");

        //init
        matchingTimeSlotObjs = new ArrayList<>();
        calendar = Calendar.getInstance();
        // The flag is cleared so that the first onCreateView loads the list.
        isGetDataCalled = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.social_matching_time_slot_fragment, container, false);

        textViewEmptyTimeSlot = (TextView) rootView.findViewById(R.id.empty_social_matching_time_slot_list_tv);
        textViewEmptyTimeSlot.setText(mContext.getString(R.string.empty_social_matching_time_slot));

        actionButtonAddTimeSlot = (ActionButton) rootView.findViewById(R.id.button_create_time_slot);
        actionButtonAddTimeSlot.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        actionButtonAddTimeSlot.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
        actionButtonAddTimeSlot.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonAddTimeSlot.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonAddTimeSlot.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_new_time_slot));

        // A tap starts the chain that adds a slot: the date picker, then onDateSet, then the time
        // picker, then onTimeSet.
        actionButtonAddTimeSlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog
                        .newInstance(SocialMatchingTimeSlotFragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                        .show(getFragmentManager(), "datePicker");
            }
        });

        swipeRefreshLayoutMatchingTimeSlot = (SwipeRefreshLayout) rootView.findViewById(R.id.social_matching_time_slot_swipe_refresh);
        swipeRefreshLayoutMatchingTimeSlot.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        swipeRefreshLayoutMatchingTimeSlot.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Offline, the refresh indicator is stopped at once, because no reply will come to
                // stop it.
                if (LocalUtil.isNetworkAvailable(mContext)) {

                    swipeRefreshLayoutMatchingTimeSlot.setRefreshing(true);
                    textViewEmptyTimeSlot.setVisibility(View.GONE);

                    // The refresh indicator keeps spinning until attachData handles the "get"
                    // reply and calls onRefreshFinished.
                    getMatchingTimeSlot();
                }
                else {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    onRefreshFinished();
                }
            }
        });

        recyclerViewMatchingTimeSlot = (RecyclerView) rootView.findViewById(R.id.social_matching_time_slot_recycle_view);

        // This manager is replaced straight away by setRecyclerViewLayoutManager below.
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }

        // Linear is used when there is no saved state or the saved state holds no type.
        if(mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        recyclerViewMatchingTimeSlot.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down hides the add button and scrolling up shows it again. When dy is
                // 0, the button stays as it is.
                if (dy > 0) {
                    // Scrolling down, hide the add button
                    actionButtonAddTimeSlot.hide();
                }
                else if (dy < 0){
                    // Scrolling up, show the add button
                    actionButtonAddTimeSlot.show();
                }
            }
        });

        circularProgressViewMatchingTimeSlot = (ProgressBar) rootView.findViewById(R.id.social_matching_time_slot_progress_view);

        // The literal "null" means the event has no theme colour, so the spinner falls back to the
        // app's base colour.
        if(!EventDetailActivity.themeColor.equals("null")) {
            circularProgressViewMatchingTimeSlot.getIndeterminateDrawable()
                    .setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }
        else {
            circularProgressViewMatchingTimeSlot.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }

        // The spinner stays visible until attachData hides it after a "get" reply.
        circularProgressViewMatchingTimeSlot.setVisibility(View.VISIBLE);

        // Together with setUserVisibleHint, this makes sure only one load runs when the view is
        // built and the page then becomes visible.
        if (!isGetDataCalled) {
            //get matching time slot
            getMatchingTimeSlot();
            isGetDataCalled = true;
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // A non-null empty-text view means the view has been built, and a non-null context
            // means onCreate has run. Before both, loading is left to onCreateView.
            if (textViewEmptyTimeSlot != null && isGetDataCalled == false && mContext != null) {
                //get matching time slot
                getMatchingTimeSlot();
                isGetDataCalled = true;
            }
        }
        else {
            // Hiding the page clears the flag so the next visit reloads the list.
            isGetDataCalled = false;
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        IntentFilter mGetTimeSlotFilter = new IntentFilter("com.quaverix.event.MATCHING_GET_TIME_SLOT");
        IntentFilter mDeleteTimeSlotFilter = new IntentFilter("com.quaverix.event.MATCHING_DELETE_TIME_SLOT");
        IntentFilter mAddTimeSlotFilter = new IntentFilter("com.quaverix.event.MATCHING_ADD_TIME_SLOT");

        // One receiver handles all three actions and dispatches on the intent's action.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetTimeSlotFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mAddTimeSlotFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mDeleteTimeSlotFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // While the fragment is stopped, no receiver is registered, so replies that arrive during
        // that time are not handled here.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onResume() {

        super.onResume();
        mTracker.setScreenName("MatchingTimeSlotFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * The first fully visible position of the current manager is read before swapping managers, so
     * the list keeps its place. The cast also works for GridLayoutManager, which extends
     * LinearLayoutManager. On the first call there is no manager yet, so the position stays 0.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        if (recyclerViewMatchingTimeSlot.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewMatchingTimeSlot.getLayoutManager())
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

        recyclerViewMatchingTimeSlot.setLayoutManager(mLayoutManager);
        recyclerViewMatchingTimeSlot.scrollToPosition(scrollPosition);
    }

    //HTTP REQ

    private void getMatchingTimeSlot() {

        // With an empty attendee id, nothing is sent, so no "get" reply arrives to hide the
        // spinner.
        if(!mSelectedEventAttendeeId.equals("")) {

            if (LocalUtil.isNetworkAvailable(mContext)) {

                //reset
                textViewEmptyTimeSlot.setVisibility(View.GONE);

                // The reply is handled by the receiver's MATCHING_GET_TIME_SLOT branch, which
                // refills the list and calls attachData.
                Intent mIntent = new Intent(mContext, HttpRequestService.class);
                mIntent.setAction("get_social_matching_time_slots");
                mIntent.putExtra("event_attendee_id", mSelectedEventAttendeeId);
                mContext.startService(mIntent);
            }
            else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A static helper, so it can be called with only a slot id and a context. It does not reload
     * the list: its reply branch shows a toast and nothing more.
     */
    public static void MatchingDeleteTimeSlot(String timeslot_id, Context mContext) {

        if(!mSelectedEventAttendeeId.equals("")) {

            if (LocalUtil.isNetworkAvailable(mContext)) {

                Intent mIntent = new Intent(mContext, HttpRequestService.class);
                mIntent.setAction("delete_social_matching_time_slot");
                mIntent.putExtra("timeslot_id", timeslot_id);
                mContext.startService(mIntent);
            }
            else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reached only from onTimeSet. It reads the static attendee id and slot list.
     */
    private static void MatchingAddTimeSlot(Calendar calendar, Context mContext) {

        if(!mSelectedEventAttendeeId.equals("")) {

            if (LocalUtil.isNetworkAvailable(mContext)) {

                Date date = calendar.getTime();
                // The chosen moment is formatted in the same pattern as the server's
                // timeslotDateTime strings, so plain string equality finds duplicates. Because
                // onTimeSet zeroes the seconds, a pick of 9:05 gives a time part of "09:05:00".
                String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);

                boolean isDuplicates = false;
                //check if duplicate
                for(int index = 0; index < matchingTimeSlotObjs.size(); index++) {
                    if(dateTime.equals(matchingTimeSlotObjs.get(index).timeSlotDateTime)) {
                        isDuplicates = true;
                        break;
                    }
                }

                //if found duplicate, dont add
                if(isDuplicates == true) {
                    Toast.makeText(mContext, mContext.getString(R.string.duplicate_time_slot), Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent mIntent = new Intent(mContext, HttpRequestService.class);
                    mIntent.setAction("add_social_matching_time_slots");
                    mIntent.putExtra("event_attendee_id", mSelectedEventAttendeeId);
                    mIntent.putExtra("slot_date_time", dateTime);
                    mContext.startService(mIntent);
                }
            }
            else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onRefreshFinished() {
        swipeRefreshLayoutMatchingTimeSlot.setRefreshing(false);
    }

    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            //get matching time slot
            if(intent.getAction().equals("com.quaverix.event.MATCHING_GET_TIME_SLOT")) {

                // The JSON reply text is read from this extra in all three branches.
                String container = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                // The list is cleared before parsing, so a reply that fails to parse, or a code
                // other than "200", leaves it empty and attachData shows the empty message.
                matchingTimeSlotObjs.clear();

                try {
                    JSONObject superObject = new JSONObject(container);
                    String code = superObject.getString("code");

                    if(code.equals("200")) {

                        try {
                            JSONArray jsonArray = superObject.getJSONArray("data");

                            if(jsonArray.length() > 0) {

                                // Each field is read from the array element by name. A missing
                                // field throws into the inner catch and keeps the slots added
                                // before it.
                                for(int index = 0; index < jsonArray.length(); index++) {

                                    String timeSlotId = jsonArray.getJSONObject(index).getString("timeslotID");
                                    String timeSlotDateTime = jsonArray.getJSONObject(index).getString("timeslotDateTime");

                                    // This assumes the "yyyy-MM-dd HH:mm:ss" layout. In a
                                    // 19-character value, characters 0 to 9 are the date, index 10
                                    // is the separating space, and characters 11 to 18 are
                                    // "HH:mm:ss".
                                    String timeSlotDate = timeSlotDateTime.substring(0, 10);
                                    String timeSlotTime = timeSlotDateTime.substring(11);

                                    String timeSlotStatus = jsonArray.getJSONObject(index).getString("timeslotStatus");
                                    String attendeeId = jsonArray.getJSONObject(index).getString("attendeeID");
                                    String attendeeFirstName = jsonArray.getJSONObject(index).getString("attendeeFirstName");
                                    String attendeeMiddleName = jsonArray.getJSONObject(index).getString("attendeeMiddleName");
                                    String attendeeLastName = jsonArray.getJSONObject(index).getString("attendeeLastName");
                                    String attendeeFullName = SocialMatchingFragment.getFullName(attendeeFirstName, attendeeMiddleName, attendeeLastName);
                                    String attendeePosition = jsonArray.getJSONObject(index).getString("attendeePosition");
                                    String attendeeCompanyName = jsonArray.getJSONObject(index).getString("attendeeCompanyName");
                                    String attendeePhoto = jsonArray.getJSONObject(index).getString("attendeePhoto");

                                    //add
                                    matchingTimeSlotObjs.add(new LocalVariable.MatchingTimeSlotobj(timeSlotId, timeSlotDateTime, timeSlotDate, timeSlotTime, timeSlotStatus,
                                            attendeeId, attendeeFirstName, attendeeMiddleName, attendeeLastName, attendeeFullName, attendeePosition,
                                            attendeeCompanyName, attendeePhoto));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // attachData runs even after a parse error, so the spinner and refresh indicator
                // always stop once a reply is handled.
                attachData();
            }

            //delete matching time slot
            else if(intent.getAction().equals("com.quaverix.event.MATCHING_DELETE_TIME_SLOT")) {

                String container = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {

                    JSONObject jsonObject = new JSONObject(container);
                    String code = jsonObject.getString("code");

                    // Only the code "200" counts as success. Any other code gives the error toast.
                    if(code.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.success_delete_time_slot), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_delete_time_slot), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //add matching time slot
            else if(intent.getAction().equals("com.quaverix.event.MATCHING_ADD_TIME_SLOT")) {

                String container = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    JSONObject jsonObject = new JSONObject(container);
                    String code = jsonObject.getString("code");

                    if(code.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.success_add_time_slot), Toast.LENGTH_SHORT).show();
                        // The list is reloaded so the new slot appears and the duplicate check
                        // sees it.
                        getMatchingTimeSlot();
                    }
                    else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_add_time_slot), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both branches install a new adapter over the shared list and then stop the spinner and the
     * refresh indicator. A non-empty list is first sorted with CompareNameStamp(true), and the
     * view then scrolls to the index that getAdapterPosition returns for that order.
     */
    private void attachData() {

        if(matchingTimeSlotObjs.size() > 0) {

            //sort
            Collections.sort(matchingTimeSlotObjs, new LocalVariable.MatchingTimeSlotobj.CompareNameStamp(true));

            //attach data
            matchingTimeSlotAdapter = new SocialMatchingTimeSlotAdapter(matchingTimeSlotObjs);
            recyclerViewMatchingTimeSlot.setAdapter(matchingTimeSlotAdapter);

            //scroll to position
            int position = getAdapterPosition();
            recyclerViewMatchingTimeSlot.scrollToPosition(position);
        }
        else {
            matchingTimeSlotAdapter = new SocialMatchingTimeSlotAdapter(matchingTimeSlotObjs);
            recyclerViewMatchingTimeSlot.setAdapter(matchingTimeSlotAdapter);
            // An empty list still gets an adapter, so any rows from earlier are cleared before the
            // empty message shows.
            textViewEmptyTimeSlot.setVisibility(View.VISIBLE);
        }

        circularProgressViewMatchingTimeSlot.setVisibility(View.GONE);
        onRefreshFinished();
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

        // Only the year, month and day change here. The hour and minute from the previous pick
        // stay, and the time picker opens on them.
        calendar.set(year, month, day);

        // The last argument, true, puts the time picker in 24-hour mode.
        TimePickerDialog.newInstance(SocialMatchingTimeSlotFragment.this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),true).show(getFragmentManager(), "timePicker");
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {

        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds are zeroed so the formatted value ends in ":00" and can match server slot
        // strings exactly. Milliseconds are left, but the format drops them.
        calendar.set(Calendar.SECOND, 0);

        MatchingAddTimeSlot(calendar, mContext);
    }

    /**
     * Returns the index of the first slot, in list order, whose time is at or after now. For
     * example, with slots at 09:00 and 11:00 and the time now 10:00, it returns 1. When every slot
     * is past or the list is empty, it returns 0. If a value fails to parse, date stays the Date
     * made inside the loop, which is not earlier than currentTime, so that slot counts as
     * upcoming.
     */
    private int getAdapterPosition() {

        long currentTime = Calendar.getInstance().getTime().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        for(int index = 0; index < matchingTimeSlotObjs.size(); index++) {

            String agendaDateTime = matchingTimeSlotObjs.get(index).timeSlotDateTime;
            Date date = new Date();

            try {
                date = simpleDateFormat.parse(agendaDateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(currentTime <= date.getTime()) {
                return index;
            }
        }

        return 0;
    }
}
