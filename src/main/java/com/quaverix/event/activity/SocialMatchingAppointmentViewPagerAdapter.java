/*
 * Builds a fixed three-tab pager of matching appointments, titled pending, accepted and rejected,
 * where each tab is a new fragment of its own class. getItem gives each fragment an argument
 * bundle with the event id, the attendee id and the same appointment list, so all three tabs
 * receive identical data. getItemPosition marks every page as changed, so after
 * notifyDataSetChanged the pager rebuilds all fragments from the current field values.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.quaverix.event.LocalVariable;

import java.util.ArrayList;

class SocialMatchingAppointmentViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page count returned by getCount; it must stay equal to the number of cases in getItem and
     * the entries in pageTitle.
     */
    private static final int pageSize = 3;
    /**
     * Per instance, so each adapter passes its own ids in getItem.
     */
    private String mEventAttendeeId;
    private static final String pageTitle[] = {"pending", "accepted", "rejeceted"};

    String mSelectedEventId;

    /**
     * The empty list from the initializer is replaced in the constructor, so this field ends up
     * holding the caller's list reference.
     */
    ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs = new ArrayList<>();

    SocialMatchingAppointmentViewPagerAdapter(FragmentManager fm, String eventId, String attendeeId,
                                              ArrayList<LocalVariable.MatchingAppointmentObj> matchingAttendeeObjects) {
        super(fm);

        mSelectedEventId = eventId;
        mEventAttendeeId = attendeeId;

        this.matchingAppointmentObjs = matchingAttendeeObjects;

    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        // Positions 0, 1 and 2 map to the pending, accepted and rejected fragments, and any other
        // position returns null; getCount of 3 keeps pager positions in that range.
        switch (position) {
            case 0:
                fragment = new SocialMatchingAppointmentPendingFragment();
                Bundle bundle = new Bundle();
                // The three bundle keys are the same string literals in every case, so renaming a
                // key means changing it in all three branches.
                bundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                bundle.putString("com.quaverix.event.selectedAttendeeId", mEventAttendeeId);

                bundle.putSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA", matchingAppointmentObjs);
                fragment.setArguments(bundle);
                return fragment;
            case 1:
                fragment = new SocialMatchingAppointmentAcceptedFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                bundle1.putString("com.quaverix.event.selectedAttendeeId", mEventAttendeeId);
                bundle1.putSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA", matchingAppointmentObjs);
                fragment.setArguments(bundle1);
                return fragment;
            case 2:
                fragment = new SocialMatchingAppointmentRejectedFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                bundle2.putString("com.quaverix.event.selectedAttendeeId", mEventAttendeeId);
                bundle2.putSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA", matchingAppointmentObjs);
                fragment.setArguments(bundle2);
                return fragment;
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // The index into pageTitle equals the position, and positions outside 0 to 2 fall through
        // to the final null.
        switch (position) {
            case 0:
                return pageTitle[0];
            case 1:
                return pageTitle[1];
            case 2:
                return pageTitle[2];
        }
        return null;
    }

    // Always recreate pages when the data set changes
    @Override
    public int getItemPosition(Object object) {
        // Because POSITION_NONE is returned for every object, no existing fragment is reused.
        return SocialMatchingAppointmentViewPagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pageSize;
    }
}
