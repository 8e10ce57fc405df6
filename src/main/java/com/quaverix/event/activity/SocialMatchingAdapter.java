/*
 * Shows event attendees as a list of cards and opens a detail dialog from which the user can send
 * an appointment request with a message. The adapter keeps its own copy of the attendee list in a
 * static field. Binding reads that list by position, and each card's click handler reads it by the
 * holder's current adapter position. Any field holding the literal text "null" counts as absent,
 * so its view is hidden or initials are drawn in place of a photo. animateTo reshapes the stored
 * list toward a new one by removals, then additions, then moves, sending the matching RecyclerView
 * notifications so the changes animate.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.util.ImageLoaderRound;

import java.util.ArrayList;
import java.util.List;

class SocialMatchingAdapter extends RecyclerView.Adapter<SocialMatchingAdapter.SocialMatchAttendeesViewHolder>{

    /**
     * Static, so one list is shared by every instance of this adapter and by the nested view
     * holder's click handler; each constructor call replaces it.
     */
    private static List<LocalVariable.SocialMatchingAttendeesObj> mSocialMatchingAttendeeObj;
    /**
     * Set in the view holder constructor, not here, so onBindViewHolder depends on RecyclerView
     * having created a holder before binding it, which onCreateViewHolder guarantees.
     */
    private static ImageLoaderRound imageLoaderRound;

    private final static String addedItem = "true";
    private final static String removedItem = "false";

    /**
     * Copies the given list into a new ArrayList, so later changes the caller makes to its own
     * list do not reach the adapter; only animateTo and the private helpers change the copy.
     */
    SocialMatchingAdapter(List<LocalVariable.SocialMatchingAttendeesObj> socialMatchingAttendeesObj){

        mSocialMatchingAttendeeObj = new ArrayList<>(socialMatchingAttendeesObj);
    }

    @Override
    public int getItemCount() {
        // The list stays null only until the first adapter is constructed, so an empty list and a
        // null one both report zero rows.
        if (mSocialMatchingAttendeeObj != null){
            return mSocialMatchingAttendeeObj.size();
        } else{
            return 0;
        }
    }

    @Override
    public SocialMatchAttendeesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflates with the parent for layout params but attachToRoot false, because RecyclerView
        // attaches the row itself.
        View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.social_matching_cv, viewGroup,false);
        return new SocialMatchAttendeesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SocialMatchAttendeesViewHolder holder, final int position) {

        holder.attendeeFullName.setText(mSocialMatchingAttendeeObj.get(position).attendeeFullName);

        // Every optional field is checked against the text "null" and sets both the visibility and
        // the content on each branch, because holders are recycled and would otherwise keep the
        // previous row's state.
        if (mSocialMatchingAttendeeObj.get(position).attendeeCompanyName.equals("null")){
            holder.linearLayoutCompany.setVisibility(View.GONE);
        } else{
            holder.linearLayoutCompany.setVisibility(View.VISIBLE);
            holder.attendeeCompany.setText(mSocialMatchingAttendeeObj.get(position).attendeeCompanyName);
        }

        if (mSocialMatchingAttendeeObj.get(position).attendeePosition.equals("null")){
            holder.linearLayoutPosition.setVisibility(View.GONE);
        } else{
            holder.linearLayoutPosition.setVisibility(View.VISIBLE);
            holder.attendeePosition.setText(mSocialMatchingAttendeeObj.get(position).attendeePosition);
        }

        if (mSocialMatchingAttendeeObj.get(position).attendeePhoto.equals("null")){

            // No photo: show the attendee's initials on a grey circle
            String firstName = mSocialMatchingAttendeeObj.get(position).attendeeFirstName.trim();
            String surname = mSocialMatchingAttendeeObj.get(position).attendeeLastName.trim();
            String firstAlphabet = "";

            // Each name part adds its first character only if it is non-empty after trimming; for
            // example " Ana " and "Lee" give "AL", and a blank first name with "Lee" gives "L".
            if (firstName.length() > 0){
                firstAlphabet += firstName.substring(0,1);
            }

            if (surname.length() > 0){
                firstAlphabet += surname.substring(0,1);
            }

            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(firstAlphabet, ContextCompat.getColor(holder.mContext, R.color.grey));
            holder.attendeePhoto.setImageDrawable(drawable);

        } else{
            // A real photo path is handed to the shared round image loader, which draws into this
            // row's photo view.
            imageLoaderRound.DisplayImage(mSocialMatchingAttendeeObj.get(position).attendeePhoto, holder.attendeePhoto, 100);
        }

        // The position and department icons are tinted only when a theme colour is set;
        // Color.parseColor expects a colour string such as "#RRGGBB".
        if (!EventDetailActivity.themeColor.equals("null")){
            holder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            holder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        // The name's layout params are replaced on both branches so a recycled row never keeps the
        // other branch's margin.
        if (mSocialMatchingAttendeeObj.get(position).badgeName.equals("null")){
            holder.attendeeBadge.setVisibility(View.GONE);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Converts 10 dp to pixels using the screen density and truncates toward zero; at
            // density 2.0 this gives 20 px, at density 1.5 it gives 15 px.
            int marginBottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, holder.mContext.getResources().getDisplayMetrics());
            lparams.setMargins(0, 0, 0, marginBottom);
            holder.attendeeFullName.setLayoutParams(lparams);
        } else {
            holder.attendeeBadge.setVisibility(View.VISIBLE);
            holder.attendeeBadge.setText(mSocialMatchingAttendeeObj.get(position).badgeName);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams.setMargins(0, 0, 0, 0);
            holder.attendeeFullName.setLayoutParams(lparams);
        }
    }

    @Override
    public void onViewAttachedToWindow(SocialMatchAttendeesViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the row's views, found once per inflated row, and wires the card click that opens the
     * attendee detail dialog.
     */
    static class SocialMatchAttendeesViewHolder extends RecyclerView.ViewHolder{

        final ImageView attendeePhoto;
        final TextView attendeeFullName;
        final TextView attendeeCompany;
        final TextView attendeePosition;
        final TextView attendeeBadge;
        final ImageView imageViewPosition;
        final ImageView imageViewDepartment;
        final CardView cardView;
        /**
         * Taken from the row view so the dialog, toast and colour lookups use the same context
         * that inflated the row.
         */
        final Context mContext;
        final LinearLayout linearLayoutCompany;
        final LinearLayout linearLayoutPosition;

        SocialMatchAttendeesViewHolder(View itemView) {
            super(itemView);

            mContext = itemView.getContext();

            // Replaces the adapter-wide loader each time a holder is created, so all rows use the
            // loader from the most recently created holder.
            imageLoaderRound = new ImageLoaderRound(mContext);

            attendeePhoto = (ImageView) itemView.findViewById(R.id.social_matching_attendee_photo);
            attendeeFullName = (TextView) itemView.findViewById(R.id.social_matching_attendee_full_name);
            attendeeCompany  = (TextView) itemView.findViewById(R.id.social_matching_attendee_comapny);
            attendeePosition = (TextView) itemView.findViewById(R.id.social_matching_attendee_position);
            cardView = (CardView)itemView.findViewById(R.id.social_matching_cv);
            imageViewDepartment = (ImageView) itemView.findViewById(R.id.matching_main_department_image);
            imageViewPosition = (ImageView) itemView.findViewById(R.id.matching_main_position_image);
            attendeeBadge = (TextView) itemView.findViewById(R.id.social_matching_attendee_badge);
            linearLayoutCompany = (LinearLayout) itemView.findViewById(R.id.social_matching_company_layout);
            linearLayoutPosition = (LinearLayout) itemView.findViewById(R.id.social_matching_list_position_layout);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // NO_POSITION means the row is no longer backed by an item, for example just
                    // after a removal, so the click is ignored rather than indexing the list with
                    // -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The attendee is read once when the card is clicked, and the dialog and send
                    // action use this reference from then on.
                    final LocalVariable.SocialMatchingAttendeesObj item = mSocialMatchingAttendeeObj.get(getAdapterPosition());

                    LayoutInflater factory = LayoutInflater.from(mContext);
                    // Inflated with a null parent because the view becomes the dialog's content
                    // and has no parent until the dialog shows it.
                    final View dialogView = factory.inflate(R.layout.pop_social_matching_attendee_detail_old, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(dialogView);

                    TextView attendeeName = (TextView)dialogView.findViewById(R.id.attendee_name_text_view);
                    TextView attendeePosition = (TextView)dialogView.findViewById(R.id.attendee_position_text_view);
                    TextView attendeeCompany = (TextView)dialogView.findViewById(R.id.attendee_company_text_view);
                    TextView attendeeEmail = (TextView)dialogView.findViewById(R.id.attendee_email_text_view);
                    ImageView attendeePhoto = (ImageView)dialogView.findViewById(R.id.attendee_photo_image_view);
                    // A separate loader local to the dialog, distinct from the static one used for
                    // list rows.
                    ImageLoaderRound imageLoaderRound = new ImageLoaderRound(mContext);
                    final EditText editText = (EditText)dialogView.findViewById(R.id.pop_social_matching_message_editText);
                    final LinearLayout sendLayout = (LinearLayout)dialogView.findViewById(R.id.pop_social_matching_send_layout);
                    TextView attendeeBadgeTextView = (TextView)dialogView.findViewById(R.id.attendee_badge_text_view);

                    attendeeName.setText(item.attendeeFullName);

                    // Company, position and email each follow the same rule as the list rows: the
                    // text "null" hides the view, and anything else is shown.
                    if (item.attendeeCompanyName.equals("null")){
                        attendeeCompany.setVisibility(View.GONE);
                    } else {
                        attendeeCompany.setVisibility(View.VISIBLE);
                        attendeeCompany.setText(item.attendeeCompanyName);
                    }

                    if (item.attendeePosition.equals("null")){
                        attendeePosition.setVisibility(View.GONE);
                    } else{
                        attendeePosition.setVisibility(View.VISIBLE);
                        attendeePosition.setText(item.attendeePosition);
                    }


                    if (item.attendeeEmail.equals("null")){
                        attendeeEmail.setVisibility(View.GONE);
                    } else{
                        attendeeEmail.setVisibility(View.VISIBLE);
                        attendeeEmail.setText(item.attendeeEmail);
                    }

                    // Builds initials the same way as the list row, for example "Lee" as first
                    // name and empty last name gives "L".
                    if (item.attendeePhoto.equals("null")){

                        // No photo: show the attendee's initials on a grey circle
                        String firstName = item.attendeeFirstName.trim();
                        String surname = item.attendeeLastName.trim();
                        String firstAlphabet = "";

                        if (firstName.length() > 0){
                            firstAlphabet += firstName.substring(0,1);
                        }

                        if (surname.length() > 0){
                            firstAlphabet += surname.substring(0,1);
                        }

                        TextDrawable drawable = TextDrawable.builder()
                                .buildRound(firstAlphabet, ContextCompat.getColor(mContext, R.color.grey));
                        attendeePhoto.setImageDrawable(drawable);
                        
                    } else{
                        // The dialog requests the photo with a larger size argument than the list
                        // row uses.
                        imageLoaderRound.DisplayImage(item.attendeePhoto, attendeePhoto, 512);
                    }

                    // The send bar falls back to a fixed green resource colour when no theme
                    // colour is set, unlike the list icons, which are simply left untinted.
                    if (!EventDetailActivity.themeColor.equals("null")){
                        sendLayout.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                    }else{
                        sendLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                    }

                    // The badge decides the email line's bottom margin, 10 dp when there is no
                    // badge and 0 when there is one, just as the badge sets the name's margin in
                    // the list row.
                    if (item.badgeName.equals("null")){
                        attendeeBadgeTextView.setVisibility(View.GONE);
                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        int marginBottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,mContext.getResources().getDisplayMetrics());
                        lparams.setMargins(0, 0, 0, marginBottom);
                        attendeeEmail.setLayoutParams(lparams);
                    } else {
                        attendeeBadgeTextView.setVisibility(View.VISIBLE);
                        attendeeBadgeTextView.setText(item.badgeName);
                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lparams.setMargins(0, 0, 0, 0);
                        attendeeEmail.setLayoutParams(lparams);
                    }

                    // A cancelable dialog can be closed with back or an outside tap without
                    // sending anything.
                    builder.setCancelable(true);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    // Registered after show() because the listener must dismiss this exact dialog
                    // instance, which exists only once create() returns.
                    sendLayout.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {

                            // Sends only when a network is available, passing the attendee id, the
                            // message typed so far, and the context to the fragment's request
                            // method.
                            if (LocalUtil.isNetworkAvailable(mContext)){
                                // Uses the attendee captured when the dialog opened, so changes
                                // to the list while the dialog is open do not matter.
                                SocialMatchingFragment.SocialMatchingCreateAppointment(item.attendeeId, editText.getText().toString(), mContext);
                                alertDialog.dismiss();
                            }  else{
                                // With no network the dialog stays open, so the typed message is
                                // kept and the user can retry.
                                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            });

        }
    }

    /**
     * Each helper changes the stored list and then sends the matching single-item notification, so
     * RecyclerView animates that one change instead of redrawing everything.
     */
    private LocalVariable.SocialMatchingAttendeesObj removeItem(int position) {
        final LocalVariable.SocialMatchingAttendeesObj model = mSocialMatchingAttendeeObj.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, LocalVariable.SocialMatchingAttendeesObj item) {
        mSocialMatchingAttendeeObj.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Removing and then inserting shifts the items in between by one, which matches what
     * notifyItemMoved tells RecyclerView.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable.SocialMatchingAttendeesObj model = mSocialMatchingAttendeeObj.remove(fromPosition);
        mSocialMatchingAttendeeObj.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The three passes must run in this order. For example, current [A,B,C] and new [C,A,D]:
     * removals drop B to give [A,C], additions insert D at 2 to give [A,C,D], and moves shift A
     * from 0 to 1 to give [C,A,D].
     */
    public void animateTo(List<LocalVariable.SocialMatchingAttendeesObj> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<LocalVariable.SocialMatchingAttendeesObj> newModels) {
        // Walks backward so removing index i does not shift the indices of items not yet visited.
        // Membership uses the element type's equals.
        for (int i = mSocialMatchingAttendeeObj.size() - 1; i >= 0; i--) {
            final LocalVariable.SocialMatchingAttendeesObj model = mSocialMatchingAttendeeObj.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.SocialMatchingAttendeesObj> newModels) {
        // Inserts each missing model at its index in the new list, so items that are already in
        // place only need moving afterwards.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable.SocialMatchingAttendeesObj model = newModels.get(i);
            if (!mSocialMatchingAttendeeObj.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable.SocialMatchingAttendeesObj> newModels) {
        // Walks target positions from last to first and moves each model from wherever it
        // currently sits. indexOf finds the first equal element, so with duplicates only the first
        // one found is moved.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.SocialMatchingAttendeesObj model = newModels.get(toPosition);
            // A result of -1 means the model is absent from the stored list, and such entries are
            // skipped.
            final int fromPosition = mSocialMatchingAttendeeObj.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
