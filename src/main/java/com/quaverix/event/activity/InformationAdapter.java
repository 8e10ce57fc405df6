/*
 * Lists event information entries as cards showing each entry's header, and opens
 * InformationDetailFragment for an entry when its card is tapped. The list sits in a static field
 * so that the static view holder's click listener can reach it. As a result, constructing a new
 * adapter replaces the list seen by every existing holder. A tap swaps the detail fragment into
 * the activity's detail container, passing the entry's id, and records the change on the back
 * stack.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;

import java.util.List;

class InformationAdapter extends RecyclerView.Adapter<InformationAdapter.InfoViewHolder>
{
    private static List<LocalVariable.eventInfoObj> mEventObj;

    InformationAdapter(List<LocalVariable.eventInfoObj> eventObj)
    {
        mEventObj = eventObj;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        int size = 0;
        if (mEventObj != null)
            size = mEventObj.size();
        return size;
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View infoCardView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.information_cv, viewGroup, false);
        InfoViewHolder infoViewHolder = new InfoViewHolder(infoCardView);
        return infoViewHolder;
    }

    @Override
    public void onBindViewHolder(InfoViewHolder informationViewHolder, int position)
    {
        informationViewHolder.infoHeader.setText(mEventObj.get(position).informationHeader);
    }

    static class InfoViewHolder extends RecyclerView.ViewHolder
    {
        final Context mContext;
        final TextView infoHeader;
        final TextView infoContent;
        final CardView cardView;

        InfoViewHolder(View itemView) {
            super(itemView);
            // This context comes from the parent view group and is cast to Activity on tap, so the
            // RecyclerView must sit in an Activity context.
            this.mContext = itemView.getContext();

            infoHeader = (TextView)itemView.findViewById(R.id.event_information_header);
            infoContent = (TextView)itemView.findViewById(R.id.event_information_content);
            cardView = (CardView)itemView.findViewById(R.id.event_information_main_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the holder's current position, so the id matches
                    // the tapped entry even after items have shifted.
                    String informationID = mEventObj.get(getAdapterPosition()).informationId;
                    Fragment informationFragment = new InformationDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedInformationId", informationID);
                    informationFragment.setArguments(bundle);
                    FragmentManager fm = ((Activity) mContext).getFragmentManager();
                    FragmentTransaction ft2 = fm.beginTransaction()
                            .replace(R.id.event_detail_fragment_container, informationFragment)
                            .addToBackStack(null);
                    ft2.commit();
                }
            });
        }
    }
}
