/*
 * Backs a state pager with three parallel lists that addFrag keeps in step, so position i means
 * the same page in each. getItem builds the page's arguments anew each time it is asked, adding
 * the event and attendee ids from the constructor.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of one itinerary day each, added through addFrag; a page gets its date, tab index and the
 * list it shows ("itinerarayFragment" or "fullitineraryFragment") as arguments.
 */
class MyItineraryFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    private final String selectedEventId, selectedAttendeeId;
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private final List<String> mFragmentTypeList = new ArrayList<>();

    MyItineraryFragmentWithTabAdapter(FragmentManager fm, Context c, String eventId, String attendeeId) {
        super(fm);
        selectedEventId = eventId;
        selectedAttendeeId = attendeeId;
    }

    @Override
    public Fragment getItem(int position) {
        // The stored fragment instance is returned, not a new one, and its arguments are replaced
        // each time the pager asks for it.
        Fragment fragment = mFragmentList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
        bundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        // The tab title doubles as the page's date, so the title given to addFrag must be the date
        // text the page expects.
        bundle.putString("selectedDate", mFragmentTitleList.get(position));
        // The tab index is simply the position, so pages are numbered 0, 1, 2 in the order addFrag
        // was called.
        bundle.putInt("selectedTab", position);
        bundle.putString("selectedType", mFragmentTypeList.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void addFrag(Fragment fragment, String title, String type) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
        mFragmentTypeList.add(type);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
