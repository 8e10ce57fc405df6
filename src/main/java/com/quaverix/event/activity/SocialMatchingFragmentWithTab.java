/*
 * Hosts a one-page, non-swipeable pager for the social matching screen, with its tab strip kept
 * hidden. onCreate reads the event and attendee ids from the arguments, and onCreateView finds the
 * views and then builds the pager adapter that passes those ids on to the page. A static tabLayout
 * reference is shared with other code while this view exists. Each resume sends an analytics
 * screen-view hit.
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

public class SocialMatchingFragmentWithTab extends Fragment {

    /**
     * Application context taken in onCreate; the adapter and the tab listeners use it to inflate
     * tab views and look up colours.
     */
    Context mContext;
    private Tracker mTracker;
    private String selectedEventId;
    private String selectedAttendeeId;
    /**
     * Static, so it points at the tab layout of the most recently created view; it is cleared when
     * that view is destroyed.
     */
    public static TabLayout tabLayout;
    CustomViewPager viewPager;
    SocialMatchingFragmentWithTabAdapter adapter;


    /**
     * Public no-argument constructor, which the platform needs to recreate the fragment by
     * reflection; the ids travel in the arguments Bundle instead.
     */
    public SocialMatchingFragmentWithTab(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        // The hosting application must be an AnalyticsApplication, or this cast throws
        // ClassCastException.
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        // getArguments() is null when no arguments were set, so the creator must always supply
        // this Bundle; a missing key just leaves the id null.
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);

        setHasOptionsMenu(true);

        // Assigns the static field, so any earlier instance's reference is replaced by this view's
        // tab layout.
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager ) rootView.findViewById(R.id.view_pager);

        // Both calls use tabLayout and viewPager, so they must run after the two lookups above.
        setupUI();
        attachAdapter();

        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();

        // The name is set before send, so the hit built below carries it.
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
    public void onDestroyView(){
        View rootView = getView();
        // Clears the static only if it still points at this view's tab layout, so a newer
        // instance's reference is not wiped.
        if (rootView != null && tabLayout == rootView.findViewById(R.id.tab_layout)) {
            tabLayout = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Registers a page listener whose callbacks do nothing and hides the tab strip.
     */
    void setupUI(){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabLayout.setVisibility(View.GONE);
    }

    private void attachAdapter() {
        setupViewPager();

    }

    private void setupViewPager() {

        adapter = new SocialMatchingFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedAttendeeId, getActivity());

        viewPager.setAdapter(adapter);
        // With smooth scrolling and paging turned off, the user cannot swipe, and page changes
        // jump straight to the target.
        viewPager.setSmoothScroll(false);
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new CustomPageTransformer());

        tabLayout.setVisibility(View.GONE);



        // setupWithViewPager rebuilds the tabs from the adapter, one per page (one here), so the
        // custom views must be set after it.
        tabLayout.setupWithViewPager(viewPager);


        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));

        }

        // A zero-height indicator hides the underline; selection is shown only by the icon tint,
        // margin and text size below.
        tabLayout.setSelectedTabIndicatorHeight(0);

        // Extends the pager listener so the super calls still switch pages when a tab is selected.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);

                // A theme colour string other than the literal "null" is parsed as a colour;
                // otherwise forest green is used, the same rule getTabView applies to position 0.
                if(!EventDetailActivity.themeColor.equals("null")){
                    imageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                }else{
                    imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                }

                // Converts 6dp to pixels: at density 2.0 this is 12px, while the unselected case's
                // 8dp gives 16px, so a selected icon sits 2dp higher.
                int topMargin = (int)((6) * getResources().getDisplayMetrics().density);

                // getLayoutParams() is typed as ViewGroup.LayoutParams, so this constructor copies
                // only width and height; that is why the centring rule is added again.
                RelativeLayout.LayoutParams imagePhotoRP = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
                imagePhotoRP.setMargins(imagePhotoRP.leftMargin, topMargin, 0, imagePhotoRP.rightMargin );
                imagePhotoRP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageView.setLayoutParams(imagePhotoRP);

                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                // Text size is in sp: 13 when selected against 11 when unselected.
                textView.setTextSize(13);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);

                ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                // Unselected tabs always get dark grey, whatever the theme colour.
                imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));

                int topMargin = (int)((8) * getResources().getDisplayMetrics().density);

                RelativeLayout.LayoutParams imagePhotoRP = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
                imagePhotoRP.setMargins(imagePhotoRP.leftMargin, topMargin, 0, imagePhotoRP.rightMargin );
                imagePhotoRP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageView.setLayoutParams(imagePhotoRP);

                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                textView.setTextSize(11);
            }
        });

    }
}
