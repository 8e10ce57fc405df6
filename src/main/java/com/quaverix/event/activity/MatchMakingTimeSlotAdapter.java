/*
 * Shows a list of common match-making time slots, one row per slot, in a RecyclerView. Each row
 * inflates the time-slot layout and fills its start and end text views from the slot at that
 * position. The list is held in a static field, so it is shared by every instance of the adapter.
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;

import java.util.List;

class MatchMakingTimeSlotAdapter extends RecyclerView.Adapter<MatchMakingTimeSlotAdapter.ViewHolder> {

    /**
     * Static, so each constructor call replaces the list that every existing instance reads from.
     */
    private static List<LocalVariable.matchMakingCommonTimeSlot> commonTimeSlots;

    MatchMakingTimeSlotAdapter(List<LocalVariable.matchMakingCommonTimeSlot> commonTimeSlots) {
        MatchMakingTimeSlotAdapter.commonTimeSlots = commonTimeSlots;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than throwing.
        return commonTimeSlots != null ? commonTimeSlots.size() : 0;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself; the parent
        // is still used for the layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.match_making_time_slot_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The position comes from getItemCount, so it is within the current list unless the list
        // was replaced or changed without a notify call.
        LocalVariable.matchMakingCommonTimeSlot timeSlot = commonTimeSlots.get(position);

        holder.textViewStartTime.setText(timeSlot.startTime);
        holder.textViewEndTime.setText(timeSlot.endTime);

    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final Context mContext;

        final TextView textViewStartTime;
        final TextView textViewEndTime;

        ViewHolder(View view) {
            super(view);
            mContext = view.getContext();

            textViewStartTime = view.findViewById(R.id.match_making_time_slot_start_time_text_view);
            textViewEndTime = view.findViewById(R.id.match_making_time_slot_end_time_text_view);
        }
    }

}
