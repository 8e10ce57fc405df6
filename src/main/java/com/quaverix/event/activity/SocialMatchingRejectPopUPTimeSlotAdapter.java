/*
 * Lists the time slots offered for a rejected appointment and, when one is tapped while online,
 * accepts that slot and moves the appointment from the rejected list to the accepted list. The
 * adapter only fills in each row's date and time; all the work happens in the view holder's click
 * listener. That listener reaches into static lists, adapters and the dialog of other fragments.
 * It needs SocialMatchingAppointmentRejectedAdapter.selectedPos to point at the appointment that
 * opened this popup, and those static fields to be set before any tap.
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.LocalUtil;

import java.util.Collections;
import java.util.List;

class SocialMatchingRejectPopUPTimeSlotAdapter extends RecyclerView.Adapter<SocialMatchingRejectPopUPTimeSlotAdapter.MatchingTimeSlotViewHolder> {

    /**
     * Static, so it is shared by every instance: each new adapter replaces it, and the click
     * listeners read whichever list was passed last.
     */
    private static List<LocalVariable.MatchingTimeSlotobj> mMatchingTimeSlotObj;
    /**
     * Status written to both the rejected entry and the matching tab-list entry when a slot is
     * accepted.
     */
    private static final String statusAccepted = "accepted";

    SocialMatchingRejectPopUPTimeSlotAdapter(List<LocalVariable.MatchingTimeSlotobj> matchingTimeSlotObj) {

        mMatchingTimeSlotObj = matchingTimeSlotObj;
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty popup rather than throwing.
        return mMatchingTimeSlotObj != null ? mMatchingTimeSlotObj.size() : 0;
    }

    @Override
    public MatchingTimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.popup_social_matching_select_time_slot_cv, parent, false);
        return new MatchingTimeSlotViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MatchingTimeSlotViewHolder holder, int position) {
        // Binding sets text only. The click listener is attached once per holder and calls
        // getAdapterPosition at tap time, so a recycled holder acts on the row it currently shows.
        holder.timeSlotTime.setText(mMatchingTimeSlotObj.get(position).timeSlotTime);
        holder.timeSlotDate.setText(mMatchingTimeSlotObj.get(position).timeSlotDate);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    static class MatchingTimeSlotViewHolder extends RecyclerView.ViewHolder {

        final CardView cardView;
        final Context mContext;
        final TextView timeSlotTime;
        final TextView timeSlotDate;

        MatchingTimeSlotViewHolder(View v) {
            super(v);
            mContext = v.getContext();
            this.timeSlotTime = (TextView) v.findViewById(R.id.matching_pop_up_select_time_slot_time_tv);
            this.timeSlotDate = (TextView) v.findViewById(R.id.matching_pop_up_select_time_slot_date_tv);
            cardView = (CardView) v.findViewById(R.id.matching_pop_up_select_time_slot_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network only a toast appears, and no list is changed.
                    boolean isNetworkAvailable = LocalUtil.isNetworkAvailable(mContext);
                    if (isNetworkAvailable) {
                        // Sends the accept request with the selected appointment's id and the
                        // tapped slot's id. The local lists are then updated in this same click,
                        // in the lines below.
                        SocialMatchingAppointmentTabFragment.AcceptSocialMatchingAppointment(SocialMatchingAppointmentRejectedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentRejectedAdapter.selectedPos).appointmentId, mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId, mContext);

                        // update the selected one into accepted
                        String appointmentId = SocialMatchingAppointmentRejectedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentRejectedAdapter.selectedPos).appointmentId;
                        // This mutates the appointment object held in the rejected adapter's list;
                        // that same object is then added to the accepted list. Its rating fields
                        // are reset to the literal string "null".
                        SocialMatchingAppointmentRejectedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentRejectedAdapter.selectedPos).timeSlotDateTime = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotDateTime;
                        SocialMatchingAppointmentRejectedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentRejectedAdapter.selectedPos).timeSlotId = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId;
                        SocialMatchingAppointmentRejectedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentRejectedAdapter.selectedPos).status = statusAccepted;
                        SocialMatchingAppointmentRejectedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentRejectedAdapter.selectedPos).ratingId = "null";
                        SocialMatchingAppointmentRejectedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentRejectedAdapter.selectedPos).ratingValue = "null";

                        // Adding at index size appends to the end. The sort with
                        // CompareTimeStamp(true) then places the appointment by its new slot time,
                        // e.g. between earlier and later accepted slots.
                        int acceptedListSize = SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.size();
                        SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.add(acceptedListSize, SocialMatchingAppointmentRejectedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentRejectedAdapter.selectedPos));
                        Collections.sort(SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs, new LocalVariable.MatchingAppointmentObj.CompareTimeStamp(true));

                        // Refreshes the accepted tab so it shows the re-sorted list.
                        SocialMatchingAppointmentAcceptedFragment.mAdapter.notifyDataSetChanged();
                        // update the matching entry in the tab pager's list
                        for(int i = 0; i < SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.size(); i++){
                            // Finds the tab-level copy by appointment id and applies the same
                            // changes. Only the first match is updated; if none matches, the tab
                            // list is left unchanged.
                            if(SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).appointmentId.equals(appointmentId)){
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).timeSlotId = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId;
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).timeSlotDateTime = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotDateTime;
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).status = statusAccepted;
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).ratingId = "null";
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).ratingValue = "null";
                                break;
                            }
                        }
                        // remove the old one from the rejected list
                        SocialMatchingAppointmentRejectedFragment.rejectedAppointmentObjs.remove(SocialMatchingAppointmentRejectedAdapter.selectedPos);
                        SocialMatchingAppointmentRejectedFragment.mAdapter.notifyDataSetChanged();
                        // Closes the popup once the move is done. Further taps would otherwise act
                        // on a selectedPos that now points to a different row.
                        SocialMatchingAppointmentRejectedFragment.alertDialog.dismiss();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
