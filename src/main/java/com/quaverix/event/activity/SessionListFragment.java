/*
 * Lists the sessions for one date. onCreate reads the date from its arguments and takes that
 * date's list from SessionListFragmentWithTab.sessionList, so that shared collection must already
 * hold the date. onCreateView attaches a SessionListAdapter over the list. It also adds a click
 * listener that opens SessionDetailFragment for the tapped session in the event detail container
 * and adds it to the back stack.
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
import java.util.List;

public class SessionListFragment extends Fragment {

    String selectedDate;
    Context context;
    SessionListAdapter sessionListAdapter;
    ListView sessionListView;
    private List<LocalVariable.sessionObj> sessionObjs = new ArrayList<>();

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.selectedDate = bundle.getString("selectedDate");
        // Replaces the empty starting list with the shared list for this date; the adapter and the
        // click handler both index this same list.
        this.sessionObjs = SessionListFragmentWithTab.sessionList.get(selectedDate);

        this.context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_itinerary, container, false);
        sessionListView = (ListView) rootView.findViewById(R.id.itinerary_list_view);

        // set up UI
        setupUI();

        //attach data for view
        attachData();

        return rootView;
    }

    void attachData() {
        sessionListAdapter = new SessionListAdapter(context, sessionObjs, getActivity());
        // Hands the adapter the static callback held by SessionListFragmentWithTab.
        sessionListAdapter.setCallback(SessionListFragmentWithTab.fragmentInterface);
        sessionListView.setAdapter(sessionListAdapter);
    }

    void setupUI() {
        sessionListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes sessionObjs directly; it matches the adapter's rows because
                // both use the same list.
                final String sessionId = sessionObjs.get(position).sessionId;
                Fragment SessionDetailFragment = new SessionDetailFragment();
                Bundle args = new Bundle();
                args.putString("com.quaverix.event.selectedSessionId", sessionId);
                // Only the session ID is passed; because of addToBackStack, pressing back returns
                // to this list.
                SessionDetailFragment.setArguments(args);
                getActivity().getFragmentManager().beginTransaction()
                        .replace(R.id.event_detail_fragment_container, SessionDetailFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

}
