/*
 * Shows, for one speaker, the agenda items and sessions that speaker is linked to, as cards in a
 * RecyclerView, or an empty-list message when there are none. onCreate reads the event and speaker
 * ids from the fragment arguments. onCreateView inflates the layout and picks the layout manager
 * through setupUI, then attachData queries both database adapters and builds the list. The speaker
 * id drives the queries, while the event id is only passed on to the list adapter.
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
import com.quaverix.event.storage.SessionDBAdapter;

import java.util.ArrayList;

public class SpeakerSessionListFragment extends Fragment {

    Context mContext;
    String selectedEventId;
    Long selectedSpeakerId;
    RecyclerView recyclerView;
    TextView emptySessionTextView;
    /**
     * Chooses between a two-column grid and a single-column list; setupUI looks for a saved value
     * of this type under KEY_LAYOUT_MANAGER.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    private LayoutManagerType mCurrentLayoutManagerType;
    private RecyclerView.LayoutManager mLayoutManager;
    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        // Bundle.getLong yields 0 when the key is absent, so a missing speaker id becomes a query
        // for speaker 0 rather than an error.
        selectedSpeakerId = bundle.getLong("com.quaverix.event.selectedSpeakerId");
        // The application context outlives this fragment, so the database adapters built from it
        // in attachData are not tied to the activity.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.speaker_session_list_fragment,
                container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.speaker_session_list_recycle_view);
        emptySessionTextView = (TextView) layout.findViewById(R.id.speaker_session_list_empty_text_view);
        // setupUI runs before attachData so the RecyclerView already has a layout manager when the
        // adapter is attached.
        setupUI(savedInstanceState);
        attachData();
        return layout;
    }

    private void setupUI (Bundle savedInstanceState) {
        mLayoutManager = new LinearLayoutManager(getActivity());

        // Restores the layout type when the fragment is recreated; with no saved state, or no
        // entry under the key, the null check below falls back to the linear list.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }

        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }

    /**
     * Set RecyclerViewLayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // GridLayoutManager extends LinearLayoutManager, so this cast holds for both types. On
            // the first call from setupUI no manager is set yet, and the position stays 0.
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
        // Reapplies the first fully visible position from the old manager, so a layout switch
        // keeps the user near the same item.
        recyclerView.scrollToPosition(scrollPosition);
        // Only the message text is set here; attachData decides whether it is visible.
        emptySessionTextView.setText(getString(R.string.empty_speaker_session_list));
    }

    private void attachData () {
        ArrayList <LocalVariable.speakerAgendaSessionObj> obj = new ArrayList<>();
        AgendaDBAdapter agendaDBAdapter = new AgendaDBAdapter(mContext);
        SessionDBAdapter sessionDBAdapter = new SessionDBAdapter(mContext);
        agendaDBAdapter.open();
        sessionDBAdapter.open();

        // Builds the list in two passes, agenda rows first and session rows second, so agenda
        // entries always come before sessions. Column 1 of each link row holds the id used to
        // fetch the full row, and a link whose target row is not found adds nothing.
        Cursor speakerAgendaCursor = agendaDBAdapter.getAgendaSpeakerRowBySpeakerId(selectedSpeakerId);
        if (speakerAgendaCursor.moveToFirst()) {
            do {
                Cursor agendaCursor = agendaDBAdapter.getAgendaRowByAgendaId(speakerAgendaCursor.getString(1));
                if (agendaCursor.moveToFirst()) {
                    // For agenda entries the id comes from the link row, while for sessions it is
                    // column 1 of the session row itself; columns 2, 5, 6 and 4 fill the remaining
                    // fields in that order.
                    obj.add(new LocalVariable.speakerAgendaSessionObj(speakerAgendaCursor.getString(1), "agenda", agendaCursor.getString(2), agendaCursor.getString(5), agendaCursor.getString(6), agendaCursor.getString(4)));
                }
                // The inner cursor is closed on every pass, whether or not it had a row.
                agendaCursor.close();
            } while (speakerAgendaCursor.moveToNext());
        }
        speakerAgendaCursor.close();

        Cursor speakerSessionCursor = sessionDBAdapter.getSessionSpeakerRowBySpeakerId(selectedSpeakerId);
        if (speakerSessionCursor.moveToFirst()) {
            do {
                Cursor sessionCursor = sessionDBAdapter.getSessionRowBySessionId(speakerSessionCursor.getString(1));
                if (sessionCursor.moveToFirst()) {
                    obj.add(new LocalVariable.speakerAgendaSessionObj(sessionCursor.getString(1), "session", sessionCursor.getString(2), sessionCursor.getString(5), sessionCursor.getString(6), sessionCursor.getString(4)));
                }
                sessionCursor.close();
            } while (speakerSessionCursor.moveToNext());
        }
        speakerSessionCursor.close();

        // Both adapters are closed only after every cursor taken from them has been closed.
        agendaDBAdapter.close();
        sessionDBAdapter.close();

        // When neither pass produced an entry, no adapter is set and only the message shows;
        // otherwise the message is hidden and the list gets the entries plus the event id.
        if (obj.size()>0) {
            emptySessionTextView.setVisibility(View.GONE);
            SpeakerSessionListAdapter speakerSessionListAdapter = new SpeakerSessionListAdapter(obj, selectedEventId,  getActivity());
            recyclerView.setAdapter(speakerSessionListAdapter);
        } else {
            emptySessionTextView.setVisibility(View.VISIBLE);
        }
    }
}
