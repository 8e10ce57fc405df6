package com.quaverix.event.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.quaverix.event.R;

/**
 * One row of the feed's like list: the attendee's initials tile and name.
 */
public class PopFavListAdapter extends LinearLayout {

    public PopFavListAdapter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Lines the initials tile and the name up on one middle line.
        setGravity(Gravity.CENTER_VERTICAL);
        // Four dp as whole pixels, the same padding as a comment row.
        int padding = Math.round(4 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        inflate(context, R.layout.pop_fav_list_adapter, this);
    }
}
