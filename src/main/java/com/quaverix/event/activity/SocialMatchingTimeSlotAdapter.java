/*
 * Lists the user's meeting time slots as cards, showing time, date, a free or occupied icon and,
 * for occupied slots, the attendee's name. Deleting is allowed only for free slots: it asks the
 * fragment to delete the slot, then removes it from the shared list and notifies through the
 * fragment's static adapter reference. Tapping an occupied slot opens a detail fragment that
 * receives the slot object in a Bundle.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.view.AdapterAnimation;

import java.io.Serializable;
import java.util.List;

class SocialMatchingTimeSlotAdapter extends RecyclerView.Adapter<SocialMatchingTimeSlotAdapter.MatchingTimeSlotViewHolder> {

    private static final String statusFree = "free";
    private static final String statusOccupied = "occupied";

    /**
     * Static and not copied, so the adapter and the caller work on the same list object, and a
     * later instance replaces it for all holders.
     */
    private static List<LocalVariable.MatchingTimeSlotobj> mMatchingTimeSlotObj;

    SocialMatchingTimeSlotAdapter(List<LocalVariable.MatchingTimeSlotobj> timeSlot){
        mMatchingTimeSlotObj = timeSlot;
    }

    @Override
    public int getItemCount() {
        if(mMatchingTimeSlotObj != null)
            return mMatchingTimeSlotObj.size();
        else
            return 0;
    }

    @NonNull
    @Override
    public MatchingTimeSlotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_matching_time_slot_cv, parent, false);
        return new MatchingTimeSlotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MatchingTimeSlotViewHolder holder, int position) {
        holder.timeSlotTime.setText(mMatchingTimeSlotObj.get(position).timeSlotTime);
        holder.timeSlotDate.setText(mMatchingTimeSlotObj.get(position).timeSlotDate);

        // Each branch sets the icon and the occupant row together, so a recycled card does not mix
        // states. A status other than these two changes neither of them.
        if(mMatchingTimeSlotObj.get(position).timeSlotStatus.equals(statusFree)){
            holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(holder.mContext, R.drawable.time_slot_free));
            // Recycled views may still show a previous occupant
            holder.linearLayoutOccupied.setVisibility(View.GONE);
        }else if(mMatchingTimeSlotObj.get(position).timeSlotStatus.equals(statusOccupied)){
            holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(holder.mContext, R.drawable.time_slot_occupited));
            holder.linearLayoutOccupied.setVisibility(View.VISIBLE);
            holder.occupiedName.setText(mMatchingTimeSlotObj.get(position).attendeeFullName);
        }

        // With a theme colour set, only the delete icon is tinted.
        if(!EventDetailActivity.themeColor.equals("null")){
            holder.deleteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull MatchingTimeSlotViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The entry animation runs every time a card is attached, including when it scrolls back
        // into view.
        AdapterAnimation.setAnimationIn(holder.cardView, holder.mContext);
    }

    /**
     * Because the holder is a static class, it reaches the list through the static field and
     * notifies through the fragment's adapter reference rather than the enclosing adapter.
     */
    static class MatchingTimeSlotViewHolder extends RecyclerView.ViewHolder{
        final TextView timeSlotTime, timeSlotDate;
        final CardView cardView;
        final ImageView statusIcon, deleteIcon;
        final Context mContext;
        final LinearLayout linearLayoutOccupied;
        final TextView occupiedName;

        MatchingTimeSlotViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            timeSlotTime = itemView.findViewById(R.id.matching_time_slot_time_tv);
            timeSlotDate = itemView.findViewById(R.id.matching_time_slot_date_tv);
            cardView = itemView.findViewById(R.id.matching_time_slot_cv);
            statusIcon = itemView.findViewById(R.id.matching_time_slot_status_iv);
            deleteIcon = itemView.findViewById(R.id.matching_time_slot_delete_time_slot_iv);
            linearLayoutOccupied = itemView.findViewById(R.id.time_slot_occupied_layout);
            occupiedName = itemView.findViewById(R.id.time_slot_occupied_name);

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = getAdapterPosition();
                    if (i == RecyclerView.NO_POSITION) return;
                    // Occupied slots show an error toast instead of being deleted. A free slot
                    // needs a network connection; then the delete request is sent and the slot is
                    // removed locally right away, without waiting for the request to finish.
                    if(mMatchingTimeSlotObj.get(i).timeSlotStatus.equals(statusFree)){
                        if (LocalUtil.isNetworkAvailable(mContext)) {
                            SocialMatchingTimeSlotFragment.MatchingDeleteTimeSlot(mMatchingTimeSlotObj.get(i).timeSlotId, mContext);
                            mMatchingTimeSlotObj.remove(i);
                            SocialMatchingTimeSlotFragment.matchingTimeSlotAdapter.notifyItemRemoved(i);
                        }else{
                            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mContext, mContext.getString(R.string.error_delete_occupied_time_slot), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only occupied slots react to a tap; free ones do nothing.
                    int i = getAdapterPosition();
                    if(mMatchingTimeSlotObj.get(i).timeSlotStatus.equals(statusOccupied)){
                        // Reset before leaving, presumably so the time slot fragment reloads its
                        // data when the user comes back.
                        SocialMatchingTimeSlotFragment.isGetDataCalled = false;
                        Fragment fragment = new SocialMatchingTimeSlotDetailFragment();
                        Bundle bundle = new Bundle();
                        // The slot is passed as Serializable under this key, so the detail
                        // fragment must read it back with the same key. The Activity cast needs
                        // the list to be inflated from an Activity context, and addToBackStack
                        // lets Back return to the list.
                        bundle.putSerializable("com.quaverix.event.TIME_SLOT_DETAIL_OBJECT", (Serializable) mMatchingTimeSlotObj.get(i));
                        fragment.setArguments(bundle);
                        ((Activity) mContext).getFragmentManager()
                                .beginTransaction().replace(R.id.event_detail_fragment_container, fragment)
                                .addToBackStack(null).commit();
                    }
                }
            });
        }
    }
}
