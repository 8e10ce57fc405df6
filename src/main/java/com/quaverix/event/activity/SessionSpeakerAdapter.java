/*
 * Lists a session's speakers by name in a RecyclerView and opens a speaker's detail view on tap.
 * Each holder colours its name with EventDetailActivity.themeColor, or with the base colour when
 * that string is "null", and binding also themes the link colour. A tap looks up the speaker at
 * the holder's current position and replaces the event detail container with a
 * SpeakerDetailFragmentWithTab on the back stack. A long press only shows a hint toast.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;

import java.util.List;

/**
 * The list, event id and activity belong to each adapter instance, so clicks in a list index into
 * that list.
 */
class SessionSpeakerAdapter extends RecyclerView.Adapter<SessionSpeakerAdapter.SpeakerViewHolder> {

    /**
     * The list may be null; getItemCount reports 0 in that case, so no rows are bound.
     */
    private List<LocalVariable.speakerObj> mSpeakerObj;
    private String selectedEventId;

    private Activity activity;

    SessionSpeakerAdapter(List<LocalVariable.speakerObj> sessionSpeakerObj, String eventId, Activity activity) {
        mSpeakerObj = sessionSpeakerObj;
        selectedEventId = eventId;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return mSpeakerObj != null ? mSpeakerObj.size() : 0;
    }

    @Override
    public SpeakerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_speaker_cv, parent, false);
        return new SpeakerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SpeakerViewHolder speakerViewHolder, int i) {
        speakerViewHolder.speakerName.setText(mSpeakerObj.get(i).speakerName);

        // Link colour is themed only when a theme colour exists; otherwise the view keeps its
        // default link colour.
        if (!EventDetailActivity.themeColor.equals("null")) {
            speakerViewHolder.speakerName.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    class SpeakerViewHolder extends RecyclerView.ViewHolder {

        final TextView speakerName;

        final Context mContext;

        SpeakerViewHolder(View itemView) {
            super(itemView);

            // The item view's context is kept for colour lookups and the long-press toast.
            mContext = itemView.getContext();

            speakerName = (TextView) itemView.findViewById(R.id.session_speaker_name);

            if (!EventDetailActivity.themeColor.equals("null")) {
                speakerName.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                speakerName.setTextColor(ContextCompat.getColor(mContext, R.color.base_color));
            }

            speakerName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(mContext, mContext.getString(R.string.long_click_speaker_link), Toast.LENGTH_SHORT).show();
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            speakerName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    // The position is read when the tap happens rather than captured at bind time,
                    // so it follows later inserts and removals.
                    final int viewPosition = getAdapterPosition();

                    long speakerId = mSpeakerObj.get(viewPosition).speakerId;

                    Fragment speakerDetailFragment = new SpeakerDetailFragmentWithTab();
                    Bundle eventBundle = new Bundle();
                    // The speaker id is stored as a long and the event id as a string, under the
                    // keys SpeakerDetailFragmentWithTab's arguments carry.
                    eventBundle.putLong("com.quaverix.event.selectedSpeakerId", speakerId);
                    eventBundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    speakerDetailFragment.setArguments(eventBundle);

                    activity.getFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, speakerDetailFragment)
                            .addToBackStack(null)
                            .commit();

                }
            });
        }

    }

}
