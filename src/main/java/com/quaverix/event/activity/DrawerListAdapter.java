/*
 * Backs the navigation drawer list by building each row from a drawer item. A row's icon is either
 * loaded from a URL through ImageLoader, with the item's icon resource passed along with the URL,
 * or taken from that resource and tinted. The tint colour is held in a static field that setTint
 * reads. A "new" badge is shown or hidden per item, and the title comes from the item. The
 * ImageLoader and colour code are static, so each construction replaces them for all instances.
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.util.ImageLoader;

import java.util.ArrayList;

class DrawerListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<LocalVariable.drawerObj> navDrawerItems;

    private ArrayList<String> disableModule;

    private static ImageLoader imageLoader;
    private static String colorCode;

    DrawerListAdapter(Context context, ArrayList<LocalVariable.drawerObj> navDrawerItems,
                      ArrayList<String> disableModule, String colorCode) {
        this.mContext = context;
        this.navDrawerItems = navDrawerItems;
        this.disableModule = disableModule;
        DrawerListAdapter.colorCode = colorCode;

        imageLoader = new ImageLoader(mContext);
    }


    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View drawerItemView = convertView;
        // Reuses a recycled row when there is one and inflates the layout without a parent only
        // when there is none.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            drawerItemView = mInflater.inflate(R.layout.drawer_list_item, null);
        }

        ImageView imageViewDrawerIcon = (ImageView) drawerItemView.findViewById(R.id.drawer_icon);
        TextView drawerTitleView = (TextView) drawerItemView.findViewById(R.id.drawer_text);
        ImageView imageViewNewIcon = (ImageView) drawerItemView.findViewById(R.id.drawer_new_icon);

        if (navDrawerItems.get(position).isReplaceImage) {
            // Items marked isReplaceImage get their icon from the item's URL, and the item's own
            // icon resource is passed along with it.
            imageLoader.DisplayIcon(navDrawerItems.get(position).URL, imageViewDrawerIcon, 100, navDrawerItems.get(position).drawerIcon, mContext);
        } else {
            Drawable drawableTint = setTint(navDrawerItems.get(position).drawerIcon, mContext);

            imageViewDrawerIcon.setImageDrawable(drawableTint);
        }

        drawerTitleView.setText(navDrawerItems.get(position).drawerTitle);

        // Both branches set visibility because rows are reused; otherwise a badge could carry over
        // from another item.
        if (navDrawerItems.get(position).isNewMessage) {

            imageViewNewIcon.setVisibility(View.VISIBLE);
        } else {
            imageViewNewIcon.setVisibility(View.GONE);
        }

        return drawerItemView;
    }

    /**
     * Wraps the drawable so tinting works through DrawableCompat. The colour code must be either
     * the text "null", which selects forest_green, or a string Color.parseColor accepts; any other
     * value throws IllegalArgumentException.
     */
    private static Drawable setTint(int drawableResId, Context mContext) {
        Drawable drawable = ContextCompat.getDrawable(mContext, drawableResId);
        final Drawable wrapped = DrawableCompat.wrap(drawable);

        if (!colorCode.equals("null"))
            DrawableCompat.setTint(wrapped, Color.parseColor(colorCode));
        else
            DrawableCompat.setTint(wrapped, ContextCompat.getColor(mContext, R.color.forest_green));

        return wrapped;
    }
}
