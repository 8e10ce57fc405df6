/*
 * Lists selectable time slots in a pop-up and, when one is tapped, moves the currently selected
 * accepted appointment to that slot. The adapter only binds each slot's time and date text; the
 * click handler in the view holder does the rest. The handler reads the chosen appointment through
 * SocialMatchingAppointmentAcceptedAdapter.selectedPos and calls
 * SocialMatchingAppointmentTabFragment.UpdateSocialMatchingAppointment. It then writes the new
 * slot id and date-time into two shared static appointment lists, re-sorts and refreshes the
 * accepted list, and dismisses SocialMatchingAppointmentAcceptedFragment.alertDialog. So the
 * selection index, the accepted adapter and the dialog must all be set before a slot is tapped.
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

class SocialMatchingUpdatePopUPTimeSlotAdapter
        extends RecyclerView.Adapter<SocialMatchingUpdatePopUPTimeSlotAdapter.MatchingTimeSlotViewHolder> {
    /**
     * Static so the static nested view holder can read it, which means each new adapter replaces
     * the list for every existing holder too. The list is stored as given, not copied, so later
     * changes by the caller show up here.
     */
    static private List<LocalVariable.MatchingTimeSlotobj> mMatchingTimeSlotObj;

    SocialMatchingUpdatePopUPTimeSlotAdapter(List<LocalVariable.MatchingTimeSlotobj> matchingTimeSlotObj) {
        mMatchingTimeSlotObj = matchingTimeSlotObj;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        if (mMatchingTimeSlotObj != null) {
            return mMatchingTimeSlotObj.size();
        } else {
            return 0;
        }
    }

    @Override
    public MatchingTimeSlotViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.popup_social_matching_select_time_slot_cv, viewGroup, false);
        return new MatchingTimeSlotViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MatchingTimeSlotViewHolder MatchingTimeSlotViewHolder, final int position) {
        // Only text is bound per position; the click behaviour is attached once per holder and
        // finds its row at click time through getAdapterPosition.
        MatchingTimeSlotViewHolder.timeSlotTime.setText(mMatchingTimeSlotObj.get(position).timeSlotTime);
        MatchingTimeSlotViewHolder.timeSlotDate.setText(mMatchingTimeSlotObj.get(position).timeSlotDate);
    }

    static class MatchingTimeSlotViewHolder extends RecyclerView.ViewHolder {
        final TextView timeSlotTime, timeSlotDate;
        final Context mContext;
        final CardView cardView;

        MatchingTimeSlotViewHolder(View itemView) {
            super(itemView);
            // The item view's context is kept for the network check, the toast string and the
            // update call.
            mContext = itemView.getContext();
            timeSlotTime = itemView.findViewById(R.id.matching_pop_up_select_time_slot_time_tv);
            timeSlotDate = itemView.findViewById(R.id.matching_pop_up_select_time_slot_date_tv);
            cardView = itemView.findViewById(R.id.matching_pop_up_select_time_slot_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Move the selected accepted appointment to the clicked time slot
                    if (LocalUtil.isNetworkAvailable(mContext)) {
                        // Passes the appointment id, the slot id that entry holds right now, the
                        // clicked slot's id and the context; it runs before the accepted list's
                        // fields below are overwritten.
                        SocialMatchingAppointmentTabFragment.UpdateSocialMatchingAppointment
                                (SocialMatchingAppointmentAcceptedAdapter.mMatchingAppointmentObj
                                        .get(SocialMatchingAppointmentAcceptedAdapter.selectedPos).appointmentId,
                                        SocialMatchingAppointmentAcceptedAdapter.mMatchingAppointmentObj
                                                .get(SocialMatchingAppointmentAcceptedAdapter.selectedPos).timeSlotId,
                                        mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId, mContext);
                        // The cached accepted appointment is changed in place so the list can show
                        // the new slot without reloading.
                        SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs
                                .get(SocialMatchingAppointmentAcceptedAdapter.selectedPos).timeSlotId =
                                mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId;
                        SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs
                                .get(SocialMatchingAppointmentAcceptedAdapter.selectedPos).timeSlotDateTime =
                                mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotDateTime;
                        // Re-sorting by timestamp can move the changed appointment to another
                        // index, so it is kept before the sort.
                        LocalVariable.MatchingAppointmentObj moved = SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs
                                .get(SocialMatchingAppointmentAcceptedAdapter.selectedPos);
                        // The comparator now sees the updated date-time, so after sorting
                        // selectedPos may point at a different appointment; this is why the loop
                        // below matches on the saved reference's id.
                        Collections.sort(SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs,
                                new LocalVariable.MatchingAppointmentObj.CompareTimeStamp(true));
                        SocialMatchingAppointmentAcceptedFragment.mAdapter.notifyDataSetChanged();
                        // Finds the same appointment in the tab fragment's list by appointmentId;
                        // only the first match is updated, and if none matches, that list is left
                        // as it was.
                        for (int i = 0; i < SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.size(); i++) {
                            if (SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).appointmentId
                                    .equals(moved.appointmentId)) {
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).timeSlotId =
                                        mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId;
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).timeSlotDateTime =
                                        mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotDateTime;
                                break;
                            }
                        }
                        // The pop-up closes only on the network-available path; otherwise it stays
                        // open and a no_network toast is shown.
                        SocialMatchingAppointmentAcceptedFragment.alertDialog.dismiss();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
