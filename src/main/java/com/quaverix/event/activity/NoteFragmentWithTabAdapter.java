/*
 * Supplies the pages and custom tab views for a pager of note lists, one page per event module
 * that is not disabled. The constructor calls setupCaptionAndIcon, which reads
 * EventDetailActivity's static module settings and drawer items. From them it rebuilds the static
 * caption list, icon list and page count. getCount, getItem and getTabView then index those lists
 * by tab position. Because the lists, the count and the event id are static, every instance shares
 * them, and the most recently constructed adapter decides what all instances show.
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

public class NoteFragmentWithTabAdapter extends FragmentStatePagerAdapter {

    Context mContext;
    /**
     * Starts at 5 but is overwritten with the caption count each time setupCaptionAndIcon runs, so
     * getCount follows the number of enabled modules.
     */
    static int pageSize = 5;
    /**
     * Captions and icons are parallel lists: index i of each describes tab i. Each caption is also
     * passed to its page as the type argument.
     */
    static ArrayList<String> pageCaption = new ArrayList<String>();
    static ArrayList<Bitmap> pageIcons = new ArrayList<Bitmap>();
    static String selectedEventId;
    ImageLoader imageLoader;
    Activity activity;

    public NoteFragmentWithTabAdapter(FragmentManager fm,Context context,String _selectedEventId,Activity _activity) {
        super(fm);
        mContext = context;
        // This assigns a static field, so every instance's getItem uses the id from the latest
        // constructor call.
        this.selectedEventId = _selectedEventId;
        this.activity = _activity;
        imageLoader = new ImageLoader(this.mContext);
        // Must run after imageLoader is set, because the caption setup loads replacement icons
        // through it.
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this whenever it needs a page, and a new NoteFragment is
        // built each time. The caption at the same position becomes the fragment's type argument,
        // so position must be below pageSize.
        NoteFragment f = new NoteFragment();

        Bundle b = new Bundle();
        b.putString("com.quaverix.event.selectedEventId", this.selectedEventId);
        b.putString("type", pageCaption.get(position));
        f.setArguments(b);

        return f;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns no text title; the caption for each position is drawn into the view built by
        // getTabView instead.
        return null;
    }

    public View getTabView(int position) {

        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        View myCustomView = inflater.inflate(R.layout.note_custom_tab, null, false);
        /*For Image*/
        ImageView imgView = (ImageView) myCustomView.findViewById(R.id.note_custom_tab_imgView);
        imgView.setImageBitmap(pageIcons.get(position));
        // A theme color held as the literal string "null" means the base color is used. Any other
        // value goes through Color.parseColor, which throws IllegalArgumentException if it is not
        // a valid color string.
        if(!EventDetailActivity.themeColor.equals("null")) {
            imgView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }else{
            imgView.setColorFilter(ContextCompat.getColor(mContext,R.color.base_color));
        }
        /*For Caption*/
        TextView textView = (TextView) myCustomView.findViewById(R.id.note_custom_tab_textView);
        textView.setText(pageCaption.get(position));

        // Tab 0 is drawn as the selected tab when created, in the theme or base color at size 11.
        // Every other tab is dark grey at size 9.
        float textSize = 9;
        if (position == 0) {
            if(!EventDetailActivity.themeColor.equals("null")) {
                textView.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
            }else{
                textView.setTextColor(ContextCompat.getColor(mContext,R.color.base_color));
            }
            textSize = 11;
        } else {
            textView.setTextColor(ContextCompat.getColor(mContext,R.color.dark_grey_1));
        }
        textView.setTextSize(textSize);
        return myCustomView;

    }

    /*getItemPosition*/
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so after notifyDataSetChanged the pager
        // destroys and rebuilds all pages and picks up a rebuilt caption list.
        return POSITION_NONE;
    }

    /*Setup caption*/
    void setupCaptionAndIcon() {
        // New lists are assigned rather than cleared. The checks below run in the fixed order
        // Agenda, Speakers, Exhibitors, Sessions, Abstracts, which sets the tab order. For
        // example, with only Exhibitors disabled the captions are agenda, speaker, session and
        // abstract, giving pageSize 4.
        pageCaption = new ArrayList<String>();
        pageIcons = new ArrayList<Bitmap>();
        if (!EventDetailActivity.disableModule.contains("Agenda")) {
            pageCaption.add(EventDetailActivity.agendaPos);
            // The icon comes from the drawer item whose title equals this module's caption. That
            // item's loaded image is used when it replaces its image, and the bundled drawable
            // otherwise.
            for (int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj obj = EventDetailActivity.navDrawerItems.get(i);
                if (obj.drawerTitle.equals(EventDetailActivity.agendaPos)) {
                    if (obj.isReplaceImage) {
                        Bitmap b = imageLoader.getImageBitmap(obj.URL);
                        pageIcons.add(b);
                    } else {
                        Drawable image = ContextCompat.getDrawable(mContext,R.drawable.drawer_agenda);
                        // The cast to BitmapDrawable requires the bundled resource to be a bitmap;
                        // any other drawable type throws ClassCastException here.
                        Bitmap b = ((BitmapDrawable)image).getBitmap();
                        pageIcons.add(b);
                    }
                }
            }
        }
        if (!EventDetailActivity.disableModule.contains("Speakers")) {
            pageCaption.add(EventDetailActivity.speakerPos);
            for (int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj obj = EventDetailActivity.navDrawerItems.get(i);
                if (obj.drawerTitle.equals(EventDetailActivity.speakerPos)) {
                    if (obj.isReplaceImage) {
                        Bitmap b = imageLoader.getImageBitmap(obj.URL);
                        pageIcons.add(b);
                    } else {
                        Drawable image = ContextCompat.getDrawable(mContext,R.drawable.drawer_speaker);
                        Bitmap b = ((BitmapDrawable)image).getBitmap();
                        pageIcons.add(b);
                    }
                }
            }
        }
        if (!EventDetailActivity.disableModule.contains("Exhibitors")) {
            pageCaption.add(EventDetailActivity.exhibitorPos);
            for (int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj obj = EventDetailActivity.navDrawerItems.get(i);
                if (obj.drawerTitle.equals(EventDetailActivity.exhibitorPos)) {
                    if (obj.isReplaceImage) {
                        Bitmap b = imageLoader.getImageBitmap(obj.URL);
                        pageIcons.add(b);
                    } else {
                        Drawable image = ContextCompat.getDrawable(mContext,R.drawable.drawer_exhibitor);
                        Bitmap b = ((BitmapDrawable)image).getBitmap();
                        pageIcons.add(b);
                    }
                }
            }
        }
        if (!EventDetailActivity.disableModule.contains("Sessions")) {
            pageCaption.add(EventDetailActivity.sessionPos);
            for (int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj obj = EventDetailActivity.navDrawerItems.get(i);
                if (obj.drawerTitle.equals(EventDetailActivity.sessionPos)) {
                    if (obj.isReplaceImage) {
                        Bitmap b = imageLoader.getImageBitmap(obj.URL);
                        pageIcons.add(b);
                    } else {
                        Drawable image = ContextCompat.getDrawable(mContext,R.drawable.drawer_session);
                        Bitmap b = ((BitmapDrawable)image).getBitmap();
                        pageIcons.add(b);
                    }
                }
            }
            // The drawer has no Sessions item, so the tab takes the bundled icon.
            if (pageIcons.size() < pageCaption.size()) {
                pageIcons.add(((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.drawer_session)).getBitmap());
            }
        }
        if (!EventDetailActivity.disableModule.contains("Abstracts")) {
            pageCaption.add(EventDetailActivity.abstractPos);
            for (int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj obj = EventDetailActivity.navDrawerItems.get(i);
                if (obj.drawerTitle.equals(EventDetailActivity.abstractPos)) {
                    if (obj.isReplaceImage) {
                        Bitmap b = imageLoader.getImageBitmap(obj.URL);
                        pageIcons.add(b);
                    } else {
                        Drawable image = ContextCompat.getDrawable(mContext,R.drawable.drawer_abstract);
                        Bitmap b = ((BitmapDrawable)image).getBitmap();
                        pageIcons.add(b);
                    }
                }
            }
        }
        // Setting pageSize last keeps getCount equal to the caption count. That count is 0 when
        // every module is disabled and at most 5.
        pageSize = pageCaption.size();
    }

}
