/*
 * Collects one agenda page per date in the order they are added. addFrag puts the event and
 * attendee ids, the date, the page's index and a type into each page's arguments. It then keeps
 * the page and its date title in two parallel lists that getItem, getCount and getPageTitle read
 * by position.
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
 * One agenda page per date; the date is the tab title and goes to its page with the event,
 * attendee, tab index and page type.
 */
class AgendaFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    Context mContext;
    String selectedEventId, selectedAttendeeId;
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    AgendaFragmentWithTabAdapter(FragmentManager fm, Context c, String eventId, String attendeeId) {
        super(fm);
        this.mContext = c;
        selectedEventId = eventId;
        selectedAttendeeId = attendeeId;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance that was passed to addFrag, so its arguments are the ones set
        // there.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void addFrag(Fragment fragment, String title, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
        bundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        bundle.putString("selectedDate", title);
        // The list size before adding is the new page's index: the third page added gets 2.
        bundle.putInt("selectedTab", mFragmentList.size());
        bundle.putString("selectedType", type);
        fragment.setArguments(bundle);
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
