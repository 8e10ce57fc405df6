/*
 * Shows one agenda session's detail as a row of icon tabs over a pager, and decides which optional
 * tabs exist before the pager is built. onCreate reads the event, agenda and attendee ids from the
 * arguments. onCreateView then queries the event and agenda databases for the live Q&A and survey
 * flags, and only after that builds AgendaDetailFragmentWithTabAdapter, which turns those flags
 * into its tab list. The tab-selected listener switches icons between a larger tinted look and a
 * smaller grey look, starting from the look getTabView gives each tab.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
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
import com.quaverix.event.storage.AgendaDBAdapter;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.view.CustomPageTransformer;

public class AgendaDetailFragmentWithTab extends Fragment {

    /**
     * Set in onCreateView and filled with tabs by setupViewPager, so it holds nothing before the
     * view exists.
     */
    public TabLayout tabLayout;
    CustomViewPager viewPager;
    AgendaDetailFragmentWithTabAdapter adapter;

    Context mContext;

    /**
     * Read once from the arguments in onCreate and passed unchanged to the database checks and to
     * the adapter, which hands them on to each page fragment.
     */
    private String selectedEventId, selectedAgendaId, selectedAttendeeId;
    private Tracker mTracker;

    /**
     * True when live Q&A is switched off for this event or for this agenda; set by
     * checkLiveQADisable and read only when the adapter is created.
     */
    boolean isDisable;
    /**
     * True when the event lists "Agenda Survey" as a disabled module; the agenda's own row has no
     * effect on it.
     */
    boolean isDisableSurvey;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retrieve application context
        mContext = getActivity().getApplicationContext();

        // retrieve global variables
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        // retrieve arguments
        Bundle bundle = getArguments();
        // The arguments bundle must exist, or these calls throw; a missing key leaves that id
        // null.
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");        // current selected event id
        selectedAgendaId = bundle.getString("com.quaverix.event.selectedAgendaId");        // current selected agenda id
        selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");        // current selected attendee id
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.view_pager);

        // Both flags must be computed before setupUI and attachAdapter run, because the adapter
        // copies them in its constructor and sizes its page list from them; computing them later
        // would leave both false and build all four tabs.
        isDisable = checkLiveQADisable(selectedAgendaId, selectedEventId);
        isDisableSurvey = checkSurveyDisable(selectedAgendaId, selectedEventId);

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

        // Sends a screen-view hit under a fixed name each time the fragment resumes, so coming
        // back from another screen counts again.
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
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Returns true in two cases, checked in order: the event's disabled-module rows include
     * exactly "Real Time Q&A", or else the agenda's own row holds the string "false" at column
     * index 8. The agenda database is opened only when the event check has not already disabled
     * the tab. Example: no disabled modules and "true" at column 8 gives false.
     */
    private boolean checkLiveQADisable(String selectedAgendaId, String selectedEventId) {

        boolean isDisable = false;

        // get database
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();

        // query
        Cursor cursor = eventDBAdapter.getDisableModuleRowByEventId(selectedEventId);        // query the disabled modules of the selected event
        // An empty cursor skips the loop and leaves the flag false; the break stops at the first
        // match, since one is enough.
        if (cursor.moveToFirst()) {
            do {
                // Matching is exact and case-sensitive, so a module name stored with different
                // case or spacing does not disable the tab.
                if (cursor.getString(EventDBAdapter.COL_DISABLE_MODULE_NAME).equals("Real Time Q&A")) {
                    isDisable = true;
                    break;
                }
            } while (cursor.moveToNext());
        }

        // close
        cursor.close();
        // The event cursor and adapter are closed before the cursor variable is reused for the
        // agenda query.
        eventDBAdapter.close();

        if (!isDisable) {
            // get database
            AgendaDBAdapter agendaDBAdapter = new AgendaDBAdapter(mContext);
            agendaDBAdapter.open();
            cursor = agendaDBAdapter.getAgendaRowByAgendaId(selectedAgendaId);
            // If no agenda row has this id, the flag stays false and the Q&A tab is kept.
            if (cursor.moveToFirst()) {

                if (cursor.getString(8).equals("false"))
                    isDisable = true;
            }
            cursor.close();
            agendaDBAdapter.close();
        }

        return isDisable;
    }

    /**
     * Same scan as checkLiveQADisable, but for the name "Agenda Survey" and with no per-agenda
     * fallback, so only the event-level setting can hide the survey tab.
     */
    private boolean checkSurveyDisable(String selectedAgendaId, String selectedEventId) {

        boolean isDisableSurvey = false;

        // get database
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();

        // query
        Cursor cursor = eventDBAdapter.getDisableModuleRowByEventId(selectedEventId);        // query the disabled modules of the selected event
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(EventDBAdapter.COL_DISABLE_MODULE_NAME).equals("Agenda Survey")) {
                    isDisableSurvey = true;
                    break;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        eventDBAdapter.close();

        return isDisableSurvey;
    }

    private void attachAdapter() {
        setupViewPager();
    }


    /**
     * Wires adapter, pager and tab strip in that order; each step depends on the one before, since
     * the tab strip takes its tab count from the adapter through the pager.
     */
    private void setupViewPager() {

        // attach the tab adapter to the view pager
        adapter = new AgendaDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedAgendaId, selectedAttendeeId, getActivity(), isDisable, isDisableSurvey);
        viewPager.setAdapter(adapter);
        viewPager.setSmoothScroll(false);
        viewPager.setPagingEnabled(false);

        CustomPageTransformer customPageTransformer = new CustomPageTransformer();
        // The first argument asks the pager to draw pages in reverse order while the transformer
        // is applied.
        viewPager.setPageTransformer(true, customPageTransformer);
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

        // attach tab layout to view pager
        tabLayout.setupWithViewPager(viewPager);

        // set the tab icon
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Tabs only exist once setupWithViewPager has created them from the adapter's count,
            // so the custom views are set after it. Each view comes from adapter.getTabView, which
            // draws tab 0 in the selected look.
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }

        // A zero-height indicator hides the underline, so selection shows only through icon size
        // and colour.
        tabLayout.setSelectedTabIndicatorHeight(0);

        // set on tab selected listener
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // If the tab has no custom view or a child is missing, the NullPointerException is
                // only logged and the tab keeps its previous style.
                try {
                    ImageView imgView = tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                    // Selected icons are 28dp square; at density 2.0 applyDimension gives 56
                    // pixels each way.
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics()), width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
                    imgView.getLayoutParams().height = height;
                    imgView.getLayoutParams().width = width;
                    imgView.requestLayout();


                    // The static theme colour uses the string "null" to mean unset, and
                    // forest_green is used then; any other value must be a colour string
                    // parseColor accepts.
                    if (!EventDetailActivity.themeColor.equals("null")) {
                        imgView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                    } else {
                        imgView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                    }


                    // Converts a 6dp top margin by hand: at density 2.0 this is (int)(6 × 2.0) =
                    // 12 pixels, lifting the larger icon slightly.
                    int dps = 6;
                    float scale = getResources().getDisplayMetrics().density;
                    int pixels = (int) (dps * scale);

                    // The new params take the width and height just set, and centre the icon
                    // horizontally.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgView.getLayoutParams());
                    params.setMargins(params.leftMargin, pixels, 0, params.rightMargin);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    imgView.setLayoutParams(params);


                    TextView textView = tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                    textView.setTextSize(13f);


                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                ImageView imgView = tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);

                // Unselected icons get the dark_grey_1 tint, not the grey that getTabView gives
                // tabs at first.
                imgView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));


                // Back to 20dp (40 pixels at density 2.0), with an 8dp top margin (16 pixels), so
                // the smaller icon sits lower.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

                imgView.getLayoutParams().height = height;
                imgView.getLayoutParams().width = width;
                imgView.requestLayout();


                int dps = 8;
                float scale = getResources().getDisplayMetrics().density;
                int pixels = (int) (dps * scale);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgView.getLayoutParams());
                params.setMargins(params.leftMargin, pixels, 0, params.rightMargin);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imgView.setLayoutParams(params);


                TextView textView = tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                // Text shrinks to 11sp here and grows to 13sp on selection; the one-argument
                // setTextSize takes scaled pixels.
                textView.setTextSize(11f);

            }
        });

    }

}
