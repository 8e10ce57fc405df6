package com.quaverix.event.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Full-page image view whose picture can be zoomed about its centre.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Shows the picture at this multiple of its fitted size; 1 is the whole picture. */
    public void setZoom(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
