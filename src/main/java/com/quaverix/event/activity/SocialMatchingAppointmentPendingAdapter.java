/*
 * Binds appointment rows to cards in a RecyclerView, showing only rows whose status is "pending"
 * and hiding the rest. The list and the round image loader are static, so every adapter instance
 * shares the list passed to the latest constructor and the loader made by the latest view holder.
 * Reject asks for confirmation, calls
 * SocialMatchingAppointmentTabFragment.RejectSocialMatchingAppointment, marks the parent list
 * entry "rejected" and removes the row from the pending fragment's list. Accept records
 * selectedPos and asks SocialMatchingAppointmentPendingFragment for the attendee's time slots.
 * Both actions need the network; without it they show a toast.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.util.ImageLoaderRound;

import java.util.List;

/**
 * The adapter that handles the layout of each pending social matching appointment
 * within the RecyclerView and also captures the user's events for the items in the list
 * (such as click events)
 */
class SocialMatchingAppointmentPendingAdapter extends RecyclerView.Adapter<SocialMatchingAppointmentPendingAdapter.SocialMatchAttendeesViewHolder> {

    /**
     * Static: each new adapter replaces the list that every instance and every view holder reads.
     */
    static List<LocalVariable.MatchingAppointmentObj> mMatchingAppointmentObj;
    /**
     * Created anew in each view holder constructor; onBindViewHolder can use it because
     * RecyclerView creates a holder before binding it.
     */
    private static ImageLoaderRound imageLoader;
    /**
     * Position of the row whose accept button was last pressed. It stays NO_POSITION until then,
     * and nothing here resets it.
     */
    public static int selectedPos = RecyclerView.NO_POSITION;

    SocialMatchingAppointmentPendingAdapter(List<LocalVariable.MatchingAppointmentObj> objs) {
        mMatchingAppointmentObj = objs;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so nothing is drawn.
        if (mMatchingAppointmentObj != null)
            return mMatchingAppointmentObj.size();
        else return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public SocialMatchAttendeesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.social_matching_appointment_pending_cv, parent, false);
        return new SocialMatchAttendeesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SocialMatchAttendeesViewHolder holder, int position) {
        // Rows that are not pending are hidden and pending rows are shown again, but the fields
        // of a non-pending row are not reset.
        if (mMatchingAppointmentObj.get(position).status.equals("pending")) {
            holder.cardView.setVisibility(View.VISIBLE);
            holder.attendeeFullName.setText(mMatchingAppointmentObj.get(position).attendeeFullName);
            holder.attendeePosition.setText(mMatchingAppointmentObj.get(position).attendeePosition);
            holder.attendeeCompanyName.setText(mMatchingAppointmentObj.get(position).attendeeCompanyName);

            // Tint is applied only when a theme color is set, using the same "null" text marker as
            // the fragments; otherwise the icons are left as they are.
            if (!EventDetailActivity.themeColor.equals("null")) {
                holder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                holder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                holder.imageViewMessage.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            }

            // A requestor message stored as the text "null" is shown as a dash.
            if(mMatchingAppointmentObj.get(position).requestorMessage.equals("null")){
                holder.appointmentMessage.setText("-");
            }else {
                holder.appointmentMessage.setText(mMatchingAppointmentObj.get(position).requestorMessage);
            }

            imageLoader.DisplayImage(mMatchingAppointmentObj.get(position).attendeePhoto, holder.imageViewAttendeePhoto, 100);

            // Outgoing requests hide the accept and reject buttons; any other direction shows
            // them, which also undoes a hide left on a recycled holder.
            if(mMatchingAppointmentObj.get(position).direction.equals("outgoing")){
                holder.actionLayout.setVisibility(View.GONE);
            }else{
                holder.actionLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.cardView.setVisibility(View.GONE);
        }

    }

    /**
     * Holds one card's views and attaches the click handlers once, at creation, so each handler
     * reads the row's position when clicked rather than at bind time.
     */
    static class SocialMatchAttendeesViewHolder extends RecyclerView.ViewHolder {
        final TextView attendeeFullName, attendeePosition, attendeeCompanyName, appointmentMessage, rejectPendingAppointment, acceptPendingAppointment;
        final ImageView imageViewAttendeePhoto, imageViewPosition, imageViewDepartment, imageViewMessage;
        final CardView cardView;
        final LinearLayout actionLayout;
        Context mContext;

        SocialMatchAttendeesViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            // Overwrites the shared static loader with one built from this holder's context.
            imageLoader = new ImageLoaderRound(mContext);
            imageViewAttendeePhoto = (ImageView) itemView.findViewById(R.id.matching_app_pending_attendee_photo);
            attendeeFullName = (TextView) itemView.findViewById(R.id.matching_app_pending_attendee_full_name);
            attendeePosition = (TextView) itemView.findViewById(R.id.matching_app_pending_attendee_position);
            attendeeCompanyName = (TextView) itemView.findViewById(R.id.matching_app_pending_attendee_company);
            appointmentMessage = (TextView) itemView.findViewById(R.id.matching_app_pending_appointment_message);
            cardView = (CardView) itemView.findViewById(R.id.matching_app_pending_cv);
            imageViewPosition = (ImageView) itemView.findViewById(R.id.matching_pending_position_image);
            imageViewDepartment = (ImageView) itemView.findViewById(R.id.matching_pending_department_image);
            imageViewMessage = (ImageView) itemView.findViewById(R.id.matching_pending_message_image);

            rejectPendingAppointment = (TextView) itemView.findViewById(R.id.reject_pending_appointment_tv);
            acceptPendingAppointment = (TextView) itemView.findViewById(R.id.accept_pending_appointment_tv);

            // setOnClickListner for the reject appointment button
            rejectPendingAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // reject appointment confirmation
                    final LocalVariable.MatchingAppointmentObj rejectedObj = mMatchingAppointmentObj.get(getAdapterPosition());
                    // The confirmation dialog uses the holder's context; choosing cancel only
                    // dismisses it.
                    AlertDialog.Builder right = new AlertDialog.Builder(mContext);
                    right.setMessage(R.string.confirmation_reject_appointment)
                            .setPositiveButton(mContext.getString(R.string.cofirm_delete), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    // Without network nothing is sent or changed, and only a toast
                                    // is shown.
                                    if (LocalUtil.isNetworkAvailable(mContext)) {
                                        // The appointment was taken when the dialog opened, so
                                        // list changes while it is open do not change the target.
                                        SocialMatchingAppointmentTabFragment.RejectSocialMatchingAppointment(rejectedObj.appointmentId, "", mContext);

                                        // update the array of matching appointment in parent view
                                        for(int i = 0; i < SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.size(); i++){
                                            // Matches by appointmentId and stops at the first hit;
                                            // if nothing matches, the parent list is left
                                            // unchanged.
                                            if(SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).appointmentId.equals(rejectedObj.appointmentId)){
                                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).status = "rejected";
                                                break;
                                            }
                                        }

                                        // remove the appointment from pending pool
                                        SocialMatchingAppointmentPendingFragment.pendingAppointmentObjs.remove(rejectedObj);
                                        // The remove above matches with equals, so the row
                                        // disappears only if that same appointment is in the
                                        // pending list; the full notify then redraws every row.
                                        SocialMatchingAppointmentPendingFragment.mAdapter.notifyDataSetChanged();

                                    } else {
                                        Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton(mContext.getString(R.string.cancel_delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                }
                            });
                    // Create the AlertDialog object and show it
                    right.create().show();
                }
            });

            // setOnClickListner for the accept appointment button
            acceptPendingAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network check comes before the position check, so a click with no
                    // network shows the toast even for a row that is being removed.
                    if (LocalUtil.isNetworkAvailable(mContext)) {
                        // NO_POSITION means the row is not bound to a valid position, for example
                        // during a removal; the click is then ignored.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        selectedPos = getAdapterPosition();
                        // Sends the row's attendeeId, not its appointmentId, to the pending
                        // fragment's static time-slot request.
                        SocialMatchingAppointmentPendingFragment.SocialMatchingGetTimeSlot(mMatchingAppointmentObj.get(getAdapterPosition()).attendeeId, mContext);

                    } else {
                        Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Found last; onBindViewHolder shows or hides it based on the row's direction.
            actionLayout = (LinearLayout) itemView.findViewById(R.id.matching_appointment_pending_action_layout);
        }
    }
}
