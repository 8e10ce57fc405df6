/*
 * Shows one day's agenda as an expandable list: each group is an agenda item, and its children are
 * that item's sessions held on the same day. onCreate reads the event id, date, tab index, type
 * and attendee id from the arguments. It also works out once whether the event has the "Real Time
 * Q&A" module disabled. onCreateView takes the day's items from the static
 * AgendaFragmentWithTab.agendaList map, and prepareListData fills agendaSessionData from the local
 * session and favourite tables. Both collections and the flag go to AgendaAdapter3. The fragment
 * is the adapter's callback, so taps on items and sessions are logged as Firebase Analytics
 * events.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.FavouriteDBAdapter;
import com.quaverix.event.storage.SessionDBAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AgendaFragment3 extends Fragment implements AgendaFragmentInterface {

    private Context mContext;
    ExpandableListView expandableListViewAgenda;
    ArrayList<LocalVariable.agendaObj> agendaObjs;
    HashMap<String, List<LocalVariable.sessionObj>> agendaSessionData;
    String selectedDate;
    private int selectedPos;
    private String selectedEventId;
    String selectedType;
    String selectedAttendeeId;

    AgendaAdapter3 adapter3;
    private FirebaseAnalytics firebaseAnalytics;

    private boolean isDisable = false;
    static int scrollY;

    AgendaFragmentInterface agendaFragmentInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Bundle bundle = getArguments();
        // getArguments() returns null when no arguments were set, so this fragment must be created
        // with a bundle carrying these keys.
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedDate = bundle.getString("selectedDate");
        selectedPos = bundle.getInt("selectedTab");
        selectedType = bundle.getString("selectedType");
        selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");

        // Computed once here and passed to the adapter in onCreateView; it is not refreshed while
        // the fragment lives.
        isDisable = checkIsModuleDisable(selectedEventId);

        // Kept so the adapter can be given this fragment as its callback in onCreateView.
        agendaFragmentInterface = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.agenda_fragment_3, container, false);

        expandableListViewAgenda = (ExpandableListView) v.findViewById(R.id.expand_agenda);


        // The map must already hold selectedDate, because prepareListData calls size() on the
        // looked-up list and a missing key gives null.
        if (selectedType.equals("myAgendaFragment")) {
            agendaObjs = AgendaFragmentWithTab.agendaList.get(selectedDate);
        } else {
            agendaObjs = AgendaFragmentWithTab.agendaList.get(selectedDate);
        }

        // Must run before the adapter is built, since it creates agendaSessionData, which the
        // adapter receives.
        prepareListData();

        adapter3 = new AgendaAdapter3(getActivity(), agendaObjs, agendaSessionData, expandableListViewAgenda, selectedEventId, isDisable, selectedAttendeeId);

        adapter3.setCallback(agendaFragmentInterface);

        expandableListViewAgenda.setAdapter(adapter3);


        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
        // scrollY is static, so every instance of this fragment restores the same list position.
        expandableListViewAgenda.setSelection(scrollY);
    }


    @Override
    public void submitSelectedAgendaStatusInterface(LocalVariable.agendaObj agendaObj) {

        Bundle bundle = new Bundle();
        bundle.putString("agenda_id", agendaObj.agendaId);
        firebaseAnalytics.logEvent("agenda_click", bundle);
    }

    @Override
    public void submitSelectedSessionAStatusInterface(LocalVariable.sessionObj sessionObj) {

        Bundle bundle = new Bundle();
        bundle.putString("session_id", sessionObj.sessionId);
        firebaseAnalytics.logEvent("session_click", bundle);
    }

    /**
     * Rebuilds agendaSessionData from scratch. For each agenda item it reads the session–agenda
     * link rows and loads each linked session. It keeps a session only when its date column parses
     * to selectedDate, then sorts the kept sessions. Every agenda item gets an entry: an empty
     * list when it has no links or a date fails to parse.
     */
    private void prepareListData() {
        agendaSessionData = new HashMap<>();
        Locale appLoc = Locale.getDefault();
        DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", appLoc);

        // With no agenda items, no database is opened and the map stays empty.
        if (agendaObjs.size() > 0) {
            SessionDBAdapter sessionDB = new SessionDBAdapter(mContext);
            sessionDB.open();
            FavouriteDBAdapter favDB = new FavouriteDBAdapter(mContext);
            favDB.open();

            for (LocalVariable.agendaObj agendaObj : agendaObjs) {
                try {
                    String agendaId = agendaObj.agendaId;
                    // selectedDate has the "yyyy-MM-dd" form; a value that fails to parse is
                    // handled by the catch below and gives this item an empty list.
                    Date selDate = sdfDate.parse(selectedDate);

                    Cursor c = sessionDB.getSessionAgendaRowByAgendaId(agendaId);
                    if (c.moveToFirst()) {
                        List<LocalVariable.sessionObj> sessionList = new ArrayList<>();
                        do {
                            // Column 1 of the link row holds the session id used to fetch the full
                            // session row.
                            Cursor c2 = sessionDB.getSessionRowBySessionId(c.getString(1));
                            if (c2.moveToFirst()) {
                                // parse reads only what the pattern covers, so a stored value such
                                // as "2019-05-02 09:00" becomes midnight of 2019-05-02 and equals
                                // the parsed selectedDate.
                                if (selDate.equals(sdfDate.parse(c2.getString(5)))) {
                                    String status = "false";
                                    // Any favourite row for the session marks it; the flag is kept
                                    // as the string "true" or "false".
                                    Cursor favC = favDB.getSessionFavRowBySessionId(c2.getString(1));
                                    if (favC.moveToFirst()) {
                                        status = "true";
                                    }

                                    LocalVariable.sessionObj sessionObj = new LocalVariable.sessionObj(c2.getString(2), c2.getString(1),
                                            c2.getString(5), c2.getString(6), c2.getString(4), c2.getString(3),
                                            c2.getString(9), c2.getString(10), c2.getString(8), c2.getString(7),
                                            agendaId);

                                    sessionObj.setSessionFav(status);


                                    sessionList.add(sessionObj);

                                }
                            }

                            c2.close();

                        } while (c.moveToNext());

                        // The order comes from sessionObj.CompareTimeStamp built with false.
                        Collections.sort(sessionList, new LocalVariable.sessionObj.CompareTimeStamp(false));

                        agendaSessionData.put(agendaId, sessionList);
                        c.close();
                    } else {
                        List<LocalVariable.sessionObj> list = new ArrayList<>();
                        agendaSessionData.put(agendaId, list);
                    }


                } catch (ParseException pe) {
                    // The item still gets an empty list, so adapter lookups by this agenda id find
                    // an entry.
                    pe.printStackTrace();

                    String agendaId = agendaObj.agendaId;
                    List<LocalVariable.sessionObj> list = new ArrayList<>();
                    agendaSessionData.put(agendaId, list);
                }
            }

            sessionDB.close();
        }

    }

    /**
     * Walks the disabled-module rows for the event and returns true at the first name equal to
     * "Real Time Q&A". The comparison is exact and case-sensitive, and no rows gives false.
     */
    private boolean checkIsModuleDisable(String eventId) {
        boolean isDisable = false;

        EventDBAdapter eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        Cursor c = eventDB.getDisableModuleRowByEventId(eventId);
        if (c.moveToFirst()) {
            do {
                if (c.getString(EventDBAdapter.COL_DISABLE_MODULE_NAME).equals("Real Time Q&A")) {
                    isDisable = true;
                    break;
                }
            } while (c.moveToNext());

        }
        c.close();
        eventDB.close();

        return isDisable;
    }


}
