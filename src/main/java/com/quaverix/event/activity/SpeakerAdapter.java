/*
 * Shows the speakers of one event and opens a speaker's detail screen when a card is tapped.
 * Binding fills in the name, position, company and round photo, hides the position and company
 * rows when they hold no value, and tints two icons with the event theme colour. animateTo brings
 * the shown list in line with a new one in three passes: removals, then additions, then moves.
 * Each change is reported on its own, so the RecyclerView can animate it. A callback set through
 * setCallback is handed to each holder when the holder is created. On a tap it is told which
 * speaker was chosen before the detail fragment replaces the current one.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.util.ImageLoaderRound;

import java.util.ArrayList;
import java.util.List;

class SpeakerAdapter extends RecyclerView.Adapter<SpeakerAdapter.SpeakerViewHolder> {
    /**
     * Static because the static holder's click handler reads it, so a newly built adapter replaces
     * the list that every holder sees. The constructor copies the caller's list, so the removes,
     * adds and moves below leave the caller's list unchanged.
     */
    static private List<LocalVariable.speakerObj> mSpeakerObjs;
    /**
     * Also static, so the event id from the most recently built adapter is the one sent to every
     * detail screen.
     */
    static private String selectedEventId;
    /**
     * Read only when a holder is created, so setCallback must run before the first
     * onCreateViewHolder for clicks to be reported. Holders made earlier keep null and skip the
     * callback.
     */
    private SpeakerFragmentInterface speakerFragmentInterface;

    SpeakerAdapter(List<LocalVariable.speakerObj> speakerObjs, String eventId) {
        mSpeakerObjs = new ArrayList<>(speakerObjs);
        selectedEventId = eventId;
    }

    @Override
    public int getItemCount() {
        if (mSpeakerObjs != null) {
            return mSpeakerObjs.size();
        } else {
            return 0;
        }
    }

    @Override
    public SpeakerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.speaker_cv, viewGroup, false);
        return new SpeakerViewHolder(v, speakerFragmentInterface);
    }

    @Override
    public void onBindViewHolder(SpeakerViewHolder SpeakerViewHolder, final int position) {
        SpeakerViewHolder.speakerName.setText(mSpeakerObjs.get(position).speakerName);
        // The literal text "null" counts as a missing value; the position row is hidden for it and
        // for an empty string.
        if (mSpeakerObjs.get(position).speakerPosition.equals("null") ||
                mSpeakerObjs.get(position).speakerPosition.equals("")) {
            SpeakerViewHolder.positionLayout.setVisibility(View.GONE);
        } else {
            SpeakerViewHolder.positionLayout.setVisibility(View.VISIBLE);
            // Html.fromHtml renders any markup in the field instead of showing the tags.
            SpeakerViewHolder.speakerPosition.setText(Html.fromHtml(mSpeakerObjs.get(position).speakerPosition));
        }
        // Company is hidden only for "null"; an empty company still shows its row with blank text.
        if (mSpeakerObjs.get(position).speakerCompany.equals("null")) {
            SpeakerViewHolder.companyLayout.setVisibility(View.GONE);
        } else {
            SpeakerViewHolder.companyLayout.setVisibility(View.VISIBLE);
            SpeakerViewHolder.speakerCompany.setText(Html.fromHtml(mSpeakerObjs.get(position).speakerCompany));
        }

        SpeakerViewHolder.imageLoader.DisplayImage(mSpeakerObjs.get(position).speakerPhoto, SpeakerViewHolder.speakerPhoto, 100);
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so themeColor
        // must be either a valid colour string or "null".
        if (!EventDetailActivity.themeColor.equals("null")) {
            SpeakerViewHolder.imageViewDepartment.setColorFilter(Color.parseColor (EventDetailActivity.themeColor));
            SpeakerViewHolder.imageViewPosition.setColorFilter(Color.parseColor (EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onViewAttachedToWindow(SpeakerViewHolder holder) {
         super.onViewAttachedToWindow(holder);
    }

    void setCallback(SpeakerFragmentInterface sfi) {
        speakerFragmentInterface = sfi;
    }

    private void removeItem(int position) {
        mSpeakerObjs.remove(position);
        notifyItemRemoved(position);
    }

    private void addItem(int position, LocalVariable.speakerObj speakerObj) {
        mSpeakerObjs.add(position, speakerObj);
        notifyItemInserted(position);
    }

    /**
     * Removing and reinserting shifts the items in between by one. notifyItemMoved lets the view
     * animate this as a single move instead of a removal plus an insertion.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable.speakerObj model = mSpeakerObjs.remove(fromPosition);
        mSpeakerObjs.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The pass order matters. Removals leave only items that are also in the new list, additions
     * insert at the new list's indexes, and moves fix the order of the rest. Example: shown [A, B,
     * C], new [C, A, D]. Removal drops B, giving [A, C]. Addition puts D at 2, giving [A, C, D].
     * The move pass moves A from 0 to 1, giving [C, A, D]. Membership and positions depend on
     * speakerObj's equals.
     */
    public void animateTo(List<LocalVariable.speakerObj> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<LocalVariable.speakerObj> newModels) {
        // Walks backwards so that removing an item does not shift the indexes still to be visited.
        for (int i = mSpeakerObjs.size() - 1; i >= 0; i--) {
            final LocalVariable.speakerObj model = mSpeakerObjs.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.speakerObj> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable.speakerObj model = newModels.get(i);
            if (!mSpeakerObjs.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable.speakerObj> newModels) {
        // Walks from the end of the new list. An item already at its target index is left alone,
        // and one not found (index -1) is skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.speakerObj model = newModels.get(toPosition);
            final int fromPosition = mSpeakerObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    static class SpeakerViewHolder extends RecyclerView.ViewHolder {
        final TextView speakerName, speakerPosition, speakerCompany;
        final ImageView speakerPhoto;
        final ImageLoaderRound imageLoader;
        final Context mContext;
        final LinearLayout positionLayout, companyLayout;
        final CardView cardView;
        final ImageView imageViewPosition, imageViewDepartment;
        SpeakerViewHolder(View itemView, final SpeakerFragmentInterface speakerFragmentInterface) {
            super(itemView);
            mContext = itemView.getContext();
            imageLoader = new ImageLoaderRound(mContext.getApplicationContext());
            speakerName = itemView.findViewById(R.id.speaker_name);
            speakerPosition = itemView.findViewById(R.id.speaker_position);
            speakerCompany = itemView.findViewById(R.id.speaker_company);
            speakerPhoto = itemView.findViewById(R.id.speaker_photo);
            positionLayout = itemView.findViewById(R.id.speaker_list_position_layout);
            companyLayout = itemView.findViewById(R.id.speaker_list_company_layout);
            cardView = itemView.findViewById(R.id.speaker_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder whose item was just removed, or not yet laid out, has no position,
                    // and indexing the list with it would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    long selectedSpeakerId = mSpeakerObjs.get(getAdapterPosition()).speakerId;
                    if (speakerFragmentInterface != null) {
                        speakerFragmentInterface.submitSelectedSpeakerStatusInterface(mSpeakerObjs.get(getAdapterPosition()));
                    }
                    // The tab container fragment gets the speaker id and the event id as
                    // arguments. The replacement is added to the back stack so Back returns to
                    // this list. The cast requires the item view's context to be an Activity, or a
                    // ClassCastException is thrown.
                    Fragment speakerDetailFragment = new SpeakerDetailFragmentWithTab();
                    Bundle bundle = new Bundle();
                    bundle.putLong("com.quaverix.event.selectedSpeakerId", selectedSpeakerId);
                    bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    speakerDetailFragment.setArguments(bundle);
                    ((Activity) mContext)
                            .getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.event_detail_fragment_container, speakerDetailFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
            // These two icons are looked up after the listener is set; onBindViewHolder tints
            // them.
            imageViewPosition = itemView.findViewById(R.id.speaker_cv_position_image);
            imageViewDepartment = itemView.findViewById(R.id.speaker_cv_department_image);
        }
    }
}
