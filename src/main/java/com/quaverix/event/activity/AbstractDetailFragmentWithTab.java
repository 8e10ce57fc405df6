/*
 * Shows one abstract as pager pages that change only by tapping icon tabs. onCreate copies the
 * event, abstract and attendee ids from the fragment arguments, and onCreateView passes them to
 * the pager adapter, which also supplies each tab's icon view. Swiping and smooth scrolling are
 * off, and a tab listener marks the chosen tab by tinting its icon with the event's theme colour
 * at 28dp, while the tab left behind turns grey at 20dp.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.event.R;

/**
 * Hosts an abstract's detail, authors and content pages in a non-swipeable pager with icon tabs.
 */
public class AbstractDetailFragmentWithTab extends Fragment {

    TabLayout tabLayout;
    CustomViewPager viewPager;
    AbstractDetailFragmentWithTabAdapter adapter;
    Context mContext;
    private String selectedEventId, selectedAbstractId, selectedAttendeeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedAbstractId = bundle.getString("com.quaverix.event.selectedAbstractId");
        selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.view_pager);

        adapter = new AbstractDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId,
                selectedAbstractId, selectedAttendeeId, getActivity());
        viewPager.setAdapter(adapter);
        viewPager.setSmoothScroll(false);
        viewPager.setPagingEnabled(false);
        tabLayout.setupWithViewPager(viewPager);
        // Captions give each icon-only tab its accessibility description; the array needs at least
        // as many entries as the adapter has tabs, or captions[i] throws.
        String[] captions = getResources().getStringArray(R.array.abstract_tab_captions);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
            tabLayout.getTabAt(i).setContentDescription(captions[i]);
        }
        // A zero-height indicator hides the underline, so icon tint and size are the only signs of
        // selection.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The superclass switches the pager to this tab through setCurrentItem(int), which
                // CustomViewPager turns into an instant jump.
                super.onTabSelected(tab);
                ImageView imgView = tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                // The theme colour is kept as a string, and the literal "null" means the event has
                // no colour, so the app's base colour is used instead.
                if (!EventDetailActivity.themeColor.equals("null")) {
                    imgView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                } else {
                    imgView.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
                }
                resize(imgView, 28);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                ImageView imgView = tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                imgView.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
                resize(imgView, 20);
            }
        });
        return rootView;
    }

    private void resize(ImageView imgView, int dp) {
        // Converts dp to pixels for this screen's density, truncating; 28dp at a density of 2.0
        // gives 56 pixels.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        imgView.getLayoutParams().height = size;
        imgView.getLayoutParams().width = size;
        // The layout params are changed in place, so a new layout pass must be requested before
        // the new size shows.
        imgView.requestLayout();
    }
}
