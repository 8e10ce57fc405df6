/*
 * Shows archived matching attendees as cards in a RecyclerView, binding each card's name, company,
 * position and rounded photo, and tinting its icons with the event theme colour when one is set.
 * Tapping the archive icon calls the fragment's static delete for that entry, removes the row from
 * the shared list and notifies the fragment's adapter, then shows the fragment's empty-list text
 * once no rows remain. Tapping the card opens a dialog whose SEND button passes the attendee id
 * and the typed message to the fragment's static create-appointment call. The list and the image
 * loader are static, so every adapter instance and every view holder uses the same ones.
 */
package com.quaverix.event.activity;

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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.util.ImageLoaderRound;
import com.quaverix.event.view.AdapterAnimation;

import java.util.List;

class SocialMatchingArchiveAdapter extends RecyclerView.Adapter<SocialMatchingArchiveAdapter.MatchingArchiveAttendeesViewHolder> {


    /**
     * Static, so constructing a new adapter replaces the list seen by all instances and by every
     * holder's click handlers; removals in the icon handler change the list the caller passed in.
     */
    private static List<LocalVariable.MatchingArchiveAttendeeObj> mMatchingArchiveAttendeeObj;
    /**
     * Assigned in each holder constructor, so it is set before the first onBindViewHolder, which
     * always follows onCreateViewHolder; each new holder replaces it with a loader for that
     * holder's context.
     */
    private static ImageLoaderRound imageLoader;

    SocialMatchingArchiveAdapter(List<LocalVariable.MatchingArchiveAttendeeObj> matchingAttendeeObj) {
        mMatchingArchiveAttendeeObj = matchingAttendeeObj;
    }


    @Override
    public int getItemCount() {

        // A null list is counted as empty, so no rows are shown instead of the call throwing.
        return mMatchingArchiveAttendeeObj != null ? mMatchingArchiveAttendeeObj.size() : 0;

    }

    @Override
    public MatchingArchiveAttendeesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_matching_archive_cv, parent, false);
        return new MatchingArchiveAttendeesViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final MatchingArchiveAttendeesViewHolder holder, final int position) {


        holder.attendeeFullName.setText(mMatchingArchiveAttendeeObj.get(position).attendeeFullName);
        holder.attendeeCompany.setText(mMatchingArchiveAttendeeObj.get(position).attendeeCompanyName);
        holder.attendeePosition.setText(mMatchingArchiveAttendeeObj.get(position).attendeePosition);
        imageLoader.DisplayImage(mMatchingArchiveAttendeeObj.get(position).attendeePhoto, holder.attendeePhoto, 100);

        // The literal string "null" means no theme colour is set; any other value goes to
        // Color.parseColor, which throws IllegalArgumentException for text it cannot parse, and
        // themeColor itself must not be a Java null.
        if (!EventDetailActivity.themeColor.equals("null")) {

            holder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            holder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            holder.archiveIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(MatchingArchiveAttendeesViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs each time a card comes onto the screen, so rows recycled back into view animate
        // again.
        AdapterAnimation.setAnimationIn(holder.cardView, holder.mContext);
    }

    static class MatchingArchiveAttendeesViewHolder extends RecyclerView.ViewHolder {

        final TextView attendeeFullName;
        final TextView attendeeCompany;
        final TextView attendeePosition;
        final ImageView attendeePhoto;
        final CardView cardView;
        final ImageView imageViewDepartment;
        final ImageView imageViewPosition;
        final ImageView archiveIcon;
        final Context mContext;

        MatchingArchiveAttendeesViewHolder(View itemView) {

            super(itemView);

            // This item-view context is used for the image loader, the network checks, the dialog
            // and the toast.
            mContext = itemView.getContext();

            imageLoader = new ImageLoaderRound(mContext);
            attendeePhoto = itemView.findViewById(R.id.matching_archive_attendee_photo);
            attendeeFullName = itemView.findViewById(R.id.matching_archive_attendee_full_name);
            attendeeCompany = itemView.findViewById(R.id.matching_archive_attendee_company);
            attendeePosition = itemView.findViewById(R.id.matching_archive_attendee_position);
            cardView = itemView.findViewById(R.id.matching_archive_cv);
            imageViewDepartment = itemView.findViewById(R.id.matching_archived_department_image);
            imageViewPosition = itemView.findViewById(R.id.matching_archived_position_image);
            archiveIcon = itemView.findViewById(R.id.matching_archive_icon);


            archiveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no network the tap is ignored silently, while the SEND button shows a
                    // toast.
                    if (LocalUtil.isNetworkAvailable(mContext)) {
                        // getAdapterPosition is read at tap time so earlier removals that shifted
                        // rows are reflected; NO_POSITION means the holder is no longer bound to a
                        // row, so nothing is deleted.
                        int adapterPosition = getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The archiveId is read before remove; after the removal the same index
                        // would point at the next entry.
                        SocialMatchingArchiveFragment.matchingDeleteArchive(mMatchingArchiveAttendeeObj.get(adapterPosition).archiveId, mContext);
                        mMatchingArchiveAttendeeObj.remove(adapterPosition);
                        SocialMatchingArchiveFragment.matchingArchiveAdapter.notifyItemRemoved(adapterPosition);

                        // For example, deleting the last remaining card leaves size 0 and reveals
                        // the empty-list message.
                        if (mMatchingArchiveAttendeeObj.size() == 0) {

                            SocialMatchingArchiveFragment.textViewEmptyMatchingArchive.setVisibility(View.VISIBLE);
                        }

                    }
                }
            });

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                    // The popup layout is reused here with its company logo and description
                    // hidden, leaving only the message field.
                    View promptsView = layoutInflater.inflate(R.layout.popup_social_matching_create_appoiment_layout, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setView(promptsView);


                    final EditText questionData = (EditText) promptsView.findViewById(R.id.create_appoinment_edit_text);
                    final ImageView companyLogo = (ImageView) promptsView.findViewById(R.id.create_appoinment_company_logo);

                    final TextView companyDescription = (TextView) promptsView.findViewById(R.id.create_appointment_company_description);
                    companyDescription.setMovementMethod(new ScrollingMovementMethod());


                    companyLogo.setVisibility(View.GONE);
                    companyDescription.setVisibility(View.GONE);

                    // With setCancelable(false), the back key and outside taps do not close the
                    // dialog, so only SEND or Cancel does.
                    alertDialogBuilder.setCancelable(false).setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            if (LocalUtil.isNetworkAvailable(mContext)) {
                                // The position is read when SEND is pressed, so the attendee id
                                // comes from the row this holder shows at that moment; an unbound
                                // holder sends nothing.
                                int adapterPosition = getAdapterPosition();
                                if (adapterPosition == RecyclerView.NO_POSITION) {
                                    return;
                                }

                                // The message text is passed as typed, including when it is empty.
                                SocialMatchingArchiveFragment.MatchingArchiveCreateAppointment(mMatchingArchiveAttendeeObj.get(adapterPosition).attendeeId, questionData.getText().toString(), mContext);
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }
            });
        }
    }
}
