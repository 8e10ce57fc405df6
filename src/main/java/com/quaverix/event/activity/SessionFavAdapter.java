/*
 * Binds the favourite sessions list to RecyclerView cards that show the title, the start and end
 * time and a round letter icon. Tapping a card looks up the session ID at the holder's current
 * position. It then replaces the event detail container with a SessionDetailFragment and adds that
 * change to the back stack. The list lives in a static field that the constructor overwrites and
 * the click handler reads.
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

class SessionFavAdapter extends RecyclerView.Adapter<SessionFavAdapter.SessionFavViewHolder> {
    /**
     * Static, so every SessionFavAdapter and every holder reads the list passed to the most recent
     * constructor call.
     */
    private static List<LocalVariable.sessionObj> mSessionObj;

    static class SessionFavViewHolder extends RecyclerView.ViewHolder {

        final CardView sessionCardView;
        final Context mContext;
        final TextView sessionTitle;
        final TextView sessionStartTime;
        final TextView sessionEndTime;
        final ImageView sessionIcon;

        SessionFavViewHolder (View view) {
            super(view);
            this.mContext = view.getContext();
            sessionTitle = (TextView) view.findViewById(R.id.session_fav_title);
            sessionStartTime = (TextView) view.findViewById(R.id.session_fav_start_time_tv);
            sessionEndTime = (TextView) view.findViewById(R.id.session_fav_end_time_tv);
            sessionIcon = (ImageView) view.findViewById(R.id.session_list_icon);

            sessionCardView = (CardView) view.findViewById(R.id.sessions_cv);
            sessionCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Holds the adapter position, used as an index into mSessionObj.
                    int selectedSessionId = SessionFavViewHolder.this.getAdapterPosition();
                    // NO_POSITION is returned when the item was removed or a layout is pending;
                    // the click is then ignored.
                    if (selectedSessionId == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final String sessionId = mSessionObj.get(selectedSessionId).sessionId;
                    Fragment SessionDetailFragment = new SessionDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("com.quaverix.event.selectedSessionId", sessionId);

                    // mContext is the card view's context, cast to FragmentActivity; only the
                    // session ID is passed to the detail fragment.
                    SessionDetailFragment.setArguments(args);
                    ((FragmentActivity) mContext).getFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container,SessionDetailFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }

    SessionFavAdapter(List<LocalVariable.sessionObj> sessionObj) {
        mSessionObj = sessionObj;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return mSessionObj != null ? mSessionObj.size() : 0;
    }

    @Override
    public SessionFavViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.session_fav_cv, viewGroup, false);
        SessionFavViewHolder pvh = new SessionFavViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(SessionFavViewHolder sessionFavViewHolder, int i) {
        sessionFavViewHolder.sessionTitle.setText(mSessionObj.get(i).sessionTitle);
        String sessionStartTimeText = sessionFavViewHolder.mContext.getResources().getString(R.string.session_detail_start_time,mSessionObj.get(i).sessionStartTime);
        sessionFavViewHolder.sessionStartTime.setText(sessionStartTimeText);
        String sessionEndTimeText = sessionFavViewHolder.mContext.getResources().getString(R.string.session_detail_end_time,mSessionObj.get(i).sessionEndTime);
        sessionFavViewHolder.sessionEndTime.setText(sessionEndTimeText);

        String sessionTitle = mSessionObj.get(i).sessionTitle;
        // An empty title gets no letter.
        String letter = sessionTitle.isEmpty() ? "" : sessionTitle
                .toUpperCase()
                .substring(0,1);

        // The same title always hashes to the same colour, so a session keeps its icon colour
        // across rebinds; the letter is the first character of the upper-cased title.
        int color = calculateColorBase(sessionTitle);

        TextDrawable drawable = TextDrawable.builder()
                .buildRound(letter, color);

        sessionFavViewHolder.sessionIcon.setImageDrawable(drawable);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(SessionFavViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Masks the title hash with 0xEEEEEE, which keeps 24 colour bits, clears bits 0 and 4 of each
     * channel and drops the sign; the ff prefix gives full opacity. For "A", hashCode 65 is 0x41,
     * which masks to 0x40 and gives "#ff000040". No channel can exceed 0xEE, so the colour is
     * never pure white.
     */
    private int calculateColorBase(String sessionTitle) {
        String color = String.format("#ff%06X", (0xEEEEEE & sessionTitle.hashCode()));
        return Color.parseColor(color);
    }
}
