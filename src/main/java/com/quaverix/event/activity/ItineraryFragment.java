/*
 * Shows the itinerary entries passed in through the arguments and acts as the adapter's callback
 * for social-matching decisions. A decision is stored in selection and selectedItinerary, then
 * sent by starting HttpRequestService with the appointment id and an accepted or rejected status.
 * A local broadcast receiver, registered in onCreate and unregistered in onDestroy, reads the
 * reply. When its data is "true", it marks the stored entry accepted, or removes it if rejected,
 * and refreshes the list. Only the last submission is stored, so a reply is applied to whichever
 * entry was submitted most recently.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ItineraryFragment extends Fragment implements ItineraryFragmentInterface{

    /**
     * The adapter holds this same list object, so changes made here are what it shows after
     * setRefresh.
     */
    ArrayList<LocalVariable.myItineraryObj2> itineraryObj2ArrayList;
    String selectedDate;
    ItineraryAdapter adapter;
    ListView listView;
    private Context mContext;
    private String selectedEventId;
    private String selectedAttendeeId;

    /**
     * Entry of the latest submission; the receiver applies the reply to it.
     */
    LocalVariable.myItineraryObj2 selectedItinerary;
    /**
     * Points to this fragment and is handed to the adapter, so the dialog buttons call back here.
     */
    ItineraryFragmentInterface itineraryFragmentInterface;

    /**
     * 1 for approve or 2 for reject, kept until the reply is handled.
     */
    int selection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This application context is used both to register and to unregister the receiver, so the
        // two calls match.
        mContext = getActivity().getApplicationContext();

        Bundle bundle = getArguments();
        // Arguments must be present and carry the attendee id and, under "match_making", an
        // ArrayList of entries; createUI reads the size of that list.
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
        selectedDate = bundle.getString("selectedDate");
        itineraryObj2ArrayList = (ArrayList<LocalVariable.myItineraryObj2>) bundle.getSerializable("match_making");

        IntentFilter itineraryFilter = new IntentFilter("com.micaepps.saceos.UPDATE_ITINERARY_SOCIAL_MATCHING");
        mResponseReceiver = new ResponseReceiver();
        // Registered before any view exists, so a reply is handled for as long as the fragment
        // lives.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, itineraryFilter);

        itineraryFragmentInterface = this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.itinerary_fragment, container, false);

        listView = (ListView) view.findViewById(R.id.itinerary_fragment_list_view);
        createUI();

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void createUI(){
        // With an empty list no adapter is set, so the adapter field stays null and the receiver
        // skips its refresh calls.
        if(itineraryObj2ArrayList.size() > 0) {
            adapter = new ItineraryAdapter(mContext, itineraryObj2ArrayList,
                    selectedAttendeeId, getActivity());
            adapter.setCallback(itineraryFragmentInterface);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void submitSocialMatchingStatusInterface(int selection, LocalVariable.myItineraryObj2 obj) {
        this.selection = selection;
        this.selectedItinerary = obj;
        submitsocialMatching(selection, obj);
    }

    private void submitsocialMatching(int selection, LocalVariable.myItineraryObj2 obj) {
        Intent sendData = new Intent(mContext, HttpRequestService.class);
        sendData.setAction("update_social_matching_appointment_status");
        sendData.putExtra("appointment_id", obj.typeId);
        // Any selection other than 1 is sent as rejected; the dialog only passes 1 or 2.
        if(selection == 1){   /// accept
            sendData.putExtra("status", "accepted");
        }
        else{/// reject
            sendData.putExtra("status", "rejected");
        }
        // The service call returns at once; any result is handled only in ResponseReceiver.
        mContext.startService(sendData);
    }

    //The BroadcastReceiver that listens for success or failure messages returned from the HTTP Request service
    private ResponseReceiver mResponseReceiver;
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.micaepps.saceos.UPDATE_ITINERARY_SOCIAL_MATCHING")) {
                // The reply is a JSON string under this extra. Only a "data" value of exactly
                // "true" changes the list; a missing key or bad JSON is caught and printed.
                String responseBroad = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                JSONObject res = null;
                try {
                    res = new JSONObject(responseBroad);
                    try {
                        String result = res.getString("data");
                        if(result.equals("true")) {
                            if(selection == 1){
                                // contains and indexOf find the entry through equals; if it is no
                                // longer in the list, nothing changes.
                                if(itineraryObj2ArrayList.contains(selectedItinerary)){
                                    int index = itineraryObj2ArrayList.indexOf(selectedItinerary);
                                    selectedItinerary.setMakingType("accepted");
                                    itineraryObj2ArrayList.set(index, selectedItinerary);

                                    if(adapter != null) adapter.setRefresh(itineraryObj2ArrayList);

                                }
                            }
                            else if(selection == 2){
                                if(itineraryObj2ArrayList.contains(selectedItinerary)){
                                    int index = itineraryObj2ArrayList.indexOf(selectedItinerary);
                                    selectedItinerary.setMakingType("rejected");
                                    // A rejected entry is removed rather than kept with a new
                                    // label.
                                    itineraryObj2ArrayList.remove(index);

                                    if(adapter != null) adapter.setRefresh(itineraryObj2ArrayList);

                                }
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } catch (JSONException ex1) {
                    ex1.printStackTrace();
                }
            }
        }
    }
}
