/*
 * Shows one session's details as a tabbed pager. onCreate reads the event, session and attendee
 * IDs from the fragment arguments. onCreateView then checks the local database to decide whether
 * the Q&A and survey tabs apply, and only after that builds the pager. Those two flags and the IDs
 * go into SessionDetailFragmentWithTabAdapter, whose page count and page order depend on them, so
 * the checks must run before setupViewPager. TabLayout is bound to the pager and each tab gets the
 * adapter's custom icon view; a tab listener enlarges and tints the selected icon and shrinks and
 * greys the one left. Each resume sends a screen-view hit to the analytics tracker.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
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
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.SessionDBAdapter;
import com.quaverix.event.view.CustomPageTransformer;

public class SessionDetailFragmentWithTab extends Fragment {

    /**
     * Analytics tracker taken from the application object; onResume uses it to record screen
     * views.
     */
    private Tracker mTracker;
    public TabLayout tabLayout;
    SessionDetailFragmentWithTabAdapter adapter;
    CustomViewPager viewPager;
    Context mContext;
    private String selectedEventId, selectedSessionId, selectedAttendeeId;
    /**
     * True when the Q&A page, or the survey page, should be left out of the pager; both are set in
     * onCreateView before the adapter is built.
     */
    boolean isDisable,isDisableSurvey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context, used for the database adapters and colour lookups in this fragment.
        mContext = getActivity().getApplicationContext();
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // get start data -> event, session, attendee
        Bundle bundle = getArguments();
        // The arguments bundle must be set before onCreate, or getArguments returns null and this
        // line throws; a missing key leaves that ID null.
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedSessionId = bundle.getString("com.quaverix.event.selectedSessionId");
        selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.view_pager);
        // The adapter constructor in attachAdapter needs both flags to size its pages, so they are
        // computed before setupUI and attachAdapter.
        isDisable = checkLiveQADisable(selectedSessionId,selectedEventId);
        isDisableSurvey = checkSurveyDisable(selectedSessionId,selectedEventId);
        setupUI();
        attachAdapter();

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so coming back to this screen from the back stack counts as a new
        // screen view.
        mTracker.setScreenName("AgendaDetailFragment");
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

    /**
     * Returns true when the event lists "Real Time Q&A" among its disabled modules. Otherwise it
     * returns true when column 10 of the session's own row holds the text "false". The session
     * table is queried only if the event check did not already disable Q&A.
     */
    private boolean checkLiveQADisable(String selectedSessionId, String selectedEventId){
        EventDBAdapter mEventDBAdapter = new EventDBAdapter(mContext);
        mEventDBAdapter.open();
        boolean isDisable = false;

        // Check event disabled
        Cursor mDisableModuleRowByEventId = mEventDBAdapter.getDisableModuleRowByEventId(selectedEventId);
        // An empty cursor skips the loop and leaves isDisable false; the loop stops at the first
        // matching module name.
        if (mDisableModuleRowByEventId.moveToFirst()) {
            do {
                String moduleName = mDisableModuleRowByEventId.getString(EventDBAdapter.COL_DISABLE_MODULE_NAME);
                if (moduleName.equals("Real Time Q&A")) {
                    isDisable = true;
                    break;
                }
            } while (mDisableModuleRowByEventId.moveToNext());
        }
        mDisableModuleRowByEventId.close();
        mEventDBAdapter.close();

        if(!isDisable){
            // Check session disabled
            SessionDBAdapter mSessionDBAdapter = new SessionDBAdapter(mContext);
            mSessionDBAdapter.open();
            Cursor liveQuestion = mSessionDBAdapter.getSessionRowBySessionId(selectedSessionId);
            // Column 10 is compared as text: only the exact string "false" disables Q&A, and any
            // other value keeps it on.
            String isActiveLiveQuestion = liveQuestion.getString(10);
            if (isActiveLiveQuestion.equals("false")) {
                isDisable = true;
            }
            liveQuestion.close();
            mSessionDBAdapter.close();
        }
        return isDisable;
    }

    /**
     * Runs the same event-level scan as checkLiveQADisable, but for the module named "Session
     * Survey". There is no session-level check, so the survey is hidden only when the whole event
     * disables it.
     */
    private boolean checkSurveyDisable(String selectedSessionId, String selectedEventId){
        EventDBAdapter mEventDBAdapter = new EventDBAdapter(mContext);
        mEventDBAdapter.open();
        boolean isDisable = false;

        // Check event disabled
        Cursor mDisableModuleRowByEventId = mEventDBAdapter.getDisableModuleRowByEventId(selectedEventId);
        if (mDisableModuleRowByEventId.moveToFirst()) {
            do {
                String moduleName = mDisableModuleRowByEventId.getString(EventDBAdapter.COL_DISABLE_MODULE_NAME);
                if (moduleName.equals("Session Survey")) {
                    isDisable = true;
                    break;
                }
            } while (mDisableModuleRowByEventId.moveToNext());
        }
        mDisableModuleRowByEventId.close();
        mEventDBAdapter.close();

        return isDisable;
    }

    private void attachAdapter() {
        setupViewPager();
    }

    private void setupViewPager() {
        /*{{ set up viewPager and tab
         */
        adapter = new SessionDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedSessionId, selectedAttendeeId, getActivity(), isDisable, isDisableSurvey);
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
            public void onPageScrollStateChanged(int state) {

            }
        });
        // setupWithViewPager makes one tab per adapter page, 2 to 4 depending on the flags, and
        // labels them from page titles, which are null here, so the custom views are set after
        // this call.
        tabLayout.setupWithViewPager(viewPager);
        // set custom tab;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // getTabView styles tab 0 as selected and every other tab as unselected, which matches
            // the pager's first page.
            tab.setCustomView(adapter.getTabView(i));
        }

        //change tab layout
        tabLayout.setSelectedTabIndicatorHeight(0);

        // Extending ViewPagerOnTabSelectedListener keeps the tab-to-page switch in
        // super.onTabSelected; the overrides only restyle the icon and caption.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                try {
                    ImageView customTabImage = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);

                    // Converts 28dp to pixels: at density 2.0 this gives 56px, and at 1.75 it
                    // gives 49px, because the cast truncates any fraction.
                    int dpValue = 28;
                    float d = getResources().getDisplayMetrics().density;
                    int margin = (int) (dpValue * d);

                    customTabImage.getLayoutParams().height = margin;
                    customTabImage.getLayoutParams().width = margin;
                    customTabImage.requestLayout();

                    //set image color
                    if (!EventDetailActivity.themeColor.equals("null")) {
                        // change drawable to color theme
                        customTabImage.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                    } else {
                        // Used when EventDetailActivity.themeColor holds the text "null"; any
                        // other value is parsed as a colour string above.
                        customTabImage.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                    }

                    //add top margin for selected tabs
                    int dpValue2 = 6;
                    float d2 = getResources().getDisplayMetrics().density;
                    int margin2 = (int) (dpValue2 * d2);
                    // The new RelativeLayout.LayoutParams copies the current size, so the 28dp
                    // width and height set above are kept; the top margin becomes 6dp and the
                    // image is centred horizontally.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(customTabImage.getLayoutParams());
                    lp.setMargins(lp.leftMargin, margin2, 0, lp.rightMargin);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    customTabImage.setLayoutParams(lp);

                    //change title text size
                    TextView agendaNavText = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                    agendaNavText.setTextSize(13);

                } catch (NullPointerException e) {
                    // Reached when the tab has no custom view or the view lacks the image or text
                    // ID; the rest of the restyle is then skipped.
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Reverses what onTabSelected applies: a grey tint, a 20dp icon (30px at density
                // 1.5), an 8dp top margin and an 11sp caption instead of 13sp.
                super.onTabUnselected(tab);

                ImageView customTabImage = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                customTabImage.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                int dpValue = 20;
                float d = getResources().getDisplayMetrics().density;
                int margin = (int) (dpValue * d);

                customTabImage.getLayoutParams().height = margin;
                customTabImage.getLayoutParams().width = margin;
                customTabImage.requestLayout();

                //reset top margin
                int dpValue2 = 8;
                float d2 = getResources().getDisplayMetrics().density;
                int margin2 = (int) (dpValue2 * d2);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(customTabImage.getLayoutParams());
                lp.setMargins(lp.leftMargin, margin2, 0, lp.rightMargin);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                customTabImage.setLayoutParams(lp);

                TextView agendaNavText = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                agendaNavText.setTextSize(11);

            }
        });
        // }} end set up viewPager and tab
    }

}
