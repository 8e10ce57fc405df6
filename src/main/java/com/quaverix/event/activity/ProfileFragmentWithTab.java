/*
 * Reads the event and attendee ids from the arguments in onCreate. onCreateView then builds a
 * ProfileFragmentWithTabAdapter on the child fragment manager and binds it to a CustomViewPager
 * and TabLayout. Each tab gets the adapter's custom view. A selection listener recolours the icon
 * inside each tab's custom view as the selection moves.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.event.R;

/**
 * Hosts the attendee's profile tabs (profile, contact card, certificates) in a pager that changes
 * page only through the tab bar; the selected tab's icon takes the theme colour.
 */
public class ProfileFragmentWithTab extends Fragment {

    private String selectedEventId, selectedAttendeeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so they must be set before the fragment is
        // created.
        Bundle extras = getArguments();
        selectedEventId = extras.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = extras.getString("com.quaverix.event.selectedAttendeeId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.profile_fragment_with_tab, container, false);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.profile_tab_layout);
        CustomViewPager viewPager = (CustomViewPager) rootView.findViewById(R.id.profile_view_pager);

        // The child fragment manager is used because the profile pages live nested inside this
        // fragment.
        ProfileFragmentWithTabAdapter adapter = new ProfileFragmentWithTabAdapter(getChildFragmentManager(),
                getActivity().getApplicationContext(), selectedEventId, getActivity(), selectedAttendeeId, false);
        viewPager.setAdapter(adapter);
        viewPager.setSmoothScroll(false);
        // Swiping is turned off, and setupWithViewPager wires tab taps to page changes, so the tab
        // bar is the only way to switch pages.
        viewPager.setPagingEnabled(false);
        tabLayout.setupWithViewPager(viewPager);
        // Custom views are set after setupWithViewPager because that call rebuilds the tabs from
        // the adapter; each view must contain the icon view the listener looks up.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                // The static theme colour holds the text null when the event has none; otherwise
                // it must be a form Color.parseColor accepts, such as #RRGGBB.
                if (!EventDetailActivity.themeColor.equals("null"))
                    icon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                else
                    icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.forest_green));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                // Unselected icons go back to dark grey whatever the theme colour is.
                icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.dark_grey_1));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return rootView;
    }
}
