/*
 * Shows one day of itinerary entries in a list and adds or removes entries in the local
 * personal-itinerary table. onCreate copies the fragment arguments into fields, and onCreateView
 * then uses selectedType and selectedDate to take a list from the matching tab host's static
 * itineraryList map and wrap it in the personal or full adapter. The list view, both adapters and
 * both lists are static, so each new instance replaces what earlier instances put there, and
 * getFirstViewPos reads whichever list view was created last. addRemoveToMyItinerary opens the
 * database, makes one insert or delete and closes it again.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.storage.MyItineraryDBAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyItineraryFragment extends Fragment {

    private int selectedPos;

    private String selectedEventId;

    private String selectedAttendeeId;

    /**
     * Application context taken in onCreate and passed to both adapters and to the database
     * adapter.
     */
    private Context mContext;

    String selectedDate;

    public static ListView listView;

    public static MyItineraryAdapter myAdapter;

    public static FullItineraryAdapter fullAdapter;

    /**
     * Rows for the selected date, shared through the static field; it stays null until
     * onCreateView handles an "itinerarayFragment" type.
     */
    public static ArrayList<LocalVariable.myItineraryObj> myItineraryObjs = null;

    public static ArrayList<LocalVariable.fullItineraryObj> fullItineraryObjs = null;

    String selectedType;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The fragment expects an arguments bundle carrying the event, attendee, date, tab and
        // type keys read below; selectedType must be present because onCreateView compares it
        // directly.
        Bundle extras = getArguments();
        mContext = getActivity().getApplicationContext();
        selectedEventId = extras.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = extras.getString("com.quaverix.event.selectedAttendeeId");
        selectedDate = extras.getString("selectedDate");
        selectedPos = extras.getInt("selectedTab");
        selectedType = extras.getString("selectedType");
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_itinerary, container, false);

        listView = (ListView) rootView.findViewById(R.id.itinerary_list_view);

        // The type strings must match exactly, including the spelling "itinerarayFragment"; any
        // other value leaves the list without an adapter but still installs the scroll listener.
        if(selectedType.equals("itinerarayFragment")) {
            // Rows come from the host's map keyed by date, so the host must fill itineraryList
            // before this view is created; the personal adapter also gets the host's callback so
            // its actions reach fragmentInterface.
            myItineraryObjs = MyItineraryFragmentWithTab.itineraryList.get(selectedDate);
            myAdapter = new MyItineraryAdapter(mContext, myItineraryObjs, getActivity(), selectedAttendeeId);
            myAdapter.setCallback(MyItineraryFragmentWithTab.fragmentInterface);
            listView.setAdapter(myAdapter);
        }else if(selectedType.equals("fullitineraryFragment")){
            // Unlike the personal branch, the full-itinerary adapter is given no callback.
            fullItineraryObjs = FullItineraryFragmentWithTab.itineraryList.get(selectedDate);
            fullAdapter = new FullItineraryAdapter(mContext, fullItineraryObjs, getActivity(), selectedAttendeeId);
            listView.setAdapter(fullAdapter);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at 0, so the first onScroll whose first visible row is above 0 counts as
            // scrolling down.
            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                // Compares against the previous first visible row: going from row 3 to row 5 hides
                // the button, from 5 back to 3 shows it, and repeated calls with the same row do
                // neither.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    // scrolling down: hide the refresh button
                    if(FullItineraryFragmentWithTab.actionButtonRefresh != null){
                        FullItineraryFragmentWithTab.actionButtonRefresh.hide();
                    }
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    // scrolling up: show the refresh button
                    if(FullItineraryFragmentWithTab.actionButtonRefresh != null){
                        FullItineraryFragmentWithTab.actionButtonRefresh.show();
                    }
                }
                mLastFirstVisibleItem = firstVisibleItem;

            }
        });

        return rootView;
    }

    /**
     * Returns true only when the database call reports success. Adding stores the item as a JSON
     * string: full-itinerary items are serialised here, personal-itinerary items reuse their
     * stored string. Removing deletes by attendee, item id and type id and passes the delete
     * result through. A selectedType matching neither string leaves the result false. The
     * parameter selectedType hides the field of the same name, so the caller picks the branch.
     */
    boolean addRemoveToMyItinerary(boolean finalIsAdd, String selectedType, LocalVariable.fullItineraryObj selectedFullobj, LocalVariable.myItineraryObj selectedMyobj){

        boolean myItineraryEntry = false;
        MyItineraryDBAdapter myItineraryDB = new MyItineraryDBAdapter(mContext);
        myItineraryDB.open();
        if(finalIsAdd) {
            if (selectedType.equals("fullitineraryFragment")) {
                try{
                    LocalVariable.fullItineraryObj tempObj = selectedFullobj;
                    JSONObject obj = new JSONObject();
                    // Only type id "2" (session keys) and "7" (agenda keys) add fields; any other
                    // type id leaves obj empty, so the length check below skips the insert and
                    // false is returned.
                    if(tempObj.itemTypeId.equals("2")){
                        obj.accumulate("session_id", tempObj.itemId);
                        obj.accumulate("session_title", tempObj.itemTitle);
                        obj.accumulate("session_start_time", tempObj.itemStartTime);
                        obj.accumulate("session_end_time", tempObj.itemEndTime);
                    }
                    else if(tempObj.itemTypeId.equals("7")){
                        obj.accumulate("agenda_id", tempObj.itemId);
                        obj.accumulate("agenda_title", tempObj.itemTitle);
                        obj.accumulate("agenda_start_time", tempObj.itemStartTime);
                        obj.accumulate("agenda_end_time", tempObj.itemEndTime);
                    }

                    if (obj.length() > 0) {

                        // An insert result above 0 counts as success; 0 or a negative value leaves
                        // the result false.
                        long insertResult = myItineraryDB.insertMyItineraryRow(selectedAttendeeId, tempObj.itemId, tempObj.itemType, tempObj.itemTypeId, obj.toString());
                        if(insertResult > 0){
                            myItineraryEntry = true;
                        }
                    }

                }catch (JSONException e){
                    // A JSON failure is only printed; no row is inserted and false is returned.
                    e.printStackTrace();
                }

            }else if (selectedType.equals("itinerarayFragment")) {

                // An add from the personal list returns true only when the insert succeeds.
                long insertResult = myItineraryDB.insertMyItineraryRow(selectedAttendeeId, selectedMyobj.myItineraryId, selectedMyobj.myItineraryType, selectedMyobj.myItineraryTypeId, selectedMyobj.myItineraryString);
                if(insertResult > 0){
                    myItineraryEntry = true;
                }
            }



        }else{
            if (selectedType.equals("fullitineraryFragment")) {

                myItineraryEntry = myItineraryDB.deleteMyItineraryRowByItem(selectedAttendeeId, selectedFullobj.itemId, selectedFullobj.itemTypeId);

            }else if (selectedType.equals("itinerarayFragment")) {

                myItineraryEntry = myItineraryDB.deleteMyItineraryRowByItem(selectedAttendeeId, selectedMyobj.myItineraryId, selectedMyobj.myItineraryTypeId);

            }
        }

        // Closed before returning, after the single insert or delete.
        myItineraryDB.close();

        return myItineraryEntry;

    }

    /**
     * Reads the static list view, so it reflects the most recently created instance and needs
     * onCreateView to have run at least once.
     */
    public static int getFirstViewPos(){

        return listView.getFirstVisiblePosition();

    }


}
