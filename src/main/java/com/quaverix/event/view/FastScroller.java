/*
 * Adds a 6x40 dp grey handle at the right edge of a FrameLayout. Touches reach the list only after
 * setRecyclerView. The scroll listener turns the list's offset into a share from 0 to 1 and moves
 * the handle to match. A touch turns the finger's height into a share and jumps the list to the
 * item at that share. The dragging flag keeps the listener from moving the handle during a drag,
 * so the two do not fight.
 */
package com.quaverix.event.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.R;

/**
 * A bar beside a list: its handle follows the list's scroll, and dragging along the bar scrolls
 * the list to the same share of its items.
 */
public class FastScroller extends FrameLayout {

    private final View handle;
    private RecyclerView recyclerView;
    private boolean dragging;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle = new View(context);
        handle.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        addView(handle, new LayoutParams(dp(6), dp(40), Gravity.END));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                if (!dragging) {
                    // range is content height minus visible height. It is 0 when the list fits,
                    // and then the handle sits at the top. For example, offset 500 with range 2000
                    // gives 0.25.
                    int range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
                    moveHandle(range > 0 ? (float) list.computeVerticalScrollOffset() / range : 0);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // Clamped to between 0 and 1, since the finger can leave the bar.
                float share = Math.max(0, Math.min(1, event.getY() / getHeight()));
                moveHandle(share);
                int count = recyclerView.getAdapter().getItemCount();
                if (count > 0) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .scrollToPositionWithOffset(Math.min(count - 1, (int) (share * count)), 0);
                }
                // Returning true on the down event is what makes the view receive the later move
                // and up events.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveHandle(float share) {
        // Subtracting the handle's height makes its bottom meet the bar's bottom at share 1.
        handle.setY(share * (getHeight() - handle.getHeight()));
    }

    private int dp(int value) {
        // Converts dp to pixels for this display; the cast truncates.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
