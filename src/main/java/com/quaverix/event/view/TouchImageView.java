package com.quaverix.event.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view the user zooms with two fingers and pans with one. At zoom 1 the whole image fits the
 * view; the zoom is kept as a scale and the image point shown at the view's centre. A tap that
 * neither pans nor zooms is a click. Listeners set with setOnTouchListener see every touch first.
 */
public class TouchImageView extends AppCompatImageView {
    /**
     * Zoom stays in [1, 8]; at 1 the whole image fits the view.
     */
    private static final float MAX_ZOOM = 8f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float zoom = 1f;
    /**
     * Fractions of the image's width and height; 0.5, 0.5 is its middle.
     */
    private float centreX = 0.5f, centreY = 0.5f;
    /**
     * down is where the touch began, for the slop test; last is the previous point, for the pan
     * step.
     */
    private float lastX, lastY, downX, downY;
    private boolean moved;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without MATRIX scale type the view ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                // A pinch must never end in a click.
                moved = true;
                return true;
            }
        });
    }

    /** Zooms to scale (1 fits the image) with the image point at the given fractions of its width and height in the centre. */
    public void setZoom(float scale, float focusX, float focusY) {
        // Only the zoom is clamped here; fit() pulls an out-of-range centre back.
        zoom = Math.max(1f, Math.min(MAX_ZOOM, scale));
        centreX = focusX;
        centreY = focusY;
        fit();
    }

    /** Zooms to scale (1 fits the image) about the image point now in the centre. */
    public void setZoom(float scale) {
        setZoom(scale, centreX, centreY);
    }

    public void resetZoom() {
        setZoom(1f, 0.5f, 0.5f);
    }

    /** The point of the image, in its pixels, under the view point x, y; with clip, kept inside the image. */
    public PointF transformCoordTouchToBitmap(float x, float y, boolean clip) {
        float[] values = new float[9];
        matrix.getValues(values);
        Drawable drawable = getDrawable();
        // Inverts view = scale * bitmap + translation: scale 2, translation -100, x 300 gives
        // bitmap x 200.
        float bitmapX = (x - values[Matrix.MTRANS_X]) / values[Matrix.MSCALE_X];
        float bitmapY = (y - values[Matrix.MTRANS_Y]) / values[Matrix.MSCALE_Y];
        if (clip && drawable != null) {
            bitmapX = Math.min(Math.max(bitmapX, 0), drawable.getIntrinsicWidth());
            bitmapY = Math.min(Math.max(bitmapY, 0), drawable.getIntrinsicHeight());
        }
        return new PointF(bitmapX, bitmapY);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The fit scale depends on the image size, so the matrix is rebuilt for each new image.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit scale also depends on the view size.
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current when a move is handled.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    // Small moves still pan but count as a click only while within the slop.
                    if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        moved = true;
                    }
                    pan(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Panning carries on from the finger still down, so the image doesn't jump. A
                // gesture that ever had two fingers never clicks.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
        }
        // Claims every touch so the rest of the gesture arrives.
        return true;
    }

    private void pan(float dx, float dy) {
        float scale = scale();
        if (scale > 0) {
            // View pixels become image fractions: scale 2, width 500, dx 100 moves the centre 0.1.
            // Dragging right moves the centre left, so the image follows the finger.
            centreX -= dx / (scale * getDrawable().getIntrinsicWidth());
            centreY -= dy / (scale * getDrawable().getIntrinsicHeight());
            fit();
        }
    }

    /** Zooms keeping the image point under the view point x, y where it is. */
    private void zoomAround(float newZoom, float x, float y) {
        float scale = scale();
        if (scale <= 0) {
            return;
        }
        PointF under = transformCoordTouchToBitmap(x, y, false);
        zoom = Math.max(1f, Math.min(MAX_ZOOM, newZoom));
        float newScale = scale();
        // Puts the image point that was under the focus back under it: the centre lies (x -
        // width/2) / newScale image pixels from it.
        centreX = (under.x - (x - getWidth() / 2f) / newScale) / getDrawable().getIntrinsicWidth();
        centreY = (under.y - (y - getHeight() / 2f) / newScale) / getDrawable().getIntrinsicHeight();
        fit();
    }

    /** Pixels of the view per image pixel; 0 while there is no image or no size. */
    private float scale() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return 0;
        }
        // The fit scale is the smaller ratio: a 1000x500 view and 2000x2000 image give 0.25, so
        // zoom 2 gives 0.5.
        return zoom * Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
    }

    /** Sets the matrix from the zoom and centre, keeping the image over the whole view where it is big enough. */
    private void fit() {
        float scale = scale();
        if (scale <= 0) {
            return;
        }
        float imageWidth = getDrawable().getIntrinsicWidth() * scale;
        float imageHeight = getDrawable().getIntrinsicHeight() * scale;
        float translationX = offset(getWidth(), imageWidth, centreX);
        float translationY = offset(getHeight(), imageHeight, centreY);
        // Stores the centre actually shown after clamping, so a pan past an edge doesn't have to
        // be undone before the image moves back.
        centreX = (getWidth() / 2f - translationX) / imageWidth;
        centreY = (getHeight() / 2f - translationY) / imageHeight;
        matrix.setScale(scale, scale);
        matrix.postTranslate(translationX, translationY);
        setImageMatrix(matrix);
    }

    /** The image's offset in the view: centred when it fits, else as asked but with no gap at either side. */
    private static float offset(float viewSize, float imageSize, float centre) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2f;
        }
        // View 1000, image 2000: centre 0.1 asks for 300, clamped to 0; centre 0.9 asks for -1300,
        // clamped to -1000.
        return Math.min(0f, Math.max(viewSize - imageSize, viewSize / 2f - centre * imageSize));
    }
}
