/*
 * Shows favourited agenda and session entries as cards with a title, start and end times and a
 * round initial-letter icon whose colour comes from the title's hash. Tapping a card reads the
 * entry at that holder's position. It then swaps the event detail container to an agenda or a
 * session detail fragment, passing the entry id as an argument and adding the change to the back
 * stack. The list and the context are static, so every adapter instance and holder shares them.
 * Constructing an adapter replaces the list that all holders read, and each new holder overwrites
 * the context.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;

import java.util.List;

class AgendaSessionFavAdapter extends
        RecyclerView.Adapter<AgendaSessionFavAdapter.ViewHolder> {
    /**
     * Static, so the most recently constructed adapter decides what every holder binds and opens;
     * a null list gives a count of zero.
     */
    private static List<LocalVariable.noteAgendaSessionObj> mAgendaObjs;
    /**
     * Written by each ViewHolder constructor from its view; the click handler casts it to
     * FragmentActivity, so holder views must be inflated under such an activity or the tap throws
     * ClassCastException.
     */
    private static Context mContext;

    AgendaSessionFavAdapter(List<LocalVariable.noteAgendaSessionObj> agendaSessionNoteList) {
        mAgendaObjs = agendaSessionNoteList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, startTime, endTime;
        final ImageView icon;
        final CardView cardView;

        public ViewHolder(View v) {
            super(v);
            mContext = v.getContext();
            title = (TextView) v.findViewById(R.id.session_fav_title);
            startTime = (TextView) v.findViewById(R.id.session_fav_start_time_tv);
            endTime = (TextView) v.findViewById(R.id.session_fav_end_time_tv);
            icon = (ImageView) v.findViewById(R.id.session_list_icon);
            cardView = (CardView) v.findViewById(R.id.sessions_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    String selectedId = mAgendaObjs.get(adapterPosition).id;
                    String selectedStatus = mAgendaObjs.get(adapterPosition).type;
                    Fragment detailFragment;
                    Bundle detailBundle;
                    // The exact, case-sensitive type string picks the detail screen; any other
                    // value makes the tap a no-op.
                    if (selectedStatus.equals("agenda")) {
                        // addToBackStack(null) lets Back pop the detail fragment and show the
                        // container's previous contents again.
                        detailFragment = new AgendaDetailFragment();
                        detailBundle = new Bundle();
                        // The detail fragment receives the selected id under this argument key.
                        detailBundle.putString("com.quaverix.event.selectedAgendaId", selectedId);
                        detailFragment.setArguments(detailBundle);
                        ((FragmentActivity) mContext).getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, detailFragment).addToBackStack(null).commit();
                    } else if (selectedStatus.equals("session")) {
                        detailFragment = new SessionDetailFragment();
                        detailBundle = new Bundle();
                        // Same flow as the agenda branch, but the id goes under the session key.
                        detailBundle.putString("com.quaverix.event.selectedSessionId", selectedId);
                        detailFragment.setArguments(detailBundle);
                        ((FragmentActivity) mContext).getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, detailFragment).addToBackStack(null).commit();
                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null list so RecyclerView sees zero items instead of failing.
        int agendaObjCount = 0;
        if (mAgendaObjs != null) {
            agendaObjCount = mAgendaObjs.size();
        }
        return agendaObjCount;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AgendaSessionFavAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_fav_cv, parent,
                false);

        return new AgendaSessionFavAdapter.ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(AgendaSessionFavAdapter.ViewHolder holder, int position) {
        holder.title.setText(mAgendaObjs.get(position).title);
        // The string resource is a format; the entry's start time fills its placeholder.
        holder.startTime.setText(mContext.getResources().getString(R.string.session_detail_start_time, mAgendaObjs.get(position).startTime));
        holder.endTime.setText(mContext.getResources().getString(R.string.session_detail_end_time, mAgendaObjs.get(position).endTime));
        String imgText = mAgendaObjs.get(position).title;
        // An empty title gets an icon with no initial letter.
        String initText = imgText.isEmpty() ? "" : imgText.toUpperCase().substring(0, 1);
        // The colour comes from the whole title, so equal titles always get the same colour.
        int color = calculateColorBase(imgText);
        TextDrawable iconImg = TextDrawable.builder()
                .buildRound(initText, color);
        holder.icon.setImageDrawable(iconImg);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(AgendaSessionFavAdapter.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Derives a colour from a string's hashCode. For example, "A" hashes to 0x41; the mask gives
     * 0x40, which is formatted as "#ff000040", an opaque dark blue. The mask also clears the sign
     * and top byte, so negative hashes still yield six hex digits, and each channel tops out at
     * 0xEE.
     */
    public int calculateColorBase(String secureString) {
        int hashVal = secureString.hashCode();
        int i = hashVal & 0x00EEEEEE; // keep only RGB bits; the "#ff" prefix supplies full alpha
        return Color.parseColor(String.format("#ff" + "%06X", i));
    }
}
