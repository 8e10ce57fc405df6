/*
 * Reads the event and session ids from the arguments in onCreate. onCreateView sets up the list
 * and calls attachData synchronously. attachData walks the session's speaker link rows, looks each
 * speaker up by id and joins the name parts it keeps. It then either fills a SessionSpeakerAdapter
 * or shows the empty-list text.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.storage.SessionDBAdapter;
import com.quaverix.event.storage.SpeakerDBAdapter;

import java.util.ArrayList;

/**
 * Lists the speakers linked to one session, read from the local database. An empty-list message is
 * shown when there are none.
 */
public class SessionSpeakerListFragment extends Fragment {
    RecyclerView recyclerView;
    TextView emptySpeakerTextView;
    Context mContext;
    String selectedEventId, selectedSessionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        selectedEventId = arguments.getString("com.quaverix.event.selectedEventId");
        selectedSessionId = arguments.getString("com.quaverix.event.selectedSessionId");
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.speaker_session_list_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.speaker_session_list_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptySpeakerTextView = (TextView) view.findViewById(R.id.speaker_session_list_empty_text_view);
        emptySpeakerTextView.setText(getString(R.string.empty_speaker_list));
        // Called only after both views are looked up, because attachData sets the empty text's
        // visibility and the list's adapter.
        attachData();
        return view;
    }

    private void attachData() {
        ArrayList<LocalVariable.speakerObj> speakerArray = new ArrayList<>();
        SessionDBAdapter sessionDbHelper = new SessionDBAdapter(mContext);
        SpeakerDBAdapter spDbHelper = new SpeakerDBAdapter(mContext);
        // Both databases stay open for the whole walk and are closed only after every cursor has
        // been closed.
        sessionDbHelper.open();
        spDbHelper.open();
        Cursor speakerSessionRow = sessionDbHelper.getSessionSpeakerRowBySessionId(selectedSessionId);
        // A session with no link rows skips the loop, leaving the list empty so the message shows.
        if (speakerSessionRow.moveToFirst()) {
            do {
                // Each link row yields one speaker id; a link whose speaker row is missing adds
                // nothing, but its cursor is still closed below.
                Cursor speakerRow = spDbHelper.getSpeakerRowBySpeakerId(
                        speakerSessionRow.getLong(SessionDBAdapter.COL_SESSION_SPEAKER_SPEAKER_ID));
                if (speakerRow.moveToFirst()) {
                    String speakerName = "";
                    // Parts join in salutation, first, middle, last order with single spaces,
                    // dropping empty ones and the text null; example: Dr, A, null, B gives Dr A B.
                    for (int column : new int[]{SpeakerDBAdapter.COL_SALUTATION, SpeakerDBAdapter.COL_FIRST_NAME,
                            SpeakerDBAdapter.COL_MIDDLE_NAME, SpeakerDBAdapter.COL_LAST_NAME}) {
                        String part = speakerRow.getString(column);
                        if (!(part.equals("") || part.equals("null"))) {
                            speakerName += (speakerName.isEmpty() ? "" : " ") + part;
                        }
                    }
                    // The raw first, middle and last name columns are kept alongside the joined
                    // name, so a part holding the text null still appears in those three fields.
                    speakerArray.add(new LocalVariable.speakerObj(speakerRow.getString(SpeakerDBAdapter.COL_FIRST_NAME),
                            speakerRow.getString(SpeakerDBAdapter.COL_MIDDLE_NAME), speakerRow.getString(SpeakerDBAdapter.COL_LAST_NAME),
                            speakerName, speakerRow.getString(SpeakerDBAdapter.COL_COMPANY_NAME),
                            speakerRow.getString(SpeakerDBAdapter.COL_POSITION), speakerRow.getLong(SpeakerDBAdapter.COL_SPEAKER_ID),
                            speakerRow.getString(SpeakerDBAdapter.COL_PHOTO)));
                }
                speakerRow.close();
            } while (speakerSessionRow.moveToNext());
        }
        speakerSessionRow.close();
        sessionDbHelper.close();
        spDbHelper.close();
        // The adapter is set only when at least one speaker was found; with none the list keeps no
        // adapter and the message is shown.
        if (speakerArray.size() > 0) {
            emptySpeakerTextView.setVisibility(View.GONE);
            recyclerView.setAdapter(new SessionSpeakerAdapter(speakerArray, selectedEventId, getActivity()));
        } else {
            emptySpeakerTextView.setVisibility(View.VISIBLE);
        }
    }
}
