/*
 * Groups exhibitors into sticky-header sections by their type, using the stickyheaders
 * SectioningAdapter, and shows each exhibitor as a card under a header naming its type.
 * setExhibitors must be called before the list is shown: it splits the list into consecutive runs
 * of equal type, and every count and bind reads the sections it builds. The host also supplies the
 * callback, event id, header colour and context. A tap first hands the exhibitor to the callback,
 * then casts the stored context to Activity to open the tabbed detail fragment with the event id,
 * exhibitor id, attendee id and appointment time. Each new item holder overwrites the adapter's
 * context with its own view's context.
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

public class ExhibitorAdapter2 extends SectioningAdapter {
    Context mContext;
    List<LocalVariable.exhibitorObj> exhibitorObjs;
    ArrayList<Section> sections = new ArrayList<>();
    ImageLoader imageLoader;
    String backgroundColorCode;
    /**
     * Receives each tapped exhibitor before navigation; onClick calls it with no null check, so
     * setCallback must run before any tap.
     */
    ExhibitorFragmentInterface exhibitorFragmentInterface;

    void setCallback(ExhibitorFragmentInterface exhibitorFragmentInterface){
        this.exhibitorFragmentInterface = exhibitorFragmentInterface;
    }

    public List<LocalVariable.exhibitorObj> getExhibitorObjs() {
        return exhibitorObjs;
    }

    /**
     * Read only by capitalize, so the first letter is upper-cased by the device's language rules.
     */
    Locale locale = Locale.getDefault();
    /**
     * Takes the colour string for section headers; a null or "null" value leaves the layout's own
     * background.
     */
    public void setHeaderBackgroundColor(String backgroundColor){
        backgroundColorCode = backgroundColor;
    }

    /**
     * ItemViewHolder also writes this field, so the value used when binding and clicking comes
     * from whichever of the two ran last.
     */
    void setmContext(Context context){
        mContext = context;
    }
    String selectedEventId;

    void setSelectedEventId(String selectedEventId) {
        this.selectedEventId = selectedEventId;
    }

    /**
     * Sections follow runs, not distinct types, so the list must already be ordered by type.
     * Example: types A, A, B, A give three sections: A with 2 items, B with 1, and A again with 1.
     * Each type must be non-null, because equals is called on it.
     */
    public void setExhibitors(List<LocalVariable.exhibitorObj> exhibitorObjs) {
        this.exhibitorObjs = exhibitorObjs;

        String cId = "";
        // The list is rebuilt from scratch, so calling this again does not append to the old
        // sections.
        sections.clear();
        Section section = null;
        for (LocalVariable.exhibitorObj contact : exhibitorObjs) {
            String contactId = contact.type;

            if (!contactId.equals(cId)) {
                cId = contact.type;
                if (section != null) {
                    // A finished section is stored only when a new type starts; the last open
                    // section is added after the loop.
                    sections.add(section);
                }
                section = new Section();
                section.exhibitorTitle = cId;
            }

            // Keeps items out of the sections until the first section has been opened.
            if (section != null) {
                section.exhibitorObjs.add(contact);
            }
        }

        if (section != null) {
            sections.add(section);
        }

        // Tells the SectioningAdapter to recompute every section's positions and redraw.
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        Section section = sections.get(sectionIndex);
        return section.exhibitorObjs.size();
    }

    /**
     * Every section gets a header showing its type, and none gets a footer.
     */
    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    /**
     * Supplies an empty view, full width with wrap_content height, as the library's ghost header.
     */
    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SectioningAdapter.GhostHeaderViewHolder(v);
    }

    @Override
    public ExhibitorAdapter2.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.exhibitor_cv, parent, false);
        return new ExhibitorAdapter2.ItemViewHolder(v);
    }

    @Override
    public ExhibitorAdapter2.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_sticker_header, parent, false);
        return new ExhibitorAdapter2.HeaderViewHolder(v);
    }

    /**
     * The section and item indexes address the sections built by setExhibitors; the cast holds
     * because onCreateItemViewHolder returns this class's ItemViewHolder.
     */
    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        Section section = sections.get(sectionIndex);
        ExhibitorAdapter2.ItemViewHolder itemViewHolder = (ExhibitorAdapter2.ItemViewHolder) viewHolder;
        LocalVariable.exhibitorObj contact = section.exhibitorObjs.get(itemIndex);

        itemViewHolder.companyName.setText(contact.exhibitorName);
        itemViewHolder.description.setText(Html.fromHtml(contact.exhibitorDescription));
        // Each holder carries its own loader, while mContext is whatever setmContext or the newest
        // holder stored last.
        itemViewHolder.imageLoader.DisplayImage(contact.exhibitorLogo, itemViewHolder.exhibitorLogo, 100, mContext);

        // The static theme colour is skipped when it is the text "null"; any other value must
        // parse as a colour.
        if(!EventDetailActivity.themeColor.equals("null")){
            itemViewHolder.imageViewDescription.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        Section section = sections.get(sectionIndex);
        ExhibitorAdapter2.HeaderViewHolder headerViewHolder = (ExhibitorAdapter2.HeaderViewHolder) viewHolder;

        // Both a null reference and the text "null" mean no colour was chosen, and the header
        // keeps its layout background.
        if(backgroundColorCode != null){
            if(!backgroundColorCode.equals("null")) {
                headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor(backgroundColorCode));
            }
        }

        headerViewHolder.titleTextView.setText(section.exhibitorTitle);
    }

    /**
     * Upper-cases the first character with the default locale and keeps the rest; null and empty
     * input both give "". Example: "booth" becomes "Booth".
     */
    private String capitalize(String string) {
        if (string == null) {
            return "";
        }

        if (string.length() > 0) {
            String first = string.substring(0, 1).toUpperCase(locale);
            return first + string.substring(1);
        }

        return "";
    }

    /**
     * Builds a string of c spaces, so c = 3 gives "   "; a count of zero or less gives "".
     */
    private String pad(int c) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < c; i++) {
            buf.append(' ');
        }
        return buf.toString();
    }

    /**
     * One run of exhibitors that share a type; exhibitorTitle holds that type and appears in the
     * header.
     */
    private class Section {
        String exhibitorTitle;
        ArrayList<LocalVariable.exhibitorObj> exhibitorObjs = new ArrayList<>();
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder{
        final TextView companyName;
        final TextView description;
        final ImageView exhibitorLogo;
        final CardView cardView;
        final ImageView imageViewDescription;
        final ImageLoader imageLoader;


        ItemViewHolder(View itemView) {
            super(itemView);
            // The view's own context replaces the adapter's; the click handler later casts this to
            // Activity, so the list has to sit inside an Activity.
            mContext = itemView.getContext();

            imageLoader = new ImageLoader(mContext.getApplicationContext());

            companyName = (TextView)itemView.findViewById(R.id.exhibitor_name);
            description = (TextView)itemView.findViewById(R.id.exhibitor_description);
            exhibitorLogo = (ImageView)itemView.findViewById(R.id.exhibitor_logo);

            imageViewDescription = (ImageView)itemView.findViewById(R.id.exhibitor_cv_description_image);

            cardView = (CardView)itemView.findViewById(R.id.exhibitor_cv);

            this.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getSection and getPositionInSection map the holder's place in the list back
                    // to the same section data it was bound from.
                    LocalVariable.exhibitorObj contact = sections.get(getSection()).exhibitorObjs.get(getPositionInSection());
                    // The callback gets the exhibitor object itself and runs before the fragment
                    // switch.
                    exhibitorFragmentInterface.submitSelectedExhibitorStatusInterface(contact);

                    String selectedExhibitorId = contact.exhibitorId;

                    Fragment fragmentObj = new ExhibitorDetailFragmentWithTab();
                    Bundle bundle = new Bundle();
                    bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    bundle.putString("com.quaverix.event.selectedExhibitorId", selectedExhibitorId);
                    // The attendee id is read from a static field on ExhibitorFragment3 at tap
                    // time.
                    bundle.putString("attendee_id", ExhibitorFragment3.selectedAttendeeId);
                    bundle.putString("exhibitorAppointmentDateTime", contact.exhibitorAppointmentTime);
                    fragmentObj.setArguments(bundle);
                    FragmentManager fragmentManager2 = ((Activity) mContext).getFragmentManager();
                    FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                    // replace swaps out the contents of the event detail container, and
                    // addToBackStack lets Back return to this list.
                    fragmentTransaction2.replace(R.id.event_detail_fragment_container, fragmentObj).addToBackStack(null).commit();
                }
            });
        }
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleTextView;
        LinearLayout headerLayout;

        /**
         * Looks up the header text and the linear layout that onBindHeaderViewHolder may tint.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.sponsor_sticker_header_text_view);
            headerLayout = (LinearLayout)itemView.findViewById(R.id.sticker_header_linearLayout);
        }
    }
}
