/*
 * Binds booth records to card views in a RecyclerView. The list given to the constructor is kept
 * by reference and also handed to every view holder, which reads the tapped entry from it at click
 * time. A tap replaces the event detail container with a floor plan fragment that receives the
 * booth's pin coordinates and floor plan id.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;

import java.util.List;

 /**
  * Lists booths by number and floor plan; tapping a card opens that booth's floor plan with its
  * pin position.
  */
 class BoothAdapter extends RecyclerView.Adapter<BoothAdapter.BoothViewHolder> {

    /**
     * May be null; getItemCount then reports zero, so nothing is bound.
     */
    private List<LocalVariable.boothObj> mBoothObj;


    BoothAdapter(List<LocalVariable.boothObj> boothObj) {
        this.mBoothObj = boothObj;
    }


    static class BoothViewHolder extends RecyclerView.ViewHolder {

        final TextView boothName;
        final TextView textViewFloorPlanName;
        final CardView cardView;
        Context mContext;


        /**
         * Listeners are set once per holder rather than on every bind, so they look up the row
         * position when tapped instead of capturing it.
         */
        BoothViewHolder(View itemView, final List<LocalVariable.boothObj> mBoothObj) {
            super(itemView);

            mContext = itemView.getContext();

            boothName = (TextView) itemView.findViewById(R.id.booth_name);
            textViewFloorPlanName = (TextView) itemView.findViewById(R.id.floor_plan_name);
            cardView = (CardView) itemView.findViewById(R.id.booth_cv);

            boothName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Shows a hint and returns false, so the long press is reported as not
                    // consumed.
                    Toast.makeText(mContext, mContext.getString(R.string.long_click_booth_link), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current place in the list, which stays
                    // correct after insertions or removals even without a rebind.
                    final int position = BoothViewHolder.this.getAdapterPosition();

                    // The fragment goes into the activity's detail container through its fragment
                    // manager, which requires the item view's context to be the hosting Activity.
                    // The back stack entry lets Back return to the list.
                    Fragment fragment = new FloorPlanFragment();
                    Bundle args = new Bundle();
                    args.putInt("com.quaverix.event.BOOTH_PIN_X_POS", mBoothObj.get(position).boothXpos);
                    args.putInt("com.quaverix.event.BOOTH_PIN_Y_POS", mBoothObj.get(position).boothYpos);
                    args.putString("com.quaverix.event.BOOTH_FLOOR_PLAN_ID", mBoothObj.get(position).floorPlanId);
                    fragment.setArguments(args);

                    ((Activity)BoothViewHolder.this.mContext).getFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, fragment)
                            .addToBackStack(null)
                            .commit();

                }
            });
        }

    }

    @Override
    public int getItemCount() {

        if (mBoothObj != null)
            return mBoothObj.size();
        else
            return 0;
    }

    @Override
    public BoothViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.booth_cv, viewGroup, false);

        return new BoothViewHolder(v, mBoothObj);
    }

    @Override
    public void onBindViewHolder(BoothViewHolder holder, int i) {
        // Binding only sets the text; the values used on a tap are read from the shared list in
        // the holder.
        holder.boothName.setText(mBoothObj.get(i).boothNumber);
        holder.textViewFloorPlanName.setText(mBoothObj.get(i).floorPlanName);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
