/*
 * Builds a tabbed screen of note pages for one event: a TabLayout bound to a CustomViewPager whose
 * pages and tab views come from NoteFragmentWithTabAdapter. Tab taps reach the pager through a
 * ViewPagerOnTabSelectedListener, which also restyles the tabs. A selected tab gets the event
 * theme colour, 11 sp text and a 6 dp icon top margin; an unselected tab goes back to grey, 9 sp
 * text and an 8 dp margin. Each resume sends a screen-view hit to the analytics tracker.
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

public class NoteFragmentWithTab extends Fragment {

    /**
     * Static, so every instance shares it; the tab listeners read colours through it.
     */
    static Context mContext;

    private String selectedEventId;

    /**
     * Static and replaced each time a view is created.
     */
    public static TabLayout tabLayout;

    CustomViewPager viewPager;

    NoteFragmentWithTabAdapter adapter;

    private Tracker mTracker;


    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        // The application object must be an AnalyticsApplication, or this cast throws.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        Bundle extras = getArguments();
        selectedEventId = extras.getString("com.quaverix.event.selectedEventId");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.note_fragment_with_tab, container, false);
        setHasOptionsMenu(true);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.view_pager);

        setupUI();
        // Runs after the view lookups above, since setupViewPager uses both viewPager and
        // tabLayout.
        attach(true);
        return rootView;
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onResume() {

        super.onResume();

        // The screen name sent is "AgendaFragment", as written.
        mTracker.setScreenName("AgendaFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    void setupUI() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

        });

    }

    private void attach(boolean indexed) {
        setupViewPager();
    }

    private void setupViewPager() {

        // Pages are child fragments, so they live in this fragment's child manager.
        adapter = new NoteFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, getActivity());
        viewPager.setAdapter(adapter);
        viewPager.setSmoothScroll(false);
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new CustomPageTransformer());

        // setupWithViewPager rebuilds the tabs from the adapter's pages, so the custom views can
        // only be attached after this call, one per tab index.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }

        // Zero height hides the indicator, leaving colour, text size and icon margin as the only
        // signs of selection.
        tabLayout.setSelectedTabIndicatorHeight(0);

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // The superclass call switches the pager to this tab's page; the rest only
                // restyles the tab.
                super.onTabSelected(tab);

                final ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.note_custom_tab_imgView);

                TextView text = (TextView) tab.getCustomView().findViewById(R.id.note_custom_tab_textView);

                // The theme colour is a string: the literal "null" falls back to forest_green, and
                // any other value must be a format Color.parseColor accepts, such as "#RRGGBB".
                if(!EventDetailActivity.themeColor.equals("null")){

                    text.setTextColor(Color.parseColor(EventDetailActivity.themeColor));

                }else{

                    text.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                }


                // 6 dp converted to pixels by screen density: at density 2.0 the top margin is 12
                // px, against 16 px from the 8 dp used when unselected.
                int marginTop_DP = (int) (getResources().getDisplayMetrics().density * 6);
                // New params are copied from the icon's current ones so width and height carry
                // over, and the centring rule is added again on the new object.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( icon.getLayoutParams() );
                layoutParams.setMargins( layoutParams.leftMargin, marginTop_DP, 0, layoutParams.rightMargin );
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                icon.setLayoutParams( layoutParams );

                text.setTextSize(11);

            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
                super.onTabUnselected(tab);

                final ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.note_custom_tab_imgView);

                TextView text = (TextView) tab.getCustomView().findViewById(R.id.note_custom_tab_textView);

                // Unselected text always goes to dark_grey_1, whatever the theme colour.
                text.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));

                int marginTop_DP = (int) (getResources().getDisplayMetrics().density * 8);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( icon.getLayoutParams() );
                layoutParams.setMargins( layoutParams.leftMargin, marginTop_DP, 0, layoutParams.rightMargin );
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                icon.setLayoutParams( layoutParams );

                text.setTextSize(9);
            }
        });
    }
}
