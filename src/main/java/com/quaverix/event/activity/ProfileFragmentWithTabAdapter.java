package com.quaverix.event.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentStatePagerAdapter;

import com.quaverix.event.R;

import java.util.ArrayList;

/**
 * Profile tabs: profile always, then contact unless VCard is disabled, then certificate unless
 * certificates or the exhibitors module are disabled.
 */
class ProfileFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    Activity activity;
    /**
     * Static fields, so the latest constructed adapter's ids are shared by every instance.
     */
    static String selectedEventId, selectedAttendeeId;
    Context mContext;  //get the context
    // Number of tabs. It will depends on the event site preset
    private static int pageSize = 3;
    private static ArrayList<String> pageCaption = new ArrayList<>();
    private static ArrayList<Integer> pageIcons = new ArrayList<>();
    private boolean isCertificateDisable = false;

    /**
     * Captions and icons are rebuilt on each construction; the static lists then reflect the
     * newest adapter's flags.
     */
    ProfileFragmentWithTabAdapter(FragmentManager fm, Context context, String mSelectedEventId, Activity activity, String selectedAttendeeId, boolean isCertificateDisable) {
        super(fm);
        mContext = context;
        this.selectedEventId = mSelectedEventId;
        this.activity = activity;
        this.selectedAttendeeId = selectedAttendeeId;
        this.isCertificateDisable = isCertificateDisable;
        // Initialize the caption and the icons
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int position) {
        // Return the current page to the ViewPager element
        switch (position) {
            case 0:
                AttendeeFragment information = new AttendeeFragment();
                Bundle pro = new Bundle();
                pro.putString("com.quaverix.event.selectedEventId", selectedEventId);
                pro.putString("attendee_id", selectedAttendeeId);
                pro.putString("type", pageCaption.get(position));
                information.setArguments(pro);
                return information;
            case 1:
                // Position 1 is contact when VCard is enabled, otherwise certificate; this must
                // match the tab order built in setupCaptionAndIcon.
                if (!EventDetailActivity.disableModule.contains("VCard")) {
                    AttendeeContactFragment contact = new AttendeeContactFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    bundle2.putString("type", pageCaption.get(position));

                    contact.setArguments(bundle2);
                    return contact;
                } else {
                    AttendeeCertificateFragment certificate = new AttendeeCertificateFragment();
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    bundle4.putString("type", pageCaption.get(position));
                    bundle4.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                    certificate.setArguments(bundle4);
                    return certificate;
                }
            // Only reached when three tabs exist, that is when contact and certificate are both
            // enabled.
            case 2:
                // The certificate tab here ignores isCertificateDisable and the exhibitors check;
                // getCount alone keeps this position out of range when those hide it.
                AttendeeCertificateFragment certificate = new AttendeeCertificateFragment();
                Bundle bundle4 = new Bundle();
                bundle4.putString("com.quaverix.event.selectedEventId", selectedEventId);
                bundle4.putString("type", pageCaption.get(position));
                bundle4.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);

                certificate.setArguments(bundle4);
                return certificate;

            default:
                return null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    // This method return the titles for the Tabs in the Tab Strip
    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    // Returns the number of pages
    @Override
    public int getCount() {
        return pageSize;
    }

    // Returns the custom view which will be set as the tab in the tab layout
    public View getTabView(int position) {
        //LayoutInflater's inflate function transforms a xml layout file into the corresponding view object
        // where first argument specifies the layout being used, and the second argument is ignored for the top level layout, thus can be set as null
        View tab = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        //the inflated tab layout contains a imageView and a textView object to display the tab description
        //get the component handler from the inflated layout
        ImageView img = (ImageView) tab.findViewById(R.id.favourite_custom_tab_imgView);
        // Indexes match pageCaption; positions must be below pageSize.
        final int iconRef = pageIcons.get(position);
        img.setImageResource(iconRef);
        //tint the first tab icon with the theme color and the others with dark grey
        if (position != 0)
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
        else if (!EventDetailActivity.themeColor.equals("null"))
            img.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        else
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
        //write the appropriate tab name to the textView component
        TextView txt = (TextView) tab.findViewById(R.id.tfavourite_custom_tab_textView);
        txt.setText(pageCaption.get(position));
        return tab;
    }
    // Generates the caption and icon ID based on the preset module flags in the event detail page
    private void setupCaptionAndIcon() {
        // New lists replace the static ones so repeated construction does not append duplicate
        // tabs.
        pageCaption = new ArrayList<>();
        pageIcons = new ArrayList<>();
        pageCaption.add("profile");
        pageIcons.add(R.drawable.drawer_profile);
        if (!EventDetailActivity.disableModule.contains("VCard")) {
            pageCaption.add("contact");
            pageIcons.add(R.drawable.drawer_speaker);
        }
        if (!isCertificateDisable) {
            if (!EventDetailActivity.disableModule.contains("exhibitors")) {
                pageCaption.add("certificate");
                pageIcons.add(R.drawable.profile_cert);
            }
        }
        pageSize = pageCaption.size();
    }
}
