/*
 * Builds the rows of a full itinerary list and lets the user add or remove sessions and agendas
 * from a personal itinerary stored on the device. getView inflates a new row for each position and
 * chooses a session or agenda sub-layout by the entry's type id ("2" or "7"). It puts that
 * sub-layout into the row's module container and tints a round badge with the colour the helper
 * returns. Tapping an add icon checks the entry's purchase flag and writes or deletes a row
 * through MyItineraryDBAdapter; only when that succeeds does it flip the entry's isAdded flag and
 * swap the icon. Session rows can also open a detail or live question fragment, which replaces the
 * activity's fragment container and is pushed onto the back stack.
 */
package com.quaverix.event.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.storage.MyItineraryDBAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is Adapter Class for ListView Item for Full Itinerary
 */

class FullItineraryAdapter extends ArrayAdapter<LocalVariable.fullItineraryObj> {
    /**
     * Used to inflate rows, resolve colours and drawables, show toasts and open the itinerary
     * database; activity supplies the inflater for sub-layouts, strings and the fragment manager.
     */
    Context mContext;
    /**
     * Same list handed to the superclass; click handlers look up entries here by position and
     * change their isAdded flag in place, so a row drawn again later shows the updated state.
     */
    private final List<LocalVariable.fullItineraryObj> fullItineraryObjs;
    Activity activity;
    /**
     * Every database insert and delete is keyed by this attendee id, and it is also passed to the
     * live question screen.
     */
    String selectedAttendeeId;

    FullItineraryAdapter(Context context, List<LocalVariable.fullItineraryObj> objects, Activity activity, String selectedAttendeeId) {
        super(context, R.layout.itineary_cv, objects);

        mContext = context;
        this.fullItineraryObjs = objects;
        this.activity = activity;
        this.selectedAttendeeId = selectedAttendeeId;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is never reused, so each call inflates a fresh row and attaches new
        // listeners that read the entry's current state.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.itineary_cv, parent, false);

        ImageView itineraryImage = rowView.findViewById(R.id.itinerary_icon);
        TextView itineraryType = rowView.findViewById(R.id.itinerary_type);
        RelativeLayout itineraryModuleLayout = rowView.findViewById(R.id.itinerary_module_layout);
        // Each field is read from the entry at this position; the click handlers below read the
        // entry again at click time instead of using these copies.
        String fullItineraryTypeId = fullItineraryObjs.get(position).itemTypeId;
        String fullItineraryType = fullItineraryObjs.get(position).itemType;
        String fullItineraryTitle = fullItineraryObjs.get(position).itemTitle;
        String fullItinerarySubTitle = fullItineraryObjs.get(position).itemSubTitle;
        String fullItineraryIsPurchased = fullItineraryObjs.get(position).isPurchased;
        boolean fullItineraryIsAdded = fullItineraryObjs.get(position).isAdded;
        String fullItineraryStartTime = fullItineraryObjs.get(position).itemStartTime;
        String fullItineraryEndTime = fullItineraryObjs.get(position).itemEndTime;
        String fullItineraryVenue = fullItineraryObjs.get(position).venue;
        final String fullItineraryId = fullItineraryObjs.get(position).itemId;

        // Stays 0, which is fully transparent, for any type id other than "2" or "7"; such rows
        // get an invisible badge and an empty module container.
        int color = 0;
        switch (fullItineraryTypeId) {
            case "2":
                // Clears the container so the row holds only the one module view added by the
                // helper.
                itineraryModuleLayout.removeAllViews();
                color = setupFullItinerarySessionItem(itineraryModuleLayout, fullItineraryTitle, fullItinerarySubTitle, fullItineraryIsPurchased, fullItineraryIsAdded, fullItineraryStartTime, fullItineraryEndTime, position, fullItineraryVenue, fullItineraryId);
                break;
            case "7":
                itineraryModuleLayout.removeAllViews();
                color = setupFullItineraryAgendaItem(itineraryModuleLayout, fullItineraryTitle, fullItinerarySubTitle, fullItineraryIsPurchased, fullItineraryIsAdded, fullItineraryStartTime, fullItineraryEndTime, position, fullItineraryVenue);
                break;
        }

        // Empty text, so the badge is a plain circle in the module colour.
        TextDrawable drawable = TextDrawable.builder().buildRound("", color);
        itineraryImage.setImageDrawable(drawable);
        // The type name is inserted into a formatted string resource rather than shown raw.
        itineraryType.setText(mContext.getString(R.string.itinerary_type, fullItineraryType));
        return rowView;
    }

    /**
     * Fills the session sub-layout, wires its add, live question and detail clicks, adds it to the
     * container and returns the session badge colour. The click handlers capture position and
     * sessionId, so they act on whichever entry sits at that index when tapped.
     */
    private int setupFullItinerarySessionItem(RelativeLayout fullItineraryLayout, String fullItineraryTitle, String fullItinerarySubTitle, String fullItineraryIsPurchased, boolean fullItineraryIsAdded, String fullItineraryStartTime, String fullItineraryEndTime, final int position, String fullItineraryVenue, final String sessionId) {

        int sessionColor = ContextCompat.getColor(mContext, R.color.color_module_session);

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent, so the root's layout attributes from XML are not applied;
        // addView below attaches it with the container's default parameters.
        @SuppressLint("InflateParams") View sessionInflatedLayout = inflater.inflate(R.layout.module_session_layout, null);

        TextView sessionTitle = sessionInflatedLayout.findViewById(R.id.module_session_title);
        TextView sessionStartTime = sessionInflatedLayout.findViewById(R.id.module_session_start_time);
        TextView sessionEndTime = sessionInflatedLayout.findViewById(R.id.module_session_end_time);
        TextView sessionVenue = sessionInflatedLayout.findViewById(R.id.module_session_venue);
        final ImageView sessionAddedImageView = sessionInflatedLayout.findViewById(R.id.module_session_added_image_view);
        final ImageView liveQandAImageView = sessionInflatedLayout.findViewById(R.id.module_session_live_QandA_image_view);

        // A static switch on FullItineraryFragmentWithTab decides whether the live question icon
        // is wired up or hidden for every session row.
        if (!FullItineraryFragmentWithTab.isLiveQuestionDisable) {
            liveQandAImageView.setOnClickListener(new View.OnClickListener() { // Start Live Q&A
                @Override
                public void onClick(View v) {
                    startLiveQandA(fullItineraryObjs.get(position));
                }
            });
        } else {
            liveQandAImageView.setVisibility(View.GONE);
        }

        // The first icon comes from the flag passed in; later taps change it directly without
        // redrawing the row.
        if (fullItineraryIsAdded) {
            sessionAddedImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add_filled));
        } else {
            sessionAddedImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add));
        }

        // themeColor is compared with the literal text "null". Any other value goes to
        // Color.parseColor, which accepts forms such as "#RRGGBB" and throws
        // IllegalArgumentException on text it cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            sessionAddedImageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            liveQandAImageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        sessionAddedImageView.setOnClickListener(new View.OnClickListener() { // Add Session to Itinerary
            @Override
            public void onClick(View v) {
                // Reads the entry again at tap time, so a second tap sees the isAdded value set by
                // the first and removes instead of adding.
                LocalVariable.fullItineraryObj fullItineraryObj = fullItineraryObjs.get(position);

                // Only the exact string "true" counts as purchased; any other value shows the
                // not-purchased toast and changes nothing.
                if (fullItineraryObj.isPurchased.equals("true")) {

                    if (fullItineraryObj.isAdded) {
                        // The flag and icon change only after the database call reports success,
                        // so a failed write leaves the row as it was.
                        if (removeFromDB(fullItineraryObjs.get(position))) {
                            fullItineraryObjs.get(position).isAdded = false;
                            sessionAddedImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add));
                        }
                    } else {
                        if (addToDB(fullItineraryObjs.get(position))) {
                            fullItineraryObjs.get(position).isAdded = true;
                            sessionAddedImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add_filled));
                        }
                    }
                } else {
                    Toast.makeText(mContext, activity.getString(R.string.full_itinerary_not_purchased), Toast.LENGTH_SHORT).show();
                }
            }
        });

        sessionTitle.setText(fullItineraryTitle);
        sessionStartTime.setText(fullItineraryStartTime);
        sessionEndTime.setText(fullItineraryEndTime);
        sessionVenue.setText(fullItineraryVenue);

        // Taps on the add and live question icons are consumed by their own listeners; a tap
        // elsewhere on the session block opens its detail.
        sessionInflatedLayout.setOnClickListener(new View.OnClickListener() { // Open Session Detail
            @Override
            public void onClick(View v) {
                startSessionDetail(sessionId);
            }
        });

        fullItineraryLayout.addView(sessionInflatedLayout);
        return sessionColor;
    }

    /**
     * Same pattern as the session helper, but with no live question icon and no click on the block
     * itself, so agenda rows cannot open a detail screen.
     */
    private int setupFullItineraryAgendaItem(RelativeLayout fullItineraryLayout, String fullItineraryTitle, String fullItinerarySubTitle, String fullItineraryIsPurchased, boolean fullItineraryIsAdded, String fullItineraryStartTime, String fullItineraryEndTime, final int position, String fullItineraryVenue) {

        int agendaColor = ContextCompat.getColor(mContext, R.color.color_module_agenda);

        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View agendaInflatedLayout = inflater.inflate(R.layout.module_agenda_layout, null);

        TextView agendaTitle = agendaInflatedLayout.findViewById(R.id.module_agenda_title);
        TextView agendaStartTime = agendaInflatedLayout.findViewById(R.id.module_agenda_start_time);
        TextView agendaEndTime = agendaInflatedLayout.findViewById(R.id.module_agenda_end_time);
        TextView agendaVenue = agendaInflatedLayout.findViewById(R.id.module_agenda_venue);
        final ImageView agendaAddedImageView = agendaInflatedLayout.findViewById(R.id.module_agenda_added_image_view);

        if (fullItineraryIsAdded) {
            agendaAddedImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add_filled));
        } else {
            agendaAddedImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add));
        }

        // Same "null" text check and parseColor rule as for sessions, applied only to the add
        // icon.
        if (!EventDetailActivity.themeColor.equals("null")) {
            agendaAddedImageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        agendaAddedImageView.setOnClickListener(new View.OnClickListener() { // Add Agenda to Itinerary
            @Override
            public void onClick(View v) {
                LocalVariable.fullItineraryObj fullItineraryObj = fullItineraryObjs.get(position);

                if (fullItineraryObj.isPurchased.equals("true")) {
                    if (fullItineraryObj.isAdded) {
                        if (removeFromDB(fullItineraryObjs.get(position))) {
                            fullItineraryObjs.get(position).isAdded = false;
                            agendaAddedImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add));
                        }
                    } else {
                        if (addToDB(fullItineraryObjs.get(position))) {
                            fullItineraryObjs.get(position).isAdded = true;
                            agendaAddedImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add_filled));
                        }
                    }
                } else {
                    Toast.makeText(mContext, activity.getString(R.string.full_itinerary_not_purchased), Toast.LENGTH_SHORT).show();
                }
            }
        });

        agendaTitle.setText(fullItineraryTitle);
        agendaStartTime.setText(fullItineraryStartTime);
        agendaEndTime.setText(fullItineraryEndTime);
        agendaVenue.setText(fullItineraryVenue);

        fullItineraryLayout.addView(agendaInflatedLayout);
        return agendaColor;
    }

    /**
     * Packs the entry into JSON with prefixed keys and inserts it with its attendee, item and type
     * ids. For example, a type "2" entry with id "S1" produces a "session_id" of "S1" plus the
     * session title, times and venue. Returns true only when a row was inserted.
     */
    private boolean addToDB(LocalVariable.fullItineraryObj fullItineraryObj) { // Add Session/Agenda to My Itinerary in DB
        boolean itemAdded = false;

        MyItineraryDBAdapter dbObject = new MyItineraryDBAdapter(mContext);
        // Opens a new database helper for every call; it is closed again before returning.
        dbObject.open();

        try {
            JSONObject jsonObject = new JSONObject();

            if (fullItineraryObj.itemTypeId.equals("2")) { // For Session
                jsonObject.accumulate("session_id", fullItineraryObj.itemId);
                jsonObject.accumulate("session_title", fullItineraryObj.itemTitle);
                jsonObject.accumulate("session_start_time", fullItineraryObj.itemStartTime);
                jsonObject.accumulate("session_end_time", fullItineraryObj.itemEndTime);
                jsonObject.accumulate("session_venue", fullItineraryObj.venue);
            } else if (fullItineraryObj.itemTypeId.equals("7")) { // For Agenda
                jsonObject.accumulate("agenda_id", fullItineraryObj.itemId);
                jsonObject.accumulate("agenda_title", fullItineraryObj.itemTitle);
                jsonObject.accumulate("agenda_start_time", fullItineraryObj.itemStartTime);
                jsonObject.accumulate("agenda_end_time", fullItineraryObj.itemEndTime);
                jsonObject.accumulate("agenda_venue", fullItineraryObj.venue);
            }
            // Type ids other than "2" and "7" leave the JSON empty, so nothing is inserted and the
            // method returns false.
            if (jsonObject.length() > 0) {
                long rowId = dbObject.insertMyItineraryRow(selectedAttendeeId, fullItineraryObj.itemId, fullItineraryObj.itemType, fullItineraryObj.itemTypeId, jsonObject.toString());
                // A row id of zero or less is treated as failure.
                if (rowId > 0)
                    itemAdded = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        dbObject.close();
        return itemAdded;
    }

    /**
     * Deletes by attendee, item id and type id together, and passes on the delete call's result
     * unchanged as the success flag that the click handlers act on.
     */
    private boolean removeFromDB(LocalVariable.fullItineraryObj fullItineraryObj) { // Remove Session/Agenda from My Itinerary in DB
        boolean itemRemoved;

        MyItineraryDBAdapter dbObject = new MyItineraryDBAdapter(mContext);
        dbObject.open();
        itemRemoved = dbObject.deleteMyItineraryRowByItem(selectedAttendeeId, fullItineraryObj.itemId, fullItineraryObj.itemTypeId);
        dbObject.close();

        return itemRemoved;
    }

    /**
     * Passes the session id under a package-prefixed key that the detail fragment reads from its
     * arguments.
     */
    private void startSessionDetail(String sessionId) { // Open Session Detail
        Fragment sessionDetailFragment = new SessionDetailFragment();
        Bundle sessionDetailsBundle = new Bundle();
        sessionDetailsBundle.putString("com.quaverix.event.selectedSessionId", sessionId);
        sessionDetailFragment.setArguments(sessionDetailsBundle);

        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        // replace plus addToBackStack means pressing back pops the detail and brings the itinerary
        // list back into the container.
        transaction.replace(R.id.event_detail_fragment_container, sessionDetailFragment).addToBackStack(null).commit();
    }

    /**
     * Opens live questions for this entry, using its item id as the session id. It also passes the
     * attendee id and a "type" tag of "myAgendaFragment", then replaces the container in the same
     * back-stack way as the session detail.
     */
    private void startLiveQandA(LocalVariable.fullItineraryObj fullItineraryObj) { // Start Live Q&A
        Fragment liveQuestionFragment = new LiveQuestionFragment();
        Bundle liveQuestionBundle = new Bundle();
        liveQuestionBundle.putString("com.quaverix.event.selectedSessionId", fullItineraryObj.itemId);
        liveQuestionBundle.putString("type", "myAgendaFragment");
        liveQuestionBundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        liveQuestionFragment.setArguments(liveQuestionBundle);

        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(R.id.event_detail_fragment_container, liveQuestionFragment).addToBackStack(null).commit();
    }
}
