/*
 * Hosts a tabbed pager of favourite pages for one event. onCreate reads the event id from the
 * fragment arguments, and onCreateView builds FavouriteFragmentWithTabAdapter on the child
 * fragment manager. It attaches the adapter to a CustomViewPager with paging and smooth scrolling
 * turned off, links the TabLayout and gives each tab a custom view from the adapter. A tab
 * listener restyles the selected and unselected tabs, changing text colour, text size and the
 * icon's top margin, because the usual indicator is hidden.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.view.CustomPageTransformer;

public class FavouriteFragmentWithTab extends Fragment {
    /**
     * Application context, used for the colour lookups in the tab listener.
     */
    Context mContext;

    FavouriteFragmentWithTabAdapter adapter;
    CustomViewPager viewPager;
    public TabLayout tabLayout;


    private Tracker mTracker;

    private String selectedEventId;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mContext = this.getActivity().getApplicationContext();
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        Bundle extras = getArguments();
        // Read from the arguments; FavouriteFragment reads its event id from shared preferences.
        selectedEventId = extras.getString("com.quaverix.event.selectedEventId");
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        setHasOptionsMenu(true);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.view_pager);


        setupUI();
        attachAdapter();

        return rootView;
    }
    @Override
    public void onStart(){
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("AgendaFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    public void onStop(){
        super.onStop();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    void setupUI(){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    private void attachAdapter(){
        setupViewPager();
    }
    private void setupViewPager(){
        // The child fragment manager makes the pager's pages children of this fragment.
        adapter = new FavouriteFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, getActivity());

        viewPager.setAdapter(adapter);
        viewPager.setSmoothScroll(false);
        // Page changes then go through tab taps, which the listener below passes to the pager.
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new CustomPageTransformer());
        // setupWithViewPager makes the tabs from the adapter's pages, so the custom views can only
        // be set afterwards.
        tabLayout.setupWithViewPager(viewPager);
        for(int i = 0; i < tabLayout.getTabCount(); i++){
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }

        // The indicator is hidden, so the selected tab is shown only by the restyling below.
        tabLayout.setSelectedTabIndicatorHeight(0);
        // Extends ViewPagerOnTabSelectedListener and calls super in each override, so a tap still
        // switches the pager page.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                // The string "null" means no theme colour is set, so the fixed green is used.
                if(!EventDetailActivity.themeColor.equals("null")){
                    textView.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
                }
                else{
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                }
                // 6 dp converted to pixels: at density 2.0 this is 12 px. Selected tabs get a 6 dp
                // top margin and 11 sp text, unselected ones 8 dp and 9 sp, so the selected icon
                // sits 2 dp higher.
                int pixels = (int) (6 * getResources().getDisplayMetrics().density);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageView.getLayoutParams());

                layoutParams.setMargins(layoutParams.leftMargin, pixels, 0, layoutParams.rightMargin);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageView.setLayoutParams(layoutParams);
                textView.setTextSize(11);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab){
                super.onTabUnselected(tab);
                ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                textView.setTextColor(ContextCompat.getColor(mContext,R.color.dark_grey_1));
                // 8 dp in pixels: at density 2.0 this is 16 px.
                int pixels = (int) (8 * getResources().getDisplayMetrics().density);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageView.getLayoutParams());

                layoutParams.setMargins(layoutParams.leftMargin, pixels, 0, layoutParams.rightMargin);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageView.setLayoutParams(layoutParams);
                textView.setTextSize(9);
            }
        });
    }
}
