/*
 * Supplies the pages of a speaker's detail screen: the details, the speaker's sessions and a
 * speaker survey. The constructor stores the event and speaker ids in static fields and loads one
 * icon bitmap per page. setupCaptionAndIcon sets pageSize from the icon count, so getCount,
 * getItem's cases and getTabView's icon list all have the same length. getTabView builds one
 * icon-only tab view per position and highlights the first tab. Because getItemPosition returns
 * POSITION_NONE, every page counts as changed on notifyDataSetChanged and is rebuilt.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentStatePagerAdapter;

import com.quaverix.event.R;
import com.quaverix.event.util.ImageLoader;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
class SpeakerDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    /**
     * Static, so building a second adapter changes the ids that an earlier adapter puts into the
     * pages it creates afterwards.
     */
    private static Long selectedSpeakerId;
    static String selectedEventId;
    /**
     * Starts at 5, but setupCaptionAndIcon, run from the constructor, sets it to 3 before any page
     * is requested.
     */
    private int pageSize = 5;
    Context mContext;
    Activity activity;
    ImageLoader imageLoader;

    private ArrayList<Bitmap> pageIcons = new ArrayList<>();
    private ArrayList<String> pageCaptions = new ArrayList<>();

    SpeakerDetailFragmentWithTabAdapter(FragmentManager fm, Context context, String eventId,
                                        Long speakerId, Activity act) {
        super(fm);
        mContext = context;
        selectedEventId = eventId;
        selectedSpeakerId = speakerId;
        activity = act;
        imageLoader = new ImageLoader(mContext);
        // Runs in the constructor so pageSize and pageIcons are ready when getCount or getTabView
        // is first called.
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                Fragment speakerDetailFragment = new SpeakerDetailFragment();
                Bundle bundle = new Bundle();
                // putLong unboxes selectedSpeakerId, so the speaker id must not be null here.
                bundle.putLong("com.quaverix.event.selectedSpeakerId", selectedSpeakerId);
                bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                speakerDetailFragment.setArguments(bundle);
                return speakerDetailFragment;
            }
            case 1: {
                Fragment speakerSessionFragment = new SpeakerSessionListFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("com.quaverix.event.selectedSpeakerId", selectedSpeakerId);
                bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                speakerSessionFragment.setArguments(bundle);
                return speakerSessionFragment;
            }
            case 2: {
                Fragment surveyFragment = new SurveyFragment();
                Bundle bundle = new Bundle();
                bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                // The survey page gets the speaker id as a string under the type-id key, with
                // action_type set to "speaker".
                bundle.putString("com.quaverix.event.selectedTypeId", String.valueOf(selectedSpeakerId));
                bundle.putString("action_type", "speaker");
                surveyFragment.setArguments(bundle);
                return surveyFragment;
            }
        }
        // Positions beyond 2 have no page; getCount returns 3, so only positions 0 to 2 exist.
        return null;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    public View getTabView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView imgViewTab = view.findViewById(R.id.favourite_custom_tab_imgView);
        imgViewTab.setImageBitmap(pageIcons.get(position));
        // The first tab is highlighted and drawn larger than the others
        if (position == 0) {
            // Without a theme colour, the selected tab falls back to base_color.
            if (!EventDetailActivity.themeColor.equals("null")) {
                imgViewTab.setColorFilter(Color.parseColor (EventDetailActivity.themeColor));
            } else {
                imgViewTab.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }
            // applyDimension converts dp to pixels and the cast truncates. At density 2.0, 28 dp
            // gives 56 px here, and 20 dp gives 40 px for the other tabs.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28,
                    mContext.getResources().getDisplayMetrics());
            ViewGroup.LayoutParams lp = imgViewTab.getLayoutParams();
            lp.height = height;
            lp.width = height;
            imgViewTab.requestLayout();
        } else {
            imgViewTab.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    mContext.getResources().getDisplayMetrics());
            ViewGroup.LayoutParams lp = imgViewTab.getLayoutParams();
            lp.height = height;
            lp.width = height;
            imgViewTab.requestLayout();
        }
        TextView textView = view.findViewById(R.id.tfavourite_custom_tab_textView);
        // The caption text is always hidden, so the tab shows only its icon.
        textView.setVisibility(View.GONE);
        return view;
    }

    private void setupCaptionAndIcon() {
        pageIcons = new ArrayList<>();

        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.home);
        assert drawable != null;
        // The cast requires each drawable to be a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        pageIcons.add(bitmap);
        pageCaptions.add("agenda");

        Drawable drawableSession = ContextCompat.getDrawable(mContext, R.drawable.drawer_session);
        assert drawableSession != null;
        Bitmap bitmapSession = ((BitmapDrawable) drawableSession).getBitmap();
        pageIcons.add(bitmapSession);
        pageCaptions.add("session");

        Drawable drawableLive = ContextCompat.getDrawable(mContext, R.drawable.live_survey);
        assert drawableLive != null;
        Bitmap bitmapLive = ((BitmapDrawable) drawableLive).getBitmap();
        pageIcons.add(bitmapLive);
        pageCaptions.add("Survey");
        // Three icons have been added, so pageSize becomes 3.
        pageSize = pageIcons.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // This adapter gives no text titles; a tab's label has to come from getTabView.
        return null;
    }
}
