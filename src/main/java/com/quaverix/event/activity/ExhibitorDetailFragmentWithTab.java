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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.event.R;

/**
 * Hosts the exhibitor detail tabs (detail, booths, survey) of ExhibitorDetailFragmentWithTabAdapter;
 * the selected tab's icon is larger and in the theme colour.
 */
public class ExhibitorDetailFragmentWithTab extends Fragment {

    TabLayout tabLayout;
    ViewPager viewPager;
    ExhibitorDetailFragmentWithTabAdapter adapter;
    Context mContext;
    private String selectedEventId, selectedExhibitorId, selectedAttendeeId, appointmentDateTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedExhibitorId = bundle.getString("com.quaverix.event.selectedExhibitorId");
        selectedAttendeeId = bundle.getString("attendee_id");
        appointmentDateTime = bundle.getString("exhibitorAppointmentDateTime");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.exhibitor_detail_fragment_with_tab, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.exhibitor_detail_tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.exhibitor_detail_view_pager);

        adapter = new ExhibitorDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId,
                selectedExhibitorId, selectedAttendeeId, appointmentDateTime, getActivity());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                if (!EventDetailActivity.themeColor.equals("null")) {
                    icon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                } else {
                    icon.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
                }
                setIconSize(icon, 28);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                icon.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
                setIconSize(icon, 20);
            }
        });
        return rootView;
    }

    private void setIconSize(ImageView icon, int dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        icon.getLayoutParams().height = px;
        icon.getLayoutParams().width = px;
        icon.requestLayout();
    }
}
