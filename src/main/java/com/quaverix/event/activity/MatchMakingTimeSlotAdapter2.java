/*
 * Shows match-making time slots in a ListView using ArrayAdapter. getView builds each row from the
 * time-slot layout and writes the slot's start and end times into its two text views. The pop-up
 * pager adapter creates one of these for each date page.
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;

import java.util.List;

class MatchMakingTimeSlotAdapter2 extends ArrayAdapter<LocalVariable.matchMakingCommonTimeSlot>{
    Context mContext;
    private final List<LocalVariable.matchMakingCommonTimeSlot> timeSlots;

    MatchMakingTimeSlotAdapter2(Context context, List<LocalVariable.matchMakingCommonTimeSlot> commonTimeSlots) {
        // The same list is passed to ArrayAdapter, which uses it for getCount, and kept in
        // timeSlots for getView. Both therefore read the same items.
        super(context, R.layout.match_making_time_slot_adapter, commonTimeSlots);

        this.mContext = context;
        this.timeSlots = commonTimeSlots;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View adapterView;

        // A new row is inflated on every call and convertView is not reused, so the row never
        // shows values left from an earlier position.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapterView = inflater.inflate(R.layout.match_making_time_slot_adapter, parent, false);

        Context context = adapterView.getContext();

        final TextView textViewStartTime = adapterView.findViewById(R.id.match_making_time_slot_start_time_text_view);
        final TextView textViewEndTime = adapterView.findViewById(R.id.match_making_time_slot_end_time_text_view);

        String startTime = timeSlots.get(position).startTime;
        String endTime = timeSlots.get(position).endTime;

        textViewStartTime.setText(startTime);
        textViewEndTime.setText(endTime);

        return adapterView;
    }

}
