/*
 * Shows chat groups as cards, each with the group's title. The list given to the constructor is
 * kept in a static field, so a newly built adapter replaces the list every instance reads.
 */
package com.quaverix.event.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;

import java.util.List;

public class FirebaseChattingMainAdapter extends RecyclerView.Adapter<FirebaseChattingMainAdapter.MainViewHolder>
{

    /**
     * Static, so it is shared by all instances and replaced by each constructor call.
     */
    private static List<LocalVariable.firebaseGroupClass> mGroupObjs;


    FirebaseChattingMainAdapter(List<LocalVariable.firebaseGroupClass> groupObjs)
    {
        mGroupObjs = groupObjs;
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        return mGroupObjs != null ? mGroupObjs.size() : 0;
    }

    @Override
    public MainViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.firebase_chatting_main_adapter, parent, false);
        return new MainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, final int position)
    {
        // Only the group title is bound to a card.
        holder.groupName.setText(mGroupObjs.get(position).group_title);
    }

    @Override
    public void onViewAttachedToWindow(MainViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
    }


    public static class MainViewHolder extends RecyclerView.ViewHolder
    {
        final TextView groupName;
        final CardView cardView;
        public MainViewHolder(View itemView)
        {
            super(itemView);
            groupName = (TextView) itemView.findViewById(R.id.firebase_chatting_main_group_title);
            cardView = (CardView) itemView.findViewById(R.id.firebase_chatting_main_card_view);
            // The listener body is empty, so tapping a card triggers nothing here.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}
