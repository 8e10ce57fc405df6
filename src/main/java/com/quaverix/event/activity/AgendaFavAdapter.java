/*
 * Lists favourite agenda sessions as cards showing the title, start and end times, and a round
 * initial-letter icon tinted from a hash of the title. The list sits in a static field that the
 * static ViewHolder reads on click, so every holder sees the list of the adapter constructed last.
 * Tapping a card opens AgendaDetailFragment for that session in the event detail container and
 * adds it to the back stack, so Back returns to the list.
 */
package com.quaverix.event.activity;

import android.annotation.SuppressLint;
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

class AgendaFavAdapter extends RecyclerView.Adapter<AgendaFavAdapter.ViewHolder> {

    /**
     * Static so the static ViewHolder can read it; each new adapter replaces it for all instances.
     * A null list gives zero items.
     */
    private static List<LocalVariable.agendaObj> mAgendaObjs;
    private Context mContext;

    @Override
    public int getItemCount() {

        if(mAgendaObjs != null)
            return mAgendaObjs.size();
        else
            return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final Context mContext;
        final ImageView icon;
        final TextView title;
        final TextView startTime;
        final TextView endTime;
        final CardView cardView;

        public ViewHolder(View itemView) {

            super(itemView);
            // This context is cast to FragmentActivity on click, so the list must be inflated
            // inside a FragmentActivity.
            mContext = itemView.getContext();

            title = (TextView) itemView.findViewById(R.id.session_fav_title);
            startTime = (TextView) itemView.findViewById(R.id.session_fav_start_time_tv);
            endTime = (TextView) itemView.findViewById(R.id.session_fav_end_time_tv);
            icon = (ImageView) itemView.findViewById(R.id.session_list_icon);

            cardView = (CardView) itemView.findViewById(R.id.sessions_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    // getAdapterPosition returns -1 (NO_POSITION) while the layout is pending, and
                    // get(-1) would throw.
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String agendaId = mAgendaObjs.get(adapterPosition).agendaId;

                    // The bundle carries only the agenda id of the tapped card.
                    Fragment currentFragment = new AgendaDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("com.quaverix.event.selectedAgendaId", agendaId);
                    currentFragment.setArguments(bundle);
                    ((FragmentActivity) mContext).getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, currentFragment).addToBackStack(null).commit();
                }
            });

        }

    }

    // Provide a suitable constructor (depends on the kind of dataset)
    AgendaFavAdapter(List<LocalVariable.agendaObj> myDataset, Context mContext) {

        mAgendaObjs = myDataset;
        this.mContext = mContext;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.session_fav_cv, parent, false);

        return new ViewHolder(v);

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.title.setText(mAgendaObjs.get(position).agendaTitle);
        // The stored times are put into format strings as they are, without being parsed.
        holder.startTime.setText(mContext.getResources().getString(R.string.session_detail_start_time, mAgendaObjs.get(position).agendaStartTime));
        holder.endTime.setText(mContext.getResources().getString(R.string.session_detail_end_time, mAgendaObjs.get(position).agendaEndTime));

        String title = mAgendaObjs.get(position).agendaTitle;
        // An empty title gets an icon with no initial letter.
        String firstLetter = title.isEmpty() ? "" : title.toUpperCase().substring(0, 1);
        // The colour depends only on the title, so the same title gets the same colour on every
        // bind.
        int color = calculateColorBase(title);
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(firstLetter, color);
        holder.icon.setImageDrawable(drawable);

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Masks the title's hash with 0xEEEEEE and formats it as opaque ARGB. Example: "A" hashes to
     * 65 (0x41); 0x41 & 0xEEEEEE is 0x40, giving "#ff000040". The mask also clears the sign bits,
     * so the value fits in six hex digits and parseColor accepts it; an empty title hashes to 0
     * and gives black.
     */
    private int calculateColorBase(String title) {

        String str = "#ff";
        String code = "%06X";

        int hashCode = title.hashCode(); //generating integer using hashcode
        int colorCodeInteger = hashCode & 0xEEEEEE; //mask hashcode to a colour value
        String colorCodeHexaString = String.format(str + code, colorCodeInteger);

        return Color.parseColor(colorCodeHexaString);
    }
}
