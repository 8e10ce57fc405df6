/*
 * Lists the speakers linked to one agenda item. onCreate reads the event and agenda ids from the
 * fragment arguments and keeps the application context. onCreateView then inflates the layout and
 * sets a layout manager, which is linear unless a saved grid choice is restored, before loading
 * data. Data loading takes the agenda's speaker link rows, looks up each linked speaker's row,
 * builds a display name and passes the list with the event id to a SpeakerAdapter, or shows an
 * empty message when no speaker row was found. All database reads run synchronously while the view
 * is created.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.storage.AgendaDBAdapter;
import com.quaverix.event.storage.SpeakerDBAdapter;

import java.util.ArrayList;

public class AgendaSpeakerListFragment extends Fragment {
    /**
     * Bundle key under which a LayoutManagerType is looked up when state is restored.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns when the grid layout is chosen.
     */
    private static final int SPAN_COUNT = 2;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    Context mContext;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    TextView emptySpeakerTextView;
    private LayoutManagerType mCurrentLayoutManagerType;
    String selectedEventId, selectedAgendaId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // getArguments() must be non-null, so the fragment has to be created with an argument
        // bundle holding both ids.
        selectedEventId = arguments.getString("com.quaverix.event.selectedEventId");
        selectedAgendaId = arguments.getString("com.quaverix.event.selectedAgendaId");
        // This context is used only to open the two database adapters in attachData.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.speaker_session_list_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.speaker_session_list_recycle_view);
        emptySpeakerTextView = (TextView) view.findViewById(R.id.speaker_session_list_empty_text_view);
        setupUI(savedInstanceState);
        attachData();
        return view;
    }

    private void setupUI(Bundle savedInstanceState) {
        // Provisional value; setRecyclerViewLayoutManager always replaces it.
        mLayoutManager = new LinearLayoutManager(getActivity());
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // Default to a linear layout when nothing was restored.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }

    /**
     * Installs the requested layout manager and keeps the scroll position. The cast on the old
     * manager holds for both choices, because GridLayoutManager extends LinearLayoutManager.
     * Unknown values fall back to linear.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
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

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
        // Only the text is set here; attachData decides whether the empty message is visible.
        emptySpeakerTextView.setText(getString(R.string.empty_speaker_list));
    }

    private void attachData() {
        String speakerName = "";
        ArrayList<LocalVariable.speakerObj> speakerArray = new ArrayList<LocalVariable.speakerObj>();
        AgendaDBAdapter agDbHelper = new AgendaDBAdapter(mContext);
        SpeakerDBAdapter spDbHelper = new SpeakerDBAdapter(mContext);
        agDbHelper.open();
        spDbHelper.open();
        long selectedSpeakerId;
        Cursor speakerRow, speakerAgRow;
        // Link rows for this agenda; column 2 of each row holds the speaker id used for the lookup
        // below.
        speakerAgRow = agDbHelper.getAgendaSpeakerRowByAgendaId(selectedAgendaId);
        if (speakerAgRow.moveToFirst()) {
            do {
                String speakerTitle, speakerFname, speakerLname, speakerMName, speakerPosition,
                        speakerCompany;
                long speakerId;
                String speakerPicUrl;
                selectedSpeakerId = speakerAgRow.getLong(2);
                // The speaker row's columns are read by position: 1 id, 8 title, 9 first, 10 last,
                // 11 middle name, 15 position, 18 company, 24 picture URL.
                speakerRow = spDbHelper.getSpeakerRowBySpeakerId(selectedSpeakerId);
                if (speakerRow.moveToFirst()) {
                    speakerTitle = speakerRow.getString(8);
                    speakerFname = speakerRow.getString(9);
                    speakerLname = speakerRow.getString(10);
                    speakerMName = speakerRow.getString(11);
                    // Reset for each speaker so names do not accumulate across rows.
                    speakerName = "";
                    // Parts are joined as title, first, last, then middle, skipping "" and the
                    // literal text "null". For example, "Dr", "Ann", "Lee", "null" gives "Dr Ann
                    // Lee". With an empty title the result starts with a space, as in " Ann Lee".
                    if (!(speakerTitle.equals("") || speakerTitle.equals("null"))) {
                        speakerName += speakerTitle;
                    }
                    if (!(speakerFname.equals("") || speakerFname.equals("null"))) {
                        speakerName += " " + speakerFname;
                    }
                    if (!(speakerLname.equals("") || speakerLname.equals("null"))) {
                        speakerName += " " + speakerLname;
                    }
                    if (!(speakerMName.equals("") || speakerMName.equals("null"))) {
                        speakerName += " " + speakerMName;
                    }
                    speakerPosition = speakerRow.getString(15);
                    speakerCompany = speakerRow.getString(18);
                    speakerId = speakerRow.getLong(1);
                    speakerPicUrl = speakerRow.getString(24);
                    speakerArray.add(new LocalVariable.speakerObj(speakerFname, speakerLname, speakerMName, speakerName, speakerPosition,
                            speakerCompany, speakerId, speakerPicUrl));
                }
                // Closed on every iteration, whether or not a speaker row was found.
                speakerRow.close();


            } while (speakerAgRow.moveToNext());
        }
        // Both database adapters are closed only after every cursor from them is finished.
        speakerAgRow.close();
        agDbHelper.close();
        spDbHelper.close();
        // An adapter is attached only when at least one speaker was found; otherwise the list has
        // no adapter and the empty message shows.
        if (speakerArray.size() > 0) {
            emptySpeakerTextView.setVisibility(View.GONE);
            SpeakerAdapter speakerAdapter = new SpeakerAdapter(speakerArray, selectedEventId);
            recyclerView.setAdapter(speakerAdapter);
        } else {
            emptySpeakerTextView.setVisibility(View.VISIBLE);
        }
    }
}
