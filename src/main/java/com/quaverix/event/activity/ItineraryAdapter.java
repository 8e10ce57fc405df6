/*
 * Builds one itinerary row per entry, colouring a round icon by the entry's type string and
 * choosing the title by type; social-matching rows turn the end-time view into a status label.
 * When the viewing attendee is the receiver of a social match, the row opens a dialog with the
 * requester's profile and approve and reject buttons. Each button passes 1 or 2, together with the
 * entry, to the ItineraryFragmentInterface given through setCallback. setRefresh swaps the backing
 * list, and getCount reads that same field, so the row count follows the latest list.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.util.ImageLoaderRound;

import java.util.List;

class ItineraryAdapter extends ArrayAdapter<LocalVariable.myItineraryObj2>{

    Context mContext;
    /**
     * Read by getView and getCount and replaced by setRefresh, while the superclass keeps the list
     * given to the constructor.
     */
    private List<LocalVariable.myItineraryObj2> itineraryObj2s;
    /**
     * Compared with each entry's requesterId to decide whether a matching row is written from the
     * requester's side or the receiver's side.
     */
    private final String attendeeId;
    /**
     * Used to inflate and host the social-matching dialog.
     */
    private Activity activity;
    /**
     * Stays null until setCallback is called; the dialog buttons call it directly.
     */
    ItineraryFragmentInterface itineraryFragmentInterface;

    /**
     * Last dialog choice: reset to 0 when a row opens the dialog, then 1 for approve or 2 for
     * reject before it goes to the callback.
     */
    int selection = 0;

    ItineraryAdapter(Context mContext, List<LocalVariable.myItineraryObj2> itineraryObj2s, String attendeeId, Activity activity) {
        // The layout id given to the superclass is not used for rows, because getView inflates its
        // own layout.
        super(mContext, R.layout.match_making_time_slot_adapter, itineraryObj2s);
        this.mContext = mContext;
        this.itineraryObj2s = itineraryObj2s;
        this.attendeeId = attendeeId;
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not reused, so each row starts
        // from the layout defaults before the type branches below change it.
        View rowView = inflater.inflate(R.layout.itinerary_adapter, parent, false);
        Context context = rowView.getContext();

        TextView titleText = (TextView) rowView.findViewById(R.id.itinerary_title_text_view);
        TextView startTimeTextView = (TextView) rowView.findViewById(R.id.itinerary_adapter_start_time);
        TextView endTimeTextView = (TextView) rowView.findViewById(R.id.itinerary_adapter_end_time);
        TextView typeTextView = (TextView) rowView.findViewById(R.id.itinerary_adapter_type);
        ImageView icon = (ImageView) rowView.findViewById(R.id.itinerary_icon);
        RelativeLayout mainLayout = (RelativeLayout) rowView.findViewById(R.id.itinerary_adapter_main_layout);

        // Types are matched by exact, case-sensitive strings. A type that matches no branch still
        // gets its times and type text below, but keeps the layout's default title and icon.
        if(itineraryObj2s.get(position).type.equals("agenda")){
            titleText.setText(itineraryObj2s.get(position).typeTitle);
            // The drawable's text is empty, so the icon is a plain circle in the module colour.
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound("", ContextCompat.getColor(mContext, R.color.color_module_agenda));
            icon.setImageDrawable(drawable);

            mainLayout.setOnClickListener(null);
        }
        else if(itineraryObj2s.get(position).type.equals("session")){
            titleText.setText(itineraryObj2s.get(position).typeTitle);
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound("", ContextCompat.getColor(mContext, R.color.color_module_session));
            icon.setImageDrawable(drawable);

            mainLayout.setOnClickListener(null);
        }
        else if(itineraryObj2s.get(position).type.equals("abstract")){
            titleText.setText(itineraryObj2s.get(position).typeTitle);
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound("", ContextCompat.getColor(mContext, R.color.color_module_abstract));
            icon.setImageDrawable(drawable);

            mainLayout.setOnClickListener(null);
        }
        else if(itineraryObj2s.get(position).type.equals("Free Text")){
            // Free Text entries show their own text field instead of typeTitle.
            titleText.setText(itineraryObj2s.get(position).text);
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound("", ContextCompat.getColor(mContext, R.color.color_module_free_text));
            icon.setImageDrawable(drawable);

            mainLayout.setOnClickListener(null);
        }
        else if(itineraryObj2s.get(position).type.equals("Match Making")){
            // When the viewer is the requester, the title names the receiver; otherwise it names
            // the requester.
            if(itineraryObj2s.get(position).requesterId.equals(attendeeId)){
                titleText.setText(mContext.getString(R.string.requester_message,
                        itineraryObj2s.get(position).receiverName));
            }
            else{
                titleText.setText(mContext.getString(R.string.receiver_message,
                        itineraryObj2s.get(position).requesterName));
            }
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound("", ContextCompat.getColor(mContext, R.color.color_module_bus_matching));
            icon.setImageDrawable(drawable);

            mainLayout.setOnClickListener(null);
        }
        else if(itineraryObj2s.get(position).type.equals("Social Matching")){
            /// in socialMatching.
            /// end_time_textView is used as status.
            endTimeTextView.setTypeface(endTimeTextView.getTypeface(), Typeface.BOLD);
            if(itineraryObj2s.get(position).requesterId.equals(attendeeId)){
                titleText.setText(mContext.getString(R.string.requester_message,
                        itineraryObj2s.get(position).receiverName));
                // The requester side opens no dialog; only the receiver decides.
                mainLayout.setOnClickListener(null);
                /// pending, accepted
                if(itineraryObj2s.get(position).makingType.equals("pending")){
                    endTimeTextView.setText(mContext.getString(R.string.waiting_for_approval));
                    endTimeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                }
                else {
                    // Any makingType other than "pending" gets the accepted label.
                    endTimeTextView.setText(mContext.getString(R.string.accepted));
                    endTimeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                }
            }
            else{
                titleText.setText(mContext.getString(R.string.receiver_message,
                        itineraryObj2s.get(position).requesterName));
                // The receiver's row opens the decision dialog whether the match is pending or
                // already accepted; position is final, so the listener reads this row's entry.
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears any earlier choice before the dialog opens.
                        selection = 0;
                        showSocialMatchingDialog(itineraryObj2s.get(position));
                    }
                });
                if(itineraryObj2s.get(position).makingType.equals("pending")){
                    endTimeTextView.setText(mContext.getString(R.string.click_to_decide));
                    endTimeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.red_focused));
                }
                else {
                    endTimeTextView.setText(mContext.getString(R.string.accepted));
                    endTimeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                }
            }

            TextDrawable drawable = TextDrawable.builder()
                    .buildRound("", ContextCompat.getColor(mContext, R.color.color_module_social_matching));
            icon.setImageDrawable(drawable);
            // Start time and type are set here because the shared block below skips Social
            // Matching, which leaves the end-time view holding the status.
            startTimeTextView.setText(itineraryObj2s.get(position).startTime);
            typeTextView.setText(itineraryObj2s.get(position).type);
        }

        // All other types show real start and end times, and the end-time view is set back to
        // normal weight, since only Social Matching makes it bold.
        if(!itineraryObj2s.get(position).type.equals("Social Matching")) {
            startTimeTextView.setText(itineraryObj2s.get(position).startTime);
            endTimeTextView.setText(itineraryObj2s.get(position).endTime);
            typeTextView.setText(itineraryObj2s.get(position).type);

            /// reset Bold.
            endTimeTextView.setTypeface(endTimeTextView.getTypeface(), Typeface.NORMAL);
        }

        return rowView;
    }

    /**
     * Must be called before any dialog button is tapped.
     */
    void setCallback(ItineraryFragmentInterface itineraryFragmentInterface){
        this.itineraryFragmentInterface = itineraryFragmentInterface;
    }

    @Override
    public int getCount() {
        // Counts the current field, so after setRefresh the count matches the new list even though
        // the superclass still holds the original one.
        return itineraryObj2s.size();
    }

    /**
     * Replaces the list and redraws. Passing the same list object, as ItineraryFragment does, only
     * triggers the redraw.
     */
    public void setRefresh(List<LocalVariable.myItineraryObj2> itineraryObj2s){
        this.itineraryObj2s = itineraryObj2s;
        notifyDataSetChanged();
    }

    /**
     * Fills the dialog from the requester's fields of the entry, matching the rows where the
     * viewer is the receiver.
     */
    private void showSocialMatchingDialog(final LocalVariable.myItineraryObj2 obj){
        View proceedView = LayoutInflater.from(activity).inflate(R.layout.pop_social_matching_attendee_detail_old, null);

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setView(proceedView);

        TextView nameTextView = (TextView) proceedView.findViewById(R.id.attendee_name_text_view);
        TextView positionTextView = (TextView) proceedView.findViewById(R.id.attendee_position_text_view);
        TextView companyTextView = (TextView) proceedView.findViewById(R.id.attendee_company_text_view);
        TextView emailTextView = (TextView) proceedView.findViewById(R.id.attendee_email_text_view);
        TextView countryTextView = (TextView) proceedView.findViewById(R.id.attendee_country_text_view);
        TextView messageTextView = (TextView) proceedView.findViewById(R.id.attendee_message_text_view);
        ImageView imageView = (ImageView) proceedView.findViewById(R.id.attendee_photo_image_view);
        ImageLoaderRound imageLoaderRound = new ImageLoaderRound(mContext);
        EditText messageEditText = (EditText) proceedView.findViewById(R.id.pop_social_matching_message_editText);
        LinearLayout sendLayout = (LinearLayout) proceedView.findViewById(R.id.pop_social_matching_send_layout);
        TextView badgeTextView = (TextView) proceedView.findViewById(R.id.attendee_badge_text_view);
        View divider = (View) proceedView.findViewById(R.id.pop_social_divider);
        /// get access for approve reject layout
        LinearLayout approveRejectLayout = (LinearLayout) proceedView.findViewById(R.id.pop_social_matching_approve_reject_layout);
        LinearLayout approveLayout = (LinearLayout) proceedView.findViewById(R.id.pop_social_matching_approve_layout);
        LinearLayout rejectLayout = (LinearLayout) proceedView.findViewById(R.id.pop_social_matching_reject_layout);

        // Sets up the shared profile layout for deciding: the send area, message editor, badge,
        // email and divider are hidden, and the approve/reject row is shown.
        sendLayout.setVisibility(View.GONE);
        approveRejectLayout.setVisibility(View.VISIBLE);

        badgeTextView.setVisibility(View.GONE);
        messageTextView.setVisibility(View.VISIBLE);
        emailTextView.setVisibility(View.GONE);
        messageEditText.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        nameTextView.setText(obj.requesterName);
        // A profile field holding the literal text "null" hides its view; any other value,
        // including an empty string, is shown.
        if(obj.requesterCompany.equals("null")){
            companyTextView.setVisibility(View.GONE);
        }
        else{
            companyTextView.setVisibility(View.VISIBLE);
            companyTextView.setText(obj.requesterCompany);
        }
        if(obj.requesterPosition.equals("null")){
            positionTextView.setVisibility(View.GONE);
        }
        else{
            positionTextView.setVisibility(View.VISIBLE);
            positionTextView.setText(obj.requesterPosition);
        }
        if(obj.requesterCountry.equals("null")){
            countryTextView.setVisibility(View.GONE);
        }
        else{
            countryTextView.setVisibility(View.VISIBLE);
            countryTextView.setText(obj.requesterCountry);
        }
        if(obj.requesterMessage.equals("null")){
            messageTextView.setVisibility(View.GONE);
        }
        else{
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(obj.requesterMessage);
        }
        // Without a photo, the avatar is a grey circle with initials. For example, first name "Ab"
        // and last name " Cd " trim to "A" plus "C", giving "AC"; blank names give an empty
        // circle.
        if(obj.requesterPhoto.equals("null")) {
            String first = obj.requesterFirstName.trim();
            String last = obj.requesterLastName.trim();
            String badgeName = "";
            if(first.length() > 0){
                badgeName = first.substring(0,1);
            }
            if(last.length() > 0){
                badgeName = badgeName + last.substring(0,1);
            }

            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(badgeName, ContextCompat.getColor(mContext, R.color.grey));
            imageView.setImageDrawable(drawable);
        }
        else{
            // Otherwise requesterPhoto is handed to ImageLoaderRound for this view, with 512 as
            // the last argument.
            imageLoaderRound.DisplayImage(obj.requesterPhoto, imageView,512);
        }

        // A themeColor of "null" falls back to forest green; any other value must be a colour
        // string that Color.parseColor accepts, or it throws.
        if (!EventDetailActivity.themeColor.equals("null")) {
            sendLayout.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
        }
        else {
            sendLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
        }

        // Cancelling the dialog calls no callback, so selection stays 0.
        alertDialog.setCancelable(true);
        /// final to add value into approve and reject layout
        final AlertDialog dialog = alertDialog.create();
        // The dialog is shown before the buttons are wired; the listeners capture this instance so
        // each one can dismiss it.
        dialog.show();

        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /// 1 = Approved.
                selection = 1;
                // In ItineraryFragment this starts the status request. The dialog closes at once,
                // without waiting for the result.
                itineraryFragmentInterface.submitSocialMatchingStatusInterface(selection, obj);
                dialog.dismiss();
            }
        });
        rejectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /// 2 = Rejected.
                selection = 2;
                // Same flow with 2; the entry leaves the list only when the fragment's receiver
                // later sees a successful reply.
                itineraryFragmentInterface.submitSocialMatchingStatusInterface(selection, obj);
                dialog.dismiss();
            }
        });
    }
}
