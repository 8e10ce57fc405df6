/*
 * Builds the pages of a tabbed favourites screen, one FavouriteFragment per module that
 * EventDetailActivity has not disabled. The constructor fills static caption and icon lists from
 * EventDetailActivity's static disabled-module set, drawer items and module captions; getCount,
 * getItem and getTabView then read those lists by page position. Because the lists and the page
 * count are static, building a new adapter replaces what any earlier instance reads.
 * getItemPosition makes the pager rebuild every page whenever the data set is reported changed.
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

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.util.ImageLoader;

import java.util.ArrayList;

class FavouriteFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    /**
     * Tab captions in page order; each caption is also passed to its page's fragment as the "type"
     * argument.
     */
    private static ArrayList<String> pageCaption = new ArrayList<>();
    /**
     * Icons kept parallel to pageCaption, so index i of both lists belongs to the same tab.
     */
    private static ArrayList<Bitmap> pageIcons = new ArrayList<>();
    /**
     * Starts at 5 and is overwritten with the caption count at the end of setupCaptionAndIcon, so
     * getCount matches the lists only after a constructor has run.
     */
    private static int pageSize = 5;
    /**
     * Static, so it holds the event id of the most recently built adapter; getItem copies it into
     * every fragment's arguments.
     */
    static String selectedEventId;
    Activity activity;
    Context mContext;
    ImageLoader imageLoader;

    /**
     * setupCaptionAndIcon runs last because it needs mContext for drawables and imageLoader for
     * remote icons.
     */
    FavouriteFragmentWithTabAdapter(FragmentManager fragmentManager, Context context, String eventId, Activity activity) {
        super(fragmentManager);
        this.mContext = context;
        selectedEventId = eventId;
        this.activity = activity;
        this.imageLoader = new ImageLoader(this.mContext);
        setupCaptionAndIcon();
    }

    /**
     * A new fragment is made on each call; with Agenda disabled, for example, position 0 receives
     * speakerPos as its type.
     */
    public Fragment getItem(int i) {
        FavouriteFragment favouriteFragment = new FavouriteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
        bundle.putString("type", pageCaption.get(i));
        favouriteFragment.setArguments(bundle);
        return favouriteFragment;
    }

    public int getCount() {
        return pageSize;
    }

    /**
     * No text title is supplied; tabs get their caption from the custom view that getTabView
     * builds.
     */
    public CharSequence getPageTitle(int i) {
        return null;
    }

    /**
     * Builds a custom tab view whose icon is tinted with the event theme colour, or with
     * base_color when no theme is set.
     */
    public View getTabView(int i) {
        int i2 = i;
        View inflate = LayoutInflater.from(this.mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.favourite_custom_tab_imgView);
        imageView.setImageBitmap(pageIcons.get(i2));
        // The theme colour is compared with the literal string "null"; any other value goes to
        // Color.parseColor, which throws IllegalArgumentException for text it cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            imageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        } else {
            imageView.setColorFilter(ContextCompat.getColor(this.mContext, R.color.base_color));
        }
        TextView textView = (TextView) inflate.findViewById(R.id.tfavourite_custom_tab_textView);
        textView.setText(pageCaption.get(i2));
        // Tab 0 is drawn as the initially selected one, in the theme colour at 11sp; every other
        // tab is dark grey at 9sp.
        if (i2 == 0) {
            if (!EventDetailActivity.themeColor.equals("null")) {
                textView.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                textView.setTextColor(ContextCompat.getColor(this.mContext, R.color.base_color));
            }
            textView.setTextSize(11.0f);
        } else {
            textView.setTextColor(ContextCompat.getColor(this.mContext, R.color.dark_grey_1));
            textView.setTextSize(9.0f);
        }
        return inflate;
    }

    /**
     * Appends one caption per enabled module in a fixed order: Agenda, Speakers, Exhibitors,
     * Sessions, Abstracts. An icon is added for each drawer item whose title matches the caption;
     * Sessions, which has no drawer item, takes its bundled icon. If another caption's item is
     * missing, or more than one matches, the icons get out of step with the captions, and
     * pageIcons.get(i) in getTabView returns the wrong bitmap or throws.
     */
    private void setupCaptionAndIcon() {
        // Fresh lists are assigned rather than cleared, so lists read through the static fields
        // are replaced as a whole.
        pageCaption = new ArrayList<>();
        pageIcons = new ArrayList<>();
        Bitmap bitmap;
        int i;
        int i2;
        // The check uses the fixed module name, while the caption added and matched against drawer
        // titles comes from EventDetailActivity's position string for that module.
        if (!EventDetailActivity.disableModule.contains("Agenda")) {
            pageCaption.add(EventDetailActivity.agendaPos);
            for (i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj drawerObj = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj.drawerTitle.equals(EventDetailActivity.agendaPos)) {
                    // A drawer item flagged isReplaceImage supplies a bitmap fetched from its URL;
                    // otherwise the bundled drawable for the module is used.
                    if (drawerObj.isReplaceImage) {
                        pageIcons.add(this.imageLoader.getImageBitmap(drawerObj.URL));
                    } else {
                        // The cast requires the drawable resource to be a BitmapDrawable; any
                        // other drawable type makes it throw ClassCastException.
                        bitmap = ((BitmapDrawable) ContextCompat.getDrawable(this.mContext, R.drawable.drawer_agenda)).getBitmap();
                        pageIcons.add(bitmap);
                    }
                }
            }
        }
        if (!EventDetailActivity.disableModule.contains("Speakers")) {
            pageCaption.add(EventDetailActivity.speakerPos);
            for (i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj drawerObj2 = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj2.drawerTitle.equals(EventDetailActivity.speakerPos)) {
                    if (drawerObj2.isReplaceImage) {
                        pageIcons.add(this.imageLoader.getImageBitmap(drawerObj2.URL));
                    } else {
                        Drawable drawable = ContextCompat.getDrawable(this.mContext, R.drawable.drawer_speaker);
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                        pageIcons.add(bitmap);
                    }
                }
            }
        }
        if (!EventDetailActivity.disableModule.contains("Exhibitors")) {
            pageCaption.add(EventDetailActivity.exhibitorPos);
            for (i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj drawerObj3 = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj3.drawerTitle.equals(EventDetailActivity.exhibitorPos)) {
                    if (drawerObj3.isReplaceImage) {
                        pageIcons.add(this.imageLoader.getImageBitmap(drawerObj3.URL));
                    } else {
                        Drawable drawable2 = ContextCompat.getDrawable(this.mContext, R.drawable.drawer_exhibitor);
                        bitmap = ((BitmapDrawable) drawable2).getBitmap();
                        pageIcons.add(bitmap);
                    }
                }
            }
        }
        if (!EventDetailActivity.disableModule.contains("Sessions")) {
            pageCaption.add(EventDetailActivity.sessionPos);
            for (i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj drawerObj4 = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj4.drawerTitle.equals(EventDetailActivity.sessionPos)) {
                    if (drawerObj4.isReplaceImage) {
                        pageIcons.add(this.imageLoader.getImageBitmap(drawerObj4.URL));
                    } else {
                        Drawable drawable3 = ContextCompat.getDrawable(this.mContext, R.drawable.drawer_session);
                        bitmap = ((BitmapDrawable) drawable3).getBitmap();
                        pageIcons.add(bitmap);
                    }
                }
            }
            // The drawer has no Sessions item, so the tab takes the bundled icon.
            if (pageIcons.size() < pageCaption.size()) {
                pageIcons.add(((BitmapDrawable) ContextCompat.getDrawable(this.mContext, R.drawable.drawer_session)).getBitmap());
            }
        }
        if (!EventDetailActivity.disableModule.contains("Abstracts")) {
            pageCaption.add(EventDetailActivity.abstractPos);
            for (i2 = 0; i2 < EventDetailActivity.navDrawerItems.size(); i2++) {
                LocalVariable.drawerObj drawerObj5 = EventDetailActivity.navDrawerItems.get(i2);
                if (drawerObj5.drawerTitle.equals(EventDetailActivity.abstractPos)) {
                    if (drawerObj5.isReplaceImage) {
                        pageIcons.add(this.imageLoader.getImageBitmap(drawerObj5.URL));
                    } else {
                        Drawable drawable4 = ContextCompat.getDrawable(this.mContext, R.drawable.drawer_abstract);
                        bitmap = ((BitmapDrawable) drawable4).getBitmap();
                        pageIcons.add(bitmap);
                    }
                }
            }
        }
        // For example, with Speakers and Abstracts disabled, three captions are added and the
        // pager shows three tabs.
        pageSize = pageCaption.size();
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as gone, so all fragments are
     * recreated after notifyDataSetChanged.
     */
    public int getItemPosition(Object obj) {
        return POSITION_NONE;
    }
}
