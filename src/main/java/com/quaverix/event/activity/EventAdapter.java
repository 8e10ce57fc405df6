/*
 * Binds a list of event records to cards in a RecyclerView, showing title, start and end times,
 * venue and an icon, and greys out cards whose end time has already passed. Tapping a card stores
 * the event id and attendee id in SharedPreferences and opens EventDetailActivity with the
 * record's fields as extras. animateTo brings the held list in line with a new one in three
 * passes: removals, then additions, then moves. Each pass notifies the RecyclerView so it can
 * animate the change. The list is held in a static field, so every instance and every holder's
 * click listener reads whichever list the last constructed adapter set.
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.util.ImageLoader;
import com.quaverix.event.util.Utils;
import com.quaverix.event.view.AdapterAnimation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class EventAdapter
        extends RecyclerView.Adapter<EventAdapter.EventViewHolder>
{
    /**
     * Static, so it is shared by all adapter instances and read directly by EventViewHolder's
     * click handler, which holds no reference to the adapter itself.
     */
    private static List<LocalVariable.eventObj> mEventObj;

    EventAdapter(List<LocalVariable.eventObj> eventObj)
    {
        // Copies the caller's list into a new ArrayList, so the add, remove and move calls below
        // change only this copy and never the list passed in.
        mEventObj = new ArrayList<>(eventObj);
    }

    @Override
    public int getItemCount()
    {
        // Returns zero while the list is null.
        return (mEventObj != null ? mEventObj.size():0);
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.event_list_view, parent, false);
        EventViewHolder pvh = new EventViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int index)
    {
        holder.eventTitle.setText(mEventObj.get(index).eventTitle);

        // Both strings are cut with substring before formatting, the start at offset 12 and the
        // end at offset 10, so each must be at least that long or substring throws; the click
        // handler passes the raw, uncut strings on instead.
        String startTime    =  Utils.convertDateStringToDateStringWithDay(mEventObj.get(index).eventStartTime.substring(12));
        String endTime      =  Utils.convertDateStringToDateStringWithDay(mEventObj.get(index).eventEndTime.substring(10));
        holder.eventStartTime.setText(startTime);
        holder.eventEndTime.setText(endTime);
        holder.eventVenue.setText(mEventObj.get(index).eventVenue);

        // Uses this holder's own ImageLoader, which is created once per holder and not on every
        // bind.
        holder.imageLoader.DisplayImage(mEventObj.get(index).eventIconUrl, holder.eventIcon,100,holder.mContext);

        //check if this event is past event
        //if yes then change background color

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Formatting the current time and parsing it back below gives a Date truncated to whole
        // seconds, the same precision as the parsed end time.
        String currentDate = simpleDateFormat.format(new Date());
        Date dtStart = null;
        try
        {
            // Despite its name, this holds the event end time, cut at offset 10 as for the
            // displayed end time; it alone decides whether the event is past.
            dtStart = simpleDateFormat.parse(mEventObj.get(index).eventEndTime.substring(10));

            // Only an end time strictly earlier than now marks the event as ended and gets the
            // disabled colour; an end time equal to the current second still counts as not past.
            if (dtStart.compareTo(simpleDateFormat.parse(currentDate)) < 0)
            {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(holder.mContext,R.color.done_text_color_disabled));
            }
            else
            {
                // Reset to white explicitly because holders are recycled and may still carry the
                // grey from a past event bound earlier.
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(holder.mContext,R.color.white));
            }

        }
        catch (ParseException e)
        {
            // A parse failure only logs the stack trace; the text and icon set above stay in
            // place.
            e.printStackTrace();
        }
    }

    @Override
    public void onViewAttachedToWindow(EventViewHolder holder) {
        // Runs each time a card is attached, so cards scrolled back into view animate again, not
        // only on first creation.
        super.onViewAttachedToWindow(holder);
        //animate:
        AdapterAnimation.setAnimationIn(holder.cardView, holder.mContext);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches the child views of one event card and wires the card's tap handler once at creation,
     * so binding only has to set values.
     */
    static class EventViewHolder
            extends RecyclerView.ViewHolder
    {
        Context mContext;
        ImageLoader imageLoader;

        TextView eventTitle;
        TextView eventStartTime;
        TextView eventEndTime;
        TextView eventVenue;
        CardView  cardView;
        ImageView eventIcon;
        ImageView startIcon;
        ImageView endIcon;
        ImageView venueIcon;



        EventViewHolder(View itemView)
        {
            super(itemView);

            mContext            = itemView.getContext();
            // Each holder builds its own ImageLoader on the application context rather than the
            // activity context.
            this.imageLoader    = new ImageLoader(mContext.getApplicationContext());
            eventTitle          = (TextView)itemView.findViewById(R.id.event_title);
            eventStartTime      = (TextView)itemView.findViewById(R.id.event_start_time);
            eventEndTime        = (TextView)itemView.findViewById(R.id.event_end_time);
            eventVenue          = (TextView)itemView.findViewById(R.id.event_venue);
            cardView            = (CardView)itemView.findViewById(R.id.event_cv);
            eventIcon           = (ImageView) itemView.findViewById(R.id.event_icon_photo);
            startIcon           = (ImageView) itemView.findViewById(R.id.event_list_start_time_icon);
            endIcon             = (ImageView) itemView.findViewById(R.id.event_list_end_time_icon);
            venueIcon           = (ImageView) itemView.findViewById(R.id.event_list_venue_icon);


            // The tint is the same for every event, so it is applied once here rather than on
            // every bind.
            startIcon.setColorFilter(ContextCompat.getColor(mContext,R.color.base_color));
            endIcon.setColorFilter(ContextCompat.getColor(mContext,R.color.base_color));
            venueIcon.setColorFilter(ContextCompat.getColor(mContext,R.color.base_color));

            cardView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Position can be NO_POSITION (-1) while an item is being removed; such a tap
                    // is ignored.
                    final int index = getAdapterPosition();
                    if (index == RecyclerView.NO_POSITION)
                    {
                        return;
                    }

                    //write to local storage when event selected
                    String selectedEventId = mEventObj.get(index).eventId;
                    // Mode 0 is Context.MODE_PRIVATE, and the preferences file name and the key
                    // are the same string resource. apply() updates the in-memory value at once
                    // and writes to disk asynchronously, so the next activity can already read it.
                    SharedPreferences.Editor miceappEventEditor = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), 0).edit();
                    miceappEventEditor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), selectedEventId);
                    miceappEventEditor.apply();

                    //write to local storage when event selected attendee id
                    SharedPreferences.Editor miceappEventAttendeeEditor = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), 0).edit();
                    miceappEventAttendeeEditor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), mEventObj.get(index).eventAttendeeId);
                    miceappEventAttendeeEditor.apply();


                    // The detail screen receives the full, uncut start and end strings and a
                    // function page of "0"; the extra keys are plain strings, so a receiver must
                    // use them exactly as written here.
                    Intent intent = new Intent(mContext, EventDetailActivity.class);
                    intent.putExtra("com.quaverix.event.selectedEventTitle",        mEventObj.get(index).eventTitle);
                    intent.putExtra("com.quaverix.event.selectedEventId",           mEventObj.get(index).eventId);
                    intent.putExtra("com.quaverix.event.selectedEventIconURL",      mEventObj.get(index).eventIconUrl);
                    intent.putExtra("com.quaverix.event.selectedEventStartTime",    mEventObj.get(index).eventStartTime);
                    intent.putExtra("com.quaverix.event.selectedEventEndTime",      mEventObj.get(index).eventEndTime);
                    intent.putExtra("com.quaverix.event.selectedEventVenue",        mEventObj.get(index).eventVenue);
                    intent.putExtra("com.quaverix.event.selectedEventBanner",       mEventObj.get(index).eventBanner);
                    intent.putExtra("com.quaverix.event.selectedFunctionPage","0");
                    intent.putExtra("attendeeCode",mEventObj.get(index).eventAttendeeCode);
                    intent.putExtra("firstName",mEventObj.get(index).eventAttendeeFirstName);
                    intent.putExtra("middleName",mEventObj.get(index).eventAttendeeMiddleName);
                    intent.putExtra("lastName",mEventObj.get(index).eventAttendeeLastName);
                    intent.putExtra("home_page",mEventObj.get(index).eventHomePage);
                    intent.putExtra("event_website",mEventObj.get(index).eventWebSite);
                    intent.putExtra("attendee_id",mEventObj.get(index).eventAttendeeId);
                    intent.putExtra("event_theme_color",mEventObj.get(index).eventThemeColor);
                    intent.putExtra("eevnt_background_image",mEventObj.get(index).eventBackgroundImage);
                    mContext.startActivity(intent);
                }
            });

            }
        }


    /**
     * Remove a RecyclerView item at a given position.
     *
     * @param position Position of the item to be removed.
     */
    private LocalVariable.eventObj removeItem(int position)
    {
        // notifyItemRemoved is sent after the list change, so the RecyclerView sees the new size.
        final LocalVariable.eventObj eventObj = mEventObj.remove(position);
        notifyItemRemoved(position);
        return eventObj;
    }

    /**
     * Add a RecyclerView item at a given position.
     *
     * @param position   Position to add the item at.
     * @param eventObj Item to add.
     */
    private void addItem(int position, LocalVariable.eventObj eventObj)
    {
        // Position must lie between 0 and the current size inclusive, or add throws
        // IndexOutOfBoundsException.
        mEventObj.add(position, eventObj);
        notifyItemInserted(position);
    }

    /**
     * Move a RecyclerView item from one position to another.
     *
     * @param fromPosition Position from which to take the item.
     * @param toPosition   Position where to put the item.
     */
    private void moveItem(int fromPosition, int toPosition)
    {
        // Removing first shifts later items down by one, and the add at toPosition is made on that
        // shortened list; notifyItemMoved reports the same single move.
        final LocalVariable.eventObj eventObj = mEventObj.remove(fromPosition);
        mEventObj.add(toPosition, eventObj);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Apply and animate changes in the RecyclerView's array of items.
     *
     * @param newEventObj Array of items the adapter should now represent.
     */
    public void animateTo(List<LocalVariable.eventObj> newEventObj)
    {
        // Order matters: removals leave only shared items, additions then put new items at their
        // target indices, and moves finally reorder the survivors. Example: held [A,B,C], new
        // [C,A,D]. Removal drops B, giving [A,C]. Addition inserts D at 2, giving [A,C,D]. The
        // move pass finds A at 0 but wanted at 1 and moves it, giving [C,A,D].
        applyAndAnimateRemovals(newEventObj);
        applyAndAnimateAdditions(newEventObj);
        applyAndAnimateMovedItems(newEventObj);
    }

    /**
     * Remove every item that is not contained in the new list.
     *
     * @param newEventObj Items the adapter should now represent.
     */
    private void applyAndAnimateRemovals(List<LocalVariable.eventObj> newEventObj){
        // Walks backwards so that removing index i never shifts an index still to be visited.
        // Membership uses contains, so it depends on how eventObj defines equality.
        for (int i = mEventObj.size() - 1; i >= 0; i--) {
            final LocalVariable.eventObj eventObj = mEventObj.get(i);
            if (!newEventObj.contains(eventObj)) {
                removeItem(i);
            }
        }
    }

    /**
     * Insert every item of the new list that the adapter does not hold yet.
     *
     * @param newEventObj   Items the adapter should now represent.
     */
    private void applyAndAnimateAdditions(List<LocalVariable.eventObj> newEventObj){
        // Inserts at the item's index in the new list. With no duplicates in either list, every
        // earlier new item is already held at this point, so that index is within bounds.
        for (int i = 0, count = newEventObj.size(); i < count; i++) {
            final LocalVariable.eventObj eventObj = newEventObj.get(i);
            if (!mEventObj.contains(eventObj)) {
                addItem(i, eventObj);
            }
        }
    }

    /**
     * Move items so that their order matches the new list.
     *
     * @param newEventObj Items the adapter should now represent.
     */
    private void applyAndAnimateMovedItems(List<LocalVariable.eventObj> newEventObj) {
        // Walks the new list from its end, and each move puts one item at its final index.
        for (int toPosition = newEventObj.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.eventObj eventObj = newEventObj.get(toPosition);
            final int fromPosition = mEventObj.indexOf(eventObj);
            // Skips items missing from the held list (index -1) and items already in place.
            if ((fromPosition >= 0)&&(fromPosition!=toPosition)) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

}
