/*
 * Shows one day's agenda entries as a list, taken from a static date-keyed map held by one of two
 * tab fragments. The arguments give the date and say which map to read, and the entries are handed
 * to AgendaAdapter2.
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

public class AgendaFragment2 extends Fragment {

    Context mContext;

    // layout variable
    ListView listView;

    // bundle variable
    String selectedEventId, selectedDate;
    String selectedType;
    int selectedPos;

    ArrayList<LocalVariable.agendaObj> agendaObjs;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // retrieve application context
        mContext = getActivity().getApplicationContext();


        // retrieve arguments
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");        // current selected event id
        // The date string is the key into the chosen map; a date with no entry leaves agendaObjs
        // null.
        selectedDate = bundle.getString("selectedDate");

        selectedPos = bundle.getInt("selectedTab");

        // Must be present, because calling equals on a null selectedType in onCreateView would
        // throw. Any value other than "myAgendaFragment" selects the AgendaFragmentWithTab map.
        selectedType = bundle.getString("selectedType");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.agenda_fragment_2, container, false);

        listView = rootView.findViewById(R.id.agenda_2_list_view);

        // My agenda pages read the map MyAgendaFragmentWithTab builds from the calendar rows.
        if (selectedType.equals("myAgendaFragment")) {
            agendaObjs = MyAgendaFragmentWithTab.agendaList.get(selectedDate);
        } else{
            agendaObjs = AgendaFragmentWithTab.agendaList.get(selectedDate);
        }

        AgendaAdapter2 myAgendaAdapter2 = new AgendaAdapter2(mContext, agendaObjs);
        listView.setAdapter(myAgendaAdapter2);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                String agendaId = agendaObjs.get(i).agendaId;

            }
        });

        return rootView;
    }

}
