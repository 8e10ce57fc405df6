/*
 * Shows a list of social-matching attendees as cards, opens a detail dialog when a card is tapped,
 * and from there lets the user favourite or archive the attendee or pick a date and time for a
 * meeting request. Binding fills each card from the shared attendee list, and animateTo reshapes
 * that list in place with removal, insertion and move notifications so the RecyclerView can
 * animate the change. The send button closes the detail dialog and starts a two-step picker chain.
 * The date step stores its values in fields that the time step then reads, so the date must be
 * picked before the time. Favourite and appointment actions go through the callback given to
 * setCallback, while archiving calls the fragment directly.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.util.ImageLoaderRound;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adapter for attendee cards; its ViewHolder is an inner class so click handlers can reach the
 * callback, the picker methods and the date and time fields of this adapter.
 */
class SocialMatchingSelectTimeAdapter extends RecyclerView.Adapter<SocialMatchingSelectTimeAdapter.SocialMatchAttendeesViewHolder> {

    /**
     * Static, so a second adapter instance replaces the list seen by the first; every lookup by
     * adapter position reads this list.
     */
    private static List<LocalVariable.SocialMatchingAttendeesObj> mSocialMatchingAttendeeObj;
    /**
     * Assigned each time a ViewHolder is created, which always happens before that holder is
     * bound, so onBindViewHolder can rely on it being set.
     */
    private static ImageLoaderRound imageLoaderRound;
    /**
     * Favourite state is stored as text: "true" means the attendee is currently favourited and
     * "false" means it is not.
     */
    private static final String addedItem = "true";
    private static final String removedItem = "false";
    /**
     * Date and time picked across the two picker dialogs; month keeps the 0-based Calendar
     * numbering, so March is held as 2.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    /**
     * Receives favourite and appointment submissions; it must be set before a favourite tap or a
     * time selection, because both call it without a null check.
     */
    private SocialMatchingInterface socialMatchingInterface;

    /**
     * Copies the given list into a new ArrayList so later removals and insertions here do not
     * change the caller's list, though both lists share the same attendee objects.
     */
    SocialMatchingSelectTimeAdapter(List<LocalVariable.SocialMatchingAttendeesObj> attendeeList){
        mSocialMatchingAttendeeObj = new ArrayList<>(attendeeList);
    }

    @Override
    public int getItemCount() {
        if(mSocialMatchingAttendeeObj != null)
            return mSocialMatchingAttendeeObj.size();
        else
            return 0;
    }

    /**
     * Call right after construction, before the user can tap a card.
     */
    void setCallback(SocialMatchingInterface socialMatchingInterface) {
        this.socialMatchingInterface = socialMatchingInterface;
    }

    @NonNull
    @Override
    public SocialMatchAttendeesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_matching_cv, parent, false);
        return new SocialMatchAttendeesViewHolder(view);
    }

    /**
     * Each optional row is hidden when its field holds the literal text "null" and shown
     * otherwise; both branches set visibility because recycled holders keep the state of their
     * previous attendee.
     */
    @Override
    public void onBindViewHolder(@NonNull SocialMatchAttendeesViewHolder holder, int position) {
        holder.attendeeFullName.setText(mSocialMatchingAttendeeObj.get(position).attendeeFullName);
        if(mSocialMatchingAttendeeObj.get(position).attendeeCompanyName.equals("null")){
            holder.linearLayoutCompany.setVisibility(View.GONE);
        }else{
            holder.linearLayoutCompany.setVisibility(View.VISIBLE);
            holder.attendeeCompany.setText(mSocialMatchingAttendeeObj.get(position).attendeeCompanyName);
        }
        if(mSocialMatchingAttendeeObj.get(position).attendeePosition.equals("null")){
            holder.linearLayoutPosition.setVisibility(View.GONE);
        }else{
            holder.linearLayoutPosition.setVisibility(View.VISIBLE);
            holder.attendeePosition.setText(mSocialMatchingAttendeeObj.get(position).attendeePosition);
        }
        if(mSocialMatchingAttendeeObj.get(position).country.equals("null")){
            holder.linearLayoutCountry.setVisibility(View.GONE);
        }else{
            holder.linearLayoutCountry.setVisibility(View.VISIBLE);
            holder.textViewCountry.setText(mSocialMatchingAttendeeObj.get(position).country);
        }

        // Without a photo, a grey round badge shows the initials: first name " Ada " and last name
        // "King" trim to "Ada" and "King", giving "AK". If only the last name has text, the badge
        // holds just its first letter.
        if(mSocialMatchingAttendeeObj.get(position).attendeePhoto.equals("null")){
            String f = mSocialMatchingAttendeeObj.get(position).attendeeFirstName.trim();
            String l = mSocialMatchingAttendeeObj.get(position).attendeeLastName.trim();
            String a = "";
            if(!f.isEmpty() && f.length() > 0)
                a = f.substring(0,1);
            if(!l.isEmpty() && l.length() > 0)
                a = a + l.substring(0,1);
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(a, ContextCompat.getColor
                            (holder.mContext, R.color.grey));
            holder.attendeePhoto.setImageDrawable(drawable);
        }else{
            imageLoaderRound.DisplayImage(mSocialMatchingAttendeeObj.get(position).attendeePhoto, holder.attendeePhoto, 100);
        }

        // The theme colour is a colour string for Color.parseColor; when it is "null" the icons
        // keep the tint from the layout.
        if(!EventDetailActivity.themeColor.equals("null")){
            holder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            holder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        // A missing badge hides the badge view and gives the name a 10dp bottom margin, turned
        // into pixels with the screen density, so 20px at density 2.0. A present badge resets the
        // margin to 0. Fresh LayoutParams replace any earlier ones, so a recycled view does not
        // keep the wrong margin.
        if(mSocialMatchingAttendeeObj.get(position).badgeName.equals("null")){
            holder.attendeeBadge.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, holder.mContext.getResources().getDisplayMetrics()));
            holder.attendeeFullName.setLayoutParams(lp);
        }else{
            holder.attendeeBadge.setVisibility(View.VISIBLE);
            holder.attendeeBadge.setText(mSocialMatchingAttendeeObj.get(position).badgeName);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);
            holder.attendeeFullName.setLayoutParams(lp);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull SocialMatchAttendeesViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * Finds the card's views once and attaches the tap handler that builds the detail dialog from
     * the attendee at the holder's current position.
     */
    class SocialMatchAttendeesViewHolder extends RecyclerView.ViewHolder {
        final ImageView attendeePhoto;
        final TextView attendeeFullName, attendeeCompany, attendeePosition, attendeeBadge, textViewCountry;
        final CardView cardView;
        final Context mContext;
        final ImageView imageViewDepartment, imageViewPosition;
        final LinearLayout linearLayoutCompany, linearLayoutPosition, linearLayoutCountry;

        SocialMatchAttendeesViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            imageLoaderRound = new ImageLoaderRound(mContext);
            attendeePhoto = itemView.findViewById(R.id.social_matching_attendee_photo);
            attendeeFullName = itemView.findViewById(R.id.social_matching_attendee_full_name);
            attendeeCompany = itemView.findViewById(R.id.social_matching_attendee_comapny);
            attendeePosition = itemView.findViewById(R.id.social_matching_attendee_position);
            cardView = itemView.findViewById(R.id.social_matching_cv);
            imageViewDepartment = itemView.findViewById(R.id.matching_main_department_image);
            imageViewPosition = itemView.findViewById(R.id.matching_main_position_image);
            attendeeBadge = itemView.findViewById(R.id.social_matching_attendee_badge);
            linearLayoutCompany = itemView.findViewById(R.id.social_matching_company_layout);
            linearLayoutPosition = itemView.findViewById(R.id.social_matching_list_position_layout);
            linearLayoutCountry = itemView.findViewById(R.id.social_matching_country_layout);
            textViewCountry = itemView.findViewById(R.id.social_matching_attendee_country);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be NO_POSITION (-1) while the list is being changed,
                    // so the tap is ignored then.
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The dialog handlers keep this object reference, so a favourite change made
                    // in the dialog writes to the same object the list holds.
                    final LocalVariable.SocialMatchingAttendeesObj obj = mSocialMatchingAttendeeObj.get(position);

                    LayoutInflater li = LayoutInflater.from(mContext);
                    View dialoglayout = li.inflate(R.layout.pop_social_matching_attendee_detail_old, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(dialoglayout);
                    final TextView attendeeName = dialoglayout.findViewById(R.id.attendee_name_text_view);
                    final TextView attendeePosition = dialoglayout.findViewById(R.id.attendee_position_text_view);
                    final TextView attendeeCompany = dialoglayout.findViewById(R.id.attendee_company_text_view);
                    final TextView attendeeEmail = dialoglayout.findViewById(R.id.attendee_email_text_view);
                    final ImageView attendeePhoto = dialoglayout.findViewById(R.id.attendee_photo_image_view);
                    ImageLoaderRound imageLoaderRound = new ImageLoaderRound(mContext);
                    final EditText messageEditText = dialoglayout.findViewById(R.id.pop_social_matching_message_editText);
                    final LinearLayout sendLayout = dialoglayout.findViewById(R.id.pop_social_matching_send_layout);
                    final TextView attendeeBadge = dialoglayout.findViewById(R.id.attendee_badge_text_view);
                    TextView attendeeCountry = dialoglayout.findViewById(R.id.attendee_country_text_view);

                    attendeeName.setText(obj.attendeeFullName);
                    if(obj.attendeeCompanyName.equals("null")){
                        attendeeCompany.setVisibility(View.GONE);
                    }else{
                        attendeeCompany.setVisibility(View.VISIBLE);
                        attendeeCompany.setText(obj.attendeeCompanyName);
                    }
                    if(obj.attendeePosition.equals("null")){
                        attendeePosition.setVisibility(View.GONE);
                    }else{
                        attendeePosition.setVisibility(View.VISIBLE);
                        attendeePosition.setText(obj.attendeePosition);
                    }
                    if(obj.attendeeEmail.equals("null")){
                        attendeeEmail.setVisibility(View.GONE);
                    }else{
                        attendeeEmail.setVisibility(View.VISIBLE);
                        attendeeEmail.setText(obj.attendeeEmail);
                    }
                    // The dialog repeats the initials badge used on the card, but network photos
                    // are requested with a larger size argument here.
                    if(obj.attendeePhoto.equals("null")){
                        String f = obj.attendeeFirstName.trim();
                        String l = obj.attendeeLastName.trim();
                        String a = "";
                        if(!f.isEmpty() && f.length() > 0)
                            a = f.substring(0,1);
                        if(!l.isEmpty() && l.length() > 0)
                            a = a + l.substring(0,1);

                        TextDrawable drawable = TextDrawable.builder()
                                .buildRound(a, ContextCompat.getColor
                                        (mContext, R.color.grey));
                        attendeePhoto.setImageDrawable(drawable);
                    }else{
                        imageLoaderRound.DisplayImage(obj.attendeePhoto, attendeePhoto, 512);
                    }
                    // The send bar uses the theme colour when one is set and forest green
                    // otherwise.
                    if(!EventDetailActivity.themeColor.equals("null"))
                        sendLayout.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                    else
                        sendLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                    // The country text is filled only when the attendee has no badge; with a
                    // badge, the view keeps the text from the layout.
                    if(obj.badgeName.equals("null"))
                        attendeeCountry.setText(obj.country);
                    // Same badge rule as on the card, except here the 10dp bottom margin goes on
                    // the email line, which matches the parent width.
                    if(obj.badgeName.equals("null")){
                        attendeeBadge.setVisibility(View.GONE);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()));
                        attendeeEmail.setLayoutParams(lp);
                    }else{
                        attendeeBadge.setVisibility(View.VISIBLE);
                        attendeeBadge.setText(obj.badgeName);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, 0, 0);
                        attendeeEmail.setLayoutParams(lp);
                    }
                    // The dialog is shown before the favourite and archive views are wired. Each
                    // handler closes the dialog through the alertDialog reference, so it must be
                    // created first.
                    builder.setCancelable(true);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    // Favourite toggles the mark through the fragment; archive files the attendee.
                    final TextView favouriteView = dialoglayout.findViewById(R.id.pop_social_matching_favourite_tv);
                    // The label offers the opposite of the current state: an attendee marked
                    // "true" shows the unfavourite text.
                    favouriteView.setText(obj.attendeeFavorited.equals(addedItem) ? R.string.matching_unfavourite : R.string.matching_favourite);
                    favouriteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the state: "false" gives add = true, the callback is told to
                            // add, and the local mark becomes "true". The mark changes right after
                            // the call, without waiting for any result from it.
                            boolean add = !obj.attendeeFavorited.equals(addedItem);
                            socialMatchingInterface.submitFavoriteAttendeeInterface(obj, add);
                            obj.attendeeFavorited = add ? addedItem : removedItem;
                            alertDialog.dismiss();
                        }
                    });
                    dialoglayout.findViewById(R.id.pop_social_matching_archive_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Archives by attendee id through the fragment and closes the dialog;
                            // the card stays in this adapter's list.
                            SocialMatchingFragment.AddSocialMatchingArchive(obj.attendeeId, mContext);
                            alertDialog.dismiss();
                        }
                    });

                    sendLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no network, a toast is shown and the dialog stays open with the
                            // typed message intact. Otherwise the message is captured and the
                            // picker chain starts.
                            if (LocalUtil.isNetworkAvailable(mContext)) {
                                alertDialog.dismiss();
                                SelectTimeDialog(mContext, obj, messageEditText.getText().toString());
                            }else{
                                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * Removes one attendee and reports the removal so the RecyclerView animates it; returns the
     * removed object.
     */
    private LocalVariable.SocialMatchingAttendeesObj removeItem(int position) {
        final LocalVariable.SocialMatchingAttendeesObj model = mSocialMatchingAttendeeObj.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * Inserts an attendee at the given position and reports the insertion.
     */
    private void addItem(int position, LocalVariable.SocialMatchingAttendeesObj model) {
        mSocialMatchingAttendeeObj.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Moves an attendee by taking it out and putting it back at the target index, then reports a
     * single move.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable.SocialMatchingAttendeesObj model = mSocialMatchingAttendeeObj.remove(fromPosition);
        mSocialMatchingAttendeeObj.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Turns the current list into models in three passes, and the order matters. Example: current
     * [A,B,C] and new [C,A,D]. Removals drop B, leaving [A,C]. Additions insert D at index 2,
     * giving [A,C,D]. Moves take A from 0 to 1, giving [C,A,D]. Membership and positions use the
     * element type's equals.
     */
    public void animateTo(List<LocalVariable.SocialMatchingAttendeesObj> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<LocalVariable.SocialMatchingAttendeesObj> newModels) {
        // Walks backwards so removing index i does not shift the items still to be checked at
        // lower indices.
        for (int i = mSocialMatchingAttendeeObj.size() - 1; i >= 0; i--) {
            LocalVariable.SocialMatchingAttendeesObj model = mSocialMatchingAttendeeObj.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.SocialMatchingAttendeesObj> newModels) {
        // Inserts each missing item at its index in the new list. After the removals, every item
        // before it is already present, so the index is in range.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable.SocialMatchingAttendeesObj model = newModels.get(i);
            if (!mSocialMatchingAttendeeObj.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable.SocialMatchingAttendeesObj> newModels) {
        // Walks the new list from the end and moves each item to its target index; items not found
        // give -1 and are skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.SocialMatchingAttendeesObj model = newModels.get(toPosition);
            final int fromPosition = mSocialMatchingAttendeeObj.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Opens a date picker set to today. The chosen date is stored only when the user confirms, and
     * cancelling ends the chain with no callback.
     */
    private void SelectTimeDialog (final Context mContext, final LocalVariable.SocialMatchingAttendeesObj obj, final String message){
        // Calendar instance to show today date initially in picker dialog
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and show it
        DatePickerDialog dpDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The time picker is opened before the date fields are set. This still works,
                // because the time listener reads mYear, mMonth and mDay only later, once a time
                // is confirmed.
                getTimePicker(mContext, obj, message);
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
            }
        }, mYear, mMonth, mDay);
        dpDialog.show();
    }

    /**
     * Opens a time picker set to the current hour and minute, shown in 12-hour style; hourOfDay
     * still arrives in the 0 to 23 range.
     */
    private void getTimePicker(Context context, final LocalVariable.SocialMatchingAttendeesObj obj, final String message){
        Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
                // Sends the full date and time, the attendee and the typed message; the month is
                // still 0-based here.
                socialMatchingInterface.submitAppointmentInterface(mYear, mMonth, mDay, mHour, mMinute, obj, message);
            }
        }, mHour, mMinute, false);
        timePickerDialog.show();
    }

}
