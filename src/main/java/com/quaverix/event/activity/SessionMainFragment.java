/*
 * Shows the sessions of one day as a list and opens a session's detail view when a row is tapped.
 * The day's sessions are not loaded here: onCreateView looks them up by the date argument in the
 * static SessionMainFragmentWithTab.sessionList, so the tab host must fill that map before these
 * pages build their views. A tap builds a SessionDetailFragment with the session, event and
 * attendee ids and swaps it into the event detail container on the back stack.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;

import java.util.ArrayList;

public class SessionMainFragment extends Fragment
{
    private String selectedEventId;

    public ListView listView;
    private Context mContext;

    String selectedDate;
    String selectedType;

    ArrayList<LocalVariable.agendaObj> agendaObjs;
    ArrayList<LocalVariable.sessionObj> sessionObjs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        // The event id, date key and page type come from arguments set by whoever creates this
        // page; each page reads them once here.
        Bundle eventBundle = this.getArguments();
        selectedEventId = eventBundle.getString("com.quaverix.event.selectedEventId");
        selectedDate = eventBundle.getString("selectedDate");
        selectedType = eventBundle.getString("selectedType");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View agendaDetailView = inflater.inflate(R.layout.agenda_fragment_2, container, false);

        listView = (ListView) agendaDetailView.findViewById(R.id.agenda_2_list_view);

        // The date key selects this page's slice of the shared map, which groups sessions by their
        // yyyy-MM-dd start date.
        if (selectedType.equals("myAgendaFragment")) {
           sessionObjs = SessionMainFragmentWithTab.sessionList.get(selectedDate);
        } else {
           sessionObjs = SessionMainFragmentWithTab.sessionList.get(selectedDate);
        }

        SessionMainAdapter sessionMainAdapter = new SessionMainAdapter(mContext, sessionObjs, getActivity(), selectedEventId);

        listView.setAdapter(sessionMainAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView < ? > listView, View view,int position, long id){
                // The tapped position indexes sessionObjs, the same list given to the adapter, so
                // row and session line up.
                String selectedSessionId = sessionObjs.get(position).sessionId;

                Fragment sessionDetailFragment = new SessionDetailFragment();
                Bundle eventBundle = new Bundle();
                eventBundle.putString("com.quaverix.event.selectedSessionId", selectedSessionId);
                eventBundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                eventBundle.putString("com.quaverix.event.selectedAttendeeId", EventDetailActivity.selectedEventAttendeeId);
                sessionDetailFragment.setArguments(eventBundle);

                // addToBackStack lets the back button return from the detail view to this list.
                getActivity().getFragmentManager().beginTransaction()
                        .replace(R.id.event_detail_fragment_container, sessionDetailFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        return agendaDetailView;
    }

}
