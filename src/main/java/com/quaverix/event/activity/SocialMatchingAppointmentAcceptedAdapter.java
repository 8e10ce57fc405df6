/*
 * Shows accepted social-matching appointments as card rows with attendee details, the booked
 * slot's date and time, the requestor's message and a rating bar. The adapter's list, image
 * loader, selected position and touch flag are all static, so every instance and every row handler
 * shares them. Rejecting asks for confirmation, sends the reject request through the tab fragment,
 * clears slot and rating data, moves the object from the accepted fragment's list to the rejected
 * fragment's list, and refreshes both adapters. Updating stores the row's position in selectedPos
 * and then asks the accepted fragment for time slots. A rating change the user makes by touch is
 * sent as an add or an update, depending on whether a rating already exists.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.util.ImageLoaderRound;

import java.util.List;

class SocialMatchingAppointmentAcceptedAdapter extends RecyclerView.Adapter<SocialMatchingAppointmentAcceptedAdapter.SocialMatchAttendeesViewHolder> {

    /**
     * Stays -1 until an update click stores the clicked row's adapter position here.
     */
    public static int selectedPos = -1;
    /**
     * Set by the rating bar's touch listener, read and cleared by its change listener, and cleared
     * on every bind, so only touch-driven changes send rating requests.
     */
    private static boolean isSelected;
    /**
     * Replaced by each new view holder with a loader for that holder's context. Binding uses
     * whichever loader was created last, which always exists because a holder is created before it
     * is bound.
     */
    private static ImageLoaderRound imageLoader;

    /**
     * Static, so a newly constructed adapter swaps the list seen by all instances and by click
     * handlers in holders that already exist.
     */
    static List<LocalVariable.MatchingAppointmentObj> mMatchingAppointmentObj;

    SocialMatchingAppointmentAcceptedAdapter(List<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjList) {
        mMatchingAppointmentObj = matchingAppointmentObjList;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return mMatchingAppointmentObj != null ?
                mMatchingAppointmentObj.size() : 0;
    }

    @Override
    public SocialMatchingAppointmentAcceptedAdapter.SocialMatchAttendeesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.social_matching_appointment_accepted_cv, viewGroup, false);
        return new SocialMatchingAppointmentAcceptedAdapter.SocialMatchAttendeesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SocialMatchingAppointmentAcceptedAdapter.SocialMatchAttendeesViewHolder sMatchAttendeesViewHolder, final int i) {
        sMatchAttendeesViewHolder.attendeeFullName.setText(mMatchingAppointmentObj.get(i).attendeeFullName);
        sMatchAttendeesViewHolder.attendeePosition.setText(mMatchingAppointmentObj.get(i).attendeePosition);
        sMatchAttendeesViewHolder.attendeeCompanyName.setText(mMatchingAppointmentObj.get(i).attendeeCompanyName);
        imageLoader.DisplayImage(mMatchingAppointmentObj.get(i).attendeePhoto, sMatchAttendeesViewHolder.imageViewAttendeePhoto, 100);

        // The literal string "null" means no theme colour. Any other value must parse with
        // Color.parseColor or the call throws IllegalArgumentException.
        if (!EventDetailActivity.themeColor.equals("null")) {
            sMatchAttendeesViewHolder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            sMatchAttendeesViewHolder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            sMatchAttendeesViewHolder.imageViewMessage.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        // An absent message arrives as the string "null" and is shown as "-".
        if (mMatchingAppointmentObj.get(i).requestorMessage.equals("null")) {
            sMatchAttendeesViewHolder.appointmentMessage.setText("-");
        } else {
            sMatchAttendeesViewHolder.appointmentMessage.setText(mMatchingAppointmentObj.get(i).requestorMessage);
        }

        // Expects a text form like "YYYY-MM-DD HH:MM": the first 10 characters become the date and
        // everything from index 11 on becomes the time. A value shorter than 11 characters throws
        // StringIndexOutOfBoundsException.
        String mDate = mMatchingAppointmentObj.get(i).timeSlotDateTime.substring(0, 10);
        String mTime = mMatchingAppointmentObj.get(i).timeSlotDateTime.substring(11);
        sMatchAttendeesViewHolder.acceptedTime.setText(mTime);
        sMatchAttendeesViewHolder.acceptedDate.setText(mDate);
        // Outgoing appointments hide the reject and update actions. Both branches set visibility
        // because a recycled holder keeps whatever the previous row left.
        if (mMatchingAppointmentObj.get(i).direction.equals("outgoing")) {
            sMatchAttendeesViewHolder.actionLayout.setVisibility(View.GONE);
        } else {
            sMatchAttendeesViewHolder.actionLayout.setVisibility(View.VISIBLE);
        }

        // Cleared before setRating below so the change listener sees a programmatic change and
        // sends nothing.
        isSelected = false;
        // "null" means the appointment has not been rated yet and shows 0 stars. Any other value
        // is parsed, so "3.0" shows three stars.
        if (!mMatchingAppointmentObj.get(i).ratingValue.equals("null") ) {
            sMatchAttendeesViewHolder.ratingBar.setRating(Float.parseFloat(mMatchingAppointmentObj.get(i).ratingValue));
        } else {
            sMatchAttendeesViewHolder.ratingBar.setRating(0);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Views are looked up and listeners attached once per holder. The listeners find their current
     * item through getAdapterPosition when the event fires, not when the holder was bound.
     */
    static class SocialMatchAttendeesViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView imageViewAttendeePhoto;
        TextView attendeeFullName;
        TextView attendeePosition;
        TextView attendeeCompanyName;
        TextView appointmentMessage;
        Context mContext;
        TextView acceptedTime;
        TextView acceptedDate;
        LinearLayout actionLayout;
        ImageView imageViewPosition;
        ImageView imageViewDepartment;
        ImageView imageViewMessage;
        TextView rejectAcceptedAppointment;
        TextView updateAcceptedAppointment;
        RatingBar ratingBar;

        SocialMatchAttendeesViewHolder(View v) {
            super(v);
            mContext = v.getContext();
            imageLoader = new ImageLoaderRound(mContext);
            imageViewAttendeePhoto = (ImageView) v.findViewById(R.id.matching_app_accepted_attendee_photo);
            attendeeFullName = (TextView) v.findViewById(R.id.matching_app_accepted_attendee_full_name);
            attendeePosition = (TextView) v.findViewById(R.id.matching_app_accepted_attendee_position);
            attendeeCompanyName = (TextView) v.findViewById(R.id.matching_app_accepted_attendee_company);
            appointmentMessage = (TextView) v.findViewById(R.id.matching_app_accepted_appointment_message);
            cardView = (CardView) v.findViewById(R.id.matching_app_accepted_cv);
            acceptedTime = (TextView) v.findViewById(R.id.accepted_time);
            acceptedDate = (TextView) v.findViewById(R.id.accepted_date);

            actionLayout = (LinearLayout) v.findViewById(R.id.matching_appointment_accepted_action_layout);
            imageViewPosition = (ImageView) v.findViewById(R.id.matching_accept_position_image);
            imageViewDepartment = (ImageView) v.findViewById(R.id.matching_accept_department_image);
            imageViewMessage = (ImageView) v.findViewById(R.id.matching_accept_message_image);
            rejectAcceptedAppointment = (TextView) v.findViewById(R.id.matching_reject_accepted_appointment);
            rejectAcceptedAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The object is captured at click time, so the confirm handler acts on this
                    // appointment even if positions shift while the dialog is open.
                    final LocalVariable.MatchingAppointmentObj rejectedObj = mMatchingAppointmentObj.get(getAdapterPosition());
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.confirmation_reject_appointment)
                            .setPositiveButton(mContext.getString(R.string.cofirm_delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The network is checked when the user confirms, not when the
                                    // dialog opens. Without a network only a toast is shown and no
                                    // list changes.
                                    if (LocalUtil.isNetworkAvailable(mContext)) {
                                        // The appointment was taken when the dialog opened, so
                                        // list changes while it is open do not change the target.
                                        SocialMatchingAppointmentTabFragment.RejectSocialMatchingAppointment(rejectedObj.appointmentId, rejectedObj.timeSlotId, mContext);
                                        // Searches the tab fragment's list by appointmentId. The
                                        // first match is marked "rejected" with its slot and
                                        // rating fields set to "null", and break stops the search
                                        // there.
                                        for (int i = 0; i < SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.size(); i++) {
                                            if (SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).appointmentId.equals(rejectedObj.appointmentId)) {
                                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).status = "rejected";
                                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).timeSlotId = "null";
                                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).timeSlotDateTime = "null";
                                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).ratingValue = "null";
                                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).ratingId = "null";
                                                break;
                                            }
                                        }
                                        // Clears the captured object as well, so the object moved
                                        // to the rejected list has no slot or rating even when it
                                        // is a different instance from the tab list's entry.
                                        rejectedObj.timeSlotId = "null";
                                        rejectedObj.timeSlotDateTime = "null";
                                        rejectedObj.ratingValue = "null";
                                        rejectedObj.ratingId = "null";

                                        // The cleared object is appended to the rejected list
                                        // and then removed from the accepted list.
                                        SocialMatchingAppointmentRejectedFragment.rejectedAppointmentObjs.add(SocialMatchingAppointmentRejectedFragment.rejectedAppointmentObjs.size(), rejectedObj);
                                        SocialMatchingAppointmentRejectedFragment.mAdapter.notifyDataSetChanged();
                                        // The row is removed through the accepted fragment's list,
                                        // not through this adapter's list.
                                        SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.remove(rejectedObj);
                                        SocialMatchingAppointmentAcceptedFragment.mAdapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton(mContext.getString(R.string.cancel_delete), new DialogInterface.OnClickListener() {
                                // Cancel does nothing beyond the dialog's default dismissal.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog mDialog = builder.create();
                    mDialog.show();
                }
            });
            updateAcceptedAppointment = (TextView) v.findViewById(R.id.matching_update_accepted_appointment);

            updateAcceptedAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LocalUtil.isNetworkAvailable(mContext)) {
                        // NO_POSITION means the row is being removed or is not laid out, so the
                        // click is ignored instead of indexing the list with -1.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        // Records which row started the time-slot request. The fragment call
                        // itself receives only the attendee id and the context.
                        selectedPos =  getAdapterPosition();
                        SocialMatchingAppointmentAcceptedFragment.SocialMatchingGetTimeSlot(mMatchingAppointmentObj.get(getAdapterPosition()).attendeeId, mContext);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ratingBar = (RatingBar) v.findViewById(R.id.matching_accept_rating_bar);
            // Marks the next rating change as made by the user rather than by binding
            ratingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    // Returning false leaves the touch unconsumed, so the RatingBar still handles
                    // it and changes its rating.
                    isSelected = true;
                    return false;
                }
            });

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    // Only a change that follows a touch is sent. Changes from binding arrive with
                    // the flag cleared.
                    if (isSelected) {
                        // Ratings below one star, such as 0.5 after a drag to the far left, are
                        // raised to 1. The value sent below is read back from getRating(), so it
                        // is at least 1.
                        if (v < 1) {
                            ratingBar.setRating(1);
                        }
                        // With no stored rating, the rating is added using the event-attendee ids,
                        // slot, event and appointment. Otherwise the existing rating is updated
                        // through its ratingId.
                        if (mMatchingAppointmentObj.get(getAdapterPosition()).ratingValue.equals("null")) {
                            SocialMatchingAppointmentTabFragment.AddSocialMatchingRating(SocialMatchingAppointmentTabFragment.mSelectedEventAttendeeId, mMatchingAppointmentObj.get(getAdapterPosition()).attendeeId, mMatchingAppointmentObj.get(getAdapterPosition()).timeSlotId, String.valueOf(ratingBar.getRating()), SocialMatchingAppointmentTabFragment.mSelectedEventId, mMatchingAppointmentObj.get(getAdapterPosition()).appointmentId, mContext);
                        } else {
                            SocialMatchingAppointmentTabFragment.UpdateSocialMatchingRating(mMatchingAppointmentObj.get(getAdapterPosition()).ratingId, String.valueOf(ratingBar.getRating()), mMatchingAppointmentObj.get(getAdapterPosition()).appointmentId, mContext);
                        }
                        // indexOf matches with equals. When the entry is found, both lists store
                        // the new value as text, so four stars become "4.0".
                        int arrayIndex = SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.indexOf(mMatchingAppointmentObj.get(getAdapterPosition()));
                        if (arrayIndex >= 0) {
                            SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(arrayIndex).ratingValue = String.valueOf(ratingBar.getRating());
                            mMatchingAppointmentObj.get(getAdapterPosition()).ratingValue = String.valueOf(ratingBar.getRating());
                        }

                    }
                    // Cleared after every change, so a later programmatic setRating does not count
                    // as a user rating.
                    isSelected = false;
                }
            });

        }
    }
}
