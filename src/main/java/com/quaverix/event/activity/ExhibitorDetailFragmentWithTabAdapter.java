/*
 * Builds the three pages of an exhibitor detail pager (details, booth list, survey) and the
 * icon-only tab view for each of them. The constructor stores the ids and context, then calls
 * setupCaptionAndIcon, which loads one bitmap per page and resets pageSize to the icon count.
 * getItem creates a new fragment for a position and gives it an argument Bundle built from the
 * stored ids. getTabView uses the same position to pick the icon from pageIcons. getItemPosition
 * returns POSITION_NONE, so the pager rebuilds its pages whenever the data set is reported as
 * changed.
 */
package com.quaverix.event.activity;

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

class ExhibitorDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    /**
     * The starting value of 5 is replaced in the constructor by the number of icons loaded, which
     * is 3, and getCount returns that value.
     */
    private int pageSize = 5;
    private ArrayList<Bitmap> pageIcons = new ArrayList<>();
    private ArrayList<String> pageCaptions = new ArrayList<>();
    Context mContext;
    Activity activity;
    ImageLoader imageLoader;
    String selectedEventId;
    private String selectedExhibitorId;
    private String selectedAttendeeId;
    private String selectedAppointmentDateTime;
    
    /**
     * type_id is stored as the attendee id, and dateTime is stored as the appointment date-time,
     * both for the details page. The context is used at once to create the ImageLoader and to
     * resolve drawables, so it must be valid here.
     */
    ExhibitorDetailFragmentWithTabAdapter(FragmentManager fm, Context context, String eventId, String exhibitorId, String type_id, String dateTime, Activity mActivity) {
        super(fm);
        mContext = context;
        selectedEventId = eventId;
        selectedExhibitorId = exhibitorId;
        selectedAttendeeId = type_id;
        selectedAppointmentDateTime = dateTime;
        activity = mActivity;

        imageLoader = new ImageLoader(mContext);
        // This must run after mContext is assigned, because it resolves every icon through that
        // context.
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int i) {
        // The cases follow the order in which setupCaptionAndIcon adds the icons: 0 is details, 1
        // is booths and 2 is the survey.
        switch (i){
            case 0:
                ExhibitorDetailFragment exhibitorDetailFragment = new ExhibitorDetailFragment();
                Bundle details = new Bundle();
                details.putString("com.quaverix.event.selectedExhibitorId", selectedExhibitorId);
                details.putString("attendee_id",selectedAttendeeId);
                details.putString("exhibitorAppointmentDateTime",selectedAppointmentDateTime);
                exhibitorDetailFragment.setArguments(details);
                return exhibitorDetailFragment;

            case 1:
                ExhibitorBoothListFragment exhibitorBoothListFragment = new ExhibitorBoothListFragment();
                Bundle options = new Bundle();
                options.putString("com.quaverix.event.selectedEventId", selectedEventId);
                options.putString("com.quaverix.event.selectedExhibitorId", selectedExhibitorId);
                exhibitorBoothListFragment.setArguments(options);
                return exhibitorBoothListFragment;

            case 2:
                Fragment exhibitorSurvey = new SurveyFragment();
                Bundle exhibitorSurveyBundle = new Bundle();
                exhibitorSurveyBundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                // The survey fragment gets the exhibitor id under the generic type-id key, and
                // action_type tells it that the id belongs to an exhibitor.
                exhibitorSurveyBundle.putString("com.quaverix.event.selectedTypeId", selectedExhibitorId);
                exhibitorSurveyBundle.putString("action_type", "exhibitor");
                exhibitorSurvey.setArguments(exhibitorSurveyBundle);
                return exhibitorSurvey;
        }
        // Only positions outside 0–2 reach this line, and getCount does not produce them.
        return null;
    }

    @Override
    public int getCount() {
        return pageSize;
    }



    /**
     * position indexes pageIcons, so it must be between 0 and 2. Tab 0 is tinted with the theme
     * colour and drawn at 28dp, and the other tabs are grey at 20dp. The caption TextView is
     * hidden, so each tab shows only its icon.
     */
    public View getTabView(int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);

        ImageView imageView = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);
        imageView.setImageBitmap(pageIcons.get(position));
        if(position == 0){
            // The literal string "null" marks that no theme colour is set; in that case the app's
            // base_color resource is used.
            if (!com.quaverix.event.activity.EventDetailActivity.themeColor.equals("null")) {
                imageView.setColorFilter(Color.parseColor(com.quaverix.event.activity.EventDetailActivity.themeColor));
            }
            else {
                imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }
            // applyDimension converts dp to pixels using the screen density. For example, 28dp at
            // density 2.0 gives 56px. The existing layout params are changed in place, so
            // requestLayout is needed for the new size to apply.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,28, mContext.getResources().getDisplayMetrics());
            imageView.getLayoutParams().height =px;
            imageView.getLayoutParams().width = px;
            imageView.requestLayout();

        }
        else{
            imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20, mContext.getResources().getDisplayMetrics());
            imageView.getLayoutParams().height =px;
            imageView.getLayoutParams().width = px;
            imageView.requestLayout();
        }

        TextView textView = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView);
        textView.setVisibility(View.GONE);
        return v;
    }

    private void setupCaptionAndIcon() {
        // The cast below requires each drawable resource to be a BitmapDrawable. Icons are added
        // in page order, so index i matches case i in getItem.
        pageIcons = new ArrayList<>();

        Bitmap agenda = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.home)).getBitmap();
        pageIcons.add(agenda);
        pageCaptions.add("agenda");

        Bitmap exhibitor = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.booth)).getBitmap();
        pageIcons.add(exhibitor);
        pageCaptions.add("Booth");

        Bitmap exhibitorSurvey = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.live_survey)).getBitmap();
        pageIcons.add(exhibitorSurvey);
        pageCaptions.add("Survey");

        // pageSize becomes 3 because exactly three icons are added above.
        pageSize = pageIcons.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No titles are supplied because each tab is drawn by getTabView instead.
        return null;
    }

     @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed, so it destroys and recreates
        // the pages on notifyDataSetChanged.
        return POSITION_NONE;
    }

}
