/*
 * Lists one attendee's appointments as rows in the dialog's appointments page. Each row gets a
 * sentence naming the attendee, chosen by the appointment's direction, along with the date and
 * time range and a status line. Both the list and the attendee are static fields that each new
 * adapter replaces, so every row uses the attendee given to the most recent constructor.
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable.matchMakingAppointmentObj;
import com.quaverix.event.LocalVariable.matchMakingAttendeeObj;
import com.quaverix.event.R;
import com.quaverix.event.service.LocalUtil;

import java.util.List;

class MatchMakingPopUpPassAppointmentAdapter extends RecyclerView.Adapter<MatchMakingPopUpPassAppointmentAdapter.ViewHolder> {
    /**
     * Holds the caller's list reference directly, so changes the caller makes to that list appear
     * here.
     */
    private static List<matchMakingAppointmentObj> mMatchMakingAppointmentObjs;
    private static matchMakingAttendeeObj matchMakingAttendeeObj;

    MatchMakingPopUpPassAppointmentAdapter(List<matchMakingAppointmentObj> matchMakingAppointmentObjs, matchMakingAttendeeObj matchMakingAttendeeObjs) {
        mMatchMakingAppointmentObjs = matchMakingAppointmentObjs;
        matchMakingAttendeeObj = matchMakingAttendeeObjs;
    }

    @Override
    public int getItemCount() {
        return mMatchMakingAppointmentObjs != null ? mMatchMakingAppointmentObjs.size() : 0;
    }


    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_making_pop_up_pass_appointment_adapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        matchMakingAppointmentObj matchMakingAppointmentObject = mMatchMakingAppointmentObjs.get(position);
        // The same full name goes into every row, because all appointments belong to the one
        // attendee shown in the dialog.
        String fullName = LocalUtil.getFullName(matchMakingAttendeeObj.salutation, matchMakingAttendeeObj.firstName, matchMakingAttendeeObj.middleName, matchMakingAttendeeObj.lastName);

        // "receiver" and "requester" each pick their own string resource with the name filled in;
        // any other direction value hides the name line.
        if (matchMakingAppointmentObject.direction.equals("receiver")) {
            holder.textViewName.setVisibility(View.VISIBLE);
            String receiverSentence = holder.mContext.getString(R.string.receiver_message, fullName);
            holder.textViewName.setText(receiverSentence);
        } else if (matchMakingAppointmentObject.direction.equals("requester")) {
            holder.textViewName.setVisibility(View.VISIBLE);
            String requesterSentence = holder.mContext.getString(R.string.requester_message, fullName);
            holder.textViewName.setText(requesterSentence);
        } else
            holder.textViewName.setVisibility(View.GONE);

        // Builds "<startDate>: <startTime> to <endTime>" from the stored strings as they are,
        // without parsing or reformatting them.
        String dateDetail = matchMakingAppointmentObject.startDate + ": " + matchMakingAppointmentObject.startTime + " to " + matchMakingAppointmentObject.endTime;
        holder.textViewDate.setText(dateDetail);

        // The status value is put into a localized template through getString format arguments.
        String status = holder.mContext.getString(R.string.match_making_pop_up_pass_appointment_status, matchMakingAppointmentObject.status);
        holder.textViewStatus.setText(status);

    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewName;
        final TextView textViewDate;
        final TextView textViewStatus;
        /**
         * Kept from the item view so binding can resolve string resources without another context.
         */
        final Context mContext;


        ViewHolder(View view) {
            super(view);
            mContext = view.getContext();
            textViewName = (TextView) view.findViewById(R.id.match_making_pop_pass_appointment_name_text_view);
            textViewDate = (TextView) view.findViewById(R.id.match_making_pop_pass_appointment_date_text_view);
            textViewStatus = (TextView) view.findViewById(R.id.match_making_pop_pass_appointment_status_text_view);


        }
    }
}
