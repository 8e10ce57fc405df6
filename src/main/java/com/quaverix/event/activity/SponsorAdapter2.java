/*
 * Shows sponsors in a list with sticky section headers, one section for each run of sponsors that
 * share a sponsorTitle. setSponsorObjs turns the flat list into Section objects, and the
 * SectioningAdapter callbacks read sections to count and bind headers and cards. A tapped card
 * first reports its sponsor through the SponsorFragmentInterface callback, then replaces the event
 * detail container with a SponsorDetailFragment. Callers supply the context, event id, header
 * colour and callback through setters. Each new item view holder also overwrites imageLoader and
 * mContext.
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

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

class SponsorAdapter2 extends SectioningAdapter {
    /**
     * Created by ItemViewHolder's constructor, not by the adapter itself; binding works because
     * onCreateItemViewHolder has always built a holder before any item is bound.
     */
    ImageLoader imageLoader;
    private List<LocalVariable.eventSponsorObj> sponsorObjs;
    Context mContext;
    String selectedEventId;
    private String backgroundColorCode;
    /**
     * Must be set through setCallback before a card is tapped, since the click handler calls it
     * with no null check.
     */
    private SponsorFragmentInterface sponsorFragmentInterface;
    Locale locale = Locale.getDefault();

    void setCallback(SponsorFragmentInterface sponsorFragmentInterface) {
        this.sponsorFragmentInterface = sponsorFragmentInterface;
    }

    void setHeaderBackgroundColor(String colorCode) {
        backgroundColorCode = colorCode;
    }

    /**
     * A header title and the sponsors listed under it, in input order.
     */
    private class Section {
        String sponsorTitle;
        ArrayList<LocalVariable.eventSponsorObj> sponsorObjs = new ArrayList<>();
    }


    private ArrayList<Section> sections = new ArrayList<>();

    void setSelectedEventId(String selectedEventId) {
        this.selectedEventId = selectedEventId;
    }

    void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    void setSponsorObjs (List<LocalVariable.eventSponsorObj> passedObj) {
        // Grouping only merges neighbours, so callers must sort by title to get one section per
        // title. Titles Gold, Gold, Silver, Gold give three sections: Gold with two sponsors,
        // Silver with one and Gold with one.
        sponsorObjs = passedObj;
        sections.clear();
        Section section = null;
        // Starting from null, the first sponsor always opens a section, even with title "".
        String lastTitle = null;
        for (LocalVariable.eventSponsorObj sponsorObj : sponsorObjs) {
            if (!sponsorObj.sponsorTitle.equals(lastTitle)) {
                if (section != null) {
                    // Closes the previous section when the title changes; the last section is
                    // added after the loop.
                    sections.add(section);
                }
                section = new Section();
                lastTitle = sponsorObj.sponsorTitle;
                section.sponsorTitle = lastTitle;
            }
            if (section != null) {
                section.sponsorObjs.add(sponsorObj);
            }
        }

        if (section != null) {
            sections.add(section);
        }

        // Tells the library that every section may have changed, so all headers and items are
        // rebuilt.
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Every section shows its title header, and no section has a footer.
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // A blank full-width view that the sticky-header library uses as the ghost header; it has
        // nothing to bind.
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(v);
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        Section section = sections.get(sectionIndex);
        int c =  section.sponsorObjs.size();
        return c;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_cv, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_sticker_header, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        Section section = sections.get(sectionIndex);
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        LocalVariable.eventSponsorObj item = section.sponsorObjs.get(itemIndex);
        ivh.sponsorNameTextView.setText(capitalize(item.name));
        if (item.description != null) {
            // Removes only the opening "<ol>" and "<li>" tags, then renders the rest as HTML; when
            // the description is null, setText is skipped.
            String finalDescriptionWithoutListTag =  item.description.replace("<ol>", "").replace("<li>", "");
            ivh.sponsorDescription.setText(Html.fromHtml(finalDescriptionWithoutListTag));
        }
        imageLoader.DisplayImage(item.logo, ivh.sponsorLogo, 100, mContext);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        Section section = sections.get(sectionIndex);
        HeaderViewHolder hvh = (HeaderViewHolder) viewHolder;
        if (backgroundColorCode != null) {
            // Color.parseColor throws IllegalArgumentException on a code it cannot read; when no
            // colour was set, the layout's own background stays.
            hvh.headerLayout.setBackgroundColor(Color.parseColor(backgroundColorCode));
        }
        hvh.titleTextView.setText(section.sponsorTitle);
    }

    private class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        TextView sponsorNameTextView;
        TextView sponsorDescription;
        ImageView sponsorLogo;
        CardView cardView;

        ItemViewHolder(View itemView) {
            super(itemView);
            sponsorNameTextView = (TextView) itemView.findViewById(R.id.sponsor_name);
            // Writes the adapter's shared mContext and imageLoader, not fields of this holder. The
            // latest holder's context is therefore the one used for binding and for the click's
            // Activity cast.
            mContext = itemView.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            sponsorDescription = (TextView) itemView.findViewById(R.id.sponsor_description);
            sponsorLogo = (ImageView) itemView.findViewById(R.id.sponsor_logo);
            cardView = (CardView) itemView.findViewById(R.id.sponsor_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getSection and getPositionInSection map the tapped holder back to its
                    // sponsor in sections; the callback learns of the choice before the detail
                    // fragment is shown.
                    LocalVariable.eventSponsorObj info = sections.get(getSection()).sponsorObjs.get(getPositionInSection());
                    sponsorFragmentInterface.submitSelectedSponsorStatusInterface(info);
                    String content = info.id;
                    Bundle bundle = new Bundle();
                    Fragment fragment = new SponsorDetailFragment();
                    bundle.putString("com.quaverix.event.selectedSponsorId", content);
                    bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    fragment.setArguments(bundle);
                    ((Activity) mContext).getFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });

        }
    }

    private class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleTextView;
        LinearLayout headerLayout;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.sponsor_sticker_header_text_view);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.sticker_header_linearLayout);
        }

    }

    private String capitalize(final String line) {
        // Upper-cases only the first character, using the device locale: "acme corp" becomes "Acme
        // corp". Null or empty input yields "".
        if (line != null && line.length() > 0)
            return line.substring(0, 1).toUpperCase(locale) + line.substring(1);
        else
            return "";
    }
}
