/*
 * Shows match-making attendees as cards in a RecyclerView and opens a detail dialog when a card is
 * tapped. onBindViewHolder fills each card from the attendee list, and animateTo reshapes that
 * list in place with remove, insert and move notifications so the RecyclerView can animate the
 * change. A tap stores the chosen attendee in MatchMakingFragment2, loads that attendee's
 * appointments from the local database, and shows a dialog holding a two-page
 * MatchMakingPopUpPagerAdapter with a dot indicator. The dialog's send bar, when the network is
 * up, passes the stored attendee id, the chosen attendee's id and the event id to
 * MatchMakingFragment2.matchMakingGetTimeSlot. The list, ids, activity and dot views are static,
 * so the most recently constructed adapter's values are the ones every holder and dialog read.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quaverix.event.LocalVariable.matchMakingAppointmentObj;
import com.quaverix.event.LocalVariable.matchMakingAttendeeObj;
import com.quaverix.event.R;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.storage.MatchAttendeeDBAdapter;
import com.quaverix.event.util.ImageLoaderRound;

import java.util.ArrayList;
import java.util.List;

class MatchMakingMainAdapter extends RecyclerView.Adapter<MatchMakingMainAdapter.ViewHolder> {
    /**
     * Static so the static ViewHolder click listener and the static dialog helpers can reach it;
     * building another adapter overwrites it for all instances.
     */
    private static String selectedEventId;
    private static String attendeeId;
    /**
     * The adapter's own working list; animateTo edits it in place and every position-based read
     * (binding, clicks, dialog) indexes into it.
     */
    private static List<matchMakingAttendeeObj> mMatchMakingAttendeeObjs;
    private static Activity activity;

    /**
     * Page count and dot views for the dialog that is open; setupIndicator rebuilds both each time
     * a dialog is shown, and the page-change listener reads them.
     */
    private static int dotsCount;
    private static ImageView[] dots;

    /**
     * The incoming list is copied into a new ArrayList, so later removals, inserts and moves from
     * animateTo do not change the caller's list.
     */
    MatchMakingMainAdapter(List<matchMakingAttendeeObj> matchMakingAttendeeObjs, String selectedEventIdString, Activity act, String attendeeIdString) {
        mMatchMakingAttendeeObjs = new ArrayList<>(matchMakingAttendeeObjs);
        selectedEventId = selectedEventIdString;
        activity = act;
        attendeeId = attendeeIdString;
    }

    @Override
    public int getItemCount() {
        return mMatchMakingAttendeeObjs != null ? mMatchMakingAttendeeObjs.size() : 0;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_matching_cv, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Fields hold the literal text "null" for a missing value, which is why the checks below
        // compare against that string; a missing title, company or photo hides its view or falls
        // back to a default image.
        String name = LocalUtil.getFullName(mMatchMakingAttendeeObjs.get(position).salutation, mMatchMakingAttendeeObjs.get(position).firstName, mMatchMakingAttendeeObjs.get(position).middleName, mMatchMakingAttendeeObjs.get(position).lastName);
        holder.attendeeName.setText(name);
        holder.attendeeBadgeName.setVisibility(View.GONE);

        if (mMatchMakingAttendeeObjs.get(position).title.equals("null")) {
            holder.attendeePositionName.setVisibility(View.GONE);
        } else {
            holder.attendeePositionName.setVisibility(View.VISIBLE);
            // Title and company go through Html.fromHtml, so markup in them is rendered rather
            // than shown as raw tags.
            holder.attendeePositionName.setText(Html.fromHtml(mMatchMakingAttendeeObjs.get(position).title));
        }

        if (mMatchMakingAttendeeObjs.get(position).companyName.equals("null")) {
            holder.attendeeCompanyName.setVisibility(View.GONE);
        } else {
            holder.attendeeCompanyName.setVisibility(View.VISIBLE);
            holder.attendeeCompanyName.setText(Html.fromHtml(mMatchMakingAttendeeObjs.get(position).companyName));
        }

        if (!mMatchMakingAttendeeObjs.get(position).photoURL.equals("null")) {
            holder.imageLoader.DisplayImage(mMatchMakingAttendeeObjs.get(position).photoURL, holder.attendeePhoto, 100);
        } else {
            holder.attendeePhoto.setImageDrawable(ContextCompat.getDrawable(holder.mContext, R.drawable.contact_name));
        }

        // Tints the two icons only when a theme color is set; Color.parseColor throws
        // IllegalArgumentException on text it cannot read.
        if (!EventDetailActivity.themeColor.equals("null")) {
            holder.imageViewCompany.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            holder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Each of these helpers changes the list and sends the matching fine-grained notification, so
     * the RecyclerView animates only the affected rows instead of redrawing everything.
     */
    private matchMakingAttendeeObj removeItem(int position) {
        final matchMakingAttendeeObj model = mMatchMakingAttendeeObjs.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, matchMakingAttendeeObj model) {
        mMatchMakingAttendeeObjs.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing first and then inserting at toPosition gives the final index directly, which
     * matches what notifyItemMoved(from, to) expects.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final matchMakingAttendeeObj model = mMatchMakingAttendeeObjs.remove(fromPosition);
        mMatchMakingAttendeeObjs.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Makes the working list match models in three passes; the order matters because additions use
     * indices of the new list and moves assume every item is already present. Example: current
     * [A,B,C], new [C,A,D]: removals drop B to give [A,C], additions insert D at 2 to give
     * [A,C,D], and the move pass shifts A from 0 to 1 to give [C,A,D]. Membership uses the model's
     * equals.
     */
    public void animateTo(List<matchMakingAttendeeObj> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<matchMakingAttendeeObj> newModels) {
        // Walks backwards so removing index i does not shift the indices still to be checked.
        for (int i = mMatchMakingAttendeeObjs.size() - 1; i >= 0; i--) {
            final matchMakingAttendeeObj model = mMatchMakingAttendeeObjs.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<matchMakingAttendeeObj> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final matchMakingAttendeeObj model = newModels.get(i);
            if (!mMatchMakingAttendeeObjs.contains(model)) {
                // Inserts at the item's index in the new list; once removals are done, every
                // earlier slot already holds a kept or inserted item, so the index is valid.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<matchMakingAttendeeObj> newModels) {
        // Runs from the end of the new list, moving each item to its target index; items already
        // in place (fromPosition == toPosition) are left alone.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final matchMakingAttendeeObj model = newModels.get(toPosition);
            final int fromPosition = mMatchMakingAttendeeObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }


    /**
     * Static nested holder, so its click handler reaches the list only through the static fields.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView attendeeName;
        final ImageView attendeePhoto;
        final TextView attendeeBadgeName;
        final TextView attendeeCompanyName;
        final TextView attendeePositionName;
        final CardView cardView;
        final Context mContext;
        final ImageLoaderRound imageLoader;

        final ImageView imageViewPosition;
        final ImageView imageViewCompany;


        ViewHolder(View view) {
            super(view);
            mContext = view.getContext();
            // The image loader gets the application context, so it does not hold on to the
            // activity through this holder.
            imageLoader = new ImageLoaderRound(mContext.getApplicationContext());
            attendeeName = (TextView) view.findViewById(R.id.match_matching_attendee_full_name);
            attendeePhoto = (ImageView) view.findViewById(R.id.match_matching_attendee_photo);
            attendeeBadgeName = (TextView) view.findViewById(R.id.match_matching_attendee_badge);
            attendeeCompanyName = (TextView) view.findViewById(R.id.match_matching_attendee_comapny);
            attendeePositionName = (TextView) view.findViewById(R.id.match_making_matching_attendee_position);
            cardView = (CardView) view.findViewById(R.id.match_matching_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition gives NO_POSITION while the holder is being removed or
                    // not yet laid out, and the tap is then ignored instead of indexing the list.
                    if (position == RecyclerView.NO_POSITION) return;
                    // Records the tapped attendee in MatchMakingFragment2 before opening the
                    // dialog.
                    MatchMakingFragment2.selectedMatchMakingAttendeeObj = mMatchMakingAttendeeObjs.get(position);
                    showAttendeeDetail(position, mContext);
                }
            });

            imageViewPosition = (ImageView) view.findViewById(R.id.match_matching_main_position_image);
            imageViewCompany = (ImageView) view.findViewById(R.id.match_matching_main_department_image);
        }
    }


    /**
     * Builds and shows the attendee dialog: appointments come from the database first, because the
     * pager's second page lists them.
     */
    private static void showAttendeeDetail(int position, final Context mContext) {

        final matchMakingAttendeeObj matchMakingAttendeeObj = mMatchMakingAttendeeObjs.get(position);
        ArrayList<matchMakingAppointmentObj> appointmentObjs = getAttendeeSchedule(matchMakingAttendeeObj, mContext);

        View dialoglayout = LayoutInflater.from(mContext).inflate(R.layout.pop_social_matching_attendee_detail, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialoglayout);

        final LinearLayout relativeLayout = (LinearLayout) dialoglayout.findViewById(R.id.pop_social_matching_send_layout);
        LinearLayout viewPagerCountDots = (LinearLayout) dialoglayout.findViewById(R.id.viewPagerCountDots);
        ViewPager viewPager = (ViewPager) dialoglayout.findViewById(R.id.pager_introduction);
        // Passes the static activity, which the pager uses to build its RecyclerView layout
        // manager.
        MatchMakingPopUpPagerAdapter topAdapter = new MatchMakingPopUpPagerAdapter(mContext, matchMakingAttendeeObj, appointmentObjs, activity);
        viewPager.setAdapter(topAdapter);
        viewPager.setCurrentItem(0);

        // Dots have to exist before the page-change listener below indexes dots[position].
        setupIndicator(viewPagerCountDots, topAdapter, mContext);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot to the unselected drawable, then marks only the selected page's
                // dot.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.nonselecteditem_dot));
                }
                dots[position].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selecteditem_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The send bar uses the theme color when one is set and falls back to forest_green
        // otherwise.
        if (!EventDetailActivity.themeColor.equals("null")) {
            relativeLayout.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
        } else {
            relativeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
        }

        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();


        // The click handler is attached after show(), and it captures alertDialog so it can close
        // the dialog itself.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network the request is not sent and the dialog stays open, so the user
                // can retry from the same dialog.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    requestAppointmentTimeSlot(matchMakingAttendeeObj, mContext);
                    alertDialog.dismiss();
                } else
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();

            }
        });

    }


    /**
     * Creates one dot per pager page and marks the first one selected, matching setCurrentItem(0).
     */
    private static void setupIndicator(LinearLayout sliderDotspanel, MatchMakingPopUpPagerAdapter topAdapter, Context mContext) {
        dotsCount = topAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(mContext);
            dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixel values, so the gap is 4px on each side whatever the screen
            // density.
            params.setMargins(4, 0, 4, 0);

            sliderDotspanel.addView(dots[i], params);
        }
        // Assumes at least one page; the pager adapter here reports two.
        dots[0].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selecteditem_dot));
    }


    /**
     * Reads the attendee's appointments from the local database and joins each one to its
     * time-slot row. Columns are read by position, so a change in the tables' column order changes
     * which values land in each field.
     */
    private static ArrayList<matchMakingAppointmentObj> getAttendeeSchedule(matchMakingAttendeeObj matchMakingAttendeeObj, Context mContext) {
        ArrayList<matchMakingAppointmentObj> appointmentObjs = new ArrayList<>();

        MatchAttendeeDBAdapter matchAttendeeDBAdapter = new MatchAttendeeDBAdapter(mContext);
        matchAttendeeDBAdapter.open();
        // The filter is the attendee's id, so only that attendee's appointments come back.
        Cursor appointmentCursor = matchAttendeeDBAdapter.getMatchAppointmentRowByAttendeeId(matchMakingAttendeeObj.id);
        if (appointmentCursor.moveToFirst()) {
            do {
                String timeSlotId = appointmentCursor.getString(5);
                Cursor timeSlotCursor = matchAttendeeDBAdapter.getMatchTimeSlotRowBySlotId(timeSlotId);
                // An appointment whose slot id has no matching row is skipped, so the result can
                // be shorter than the appointment cursor.
                if (timeSlotCursor.moveToFirst()) {

                    matchMakingAppointmentObj appointmentObj = new matchMakingAppointmentObj(appointmentCursor.getString(1), appointmentCursor.getString(2), LocalUtil.getFullName(matchMakingAttendeeObj.salutation, matchMakingAttendeeObj.firstName, matchMakingAttendeeObj.middleName, matchMakingAttendeeObj.lastName), timeSlotId, timeSlotCursor.getString(3), timeSlotCursor.getString(4), timeSlotCursor.getString(5), appointmentCursor.getString(3), appointmentCursor.getString(4), appointmentCursor.getString(6));
                    appointmentObjs.add(appointmentObj);

                }
                // Each per-appointment time-slot cursor is closed inside the loop, and the outer
                // cursor and the database adapter are closed after it.
                timeSlotCursor.close();
            } while (appointmentCursor.moveToNext());
        }
        appointmentCursor.close();
        matchAttendeeDBAdapter.close();

        return appointmentObjs;
    }


    /**
     * Sends the stored attendee id, the chosen attendee's id and the current event id on to
     * MatchMakingFragment2.
     */
    private static void requestAppointmentTimeSlot(matchMakingAttendeeObj matchMakingAttendeeObj, Context mContext) {

        MatchMakingFragment2.matchMakingGetTimeSlot(attendeeId, matchMakingAttendeeObj.id, selectedEventId, mContext);

    }

}
