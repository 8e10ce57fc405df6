/*
 * Lists the time slots for an appointment in a popup and accepts the pending appointment at the
 * tapped slot. When a card is clicked, it sends the acceptance and updates the selected pending
 * appointment. It then copies that appointment into the accepted list, mirrors the change in the
 * tab fragment's list, and removes it from the pending list before closing the dialog. All of this
 * works through static lists, adapters and the selectedPos index owned by other classes, which
 * must be set before a click.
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

class SocialMatchingPopUPTimeSlotAdapter extends RecyclerView.Adapter<SocialMatchingPopUPTimeSlotAdapter.MatchingTimeSlotViewHolder> {

    /**
     * Static, so creating a new adapter replaces the list seen by every holder's click handler.
     */
    private static List<LocalVariable.MatchingTimeSlotobj> mMatchingTimeSlotObj;

    private static final String statusAccept = "accepted";


    SocialMatchingPopUPTimeSlotAdapter(List<LocalVariable.MatchingTimeSlotobj> matchingTimeSlotObj) {

        mMatchingTimeSlotObj = matchingTimeSlotObj;

    }


    @Override
    public int getItemCount() {

        // A null list shows zero rows instead of throwing.
        return (mMatchingTimeSlotObj != null) ? mMatchingTimeSlotObj.size() : 0;

    }

    @Override
    public MatchingTimeSlotViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.popup_social_matching_select_time_slot_cv, viewGroup, false);
        return new MatchingTimeSlotViewHolder(view);

    }

    /**
     * Binding sets only the text; the click listener is attached once per holder and finds its row
     * at click time.
     */
    @Override
    public void onBindViewHolder(MatchingTimeSlotViewHolder matchingTimeSlotViewHolder, final int position) {

        matchingTimeSlotViewHolder.timeSlotTime.setText(mMatchingTimeSlotObj.get(position).timeSlotTime);
        matchingTimeSlotViewHolder.timeSlotDate.setText(mMatchingTimeSlotObj.get(position).timeSlotDate);



    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    static class MatchingTimeSlotViewHolder  extends RecyclerView.ViewHolder{

        final TextView timeSlotTime;
        final TextView timeSlotDate;
        final CardView cardView;
        final Context mContext;


        MatchingTimeSlotViewHolder(View v) {
            super(v);

            // The view's context is kept for the network check, the accept call and the toast.
            mContext = v.getContext();

            timeSlotTime = (TextView) v.findViewById(R.id.matching_pop_up_select_time_slot_time_tv);
            timeSlotDate = (TextView) v.findViewById(R.id.matching_pop_up_select_time_slot_date_tv);

            cardView = (CardView) v.findViewById(R.id.matching_pop_up_select_time_slot_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no network, only a toast is shown: no list changes, and the dialog
                    // stays open.
                    if(LocalUtil.isNetworkAvailable(mContext)){

                        // Sends the acceptance using the selected pending appointment's id and the
                        // slot id of the tapped row, where getAdapterPosition gives that row's
                        // current index.
                        SocialMatchingAppointmentTabFragment.AcceptSocialMatchingAppointment( SocialMatchingAppointmentPendingAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentPendingAdapter.selectedPos).appointmentId, mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId, mContext);

                        // The id is kept so the loop below can find the same appointment in the
                        // tab fragment's list.
                        final String temp = SocialMatchingAppointmentPendingAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentPendingAdapter.selectedPos).appointmentId;

                        // Writes the chosen slot and the accepted status onto the selected pending
                        // appointment object itself.
                        SocialMatchingAppointmentPendingAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentPendingAdapter.selectedPos).timeSlotId = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId;
                        SocialMatchingAppointmentPendingAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentPendingAdapter.selectedPos).timeSlotDateTime = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotDateTime;
                        SocialMatchingAppointmentPendingAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentPendingAdapter.selectedPos).status = statusAccept;

                        int listIndex = 0;
                        // Adding at index size() appends the appointment at the end of the
                        // accepted list.
                        listIndex = SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.size();
                        SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.add(listIndex, SocialMatchingAppointmentPendingAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentPendingAdapter.selectedPos));

                        // The sort then moves the appended entry into the order the comparator
                        // defines.
                        Collections.sort(SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs, new LocalVariable.MatchingAppointmentObj.CompareTimeStamp(true));

                        SocialMatchingAppointmentAcceptedFragment.mAdapter.notifyDataSetChanged();


                        // Updates only the first entry whose appointmentId matches; if none
                        // matches, that list is left unchanged.
                        for(int i=0;i<SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.size(); i++){

                            if(SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).appointmentId.equals(temp)){
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).timeSlotId = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId;
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).timeSlotDateTime = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotDateTime;
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).status = statusAccept;
                                break;
                            }

                        }


                        // Removes the entry by the same selectedPos index from the pending
                        // fragment's list, then refreshes that list.
                        SocialMatchingAppointmentPendingFragment.pendingAppointmentObjs.remove(SocialMatchingAppointmentPendingAdapter.selectedPos);

                        SocialMatchingAppointmentPendingFragment.mAdapter.notifyDataSetChanged();

                        // Closes the popup only after all the lists have been updated.
                        SocialMatchingAppointmentPendingFragment.alertDialog.dismiss();

                    }else{

                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();

                    }


                }
            });

        }
    }


}
