/*
 * Supplies the pages and tab icons for the session detail pager. The constructor builds an icon
 * list in a fixed order: session detail, speakers, then survey and Q&A only when each is not
 * disabled. It takes the page count from the size of that list, so getCount, getTabView and
 * getItem all depend on the two flags passed in. getItem creates a new fragment for each position,
 * with the IDs in its arguments, and getTabView inflates the custom view that
 * SessionDetailFragmentWithTab places on each tab.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentStatePagerAdapter;

import com.quaverix.event.R;
import com.quaverix.event.util.ImageLoader;

import java.util.ArrayList;

class SessionDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    Context mContext;
    /**
     * Starts at 3, but setupCaptionAndIcon replaces it with the number of icons, which is 2 to 4.
     */
    private int pageSize = 3;
    String selectedEventId, selectedSessionId, selectedAttendeeId;
    ImageLoader imageLoader;
    Activity activity;
    /**
     * Index-aligned with the pages: entry i is the icon shown on tab i.
     */
    private ArrayList<Bitmap> pageIcons = new ArrayList<>();
    private ArrayList<String> pageCaptions = new ArrayList<>();
    boolean isDisable,isDisableSurvey;

    SessionDetailFragmentWithTabAdapter(FragmentManager fm, Context mContext, String selectedEventId, String selectedSessionId, String selectedAttendeeId, Activity activity, boolean isDisable, boolean isDisableSurvey) {
        super(fm);

        this.mContext = mContext;
        this.selectedEventId = selectedEventId;
        this.selectedSessionId = selectedSessionId;
        this.selectedAttendeeId = selectedAttendeeId;
        this.activity = activity;
        this.imageLoader = new ImageLoader(this.mContext);
        this.isDisable = isDisable;
        this.isDisableSurvey = isDisableSurvey;
        // Must run after the flags are assigned, because it reads them to decide which icons, and
        // how many pages, exist.
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int position) {
        // 0: session detail, 1: speakers, 2: survey (or Q&A when survey is disabled), 3: Q&A
        switch (position) {
            case 0: {

                Fragment SessionDetailFragmentInTab = new SessionDetailFragment();
                Bundle args = new Bundle();
                args.putString("com.quaverix.event.selectedSessionId", selectedSessionId);
                args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                args.putString("com.quaverix.event.selectedEventId", selectedEventId);


                SessionDetailFragmentInTab.setArguments(args);
                return SessionDetailFragmentInTab;
            }
            case 1: {

                Fragment SessionSpeakerListFragmentInTab = new SessionSpeakerListFragment();
                Bundle args = new Bundle();
                args.putString("com.quaverix.event.selectedSessionId", selectedSessionId);
                args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                args.putString("com.quaverix.event.selectedEventId", selectedEventId);

                SessionSpeakerListFragmentInTab.setArguments(args);
                return SessionSpeakerListFragmentInTab;
            }
            case 2: {

                // With both flags false there are four pages and position 2 is the survey. With
                // only the survey disabled, Q&A moves up to position 2: the icons are home,
                // position and live_qa, and pageSize is 3.
                if(!isDisableSurvey) {

                    SurveyFragment SessionSurveyFragmentInTab = new SurveyFragment();
                    Bundle args = new Bundle();
                    args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    args.putString("com.quaverix.event.selectedTypeId", selectedSessionId);
                    args.putString("action_type", "session");
                    SessionSurveyFragmentInTab.setArguments(args);
                    return SessionSurveyFragmentInTab;
                } else {

                    if(!isDisable){
                        LiveQuestionFragment SessionQandAFragmentInTab = new LiveQuestionFragment();
                        Bundle args = new Bundle();
                        args.putString("com.quaverix.event.selectedSessionId", selectedSessionId);
                        args.putString("type", "session");
                        args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                        args.putString("com.quaverix.event.selectedEventId", selectedEventId);

                        SessionQandAFragmentInTab.setArguments(args);
                        return SessionQandAFragmentInTab;
                    }else{
                        return null;
                    }
                }}
            // The pager asks for position 3 only when pageSize is 4, which needs both flags false.
            case 3: {
                if(!isDisable){
                    LiveQuestionFragment SessionQandAFragmentInTab = new LiveQuestionFragment();
                    Bundle args = new Bundle();
                    args.putString("com.quaverix.event.selectedSessionId", selectedSessionId);
                    args.putString("type", "session");
                    args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                    args.putString("com.quaverix.event.selectedEventId", selectedEventId);

                    SessionQandAFragmentInTab.setArguments(args);
                    return SessionQandAFragmentInTab;
                }else{
                    return null;
                }
            }
            default:
                return null;
        }
    }

    /**
     * No title is returned; the tabs show the views from getTabView instead.
     */
    @Override
    public CharSequence getPageTitle(int position) {

        return null;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    /**
     * Builds the view for one tab with the icon from pageIcons. Position 0 is styled as selected
     * (28dp, theme colour) and every other position as unselected (20dp, grey). position must be
     * below pageIcons.size(), or get throws IndexOutOfBoundsException.
     */
    public View getTabView(final int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView img = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);

        img.setImageBitmap(pageIcons.get(position));
        if (position == 0) {
            //set image color
            if (!EventDetailActivity.themeColor.equals("null")) {
                // change drawable to color theme
                img.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                // Fallback tint used when EventDetailActivity.themeColor holds the text "null".
                img.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }

            int dpValue = 28;
            float d = mContext.getResources().getDisplayMetrics().density;
            int margin = (int) (dpValue * d);

            img.getLayoutParams().height = margin;
            img.getLayoutParams().width = margin;
            img.requestLayout();
        } else {
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));

            int dpValue = 20;
            float d = mContext.getResources().getDisplayMetrics().density;
            int margin = (int) (dpValue * d);

            img.getLayoutParams().height = margin;
            img.getLayoutParams().width = margin;
            img.requestLayout();
        }
        TextView txt = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView);
        // The caption is hidden, so each tab shows only its icon.
        txt.setVisibility(View.GONE);

        return v;
    }

    /**
     * POSITION_NONE makes the pager drop and recreate every page whenever notifyDataSetChanged is
     * called, instead of keeping the existing fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Appends icons in page order. Each cast assumes the drawable resource is a BitmapDrawable;
     * any other drawable type throws ClassCastException.
     */
    private void setupCaptionAndIcon() {
        pageIcons = new ArrayList<>();

        Drawable d1 = ContextCompat.getDrawable(mContext, R.drawable.home);
        Bitmap s1 = ((BitmapDrawable) d1).getBitmap();
        pageIcons.add(s1);
        pageCaptions.add("agenda");

        Drawable d2 = ContextCompat.getDrawable(mContext, R.drawable.position);
        Bitmap s2 = ((BitmapDrawable) d2).getBitmap();
        pageIcons.add(s2);
        pageCaptions.add("speaker");

        if(!isDisableSurvey)  {
            Drawable d3 = ContextCompat.getDrawable(mContext, R.drawable.live_survey);
            Bitmap s3 = ((BitmapDrawable) d3).getBitmap();
            pageIcons.add(s3);
            pageCaptions.add("Survey");
        }

        if(!isDisable){
            Drawable d4 = ContextCompat.getDrawable(mContext, R.drawable.live_qa);
            Bitmap s4 = ((BitmapDrawable) d4).getBitmap();
            pageIcons.add(s4);
            pageCaptions.add("QandA");
        }

        // The page count follows the icon count: 4 with both modules on, 3 with one on, 2 with
        // neither.
        pageSize = pageIcons.size();

    }
}
