/*
 * Builds the pages and tab icons for the agenda detail pager from two flags fixed at construction.
 * setupCaptionAndIcon lists the icons in a fixed order (agenda, speakers, then survey and live Q&A
 * only when their flags allow), and the length of that list becomes getCount. getItem maps each
 * position to a new fragment whose arguments carry the event, agenda and attendee ids, and
 * getTabView draws the matching icon, with position 0 in the selected look. Because the icon list
 * and getItem follow the same flags, each tab's icon matches its page.
 */
package com.quaverix.event.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentStatePagerAdapter;

import com.quaverix.event.R;
import com.quaverix.event.util.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter for Agenda Detail Fragment Tab
 */
class AgendaDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter {

    // app-wide variable
    Context mContext;
    Activity activity;

    // local variable
    private int pageSize = 4;
    /**
     * Index i holds the icon for tab i; getTabView reads it directly, so positions must stay below
     * pageSize.
     */
    private ArrayList<Bitmap> pageIcons = new ArrayList<>();
    private ArrayList<String> pageCaptions = new ArrayList<>();
    String selectedEventId, selectedAgendaId, selectedAttendeeId;

    /**
     * Copied once in the constructor; the page list is not rebuilt if the settings change later.
     */
    boolean isDisableLiveQA;
    boolean isDisableSurvey;

    ImageLoader imageLoader;

    /**
     * The flags are stored before setupCaptionAndIcon runs because it reads them; if it ran
     * earlier, both would still be false and all four icons would be added.
     */
    AgendaDetailFragmentWithTabAdapter(FragmentManager fm, Context mContext, String selectedEventId, String selectedAgendaId, String selectedAttendeeId, Activity activity, boolean isDisableLiveQA, boolean isDisableSurvey) {

        super(fm);

        this.mContext = mContext;
        this.selectedEventId = selectedEventId;
        this.selectedAgendaId = selectedAgendaId;
        this.selectedAttendeeId = selectedAttendeeId;
        this.activity = activity;

        imageLoader = new ImageLoader(mContext);
        this.isDisableLiveQA = isDisableLiveQA;
        this.isDisableSurvey = isDisableSurvey;

        setupCaptionAndIcon();

    }

    @Override
    public Fragment getItem(int position) {

        // Positions follow the icon order. Example: survey disabled and Q&A enabled gives three
        // pages, so position 2 is Q&A; with both enabled, 2 is the survey and 3 is Q&A; with both
        // disabled, only 0 and 1 exist.
        switch (position) {

            case 0:

                AgendaDetailFragment agendaDetailFragment = new AgendaDetailFragment();

                Bundle agendaBundle = new Bundle();
                // Each page gets a fresh Bundle, and the three ids are passed as they arrived,
                // null included.
                agendaBundle.putString("com.quaverix.event.selectedAgendaId", selectedAgendaId);
                agendaBundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                agendaBundle.putString("com.quaverix.event.selectedEventId", selectedEventId);

                agendaDetailFragment.setArguments(agendaBundle);

                return agendaDetailFragment;


            case 1:

                AgendaSpeakerListFragment agendaSpeakerListFragment = new AgendaSpeakerListFragment();

                Bundle sessionSpeakerListFragmentBundle = new Bundle();
                sessionSpeakerListFragmentBundle.putString("com.quaverix.event.selectedAgendaId", selectedAgendaId);
                sessionSpeakerListFragmentBundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                sessionSpeakerListFragmentBundle.putString("com.quaverix.event.selectedEventId", selectedEventId);

                agendaSpeakerListFragment.setArguments(sessionSpeakerListFragmentBundle);
                return agendaSpeakerListFragment;

            // Position 2 is the survey when it is enabled; otherwise the Q&A page moves into this
            // slot.
            case 2:
                if(!isDisableSurvey){
                    SurveyFragment agendaSurveyFragment = new SurveyFragment();

                    Bundle myAgendaSurveyListBundle = new Bundle();
                    myAgendaSurveyListBundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    // The survey page takes the agenda id under a generic type-id key, with
                    // action_type "agenda" naming what the id refers to.
                    myAgendaSurveyListBundle.putString("com.quaverix.event.selectedTypeId", selectedAgendaId);
                    myAgendaSurveyListBundle.putString("action_type", "agenda");
                    agendaSurveyFragment.setArguments(myAgendaSurveyListBundle);

                    return agendaSurveyFragment;

                }else{
                    if(!isDisableLiveQA){
                        LiveQuestionFragment questionAnswerFragment = new LiveQuestionFragment();

                        Bundle sessionQuestionAnswerFragmentBundle = new Bundle();
                        // The Q&A page receives the agenda id under the session-id key, with
                        // "agenda" as its type.
                        sessionQuestionAnswerFragmentBundle.putString("com.quaverix.event.selectedSessionId", selectedAgendaId);
                        sessionQuestionAnswerFragmentBundle.putString("type", "agenda");
                        sessionQuestionAnswerFragmentBundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                        sessionQuestionAnswerFragmentBundle.putString("com.quaverix.event.selectedEventId", selectedEventId);

                        questionAnswerFragment.setArguments(sessionQuestionAnswerFragmentBundle);
                        return questionAnswerFragment;
                    } else{
                        // Reached only when both optional pages are off; getCount is then 2, so
                        // the pager asks only for positions 0 and 1.
                        return null;
                    }
                }

            // A fourth page exists only when neither optional page is disabled, so the Q&A branch
            // is the one taken here.
            case 3:
                if(!isDisableLiveQA){
                    LiveQuestionFragment questionAnswerFragment = new LiveQuestionFragment();

                    Bundle sessionQuestionAnswerFragmentBundle = new Bundle();
                    sessionQuestionAnswerFragmentBundle.putString("com.quaverix.event.selectedSessionId", selectedAgendaId);
                    sessionQuestionAnswerFragmentBundle.putString("type", "agenda");
                    sessionQuestionAnswerFragmentBundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                    sessionQuestionAnswerFragmentBundle.putString("com.quaverix.event.selectedEventId", selectedEventId);

                    questionAnswerFragment.setArguments(sessionQuestionAnswerFragmentBundle);
                    return questionAnswerFragment;
                } else{
                    return null;
                }

            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        // Equals the number of icons collected in setupCaptionAndIcon, from 2 to 4; the starting
        // value of 4 is replaced in the constructor.
        return pageSize;
    }

    public View getTabView(int position) {

        // Inflated without a parent because the tab layout attaches the view when it becomes a
        // tab's custom view.
        @SuppressLint("InflateParams") View favourite_cv = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView imgView = favourite_cv.findViewById(R.id.favourite_custom_tab_imgView);
        imgView.setImageBitmap(pageIcons.get(position));


        // Position 0 is drawn as selected because the pager opens on the first page, and the tab
        // listener restyles tabs only when the selection changes later. The fallback tint here is
        // base_color, while the listener falls back to forest_green.
        if (position == 0) {

            if (!EventDetailActivity.themeColor.equals("null")) {
                imgView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                imgView.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }

            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, mContext.getResources().getDisplayMetrics()), width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, mContext.getResources().getDisplayMetrics());


            imgView.getLayoutParams().height = height;
            imgView.getLayoutParams().width = width;
            imgView.requestLayout();

        } else {

            // Other tabs start grey at 20dp, the same size the listener applies when a tab is
            // unselected.
            imgView.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));

            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics()), width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());


            imgView.getLayoutParams().height = height;
            imgView.getLayoutParams().width = width;
            imgView.requestLayout();

        }


        TextView textView = favourite_cv.findViewById(R.id.tfavourite_custom_tab_textView);
        // The caption view is hidden, so the tabs show icons only.
        textView.setVisibility(View.GONE);

        return favourite_cv;

    }

    /**
     * Adds entries in the order getItem uses and sets pageSize to the number added: 2 with both
     * optional pages off, 3 with one, 4 with both.
     */
    private void setupCaptionAndIcon() {

        pageIcons = new ArrayList<>();

        Bitmap bitMap;
        BitmapDrawable drawable;

        // The cast needs each drawable resource to be a bitmap; a vector or other drawable type
        // would throw ClassCastException here.
        drawable = (BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.home);
        bitMap = drawable.getBitmap();
        pageIcons.add(bitMap);
        pageCaptions.add("agenda");

        drawable = (BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.position);
        bitMap = drawable.getBitmap();
        pageIcons.add(bitMap);
        pageCaptions.add("speaker");

        if(!isDisableSurvey){
            drawable = (BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.live_survey);
            bitMap = drawable.getBitmap();
            pageIcons.add(bitMap);
            pageCaptions.add("Survey");
        }

        if(!isDisableLiveQA){
            drawable = (BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.live_qa);
            bitMap = drawable.getBitmap();
            pageIcons.add(bitMap);
            pageCaptions.add("QandA");
        }


        // update page size when retrieving page captions
        pageSize = pageIcons.size();

    }

    /**
     * POSITION_NONE makes the pager treat every existing page as gone on notifyDataSetChanged, so
     * all fragments are recreated instead of reused.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * No titles are supplied, so the tabs rely on the custom views from getTabView.
     */
    @Override
    public CharSequence getPageTitle(int position) {

        return null;
    }

}
