/*
 * Hosts a two-tab pager of itinerary pages, built by ItineraryFragmentWithTabAdapter from the
 * event and attendee ids in the arguments. Each tab gets a custom icon-and-title view. Selecting a
 * tab switches the page and tints its icon with the theme colour, with a smaller top margin and
 * larger text; the deselected tab turns grey with a larger margin and smaller text. The tab layout
 * is kept in a static field so that hideToolBar can slide it away, which needs onCreateView to
 * have run. Each resume records a screen view with the analytics tracker.
 */
package com.quaverix.event.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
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

public class ItineraryFragmentWithTab extends Fragment{

    ItineraryFragmentWithTabAdapter adapter;
    /**
     * Titles by tab position. getTabView indexes this array and tabIcons, so the pager can have at
     * most two pages.
     */
    static final String[] pageTitle = { "my itinerary", "my session"};
    /**
     * Never changed from 0 and only used as the indicator height, which makes the underline
     * invisible.
     */
    private int selectedTabPos = 0;
    private int[] tabIcons = {
            R.drawable.drawer_agenda,
            R.drawable.drawer_speaker
    };
    Context mContext;
    CustomViewPager viewPager;
    /**
     * Static so hideToolBar can reach it without an instance; it holds the tab layout of the most
     * recently created view.
     */
    public static TabLayout tabLayout;
    private String selectedEventId, selectedAttendeeId;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        // The application object must be an AnalyticsApplication, or this cast throws.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Arguments must be set before onCreate; both ids are passed on to the page adapter.
        Bundle bundle = this.getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);

        setHasOptionsMenu(true);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) view.findViewById(R.id.view_pager);

        setupUI();
        attachAdapter();

        return view;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Runs on every resume, so coming back to this screen records another screen view.
        mTracker.setScreenName("ItineraryFragment");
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
    public void onDestroy(){
        super.onDestroy();
    }

    void setupUI(){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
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
        // The child fragment manager makes the pages belong to this fragment.
        adapter = new ItineraryFragmentWithTabAdapter (getChildFragmentManager(), mContext, selectedEventId, selectedAttendeeId, getActivity());
        viewPager.setAdapter(adapter);
        viewPager.setSmoothScroll(false);
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new CustomPageTransformer());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        // Creates one tab per adapter page from its titles; the loop below then replaces each
        // tab's content with a custom view.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0 ; i < tabLayout.getTabCount() ; i++){
            tabLayout.getTabAt(i).setCustomView(getTabView(i));
        }

        tabLayout.setSelectedTabIndicatorHeight(selectedTabPos);
        // Extends ViewPagerOnTabSelectedListener, so the super call moves the pager to the tapped
        // tab before the styling.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                // A tab without the custom view throws NullPointerException here; it is caught, so
                // the page switch already made by super still stands.
                try {
                    ImageView tabIcon = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                    //change icon color
                    if (!EventDetailActivity.themeColor.equals("null")) {
                        tabIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                    }
                    else {
                        tabIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                    }
                    // Converts 6 dp to pixels, e.g. 12 px at density 2.0. The unselected tab uses
                    // 8 dp, 16 px at that density, so the selected icon sits higher.
                    int dp = (int) (6 * getResources().getDisplayMetrics().density);
                    // Edits a copy of the params and sets it back: keeps the left margin, sets the
                    // top margin to dp and the right margin to 0, and centres the icon
                    // horizontally.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (tabIcon.getLayoutParams());
                    params.setMargins(params.leftMargin, dp, 0, params.rightMargin);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tabIcon.setLayoutParams(params);
                    TextView text = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                    text.setTextSize(13);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                // Reverses the selected styling: grey icon, 8 dp top margin and 11 sp text.
                ImageView tabIcon = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                //change icon color
                tabIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                int dp = (int) (8 * getResources().getDisplayMetrics().density);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (tabIcon.getLayoutParams());
                params.setMargins(params.leftMargin, dp, 0, params.rightMargin);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tabIcon.setLayoutParams(params);
                TextView text = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                text.setTextSize(11);

            }
        });


    }

    public static void hideToolBar(){
        // Slides the tabs down by their own height on an accelerating curve, but sets them to GONE
        // as soon as the animation starts.
        tabLayout.animate()
                .translationY(tabLayout.getHeight())
                .setInterpolator(new AccelerateInterpolator(2.0f))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        tabLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * position indexes tabIcons and pageTitle, so it must be 0 or 1; tab 0 starts tinted as
     * selected, matching the pager's first page.
     */
    public View getTabView(int position) {
        View tabView = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);

        ImageView imageView = (ImageView) tabView.findViewById(R.id.favourite_custom_tab_imgView);
        imageView.setImageResource(tabIcons[position]);
        if (position == 0) {
            //change icon color
            if (!EventDetailActivity.themeColor.equals("null")) {
                imageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            }
            else {
                imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
            }
        } else {
            //change icon color
            imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
        }

        TextView tv = (TextView) tabView.findViewById(R.id.tfavourite_custom_tab_textView);
        tv.setText(pageTitle[position]);
        return tabView;
    }

}
