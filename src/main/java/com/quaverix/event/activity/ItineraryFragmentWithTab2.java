/*
 * Shows an attendee's itinerary as one tab per day, built from local database tables and refreshed
 * from the server in a two-step broadcast round trip. On first view it only asks
 * HttpRequestService for fresh data. The JSON reply arrives through ResponseReceiver and is handed
 * to StorageService through the static LocalVariable.itineraryInfo. When storage reports success,
 * attachAdapter(false) rereads agenda, session, free-text, abstract and both matching tables into
 * per-day lists and rebuilds the pager. A floating button adds a free-text entry through a text
 * dialog, a date picker and start and end TimePickerFragments, whose results return through
 * onFinishEditDialog and go straight to the database. The grouped map and the selected tab index
 * live in static fields.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.service.StorageService;
import com.quaverix.event.storage.ItineraryDBAdapter2;
import com.quaverix.event.view.TimePickerFragment;
import com.scalified.fab.ActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TimePickerFragment's listener so both the start and end time pickers report back to
 * this fragment through onFinishEditDialog.
 */
public class ItineraryFragmentWithTab2 extends Fragment implements TimePickerFragment.TimePickerDialogSetTimeListener {
    /**
     * Maps a day key to that day's entries in start-time order. The key is the first ten
     * characters of an entry's start time, or the matching date column as stored. attachAdapter
     * replaces the whole map on each load, and setupViewPager hands the current map to the pager
     * adapter.
     */
    public static HashMap<String, ArrayList<LocalVariable.myItineraryObj2>> itineraryList = new HashMap<>();
    private static ArrayList<LocalVariable.myItineraryObj> myItineraryObjs;
    private final int menuSelectedPos = 0;
    private final String myItinerary = "my itinerary";
    public TabLayout tabLayout;
    ProgressBar circularProgressView;
    ActionButton actionButtonAddNewText, actionButtonRefresh;
    TextView emptyTextView;
    CustomViewPager viewPager;
    ItineraryFragmentWithTabAdapter2 adapter;
    Context mContext;
    List<String> itineraryDateList;
    /**
     * Read once from the fragment arguments in onCreate and sent with every server request,
     * storage request and database query.
     */
    private String selectedEventId, selectedAttendeeId;
    private boolean isDisable = false;
    private boolean userSelect = false;
    /**
     * Registered for two actions in onCreate and removed in onDestroy, so replies are handled for
     * the fragment's whole lifetime, not only while its view exists.
     */
    private ResponseReceiver mResponseReceiver;
    /**
     * Day chosen in the date picker. mMonth is zero-based, as both DatePicker and Calendar use it,
     * so storeFreeText passes it to Calendar.set unchanged.
     */
    private int mYear, mMonth, mDay;
    /**
     * Start time from the first time picker, kept until the end time arrives and storeFreeText
     * runs.
     */
    int startTimeHour, startTimeMinute;
    int endTimeHour, endTimeMinute;
    private int mHour, mMinute;
    private Tracker mTracker;

    /**
     * Text typed in the new-entry dialog, held across the date and time pickers until
     * storeFreeText inserts it.
     */
    String editTextString;

    /**
     * Starts with an empty day list so the list is never null before the first load replaces it.
     */
    public ItineraryFragmentWithTab2() {
        itineraryDateList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for broadcasts, services, resources and the database, so
        // none of them hold on to the hosting activity.
        mContext = getActivity().getApplicationContext();

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Arguments are required: the bundle is used without a null check, and a missing key
        // leaves the matching id null.
        Bundle getBundle = getArguments();
        selectedEventId = getBundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = getBundle.getString("com.quaverix.event.selectedAttendeeId");

        // Both action strings must match ResponseReceiver's checks letter for letter; one receiver
        // instance serves both filters.
        IntentFilter mStatusIntentFilter = new IntentFilter("com.micaepps.event.GET_ITINERARY_NEW");
        IntentFilter mStatusIntentFilter2 = new IntentFilter("com.quaverix.event.STORE_ITINERARY_INFO");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.itinerary_fragment_with_tab_2, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.itinerary_fragment_tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.itinerary_fragment_view_pager);
        circularProgressView = (ProgressBar) rootView.findViewById(R.id.itinerary_with_tab_progress_view);
        emptyTextView = (TextView) rootView.findViewById(R.id.empty_itinerary_with_tab_list_tv);
        actionButtonRefresh = (ActionButton) rootView.findViewById(R.id.itinerary_fragment_with_tab_2_refresh_action_button);
        actionButtonAddNewText = (ActionButton) rootView.findViewById(R.id.itinerary_fragment_with_tab_2_new_note_action_button);

        // setupUI must run before attachAdapter, which may hide circularProgressView or show
        // emptyTextView and later needs viewPager and tabLayout already bound.
        setupUI();
        // With true, attachAdapter only starts a server request (or shows the no-network toast)
        // and returns before building any tabs. The tabs appear later, when the storage broadcast
        // triggers attachAdapter(false).
        attachAdapter(true);

        if (viewPager != null) {
            if (itineraryDateList.size() > 0) {
                tabLayout.setupWithViewPager(viewPager);

                // Restores the tab last chosen, as recorded by the page listener in setupUI; an
                // index above the tab count falls back to the first tab.
                if (LocalVariable.selectedItineraryTab > tabLayout.getTabCount()) {
                    LocalVariable.selectedItineraryTab = 0;
                }

                tabLayout.getTabAt(LocalVariable.selectedItineraryTab).select();

            }
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends one screen-view hit each time the fragment resumes, not just on creation.
        mTracker.setScreenName("ItineraryFragment");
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
        // LocalBroadcastManager removes every filter registered for this receiver, so one call
        // undoes both registrations made in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Wires the pager listener, tints the spinner with the event theme, sets the empty message and
     * configures the refresh and add buttons. It only binds listeners and colors and loads no
     * data.
     */
    void setupUI() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored in a static so a later view of this fragment can reselect the same day.
                LocalVariable.selectedItineraryTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // themeColor holds the text "null" when no theme is set. Any other value goes to
        // Color.parseColor, which throws on a string it cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else {
            circularProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green), PorterDuff.Mode.SRC_IN);
        }

        // Fills the empty-list message resource with EventDetailActivity.itineraryPos as its
        // format argument.
        emptyTextView.setText(getString(R.string.empty_general_message, EventDetailActivity.itineraryPos));

        actionButtonRefresh.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonRefresh.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonRefresh.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.refresh));
        actionButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh goes straight to the server without the network check that
                // attachAdapter(true) makes; the result flows back through ResponseReceiver.
                requestItinerary();
            }
        });

        actionButtonAddNewText.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_purple_500));
        actionButtonAddNewText.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_purple_900));
        actionButtonAddNewText.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_new_time_slot));
        actionButtonAddNewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewText();
            }
        });

    }

    /**
     * First step of adding a free-text entry: a dialog whose next area stays disabled and grey
     * until the text has a non-blank character.
     */
    private void addNewText() {
        // Cleared at the start so text from an earlier entry is not reused.
        editTextString = "";

        LayoutInflater factory = LayoutInflater.from(getActivity());
        View dialogView = factory.inflate(R.layout.pop_itinerary_new_text, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setCancelable(true);

        final AlertDialog alertDialog = builder.create();

        EditText editText = (EditText) dialogView.findViewById(R.id.itinerary_create_new_text_edittext);

        final LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.itinerary_create_new_next_layout);
        // Starts disabled with a grey background because the text field is empty; the watcher
        // below toggles both together.
        linearLayout.setEnabled(false);
        linearLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed length decides the state: "  " keeps the button disabled, while " a"
                // enables it. The stored text itself is not trimmed.
                if (editText.getText().toString().trim().length() > 0) {
                    linearLayout.setEnabled(true);

                    //Change linearLayout background color
                    if (!EventDetailActivity.themeColor.equals("null")) {
                        linearLayout.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                    } else {
                        linearLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.base_color));
                    }
                } else {
                    linearLayout.setEnabled(false);
                    linearLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                }
            }
        });

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the text dialog before the date picker opens so the dialogs do not
                // stack.
                alertDialog.dismiss();
                editTextString = editText.getText().toString();
                SelectTimeDialog(getActivity());
            }
        });

        alertDialog.show();
    }

    /**
     * Last step of the free-text chain. It runs only from onFinishEditDialog after the end time is
     * chosen, and uses the text, date and times collected in the fields.
     */
    private void storeFreeText() {
        ItineraryDBAdapter2 dbAdapter = new ItineraryDBAdapter2(mContext);
        dbAdapter.open();

        Calendar calendar = Calendar.getInstance();
        // Fields finer than minutes keep the current clock's values, but the format below drops
        // seconds, so they do not show. Example: a start time of hour 9 and minute 5 ends in "
        // 09:05" after the picked date.
        calendar.set(mYear, mMonth, mDay, startTimeHour, startTimeMinute);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String dateTimeTemp = simpleDateFormat.format(calendar.getTime());

        // Reuses the same calendar with the same day, so both stamps share a date and differ only
        // in hour and minute.
        calendar.set(mYear, mMonth, mDay, endTimeHour, endTimeMinute);
        String dateTimeTemp2 = simpleDateFormat.format(calendar.getTime());

        long freeTextTable_result = dbAdapter.insertTextRow("0", editTextString, dateTimeTemp, dateTimeTemp2, selectedAttendeeId);

        // A result of -1 is treated as failure and skips the reload. Otherwise
        // attachAdapter(false) rereads all tables from the database, so the new row shows on its
        // day's tab.
        if (freeTextTable_result != -1) {
            attachAdapter(false);
        }

        dbAdapter.close();
    }

    /**
     * Opens a date picker preset to today; the picked date is stored in mYear, mMonth and mDay for
     * storeFreeText.
     */
    private void SelectTimeDialog(final Activity activity) {
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Show a date picker, then the start time picker once a date is set
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Showing the time picker before assigning the fields still works, because its
                // result only arrives after the user picks a time, by which point the date fields
                // are set.
                getTimePicker(activity);
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;

            }
        }, mYear, mMonth, mDay).show();
    }

    /**
     * Shows the start-time picker. TimePickerFragment reports back to onFinishEditDialog on this
     * target fragment, and the title string is what tells the two pickers apart.
     */
    private void getTimePicker(final Activity activity) {
        final Calendar calendar = Calendar.getInstance();
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

        TimePickerFragment timePickerFragment = new TimePickerFragment();
        Bundle data = new Bundle();
        data.putString("title", mContext.getString(R.string.itinerary_free_text_start_time));
        timePickerFragment.setArguments(data);
        // Request code 300 marks the start picker and 301 the end picker, but onFinishEditDialog
        // tells them apart by title, not by code.
        timePickerFragment.setTargetFragment(ItineraryFragmentWithTab2.this, 300);
        timePickerFragment.show(getFragmentManager(), "Start Time Picker");
    }

    /**
     * Callback from both time pickers, told apart by comparing the title with the two string
     * resources, so those resources must differ. A start time chains to the end-time picker, and
     * an end time triggers storeFreeText. A title matching neither is ignored.
     */
    @Override
    public void onFinishEditDialog(int hour, int minute, String title) {
        //start time picker
        if (title.equals(mContext.getString(R.string.itinerary_free_text_start_time))) {
            startTimeHour = hour;
            startTimeMinute = minute;

            //show end time picker
            TimePickerFragment timePickerFragment = new TimePickerFragment();
            Bundle data = new Bundle();
            data.putString("title", mContext.getString(R.string.itinerary_free_text_end_time));
            timePickerFragment.setArguments(data);
            timePickerFragment.setTargetFragment(ItineraryFragmentWithTab2.this, 301);
            timePickerFragment.show(getFragmentManager(), "End Time Picker");
        }
        //end time picker
        else if (title.equals(mContext.getString(R.string.itinerary_free_text_end_time))) {
            endTimeHour = hour;
            endTimeMinute = minute;

            storeFreeText();
        }
    }

    /**
     * Asks HttpRequestService for the attendee's itinerary; the reply comes back as a
     * GET_ITINERARY_NEW broadcast handled by ResponseReceiver.
     */
    private void requestItinerary() {
        Intent itineraryIntent = new Intent(mContext, HttpRequestService.class);
        itineraryIntent.setAction("com.quaverix.event.getItineraryNewRequest");
        itineraryIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        itineraryIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(itineraryIntent);
    }

    /**
     * Second step of a refresh, run only after a server reply with code "200"; StorageService
     * answers with a STORE_ITINERARY_INFO broadcast.
     */
    private void storeItineraryInfo(String itineraryResult) {
        Intent storeItineraryIntent = new Intent(mContext, StorageService.class);
        storeItineraryIntent.setAction("com.quaverix.event.storeItineraryNewInfo");
        // The JSON reaches StorageService through this static field rather than an intent extra,
        // so it must be set before startService.
        LocalVariable.itineraryInfo = itineraryResult;
        storeItineraryIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        storeItineraryIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(storeItineraryIntent);
    }

    /**
     * With true, only starts a server fetch and returns early, leaving the spinner visible for
     * ResponseReceiver to hide. With false, rebuilds the day map and day list from six local
     * tables, sorts the days, and either builds the pager or shows the empty message.
     */
    private void attachAdapter(boolean getLatestItinerary) {
        // All three collections are replaced, not cleared, so each load starts empty and entries
        // from a previous load never mix in.
        myItineraryObjs = new ArrayList<>();
        itineraryList = new HashMap<>();
        itineraryDateList = new ArrayList<>();

        ItineraryDBAdapter2 dbAdapter2 = new ItineraryDBAdapter2(mContext);
        dbAdapter2.open();

        //check if have itinerary
        Cursor itineraryCursor = dbAdapter2.getItineraryByAttendeeId(selectedAttendeeId);

        //request latest itinerary from server
        if (getLatestItinerary) {
            // Without a network the request is skipped, the spinner is hidden right away and the
            // toast is the only feedback; any tabs already shown stay as they were.
            if (LocalUtil.isNetworkAvailable(mContext)) {
                requestItinerary();
            } else {
                circularProgressView.setVisibility(View.GONE);
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            // The itinerary cursor is opened even on this path and closed unused before returning.
            itineraryCursor.close();
            dbAdapter2.close();
            return;
        }
        //show list from local db (if any)
        else {
            // Per-type tables are read only when the attendee has at least one itinerary row.
            // Otherwise both collections stay empty and the empty message is shown.
            if (itineraryCursor.moveToFirst()) {
                //agenda
                Cursor agendaCursor = dbAdapter2.getAgendaByAttendeeId(selectedAttendeeId);
                if (agendaCursor.moveToFirst()) {
                    do {
                        String typeId, date, typeTitle, startTime, endTime, venue;

                        // The day key is the first ten characters of the start time in column 4;
                        // for a "yyyy-MM-dd HH:mm" stamp that is "yyyy-MM-dd". A value shorter
                        // than ten characters throws StringIndexOutOfBoundsException.
                        date = agendaCursor.getString(4).substring(0, 10);

                        // Checking contains keeps each day in the list once, even though many rows
                        // share it.
                        if (!itineraryDateList.contains(date)) {
                            itineraryDateList.add(date);
                        }

                        if (!itineraryList.containsKey(date)) {
                            itineraryList.put(date, new ArrayList<LocalVariable.myItineraryObj2>());
                        }

                        typeId = agendaCursor.getString(1);
                        typeTitle = agendaCursor.getString(3);
                        startTime = agendaCursor.getString(4);
                        endTime = agendaCursor.getString(5);
                        venue = agendaCursor.getString(6);

                        LocalVariable.myItineraryObj2 myItineraryObj2 = new LocalVariable.myItineraryObj2();

                        myItineraryObj2.setTypeId(typeId);
                        myItineraryObj2.setTypeTitle(typeTitle);
                        myItineraryObj2.setDate(date);
                        myItineraryObj2.setStartTime(startTime);
                        myItineraryObj2.setEndTime(endTime);
                        myItineraryObj2.setVenue(venue);
                        myItineraryObj2.setType("agenda");

                        ArrayList<LocalVariable.myItineraryObj2> temp = itineraryList.get(date);
                        temp.add(myItineraryObj2);

                        // Sorting after each insertion keeps the day's list in the order
                        // CompareStartTime(true) defines; the final order matches a single sort at
                        // the end.
                        Collections.sort(temp, new LocalVariable.myItineraryObj2.CompareStartTime(true));

                        itineraryList.put(date, temp);

                    } while (agendaCursor.moveToNext());
                }
                agendaCursor.close();

                //session
                Cursor sessionCursor = dbAdapter2.getSessionByAttendeeId(selectedAttendeeId);
                if (sessionCursor.moveToFirst()) {
                    do {
                        String typeId, date, typeTitle, startTime, endTime, venue;

                        // Session rows hold their start time in column 5, one to the right of
                        // agenda rows, with title, end and venue shifted the same way.
                        date = sessionCursor.getString(5).substring(0, 10);

                        if (!itineraryDateList.contains(date)) {
                            itineraryDateList.add(date);
                        }

                        if (!itineraryList.containsKey(date)) {
                            itineraryList.put(date, new ArrayList<LocalVariable.myItineraryObj2>());
                        }

                        typeId = sessionCursor.getString(1);
                        typeTitle = sessionCursor.getString(4);
                        startTime = sessionCursor.getString(5);
                        endTime = sessionCursor.getString(6);
                        venue = sessionCursor.getString(7);

                        LocalVariable.myItineraryObj2 myItineraryObj2 = new LocalVariable.myItineraryObj2();

                        myItineraryObj2.setType("session");
                        myItineraryObj2.setTypeId(typeId);
                        myItineraryObj2.setTypeTitle(typeTitle);
                        myItineraryObj2.setStartTime(startTime);
                        myItineraryObj2.setEndTime(endTime);
                        myItineraryObj2.setVenue(venue);
                        myItineraryObj2.setDate(date.substring(0, 10));

                        ArrayList<LocalVariable.myItineraryObj2> temp = itineraryList.get(date);
                        temp.add(myItineraryObj2);

                        Collections.sort(temp, new LocalVariable.myItineraryObj2.CompareStartTime(true));

                        itineraryList.put(date, temp);

                    } while (sessionCursor.moveToNext());
                }
                sessionCursor.close();

                //free text
                Cursor freeTextCursor = dbAdapter2.getTextByAttendeeId(selectedAttendeeId);
                if (freeTextCursor.moveToFirst()) {
                    do {
                        String text, date, startTime, endTime;

                        // Free-text rows hold in column 2 the "yyyy-MM-dd HH:mm" stamp written by
                        // storeFreeText, so the key is the picked date.
                        date = freeTextCursor.getString(2).substring(0, 10);

                        if (!itineraryDateList.contains(date)) {
                            itineraryDateList.add(date);
                        }

                        if (!itineraryList.containsKey(date)) {
                            itineraryList.put(date, new ArrayList<LocalVariable.myItineraryObj2>());
                        }

                        text = freeTextCursor.getString(1);
                        startTime = freeTextCursor.getString(2);
                        endTime = freeTextCursor.getString(3);

                        LocalVariable.myItineraryObj2 myItineraryObj2 = new LocalVariable.myItineraryObj2();

                        myItineraryObj2.setDate(date);
                        myItineraryObj2.setStartTime(startTime);
                        myItineraryObj2.setEndTime(endTime);
                        myItineraryObj2.setText(text);
                        myItineraryObj2.setType("Free Text");

                        ArrayList<LocalVariable.myItineraryObj2> temp = itineraryList.get(date);
                        temp.add(myItineraryObj2);

                        Collections.sort(temp, new LocalVariable.myItineraryObj2.CompareStartTime(true));

                        itineraryList.put(date, temp);

                    } while (freeTextCursor.moveToNext());
                }
                freeTextCursor.close();

                //abstract
                Cursor abstractCursor = dbAdapter2.getAbstractByAttendeeId(selectedAttendeeId);
                if (abstractCursor.moveToFirst()) {
                    do {
                        String abstractId, date, startTime, endTime, venue, code, title;

                        // Abstract rows use the same start, end and venue columns as agenda rows
                        // (4, 5 and 6), plus a code in column 2 and a title in column 3.
                        date = abstractCursor.getString(4).substring(0, 10);

                        if (!itineraryDateList.contains(date)) {
                            itineraryDateList.add(date);
                        }

                        if (!itineraryList.containsKey(date)) {
                            itineraryList.put(date, new ArrayList<LocalVariable.myItineraryObj2>());
                        }

                        abstractId = abstractCursor.getString(1);
                        venue = abstractCursor.getString(6);
                        startTime = abstractCursor.getString(4);
                        endTime = abstractCursor.getString(5);
                        code = abstractCursor.getString(2);
                        title = abstractCursor.getString(3);

                        LocalVariable.myItineraryObj2 myItineraryObj2 = new LocalVariable.myItineraryObj2();

                        myItineraryObj2.setTypeId(abstractId);
                        myItineraryObj2.setDate(date);
                        myItineraryObj2.setStartTime(startTime);
                        myItineraryObj2.setEndTime(endTime);
                        myItineraryObj2.setVenue(venue);
                        myItineraryObj2.setTypeCode(code);
                        myItineraryObj2.setTypeTitle(title);
                        myItineraryObj2.setType("abstract");

                        ArrayList<LocalVariable.myItineraryObj2> temp = itineraryList.get(date);
                        temp.add(myItineraryObj2);

                        Collections.sort(temp, new LocalVariable.myItineraryObj2.CompareStartTime(true));

                        itineraryList.put(date, temp);

                    } while (abstractCursor.moveToNext());
                }
                abstractCursor.close();

                //match making
                Cursor matchingCursor = dbAdapter2.getMatchingByAttendeeId(selectedAttendeeId);
                if (matchingCursor.moveToFirst()) {
                    do {
                        String makingId, date, receiverId, receiverName, requesterId, requesterName, startTime, endTime, makingType;

                        // Matching rows store the day on its own in column 7. It is used whole as
                        // the key, with no substring, and the times come from columns 8 and 9.
                        date = matchingCursor.getString(7);

                        if (!itineraryDateList.contains(date)) {
                            itineraryDateList.add(date);
                        }

                        if (!itineraryList.containsKey(date)) {
                            itineraryList.put(date, new ArrayList<LocalVariable.myItineraryObj2>());
                        }

                        makingId = matchingCursor.getString(1);
                        receiverId = matchingCursor.getString(4);
                        receiverName = matchingCursor.getString(5);
                        requesterId = matchingCursor.getString(2);
                        requesterName = matchingCursor.getString(3);
                        // Times are prefixed with the date so they read as full stamps like the
                        // other types; for example, date D and time T become "D T".
                        startTime = date + " " + matchingCursor.getString(8);
                        endTime = date + " " + matchingCursor.getString(9);
                        makingType = matchingCursor.getString(13);

                        LocalVariable.myItineraryObj2 myItineraryObj2 = new LocalVariable.myItineraryObj2();

                        myItineraryObj2.setTypeId(makingId);
                        myItineraryObj2.setReceiverId(receiverId);
                        myItineraryObj2.setReceiverName(receiverName);
                        myItineraryObj2.setRequesterId(requesterId);
                        myItineraryObj2.setRequesterName(requesterName);
                        myItineraryObj2.setStartTime(startTime);
                        myItineraryObj2.setEndTime(endTime);
                        myItineraryObj2.setMakingType(makingType);
                        myItineraryObj2.setType("Match Making");

                        ArrayList<LocalVariable.myItineraryObj2> temp = itineraryList.get(date);
                        temp.add(myItineraryObj2);

                        Collections.sort(temp, new LocalVariable.myItineraryObj2.CompareStartTime(true));
                        itineraryList.put(date, temp);


                    } while (matchingCursor.moveToNext());
                }
                matchingCursor.close();

                //social matching
                Cursor socialMatchingCursor = dbAdapter2.getSocialMatchingByAttendeeId(selectedAttendeeId);
                if (socialMatchingCursor.moveToFirst()) {
                    do {
                        String date, makingId, receiverId, requesterId, requesterName, startTime, receiverName, makingType, requesterCompany, requesterPosition,
                                requesterPhoto, requesterMessage, requesterFirstName, requesterLastName, requesterCountry, receiverCountry, receiverPhoto;

                        // Social matching takes its start time straight from column 8 without a
                        // date prefix, and sets no end time.
                        date = socialMatchingCursor.getString(7);
                        makingId = socialMatchingCursor.getString(1);
                        receiverId = socialMatchingCursor.getString(4);
                        receiverName = socialMatchingCursor.getString(5);
                        requesterId = socialMatchingCursor.getString(2);
                        requesterName = socialMatchingCursor.getString(3);
                        startTime = socialMatchingCursor.getString(8);
                        makingType = socialMatchingCursor.getString(10);
                        requesterCompany = socialMatchingCursor.getString(11);
                        requesterPosition = socialMatchingCursor.getString(12);
                        requesterPhoto = socialMatchingCursor.getString(13);
                        requesterMessage = socialMatchingCursor.getString(14);
                        socialMatchingCursor.getString(15);
                        socialMatchingCursor.getString(16);
                        requesterFirstName = socialMatchingCursor.getString(18);
                        requesterLastName = socialMatchingCursor.getString(19);
                        requesterCountry = socialMatchingCursor.getString(21);
                        receiverCountry = socialMatchingCursor.getString(20);
                        receiverPhoto = socialMatchingCursor.getString(17);

                        // Rejected social matches are read but neither listed nor allowed to add a
                        // day tab; any other making type is shown.
                        if (!makingType.equals("rejected")) {
                            if (!itineraryDateList.contains(date)) {
                                itineraryDateList.add(date);
                            }

                            if (!itineraryList.containsKey(date)) {
                                itineraryList.put(date, new ArrayList<LocalVariable.myItineraryObj2>());
                            }

                            LocalVariable.myItineraryObj2 myItineraryObj2 = new LocalVariable.myItineraryObj2();
                            myItineraryObj2.setTypeId(makingId);
                            myItineraryObj2.setReceiverId(receiverId);
                            myItineraryObj2.setReceiverName(receiverName);
                            myItineraryObj2.setRequesterId(requesterId);
                            myItineraryObj2.setRequesterName(requesterName);
                            myItineraryObj2.setStartTime(startTime);
                            myItineraryObj2.setMakingType(makingType);
                            myItineraryObj2.setType("Social Matching");
                            myItineraryObj2.setReceiverPhoto(receiverPhoto);
                            myItineraryObj2.setReceiverCountry(receiverCountry);
                            myItineraryObj2.setRequesterCountry(requesterCountry);
                            myItineraryObj2.setRequesterCompany(requesterCompany);
                            myItineraryObj2.setRequesterPosition(requesterPosition);
                            myItineraryObj2.setRequesterPhoto(requesterPhoto);
                            myItineraryObj2.setRequesterMessage(requesterMessage);
                            myItineraryObj2.setRequesterFirstName(requesterFirstName);
                            myItineraryObj2.setRequesterLastName(requesterLastName);

                            ArrayList<LocalVariable.myItineraryObj2> temp = itineraryList.get(date);
                            temp.add(myItineraryObj2);

                            Collections.sort(temp, new LocalVariable.myItineraryObj2.CompareStartTime(true));

                            itineraryList.put(date, temp);
                        }
                    } while (socialMatchingCursor.moveToNext());
                }
                socialMatchingCursor.close();
            }
            itineraryCursor.close();

            dbAdapter2.close();
        }

        // Days were added in table order, so they are sorted here with
        // CompareTimeStampString(false) after all six types are read. This sorted order becomes
        // the tab order.
        Collections.sort(itineraryDateList, new LocalVariable.CompareTimeStampString(false));

        // The map and the day list grow together, so a non-empty map means at least one tab.
        if (itineraryList.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
            setupViewPager();
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        // The spinner is hidden after a local load whether or not anything was found.
        circularProgressView.setVisibility(View.GONE);
    }

    /**
     * Builds a fresh adapter on each load with the current itineraryList. It adds one
     * ItineraryFragment page per day in sorted order, passing the day string with each page, then
     * attaches the adapter and links the tabs to the pages.
     */
    private void setupViewPager() {
        adapter = new ItineraryFragmentWithTabAdapter2(getChildFragmentManager(), mContext, selectedEventId, selectedAttendeeId, itineraryList);

        for (int i = 0; i < itineraryDateList.size(); i++) {
            ItineraryFragment itineraryFragment = new ItineraryFragment();
            adapter.addFrag(itineraryFragment, itineraryDateList.get(i));
        }
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the tabs are created from the new adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }


    //receiver
    private class ResponseReceiver extends BroadcastReceiver {
        /**
         * Handles both steps of a refresh: a server reply starts the storage step, and a storage
         * success reloads from the database. Any failure hides the spinner and shows the empty
         * message.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.micaepps.event.GET_ITINERARY_NEW")) {
                // The reply JSON arrives under this extra key. Only its "code" field is read here,
                // and a missing code throws JSONException, which is handled like a failure.
                String itineraryResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    JSONObject responseObj = new JSONObject(itineraryResult);

                    if (responseObj.getString("code").equals("200")) {
                        // Cleared just before storeItineraryInfo sets it to the new reply.
                        LocalVariable.itineraryInfo = "";
                        storeItineraryInfo(itineraryResult);
                    } else {
                        // Any code other than "200" ends the refresh: the spinner is hidden and
                        // the empty message shown, even if tabs from an earlier load are still on
                        // screen.
                        circularProgressView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.quaverix.event.STORE_ITINERARY_INFO")) {
                String registrationResult = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");

                // "store_success" is the only value that triggers the reload; anything else is
                // treated as a failed store.
                if (registrationResult.equals("store_success")) {
                    attachAdapter(false);
                } else {
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
