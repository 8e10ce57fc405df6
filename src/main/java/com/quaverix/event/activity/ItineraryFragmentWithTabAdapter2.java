/*
 * Backs a pager whose pages are registered at run time through addFrag, each fragment paired with
 * a title kept at the same index in a parallel list. When the pager asks for a page, the stored
 * fragment gets fresh arguments built from its title. The title is the key for its itinerary list
 * in the supplied map and is also passed as the selected date, along with the tab index and both
 * IDs. Pages exist only after addFrag calls, since getCount is the list size.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.quaverix.event.LocalVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class ItineraryFragmentWithTabAdapter2 extends FragmentStatePagerAdapter {
    Context mContext;
    String selectedEventId, selectedAttendeeId;
    private HashMap<String, ArrayList<LocalVariable.myItineraryObj2>> itineraryHashMap;
    /**
     * This list runs parallel to mFragmentTitleList: index i in both lists describes the same
     * page.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    ItineraryFragmentWithTabAdapter2(FragmentManager fm, Context c, String eventId, String attendeeId, HashMap<String, ArrayList<LocalVariable.myItineraryObj2>> hashMap) {
        super(fm);
        this.mContext = c;
        selectedEventId = eventId;
        selectedAttendeeId = attendeeId;
        itineraryHashMap = hashMap;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mFragmentList.get(position);
        String title = mFragmentTitleList.get(position);
        // The title doubles as the map key. A title with no entry gives null, which is then stored
        // under "match_making".
        ArrayList<LocalVariable.myItineraryObj2> myItineraryObj2List = itineraryHashMap.get(title);

        Bundle bundle = new Bundle();
        bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
        bundle.putString("selectedDate", mFragmentTitleList.get(position));
        bundle.putInt("selectedTab", position);
        bundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        bundle.putSerializable("match_making",myItineraryObj2List);
        // The stored fragment instance is returned, not a new one, and each call replaces the
        // arguments set on it before.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Adds one page at the end, so the order of calls sets the tab order and the selectedTab
     * index.
     */
    public void addFrag(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

}
