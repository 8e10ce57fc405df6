/*
 * Shows exhibitors as cards in a RecyclerView and opens the plain detail fragment when one is
 * tapped. The adapter keeps the list and context given to its constructor. onCreateViewHolder
 * inflates a card into a holder, and onBindViewHolder fills the holder from the list entry at that
 * position. Holders are inner classes, so their click handlers read the owning adapter's own list.
 * The image loader is a static field that each new holder replaces, and every bind uses whichever
 * loader was created last.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.util.ImageLoader;

import java.util.List;

class ExhibitorAdapterOri extends RecyclerView.Adapter<ExhibitorAdapterOri.ExhibitorViewHolder> {

    /**
     * Per instance, so each adapter and its own holders read the list given to that adapter.
     */
    private List<LocalVariable.exhibitorObj> mExhibitorObj;
    /**
     * Passed only to DisplayImage when binding; the holders use their own view context for
     * navigation.
     */
    private Context mContext;
    public static ImageLoader imageLoader;

    ExhibitorAdapterOri(List<LocalVariable.exhibitorObj> exhibitorObj, Context context){
        mExhibitorObj = exhibitorObj;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return mExhibitorObj != null ? mExhibitorObj.size() : 0;
    }

    @Override
    public ExhibitorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.exhibitor_cv, viewGroup, false);
        ExhibitorViewHolder exhibitorViewHolder = new ExhibitorViewHolder(v);
        return exhibitorViewHolder;
    }

    @Override
    public void onBindViewHolder(final ExhibitorViewHolder exhibitorViewHolder, int i) {
        exhibitorViewHolder.companyName.setText(mExhibitorObj.get(i).exhibitorName);
        // Html.fromHtml turns the stored markup into styled text.
        exhibitorViewHolder.description.setText(Html.fromHtml(mExhibitorObj.get(i).exhibitorDescription));

        // Uses the context from the constructor rather than a view's context.
        imageLoader.DisplayImage(mExhibitorObj.get(i).exhibitorLogo, exhibitorViewHolder.exhibitorLogo, 100, mContext);

        // The text "null" means no theme; any other value must be a colour string Color.parseColor
        // accepts, or it throws.
        if(!EventDetailActivity.themeColor.equals("null")){
            exhibitorViewHolder.imageViewDescription.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public void onViewAttachedToWindow(final ExhibitorViewHolder holder) {
        super.onViewAttachedToWindow(holder);

    }

    // inner class to hold a reference to each item of RecyclerView
    class ExhibitorViewHolder extends RecyclerView.ViewHolder{
        final TextView companyName;
        final TextView description;
        final ImageView exhibitorLogo;
        final CardView cardView;
        final ImageView imageViewDescription;
        /**
         * Hides the adapter's mContext inside the holder; the click handler casts this view
         * context to Activity, so the list must be shown inside an Activity.
         */
        final Context mContext;

        ExhibitorViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();

            // Replaces the static loader that all holders and adapters of this class share.
            imageLoader = new ImageLoader(mContext.getApplicationContext());

            companyName = (TextView)itemView.findViewById(R.id.exhibitor_name);
            description = (TextView)itemView.findViewById(R.id.exhibitor_description);
            exhibitorLogo = (ImageView)itemView.findViewById(R.id.exhibitor_logo);

            cardView = (CardView)itemView.findViewById(R.id.exhibitor_cv);

            this.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position at tap time, so the click reflects any later moves in the list.
                    int position = getAdapterPosition();
                    String selectedExhibitorId = mExhibitorObj.get(position).exhibitorId;

                    Fragment fragmentObj = new ExhibitorDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("com.quaverix.event.selectedExhibitorId", selectedExhibitorId);
                    // The attendee id here comes from EventDetailActivity.selectedEventAttendeeId,
                    // read when the tap happens.
                    bundle.putString("attendee_id", EventDetailActivity.selectedEventAttendeeId);
                    bundle.putString("exhibitorAppointmentDateTime", mExhibitorObj.get(position).exhibitorAppointmentTime);
                    fragmentObj.setArguments(bundle);
                    FragmentManager fragmentManager2 = ((Activity) mContext).getFragmentManager();
                    FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                    // addToBackStack lets Back return from the detail fragment to this list.
                    fragmentTransaction2.replace(R.id.event_detail_fragment_container, fragmentObj).addToBackStack(null).commit();
                }
            });

            imageViewDescription = (ImageView)itemView.findViewById(R.id.exhibitor_cv_description_image);
        }
    }
}
