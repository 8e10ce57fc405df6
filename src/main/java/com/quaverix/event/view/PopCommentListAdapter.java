package com.quaverix.event.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.quaverix.event.R;

/**
 * One row of the feed's comment list: the attendee's initials tile, name, comment and time.
 */
public class PopCommentListAdapter extends LinearLayout {

    public PopCommentListAdapter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Four dp as whole pixels: density 2 gives 8, density 2.625 gives 10.5, which rounds to
        // 11.
        int padding = Math.round(4 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        inflate(context, R.layout.pop_comment_list_adapter, this);
    }
}
