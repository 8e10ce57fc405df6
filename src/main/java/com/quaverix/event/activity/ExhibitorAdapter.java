/*
 * Shows exhibitor records as cards in a RecyclerView and opens a detail fragment when a card is
 * tapped. The constructor stores the list in a static field. onCreateViewHolder inflates a card
 * and builds a holder, and onBindViewHolder fills the name, HTML description, logo and optional
 * theme tint from the entry at the bound position. Each holder's constructor replaces the shared
 * static context and image loader, and every bind gets a holder that onCreateViewHolder built, so
 * both are set before first use. A tap reads the holder's position, packs the exhibitor id,
 * attendee id and appointment time into arguments, and replaces the event detail container with
 * the detail fragment.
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

class ExhibitorAdapter extends RecyclerView.Adapter<ExhibitorAdapter.ExhibitorViewHolder> {

    /**
     * Static so the click handler inside the static holder class can reach it; creating another
     * adapter replaces the list that every existing holder reads.
     */
    static List<LocalVariable.exhibitorObj> mExhibitorObj;
    private static Context mContext;
    /**
     * Rebuilt by each new holder's constructor, so every bind uses the loader from the most
     * recently created holder.
     */
    public static ImageLoader imageLoader;

    ExhibitorAdapter(List<LocalVariable.exhibitorObj> exhibitorObj){
        mExhibitorObj = exhibitorObj;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return mExhibitorObj != null ? mExhibitorObj.size() : 0;
    }

    @Override
    public ExhibitorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.exhibitor_cv, viewGroup, false);
        ExhibitorViewHolder exhibitorViewHolder = new ExhibitorViewHolder(v);
        return exhibitorViewHolder;
    }

    @Override
    public void onBindViewHolder(ExhibitorViewHolder exhibitorViewHolder, int i) {
        exhibitorViewHolder.companyName.setText(mExhibitorObj.get(i).exhibitorName);
        // The description is stored as HTML markup; Html.fromHtml turns the tags into styled text
        // before it is shown.
        exhibitorViewHolder.description.setText(Html.fromHtml(mExhibitorObj.get(i).exhibitorDescription));

        // Loads the logo through the shared loader, using the application context that the holders
        // stored.
        imageLoader.DisplayImage(mExhibitorObj.get(i).exhibitorLogo, exhibitorViewHolder.exhibitorLogo, 100, mContext);

        // The text "null" means no theme colour is set; any other value must be a colour string
        // Color.parseColor accepts, such as "#FF8800", or parsing throws.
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
    static class ExhibitorViewHolder extends RecyclerView.ViewHolder{
        final TextView companyName;
        final TextView description;
        final ImageView exhibitorLogo;
        final CardView cardView;
        final ImageView imageViewDescription;

        ExhibitorViewHolder(View itemView) {
            super(itemView);
            // Each new holder overwrites the shared context with the application context; the click
            // handler casts the view's context to Activity, so the list must be inflated inside an Activity.
            mContext = itemView.getContext().getApplicationContext();

            imageLoader = new ImageLoader(mContext.getApplicationContext());

            companyName = (TextView)itemView.findViewById(R.id.exhibitor_name);
            description = (TextView)itemView.findViewById(R.id.exhibitor_description);
            exhibitorLogo = (ImageView)itemView.findViewById(R.id.exhibitor_logo);

            cardView = (CardView)itemView.findViewById(R.id.exhibitor_cv);

            this.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at tap time, so the click follows any items that moved
                    // after this holder was bound.
                    int position = getAdapterPosition();
                    String selectedExhibitorId = mExhibitorObj.get(position).exhibitorId;

                    Fragment fragmentObj = new ExhibitorDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("com.quaverix.event.selectedExhibitorId", selectedExhibitorId);
                    // The attendee id is read from a static field on ExhibitorFragment when the
                    // tap happens, not when the row is bound.
                    bundle.putString("attendee_id", ExhibitorFragment.selectedAttendeeId);
                    bundle.putString("exhibitorAppointmentDateTime", mExhibitorObj.get(position).exhibitorAppointmentTime);
                    fragmentObj.setArguments(bundle);
                    FragmentManager fragmentManager2 = ((Activity) itemView.getContext()).getFragmentManager();
                    FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                    // addToBackStack lets the Back button return from the detail fragment to this
                    // list.
                    fragmentTransaction2.replace(R.id.event_detail_fragment_container, fragmentObj).addToBackStack(null).commit();
                }
            });

            imageViewDescription = (ImageView)itemView.findViewById(R.id.exhibitor_cv_description_image);
        }
    }
}
