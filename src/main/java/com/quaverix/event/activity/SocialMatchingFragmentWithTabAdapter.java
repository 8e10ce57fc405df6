/*
 * Supplies the single page and its custom tab view for the matching pager. The constructor stores
 * the event and attendee ids in static fields, and getItem builds a page fragment and passes those
 * ids to it through a Bundle. getTabView builds the icon-and-label view the host puts on each tab.
 * getPageTitle returns null and getItemPosition returns POSITION_NONE, so pages are rebuilt
 * whenever the data set is reported changed.
 */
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

class SocialMatchingFragmentWithTabAdapter extends FragmentStatePagerAdapter {

    /**
     * Indexed by page position, both for the tab label and for the "type" argument given to each
     * page.
     */
    private final static String[] pageTitle = {"main"};
    /**
     * Static, so every instance and every getItem call read the ids passed to the most recently
     * built adapter.
     */
    static String selectedEventId ;
    static String selectedAttendeeId ;
    /**
     * Returned by getCount, so the pager, and the tab layout set up from it, hold exactly one
     * page.
     */
    private final static int pageSize = 1;

    private int[] tabIcons = {
            R.drawable.drawer_matching
    };

    Context mContext;
    Activity activity;


    /**
     * The host passes its child fragment manager, so the page fragments are managed under the host
     * fragment.
     */
    SocialMatchingFragmentWithTabAdapter(FragmentManager fm, Context context, String selectedEventId, String selectedAttendeeId, Activity activity) {
        super(fm);

        mContext = context;
        SocialMatchingFragmentWithTabAdapter.selectedEventId = selectedEventId;
        SocialMatchingFragmentWithTabAdapter.selectedAttendeeId = selectedAttendeeId;
        this.activity = activity;

    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes it possible to reload the PagerAdapter
        return POSITION_NONE;
    }

    /**
     * Returns a new fragment with its arguments set for the given position; a position with no
     * matching case returns null.
     */
    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        Bundle args = null;

        switch (position){

            case 0:

                fragment = new SocialMatchingFragment();
                args = new Bundle();
                // These are the same keys the host fragment reads in its onCreate.
                args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);

                args.putString("type", pageTitle[position]);
                fragment.setArguments(args);
                break;

            case 1:

                fragment = new SocialMatchingFavouriteFragment();
                args = new Bundle();
                args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);

                args.putString("type", pageTitle[position]);
                fragment.setArguments(args);
                break;

            case 2:

                fragment = new SocialMatchingArchiveFragment();
                args = new Bundle();
                args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                args.putString("com.quaverix.event.selectedAttendeeId", selectedEventId);
                args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);

                args.putString("type", pageTitle[position]);
                fragment.setArguments(args);
                break;

            case 3:

                fragment = new SocialMatchingTimeSlotFragment();
                args = new Bundle();
                args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                args.putString("com.quaverix.event.selectedAttendeeId", selectedEventId);
                args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);

                args.putString("type", pageTitle[position]);
                fragment.setArguments(args);
                break;

            case 4:

                fragment = new SocialMatchingAppointmentTabFragment();
                args = new Bundle();
                args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                args.putString("com.quaverix.event.selectedAttendeeId", selectedEventId);
                args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);

                args.putString("type", pageTitle[position]);
                fragment.setArguments(args);
                break;


        }

        return fragment;
    }

    /**
     * Builds the custom tab view for a position; position must be a valid index into both tabIcons
     * and pageTitle.
     */
    public View getTabView(int position) {
        // Inflated with a null parent, so the view has no layout params until the tab that
        // receives it sets them.
        View view = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.favourite_custom_tab_imgView);

        imageView.setImageResource(tabIcons[position]);
        // Only position 0 starts tinted as selected, which matches the first tab being selected
        // when the pager is attached.
        if(position == 0){

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // themeColor must be a valid colour string or the literal "null".
            if(!EventDetailActivity.themeColor.equals("null")){
                imageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            }else{
                imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
            }
        }else{
            imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
        }

        TextView textView = (TextView) view.findViewById(R.id.tfavourite_custom_tab_textView);

        textView.setText(pageTitle[position]);

        return view;
    }


    // Tabs use custom views, so no page title is provided
    @Override
    public CharSequence getPageTitle(int position) {

        return null;
    }




}
