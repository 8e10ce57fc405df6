/*
 * Supplies a two-page pager: page 0 is a MyItineraryFragmentWithTab and page 1 a
 * FullItineraryFragmentWithTab. Each request builds a fresh fragment. Its arguments carry the
 * event ID, the attendee ID and a "type" string read from ItineraryFragmentWithTab.pageTitle at
 * the page's index, so pageTitle needs at least two entries. The IDs given to the constructor are
 * the only data passed on to the pages.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

class ItineraryFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    Context mContext;
    /**
     * Per instance, so each adapter builds its pages with its own IDs.
     */
    String selectedEventId, selectedAttendeeId;
    Activity activity;
    /**
     * This fixed page count is what getCount returns. getItem only handles positions 0 and 1, so
     * raising this needs a matching new case there.
     */
    private static final int pageSize = 2;

    ItineraryFragmentWithTabAdapter(FragmentManager fm, Context c, String eventId, String attendeeId, Activity a) {
        super(fm);
        this.mContext = c;
        selectedEventId = eventId;
        selectedAttendeeId = attendeeId;
        activity = a;
    }


    // Forces all pages to be recreated when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // The position picks both the fragment class and the pageTitle index. For example,
        // position 1 builds a FullItineraryFragmentWithTab whose type is pageTitle[1].
        switch (position) {
            case 0:
                MyItineraryFragmentWithTab myItineraryFragmentWithTab = new MyItineraryFragmentWithTab();
                Bundle bundle = new Bundle();
                bundle.putString("com.quaverix.event.selectedEventId",selectedEventId);
                bundle.putString("type", ItineraryFragmentWithTab.pageTitle[position]);
                bundle.putString("com.quaverix.event.selectedAttendeeId",selectedAttendeeId);
                myItineraryFragmentWithTab.setArguments(bundle);
                return myItineraryFragmentWithTab;
            case 1:
                FullItineraryFragmentWithTab fullItineraryFragmentWithTab = new FullItineraryFragmentWithTab();
                Bundle bundle_2 = new Bundle();
                bundle_2.putString("com.quaverix.event.selectedEventId",selectedEventId);
                bundle_2.putString("type", ItineraryFragmentWithTab.pageTitle[position]);
                bundle_2.putString("com.quaverix.event.selectedAttendeeId",selectedAttendeeId);
                fullItineraryFragmentWithTab.setArguments(bundle_2);
                return fullItineraryFragmentWithTab;
        }
        // This is reached only for positions other than 0 and 1, which the pager does not request
        // while getCount returns 2.
        return null;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Both pages return a null title, so this adapter supplies no tab text.
        switch (position) {
            case 0:
                return null;
            case 1:
                return null;
        }
        return null;
    }

}
