/*
 * Shows rejected matching appointments as cards with the attendee's name, position, company,
 * message and photo. Each holder's accept action is visible only for non-outgoing items. A tap
 * records the row in selectedPos and asks
 * SocialMatchingAppointmentRejectedFragment.SocialMatchingGetTimeSlot for that attendee's time
 * slots. The list, image loader and selected position are static and shared by every instance, so
 * constructing an adapter repoints the list for all of them.
 */
package com.quaverix.event.activity;

import android.content.Context;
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

class SocialMatchingAppointmentRejectedAdapter extends RecyclerView.Adapter<SocialMatchingAppointmentRejectedAdapter.SocialMatchAttendeesViewHolder> {

    /**
     * Created in each holder's constructor, so it exists before the first onBindViewHolder; every
     * new holder replaces it.
     */
    private static ImageLoaderRound imageLoader;
    /**
     * Static, so all instances count, bind and click against the list given to the most recently
     * constructed adapter.
     */
    static List<LocalVariable.MatchingAppointmentObj> mMatchingAppointmentObj;
    /**
     * Stays -1 until a row's accept action is tapped, then holds that row's adapter position.
     */
    public static int selectedPos = -1;

    SocialMatchingAppointmentRejectedAdapter(List<LocalVariable.MatchingAppointmentObj> matchingAppointmentObj) {
        mMatchingAppointmentObj = matchingAppointmentObj;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than an exception.
        return (mMatchingAppointmentObj != null) ? mMatchingAppointmentObj.size() : 0;
    }

    @Override
    public SocialMatchAttendeesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.social_matching_appointment_rejected_cv, viewGroup, false);
        return new SocialMatchAttendeesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SocialMatchAttendeesViewHolder socialMatchAttendeesViewHolder, int i) {
        socialMatchAttendeesViewHolder.attendeeFullName.setText(mMatchingAppointmentObj.get(i).attendeeFullName);
        socialMatchAttendeesViewHolder.attendeePosition.setText(mMatchingAppointmentObj.get(i).attendeePosition);
        socialMatchAttendeesViewHolder.attendeeCompanyName.setText(mMatchingAppointmentObj.get(i).attendeeCompanyName);
        // When themeColor is "null", the three icons keep the colours set in the layout.
        if (!EventDetailActivity.themeColor.equals("null")) {
            socialMatchAttendeesViewHolder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            socialMatchAttendeesViewHolder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            socialMatchAttendeesViewHolder.imageViewMessage.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
        // The message field holds the text "null" when none was sent, and a dash is shown instead.
        if (mMatchingAppointmentObj.get(i).requestorMessage.equals("null")) {
            socialMatchAttendeesViewHolder.appointmentMessage.setText("-");
        } else {
            socialMatchAttendeesViewHolder.appointmentMessage.setText(mMatchingAppointmentObj.get(i).requestorMessage);
        }
        imageLoader.DisplayImage(mMatchingAppointmentObj.get(i).attendeePhoto, socialMatchAttendeesViewHolder.imageViewAttendeePhoto, 100);

        // Outgoing requests hide the accept action, and any other direction shows it. Both
        // branches are needed because holders are reused, and a recycled row would otherwise keep
        // its previous visibility.
        if(mMatchingAppointmentObj.get(i).direction.equals("outgoing")){
            socialMatchAttendeesViewHolder.actionLayout.setVisibility(View.GONE);
        }else {
            socialMatchAttendeesViewHolder.actionLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Looks up the card's views once per holder and wires the accept tap.
     */
    static class SocialMatchAttendeesViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewAttendeePhoto;
        TextView attendeeFullName;
        TextView attendeePosition;
        TextView attendeeCompanyName;
        TextView appointmentMessage;
        CardView cardView;
        ImageView imageViewPosition;
        ImageView imageViewDepartment;
        ImageView imageViewMessage;
        TextView acceptRequest;
        LinearLayout actionLayout;
        Context mContext;


        SocialMatchAttendeesViewHolder(View itemView) {
            super(itemView);
            // The item view's context, used for the image loader, network check, strings and
            // toasts.
            mContext = itemView.getContext();
            imageLoader = new ImageLoaderRound(mContext);
            imageViewAttendeePhoto = (ImageView) itemView.findViewById(R.id.matching_app_rejected_attendee_photo);
            attendeeFullName = (TextView) itemView.findViewById(R.id.matching_app_rejected_attendee_full_name);
            attendeePosition = (TextView) itemView.findViewById(R.id.matching_app_rejected_attendee_position);
            attendeeCompanyName = (TextView) itemView.findViewById(R.id.matching_app_rejected_attendee_company);
            appointmentMessage = (TextView) itemView.findViewById(R.id.matching_app_rejected_appointment_message);
            cardView = (CardView) itemView.findViewById(R.id.matching_app_rejected_cv);
            imageViewPosition = (ImageView)itemView.findViewById(R.id.matching_reject_position_image);
            imageViewDepartment = (ImageView)itemView.findViewById(R.id.matching_reject_department_image);
            imageViewMessage = (ImageView)itemView.findViewById(R.id.matching_reject_message_image);
            acceptRequest = (TextView)itemView.findViewById(R.id.action_accept_rejected_tv);
            acceptRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (LocalUtil.isNetworkAvailable(mContext)) {
                        // getAdapterPosition returns NO_POSITION (-1) while the adapter is
                        // updating; such taps are ignored.
                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        selectedPos = pos;
                        // Reads the static list, so the attendee id comes from the list the latest
                        // adapter was built with.
                        SocialMatchingAppointmentRejectedFragment.SocialMatchingGetTimeSlot(mMatchingAppointmentObj.get(pos).attendeeId, mContext);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            actionLayout = (LinearLayout)itemView.findViewById(R.id.matching_appointment_reject_action_layout);
        }
    }
}
