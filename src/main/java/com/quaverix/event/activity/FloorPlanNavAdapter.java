/*
 * Lists booths (booth number and exhibitor name) for the floor-plan search and moves between
 * filtered views of them with item animations. animateTo brings the shown list in line with a new
 * list in three passes, removals, then additions, then moves, and each step issues its own notify
 * call so RecyclerView animates the change. Tapping a row puts that booth into the hosting
 * activity's result as "selectedBooth" and finishes the activity. The booth list is a static copy,
 * shared by all instances and read directly by the holders' click handlers.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class FloorPlanNavAdapter extends RecyclerView.Adapter<FloorPlanNavAdapter.ViewHolder> {
    private  Activity activity;
    /**
     * Static, so the static ViewHolder can read it without an adapter reference; a new adapter
     * replaces it for all holders.
     */
    private static List<LocalVariable.boothObj> mBoothObj;

    FloorPlanNavAdapter(List<LocalVariable.boothObj> bs, Activity activity) {
        // Copied so that removals during filtering leave the caller's full list untouched, since
        // that list is filtered again on every query.
        mBoothObj = new ArrayList<>(bs);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return mBoothObj != null ? mBoothObj.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.floor_plan_nav_cv, viewGroup, false);
        return new ViewHolder(view, activity);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        viewHolder.boothNumber.setText(mBoothObj.get(i).boothNumber);
        viewHolder.exhibitorName.setText(mBoothObj.get(i).exhibitorName);
    }

    @Override
    public void onViewAttachedToWindow(final ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    private LocalVariable.boothObj removeItem(int position) {
        final LocalVariable.boothObj model = mBoothObj.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, LocalVariable.boothObj model) {
        mBoothObj.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable.boothObj model = mBoothObj.remove(fromPosition);
        mBoothObj.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The order matters. Example: shown [A,B,C], new [C,A]. Removals leave [A,C], there are no
     * additions, then moves take A from 0 to 1, giving [C,A].
     */
    public void animateTo(List<LocalVariable.boothObj> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<LocalVariable.boothObj> newModels) {
        // Iterates from the end so that removing index i does not shift the indexes still to be
        // visited.
        for (int i = mBoothObj.size() - 1; i >= 0; i--) {
            final LocalVariable.boothObj model = mBoothObj.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.boothObj> newModels) {
        // Inserts each missing item at its index in the new list; going front to back, every
        // earlier index already holds the right item when position i is reached.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable.boothObj model = newModels.get(i);
            if (!mBoothObj.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable.boothObj> newModels) {
        // Walks target positions from last to first and moves each item found at the wrong index;
        // items missing from the list (indexOf -1) are skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.boothObj model = newModels.get(toPosition);
            final int fromPosition = mBoothObj.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final Context mContext;
        final TextView boothNumber, exhibitorName;
        final CardView cardView;

        /**
         * The activity is kept so the click handler can set the result and finish it.
         */
        public ViewHolder(View view, Activity activity) {
            super(view);
            mContext = view.getContext();
            boothNumber = (TextView) view.findViewById(R.id.floor_plan_nav_booth_name);
            exhibitorName = (TextView) view.findViewById(R.id.floor_plan_nav_exhibitor_name);

            cardView = (CardView) view.findViewById(R.id.floor_plan_nav_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION occurs when the row has been removed or a layout change is
                    // pending; the click is ignored instead of indexing with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent_MESSAGE = new Intent();
                    // The cast fails with ClassCastException at runtime unless boothObj implements
                    // Serializable.
                    intent_MESSAGE.putExtra("selectedBooth", (Serializable) mBoothObj.get(getAdapterPosition()));
                    activity.setResult(Activity.RESULT_OK, intent_MESSAGE);
                    activity.finish();
                }
            });
        }
    }
}
