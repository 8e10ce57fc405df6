/*
 * Binds a list of sponsors to card views in a RecyclerView, and on a tap swaps in a
 * SponsorDetailFragment for that sponsor. The constructor stores the list and event id in static
 * fields. The static view holder's click listener reads those fields to find the tapped sponsor.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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
import com.quaverix.event.view.AdapterAnimation;

import java.util.List;

class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.SponsorViewHolder> {
    /**
     * Static, so each new SponsorAdapter replaces the list and event id seen by every holder of
     * every instance.
     */
    private static List<LocalVariable.eventSponsorObj> mSponsorObj;
    static String selectedEventId;

    static class SponsorViewHolder extends RecyclerView.ViewHolder {
        final TextView sponsorName;
        final TextView sponsorDescription;
        final ImageView sponsorLogo;
        final CardView cardView;
        /**
         * The item view's context, which the click handler casts to Activity; the list must
         * therefore be inflated with an Activity context.
         */
        final Context mContext;
        final ImageLoader imageLoader;

        SponsorViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            sponsorName = (TextView) itemView.findViewById(R.id.sponsor_name);
            sponsorDescription = (TextView) itemView.findViewById(R.id.sponsor_description);
            sponsorLogo = (ImageView) itemView.findViewById(R.id.sponsor_logo);
            cardView = (CardView) itemView.findViewById(R.id.sponsor_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the holder's current position in the adapter, so
                    // the lookup follows the data after the holder is rebound to another row.
                    int position = getAdapterPosition();
                    String content = mSponsorObj.get(position).id;
                    Bundle bundle = new Bundle();
                    Fragment fragment = new SponsorDetailFragment();
                    bundle.putString("com.quaverix.event.selectedSponsorId", content);
                    bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    // The detail fragment replaces whatever is in event_detail_fragment_container
                    // and is pushed on the back stack, so Back returns to this list.
                    fragment.setArguments(bundle);
                    ((Activity) mContext).getFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });

        }
    }

    SponsorAdapter(List<LocalVariable.eventSponsorObj> passedObj, String eventId) {
        mSponsorObj = passedObj;
        selectedEventId = eventId;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        if (mSponsorObj != null)
            return mSponsorObj.size();
        else
            return 0;
    }

    @Override
    public SponsorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sponsor_cv, viewGroup, false);
        SponsorViewHolder pvh = new SponsorViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(SponsorViewHolder sponsorViewHolder, int i) {
        sponsorViewHolder.sponsorName.setText(mSponsorObj.get(i).name);
        // The description is stored as HTML and rendered as styled text.
        sponsorViewHolder.sponsorDescription.setText(Html.fromHtml(mSponsorObj.get(i).description));
        sponsorViewHolder.imageLoader.DisplayImage(mSponsorObj.get(i).logo, sponsorViewHolder.sponsorLogo,100, sponsorViewHolder.mContext);
    }

    @Override
    public void onViewAttachedToWindow(SponsorViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs on every attach, so cards animate in again each time they scroll back into view.
        AdapterAnimation.setAnimationIn(holder.cardView, holder.mContext);
    }
}
