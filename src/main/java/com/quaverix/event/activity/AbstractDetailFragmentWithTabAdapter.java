/*
 * Pager adapter for the abstract detail screen with three tabs: details, authors and content. The
 * constructor stores the ids and builds the tab icons. getItem creates a new fragment for each
 * position and gives it the same three ids as arguments, and getTabView builds an icon-only tab
 * view. getItemPosition returns POSITION_NONE, so a data change makes the pager rebuild every
 * page.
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

class AbstractDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter {

    Context mContext;

    /**
     * Starts at 3 and is reset to the icon count in setupCaptionAndIcon; getCount returns it, so
     * it has to match the cases in getItem.
     */
    private int pageSize = 3;
    private String selectedAbstractId;
    String selectedAttendeeId;
    String selectedEventId;

    Activity activity;

    /**
     * Icons are indexed by tab position; the captions are filled in but getPageTitle does not use
     * them.
     */
    private ArrayList<Bitmap> pageIcons = new ArrayList<>();
    private ArrayList<String> pageCaptions = new ArrayList<>();

    ImageLoader imageLoader;

    AbstractDetailFragmentWithTabAdapter (FragmentManager fm, Context mContext, String selectedEventId, String selectedAbstractId, String selectedAttendeeId, Activity activity) {
        super (fm);
        this.mContext = mContext;
        this.selectedEventId = selectedEventId;
        this.selectedAbstractId = selectedAbstractId;
        this.selectedAttendeeId = selectedAttendeeId;
        this.activity = activity;

        this.imageLoader = new ImageLoader (mContext);

        // Has to run in the constructor, since getCount and getTabView read what it fills.
        setupCaptionAndIcon ();

    }

    @Override
    public Fragment getItem (int position) {
        // Every tab gets the abstract, attendee and event ids under the same keys, and the
        // fragments read these keys in onCreate. A position above 2 returns null.
        switch (position) {
            case 0: {
                AbstractDetailFragment tab1 = new AbstractDetailFragment ();
                Bundle bundle = new Bundle ();
                bundle.putString ("com.quaverix.event.selectedAbstractId", selectedAbstractId);
                bundle.putString ("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                bundle.putString ("com.quaverix.event.selectedEventId", selectedEventId);
                tab1.setArguments (bundle);
                return tab1;
            }
            case 1: {
                AbstractAuthorFragment tab2 = new AbstractAuthorFragment ();
                Bundle bundle = new Bundle ();
                bundle.putString ("com.quaverix.event.selectedAbstractId", selectedAbstractId);
                bundle.putString ("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                bundle.putString ("com.quaverix.event.selectedEventId", selectedEventId);
                tab2.setArguments (bundle);
                return tab2;
            }
            case 2: {
                AbstractContentFragment tab3 = new AbstractContentFragment ();
                Bundle bundle = new Bundle ();
                bundle.putString ("com.quaverix.event.selectedAbstractId", selectedAbstractId);
                bundle.putString ("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                bundle.putString ("com.quaverix.event.selectedEventId", selectedEventId);
                tab3.setArguments (bundle);
                return tab3;
            }
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    /**
     * POSITION_NONE makes the pager drop and recreate each page on notifyDataSetChanged instead of
     * keeping the existing fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * No text title; the tabs show the icons from getTabView.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Position 0 gets the selected look: theme tint and 28dp. The other tabs are grey and 20dp.
     * applyDimension turns dp into pixels, so 28dp at density 2.0 is 56px, and the int cast drops
     * any fraction.
     */
    public View getTabView(int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.favourite_custom_tab, null);
        ImageView icon = v.findViewById(R.id.favourite_custom_tab_imgView);
        icon.setImageBitmap(pageIcons.get(position));

        if (position == 0) {
            // The literal "null" falls back to the base colour; any other value has to be
            // parseable by Color.parseColor, which throws IllegalArgumentException otherwise.
            if (!EventDetailActivity.themeColor.equals("null")) {
                icon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            }
            else {
                icon.setColorFilter(ContextCompat.getColor (mContext, R.color.base_color));
            }

            final int scaleFactor = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, mContext.getResources().getDisplayMetrics());
            // The size is written into the icon's existing layout params, and requestLayout
            // applies it.
            icon.getLayoutParams().height = scaleFactor;
            icon.getLayoutParams().width = scaleFactor;
            icon.requestLayout();
        } else {
            icon.setColorFilter(ContextCompat.getColor (mContext, R.color.grey));

            final int scaleFactor = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
            icon.getLayoutParams().height = scaleFactor;
            icon.getLayoutParams().width = scaleFactor;
            icon.requestLayout();
        }

        TextView textView = v.findViewById(R.id.tfavourite_custom_tab_textView);
        // The text is hidden, so the tabs show only icons.
        textView.setVisibility(View.GONE);
        return v;
    }

    private void setupCaptionAndIcon () {
        // Each drawable is cast to BitmapDrawable, so these resources have to be bitmaps, not
        // vector or other drawable types.
        pageIcons = new ArrayList<Bitmap>();

        // detail tab
        Bitmap iconDetail = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.home)).getBitmap();
        pageIcons.add(iconDetail);
        pageCaptions.add("agenda");

        // author tab
        Bitmap iconAuthor = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.position)).getBitmap();
        pageIcons.add(iconAuthor);
        pageCaptions.add("speaker");

        // content tab
        Bitmap iconContent = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.description)).getBitmap();
        pageIcons.add(iconContent);
        pageCaptions.add("Content");

        pageSize = pageIcons.size();
    }

}
