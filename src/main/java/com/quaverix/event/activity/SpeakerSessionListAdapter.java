/*
 * Binds one speaker's agenda and session items to agenda cards, each showing a title, start and
 * end time and venue, with the icons tinted in the event theme color. The list, event id and host
 * activity are set once in the constructor and read by every holder. A card click reads the item's
 * type and opens AgendaDetailFragment or SessionDetailFragment in the activity's event detail
 * container, added to the back stack. Items with any other type do nothing when clicked.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

import java.util.List;

public class SpeakerSessionListAdapter extends RecyclerView.Adapter<SpeakerSessionListAdapter.ViewHolder>{

    /**
     * The list, event and activity belong to each adapter, so every holder uses those of the
     * adapter that built it.
     */
    private List<LocalVariable.speakerAgendaSessionObj> mSpeakerAgendaSessionObjs;
    private String selectedEventId;
    private Activity activity;


    /**
     * Constructor sets all properties to the supplied values
     */
    SpeakerSessionListAdapter(List<LocalVariable.speakerAgendaSessionObj> speakerAgendaSessionObjs, String eventId, Activity hostActivity) {

        // The caller's list is kept as given, not copied, so the caller and this adapter share the
        // same list.
        mSpeakerAgendaSessionObjs = speakerAgendaSessionObjs;
        selectedEventId = eventId;
        activity = hostActivity;
    }

    /**
     * Get the number of agenda and session items
     *
     * @return List size
     */
    @Override
    public int getItemCount() {

        // A null list shows zero items instead of throwing.
        return (mSpeakerAgendaSessionObjs != null) ? mSpeakerAgendaSessionObjs.size() : 0;

    }

    /**
     * A non-static inner class, so its click handler reads the list, event id and activity of the
     * adapter that created it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        final TextView mainTitleTextView;

        final TextView textViewStartTime;
        final TextView textViewEndTime;
        final TextView textViewVenue;
        final ImageView imageViewStartTime;
        final ImageView imageViewEndTime;
        final ImageView imageViewVenue;
        final CardView cardView;
        Context mContext;

        /**
         * Constructor for the ViewHolder, constructs the basic View for an agenda
         * or session item
         */
        ViewHolder(View itemView) {
            super(itemView);
            // The inflated view's context, used to resolve the fallback color resource.
            mContext = itemView.getContext();
            mainTitleTextView = (TextView)itemView.findViewById(R.id.agenda_title);

            textViewStartTime = (TextView)itemView.findViewById(R.id.agenda_start_time);
            textViewEndTime = (TextView)itemView.findViewById(R.id.agenda_end_time);
            textViewVenue = (TextView)itemView.findViewById(R.id.agenda_venue);
            imageViewStartTime = (ImageView) itemView.findViewById(R.id.agenda_cv_start_time_image);
            imageViewEndTime= (ImageView) itemView.findViewById(R.id.agenda_cv_end_time_image);
            imageViewVenue = (ImageView) itemView.findViewById(R.id.agenda_cv_venue_image);

            /* Theme color */
            if(!EventDetailActivity.themeColor.equals("null")) {
                // A themeColor of the literal text "null" selects base_color; any other value is
                // parsed with Color.parseColor and applied to all three icons when each holder is
                // built.
                imageViewStartTime.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                imageViewEndTime.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                imageViewVenue.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            }else{
                imageViewStartTime.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
                imageViewEndTime.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
                imageViewVenue.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }

            cardView = (CardView) itemView.findViewById(R.id.agenda_cv);

            // Set once per holder; the position is read with getAdapterPosition when the card is
            // clicked, so a recycled holder opens the item it currently shows.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String agendaOrSession = mSpeakerAgendaSessionObjs.get(getAdapterPosition()).type;

                    // Only the exact strings "agenda" and "session" lead anywhere.
                    if (agendaOrSession.equals("agenda")) {

                        AgendaDetailFragment fragment = new AgendaDetailFragment();

                        Bundle bundle = new Bundle();
                        // These bundle keys must match the keys the detail fragments read, or they
                        // receive no ids.
                        bundle.putString("com.quaverix.event.selectedAgendaId", mSpeakerAgendaSessionObjs.get(getAdapterPosition()).id);
                        bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);

                        fragment.setArguments(bundle);

                        // Replacing the container and adding to the back stack lets Back return to
                        // this list; the platform fragment manager matches the
                        // android.app.Fragment detail screens.
                        activity.getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, fragment)
                                .addToBackStack(null)
                                .commit();

                    } else if (agendaOrSession.equals("session")) {

                        SessionDetailFragment fragment = new SessionDetailFragment();

                        Bundle bundle = new Bundle();
                        bundle.putString("com.quaverix.event.selectedSessionId", mSpeakerAgendaSessionObjs.get(getAdapterPosition()).id);
                        bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);

                        fragment.setArguments(bundle);

                        activity.getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, fragment)
                                .addToBackStack(null)
                                .commit();

                    }
                }
            });
        }
    }


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // Every row uses the agenda_cv_ori card, so viewType is ignored.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.agenda_cv_ori, parent, false);

        return new ViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding sets only the four texts; the click behavior comes from the listener set in the
        // holder's constructor.
        holder.mainTitleTextView.setText(mSpeakerAgendaSessionObjs.get(position).title);
        holder.textViewStartTime.setText(mSpeakerAgendaSessionObjs.get(position).startTime);
        holder.textViewEndTime.setText(mSpeakerAgendaSessionObjs.get(position).endTime);
        holder.textViewVenue.setText(mSpeakerAgendaSessionObjs.get(position).venue);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {

        // Only calls the superclass and adds no behavior.
        super.onViewAttachedToWindow(holder);
    }

}
