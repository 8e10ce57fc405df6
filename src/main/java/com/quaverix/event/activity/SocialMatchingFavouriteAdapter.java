/*
 * Shows the user's favourite attendees as cards in a RecyclerView, each with a name, company,
 * position, round photo and a favourite icon. The adapter and its ViewHolder share the attendee
 * list and image loader through static fields, so clicks handled in the holder can edit the same
 * list the adapter binds from. Tapping the icon asks the fragment to delete that favourite,
 * removes the row locally and shows the fragment's empty-state text once the list is empty.
 * Tapping the card opens a dialog whose SEND button passes the typed text and the attendee id to
 * the fragment to create an appointment.
 */
package com.quaverix.event.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.util.ImageLoaderRound;
import com.quaverix.event.view.AdapterAnimation;

import java.util.List;

class SocialMatchingFavouriteAdapter extends RecyclerView.Adapter<SocialMatchingFavouriteAdapter.MatchingFavouriteAttendeesViewHolder> {
    /**
     * Static so the static nested ViewHolder can read and remove entries; a new adapter instance
     * replaces the list for every holder.
     */
    private static List<LocalVariable.MatchingFavouriteAttendeeObj> mMatchingFavouriteAttendeeObj;
    /**
     * Assigned in each ViewHolder constructor, so binding uses the loader built from the most
     * recently created holder's context.
     */
    private static ImageLoaderRound imageLoader;
    /**
     * Tag value stored on every favourite icon, because every row in this list is already a
     * favourite.
     */
    private final static String addedItem = "true";

    /**
     * Keeps a reference to the caller's list rather than a copy, so removals in click handlers
     * change the caller's list too.
     */
    SocialMatchingFavouriteAdapter(List<LocalVariable.MatchingFavouriteAttendeeObj> attendeesList) {
        mMatchingFavouriteAttendeeObj = attendeesList;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return mMatchingFavouriteAttendeeObj != null ? mMatchingFavouriteAttendeeObj.size() : 0;
    }

    @NonNull
    @Override
    public MatchingFavouriteAttendeesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because the RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.social_matching_favourite_cv, viewGroup, false);
        MatchingFavouriteAttendeesViewHolder rvh = new MatchingFavouriteAttendeesViewHolder(v);
        return rvh;
    }

    @Override
    public void onBindViewHolder(@NonNull MatchingFavouriteAttendeesViewHolder attendeesViewHolder, int i) {
        attendeesViewHolder.attendeeFullName.setText(mMatchingFavouriteAttendeeObj.get(i).attendeeFullName);
        attendeesViewHolder.attendeeCompany.setText(mMatchingFavouriteAttendeeObj.get(i).attendeeCompanyName);
        attendeesViewHolder.attendeePosition.setText(mMatchingFavouriteAttendeeObj.get(i).attendeePosition);
        // The 100 is passed straight to the loader as given.
        imageLoader.DisplayImage(mMatchingFavouriteAttendeeObj.get(i).attendeePhoto, attendeesViewHolder.attendeePhoto, 100);
        // every item in this list is already a favourite
        attendeesViewHolder.favouriteIcon.setTag(R.id.TAG_SOCIAL_MATCHING_FAVOURITE,addedItem);

        // The theme tint is applied only when the shared colour string is not the literal text
        // "null"; otherwise the icons keep their layout colours.
        if (!EventDetailActivity.themeColor.equals("null")) {
            attendeesViewHolder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            attendeesViewHolder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            attendeesViewHolder.favouriteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }


    @Override
    public void onViewAttachedToWindow(@NonNull MatchingFavouriteAttendeesViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs each time a card attaches to the window, so cards scrolled back into view animate
        // in again.
        AdapterAnimation.setAnimationIn(holder.cardView, holder.mContext);

    }


    static class MatchingFavouriteAttendeesViewHolder extends RecyclerView.ViewHolder {

        final ImageView attendeePhoto;
        final ImageView favouriteIcon;
        final TextView attendeeFullName;
        final TextView attendeeCompany;
        final TextView attendeePosition;
        final ImageView imageViewPosition;
        final ImageView imageViewDepartment;
        final CardView cardView;
        final Context mContext;

        /**
         * Finds all child views once and installs the click listeners, which read the row's
         * position at click time rather than at bind time.
         */
        MatchingFavouriteAttendeesViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            // Replaces the shared static loader on every holder creation.
            imageLoader = new ImageLoaderRound(mContext);
            attendeePhoto = (ImageView) itemView.findViewById(R.id.matching_favourite_attendee_photo);
            attendeeFullName = (TextView) itemView.findViewById(R.id.matching_favourite_attendee_full_name);
            attendeeCompany = (TextView) itemView.findViewById(R.id.matching_favourite_attendee_company);
            attendeePosition = (TextView) itemView.findViewById(R.id.matching_favourite_attendee_position);
            cardView = (CardView) itemView.findViewById(R.id.matching_favourite_cv);
            imageViewDepartment = (ImageView)itemView.findViewById(R.id.matching_favorite_department_image);
            imageViewPosition = (ImageView)itemView.findViewById(R.id.matching_favorite_position_image);
            favouriteIcon =  itemView.findViewById(R.id.matching_favourite_icon);
            favouriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline the tap does nothing and shows no message, unlike the SEND
                    // button below.
                    if(LocalUtil.isNetworkAvailable(mContext)){
                    int position = getAdapterPosition();
                    // the item may already be removed while its removal animation runs
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The attendee id is read before the removal on the next line, which shifts
                    // later rows down by one.
                    SocialMatchingFavouriteFragment.matchingDeleteFavourite(mMatchingFavouriteAttendeeObj.get(position).attendeeId,mContext);
                    mMatchingFavouriteAttendeeObj.remove(position);
                    // Notifies the adapter held by the fragment rather than this instance, so the
                    // removal animates only if that field refers to the adapter showing this list.
                    SocialMatchingFavouriteFragment.matchingFavouriteAdapter.notifyItemRemoved(position);
                    // The list can only reach zero here after a removal, so this is where the
                    // empty-state text becomes visible.
                    if(mMatchingFavouriteAttendeeObj.size() == 0) {
                        SocialMatchingFavouriteFragment.textViewEmptySocialMatchingFavourite.setVisibility(View.VISIBLE);
                    }
                    }
                }
            });

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                    // Inflated with a null parent because an AlertDialog supplies its own
                    // container for the view.
                    @SuppressLint("InflateParams") View dialogView = layoutInflater.inflate(R.layout.popup_social_matching_create_appoiment_layout, null);
                    final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(mContext);
                    alertDialogBuilderUserInput.setView(dialogView);

                    final EditText questionData = (EditText) dialogView.findViewById(R.id.create_appoinment_edit_text);
                    final ImageView companyLogo = (ImageView) dialogView.findViewById(R.id.create_appoinment_company_logo);
                    final TextView companyDescription = (TextView) dialogView.findViewById(R.id.create_appointment_company_description);
                    companyDescription.setMovementMethod(new ScrollingMovementMethod());

                    // The logo and description in the shared popup layout are hidden, leaving only
                    // the text field.
                    companyLogo.setVisibility(View.GONE);
                    companyDescription.setVisibility(View.GONE);

                    // Not cancelable, so back or an outside tap won't close the dialog; only SEND
                    // or Cancel does.
                    alertDialogBuilderUserInput
                            .setCancelable(false)
                            .setPositiveButton("SEND",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogBox, int id) {
                                            if(LocalUtil.isNetworkAvailable(mContext)) {
                                                // The position is read when SEND is pressed, so the
                                                // request goes to whichever attendee is at that row
                                                // then; if the row was removed while the dialog was
                                                // open, nothing is sent.
                                                int position = getAdapterPosition();
                                                if (position == RecyclerView.NO_POSITION) {
                                                    return;
                                                }
                                                // The typed text is sent as it is, so an empty field
                                                // still sends an empty string.
                                                SocialMatchingFavouriteFragment.MatchingFavouriteCreateAppointment(mMatchingFavouriteAttendeeObj.get(position).attendeeId, questionData.getText().toString(), mContext);
                                            }else {
                                                // Offline, the user sees the no-network message and
                                                // the dialog still closes.
                                                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    })

                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogBox, int id) {
                                            dialogBox.cancel();
                                        }
                                    });

                    // A new dialog is built on every card tap, so the text field always starts
                    // empty.
                    AlertDialog alertDialog = alertDialogBuilderUserInput.create();
                    alertDialog.show();
                }
            });

        }
    }
}
