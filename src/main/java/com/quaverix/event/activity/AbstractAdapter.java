/*
 * Shows a list of abstracts as cards in a RecyclerView and serves a section index for fast
 * scrolling. The constructor copies the given list into a static list that binding, clicks,
 * filtering and the index all read, so the data of the last adapter built is what every instance
 * sees. Binding fills each card with the title, a joined author line, theme, topic and type, plus
 * a round letter icon colored by topic. A card click reports the item to an optional callback,
 * opens a detail fragment with ids in its arguments and records the choice in AbstractFragment.
 * animateTo morphs the current list into a new one with per-item notifications and then rebuilds
 * the letter index.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Serves RecyclerView and SectionIndexer from the same list, so positions in the index match
 * adapter positions.
 */
class AbstractAdapter extends RecyclerView.Adapter<AbstractAdapter.AbstractViewHolder> implements SectionIndexer {


    /**
     * Static: replaced by each constructor and read by every instance and holder.
     */
    private static List<LocalVariable.AbstractObj> mAbstractObj;
    private AbstractFragmentInterface siAbstractListInterface;
    /**
     * Number of themes; decides whether the theme rows show at all.
     */
    private static int mThemeSize;
    String selectedAttendeeId, selectedEventId;

    /**
     * First adapter position for each uppercase title initial; sections holds those initials
     * sorted, and rebuildSectionIndex swaps both whole.
     */
    private static HashMap<String, Integer> alphaIndexer;
    private static String[] sections;

    AbstractAdapter(List<LocalVariable.AbstractObj> aObjs, int themeSize,
                    String mSelectedAttendeeId, String mSelectedEventId) {
        // A copy, so later changes to the caller's list reach the adapter only through animateTo.
        mAbstractObj = new ArrayList<>(aObjs);
        mThemeSize = themeSize;

        selectedAttendeeId = mSelectedAttendeeId;
        selectedEventId = mSelectedEventId;
    }

    @Override
    public int getItemCount() {
        return (mAbstractObj != null) ? mAbstractObj.size() : 0;
    }

    @Override
    public AbstractAdapter.AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.abstract_adapter, parent, false);
        return new AbstractViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, final int position) {
        // Titles may hold HTML; fromHtml renders tags and entities so only the plain text shows.
        holder.abstractTitle.setText(Html.fromHtml(mAbstractObj.get(position).abstractTitle).toString());

        // Each non-empty name gets a trailing ", " and the last one is cut off below: main "A",
        // empty co-author and presenting "C" give "A, C, " and then "A, C"; all three empty give
        // "-".
        String mainAuthor = (mAbstractObj.get(position).mainAuthor.length() > 0) ? mAbstractObj.get(position).mainAuthor+", " : "";
        String coAuthor = (mAbstractObj.get(position).coAuthor.length() > 0) ? mAbstractObj.get(position).coAuthor+", " : "";
        String presentingAuthor = (mAbstractObj.get(position).presentingAuthor.length() > 0) ? mAbstractObj.get(position).presentingAuthor+", " : "";
        String author = mainAuthor+coAuthor+presentingAuthor;
        if (author.length() < 1) {
            author = "-";
        }
        else {
            author = author.substring(0, author.length() - 2);
        }

        holder.abstractAuthor.setText(author);

        // With two or fewer themes the theme text and its caption are hidden.
        if (mThemeSize > 2) {
            holder.abstractTheme.setText(mAbstractObj.get(position).abstractThemeTitle);
        }
        else {
            holder.abstractTheme.setVisibility(View.GONE);
            holder.abstractThemeTopic.setVisibility(View.GONE);
        }

        holder.abstractTopic.setText(mAbstractObj.get(position).abstractTopicTitle);
        holder.abstractType.setText(mAbstractObj.get(position).abstractType);

        // Round icon with the title's first character, colored by topic
        String titleFirstChar = getTitleFirstChar(mAbstractObj.get(position).abstractTitle);
        // The same topic title always hashes to the same color.
        int colorBase = calculateColorBase(mAbstractObj.get(position).abstractTopicTitle);

        TextDrawable tDrawable = TextDrawable.builder()
                .buildRound(titleFirstChar, colorBase);
        holder.abstractIcon.setImageDrawable(tDrawable);
    }

    @Override
    public void onViewAttachedToWindow(AbstractViewHolder holder) {
        // Only defers to the base class.
        super.onViewAttachedToWindow(holder);
    }

    class AbstractViewHolder extends RecyclerView.ViewHolder {

        final Context mContext;
        final TextView abstractTitle;
        final TextView abstractAuthor;
        final TextView abstractThemeTopic;
        final TextView abstractTheme;
        final TextView abstractTopic;
        final ImageView abstractIcon;
        final TextView abstractType;
        final CardView cardView;

        AbstractViewHolder(View itemView) {
            super(itemView);

            // Kept for the cast to Activity when a card is tapped, so the holder's context must be
            // an Activity.
            mContext = itemView.getContext();
            abstractTitle = itemView.findViewById(R.id.abstract_title);
            abstractAuthor = itemView.findViewById(R.id.abstract_author);
            abstractThemeTopic = itemView.findViewById(R.id.abstract_theme_caption);
            abstractTheme = itemView.findViewById(R.id.abstract_theme);
            abstractTopic = itemView.findViewById(R.id.abstract_topic);
            abstractIcon = itemView.findViewById(R.id.abstract_icon);
            abstractType = itemView.findViewById(R.id.abstract_type);
            cardView = itemView.findViewById(R.id.abstract_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click can land while the holder has no adapter position, for example
                    // during removal; nothing is done then.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (siAbstractListInterface != null) {
                        siAbstractListInterface.submitSelectedAbstractStatusInterface(mAbstractObj.get(getAdapterPosition()));
                    }

                    String selectedAbstractId = mAbstractObj.get(getAdapterPosition()).abstractId;
                    Bundle bundle = new Bundle();

                    // The detail fragment gets the abstract, attendee and event ids under these
                    // argument keys; it replaces the event detail container and is added to the
                    // back stack.
                    AbstractDetailFragmentWithTab df = new AbstractDetailFragmentWithTab();
                    bundle.putString("com.quaverix.event.selectedAbstractId", selectedAbstractId);
                    bundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                    bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    df.setArguments(bundle);
                    ((Activity) mContext).getFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, df)
                            .addToBackStack(null)
                            .commit();
                    // Static hand-off of the current selection, set after the transaction is
                    // committed.
                    AbstractFragment.selectedAbstractObj = mAbstractObj.get(getAdapterPosition());
                }
            });

            /**********************
             * Alphabetical Index *
             **********************/
            // The index is rebuilt every time a view holder is created, using the list as it
            // stands then; a title that is empty would throw here.
            rebuildSectionIndex();
        }
    }

    /**
     * Optional; without it clicks still navigate but no status callback is sent.
     */
    void setCallback(AbstractFragmentInterface aAbstractFragmentInterface) {
        siAbstractListInterface = aAbstractFragmentInterface;
    }

    /**
     * Picks the first ASCII letter or digit, skipping quotes and symbols: "\"3D imaging\"" gives
     * "3"; a title with none gives "", so the icon shows no letter.
     */
    private String getTitleFirstChar(String abstractTitle) {
        for (int i = 0; i < abstractTitle.length(); i++) {
            if (String.valueOf(abstractTitle.charAt(i)).matches("[a-zA-Z0-9]")) {
                return String.valueOf(abstractTitle.charAt(i));
            }
        }

        return "";
    }

    private static int calculateColorBase(String topicTitle) {
        // The mask keeps 24 bits of the hash and clears bits 0 and 4 of each channel, then full
        // alpha is prefixed: a hash ending in 0x345678 becomes "#ff244668". Dropping the top byte
        // means negative hashes still give six digits.
        String topicColor = String.format("#ff" + "%06X", (0xEEEEEE & topicTitle.hashCode()));

        return Color.parseColor(topicColor);
    }

    /**
     * Each edit keeps the list and the RecyclerView's notifications in step so rows animate.
     */
    private void removeItem(int position) {
        mAbstractObj.remove(position);
        notifyItemRemoved(position);
    }

    private void addItem(int position, LocalVariable.AbstractObj abstractObj) {
        mAbstractObj.add(position, abstractObj);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable.AbstractObj abstractObj = mAbstractObj.remove(fromPosition);

        mAbstractObj.add(toPosition, abstractObj);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removals run first so the remaining items are a subset of the target, additions then insert
     * at their target index, and moves finish the ordering; the index is rebuilt last because
     * positions have changed.
     */
    public void animateTo(List<LocalVariable.AbstractObj> aObjs) {
        applyAndAnimateRemovals(aObjs);
        applyAndAnimateAdditions(aObjs);
        applyAndAnimateMovedItems(aObjs);
        rebuildSectionIndex();
    }

    /**
     * Only the first position seen for each initial is kept: titles "Beta", "alpha", "Bio" give B
     * at 0 and A at 1, with sections sorted as [A, B].
     */
    private void rebuildSectionIndex() {
        HashMap<String, Integer> indexer = new HashMap<>();
        for (int i = 0; i < mAbstractObj.size(); i++) {
            String ch = mAbstractObj.get(i).abstractTitle.substring(0, 1).toUpperCase();
            if (!indexer.containsKey(ch)) {
                indexer.put(ch, i);
            }
        }
        ArrayList<String> sectionList = new ArrayList<>(indexer.keySet());
        Collections.sort(sectionList);
        alphaIndexer = indexer;
        sections = sectionList.toArray(new String[0]);
    }

    private void applyAndAnimateRemovals(List<LocalVariable.AbstractObj> newModels) {
        // Walks backward so a removal never shifts an index not yet visited.
        for (int i = mAbstractObj.size() - 1; i >= 0; i--) {
            final LocalVariable.AbstractObj model = mAbstractObj.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.AbstractObj> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable.AbstractObj model = newModels.get(i);
            // Membership uses the items' equals; an item already present is left for the move
            // pass.
            if (!mAbstractObj.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable.AbstractObj> newModels) {
        // Walks the target from the end, moving each item found to its final slot; items not found
        // are skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.AbstractObj model = newModels.get(toPosition);
            final int fromPosition = mAbstractObj.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }


    /***********************
     * Section INDEX
     **********************/
    @Override
    public int getPositionForSection(int section) {
        // Gives the first adapter position whose title starts with that section's initial.
        if (sections[section] != null) {
            return alphaIndexer.get(sections[section]);
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always reports section 0 whatever the position.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // The array built by the latest rebuildSectionIndex, null before the first rebuild.
        return sections;
    }
}
