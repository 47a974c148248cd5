/*
 * Draws a thin rounded handle at the end edge of a frame laid over a RecyclerView, and keeps its
 * height in step with the list. A drag near that edge scrolls the list. Touches only work after
 * setRecyclerView. The handle only follows scrolling if the listener from getOnScrollListener has
 * been added to that list. Each movement shows the frame and restarts a hide timer;
 * setInUse(false) hides it and keeps it hidden.
 */
package com.welvelix.common.ui.recyclerviewfastscroller.vertical;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.ui.R;
import com.welvelix.common.util.DimensionUtils;

/**
 * Handle along a RecyclerView's right edge: it follows the list's scroll position, dragging it
 * scrolls the list, and it hides when the list has been still for the timeout. While not in use it
 * stays hidden.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {
    private final View handle;
    private RecyclerView recyclerView;
    /**
     * Milliseconds the handle stays visible after the last scroll or drag before hideRunnable
     * hides it.
     */
    private long timeout = 1500;
    private boolean inUse = true;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Scrollable distance is total content height less the visible part. With range 3000
            // and extent 1000 this gives 2000, so an offset of 500 puts the handle a quarter of
            // the way down. A list that fits on screen gives 0, and the handle is left where it
            // is.
            int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
            if (range > 0) {
                moveHandle((float) recyclerView.computeVerticalScrollOffset() / range);
            }
            // A call with dy of 0 neither shows the handle nor pushes back its hide.
            if (dy != 0) {
                show();
            }
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle = new View(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ContextCompat.getColor(context, R.color.th_primary));
        shape.setCornerRadius(DimensionUtils.dpToPx(context, 3));
        handle.setBackground(shape);
        addView(handle, new LayoutParams(DimensionUtils.dpToPx(context, 6), DimensionUtils.dpToPx(context, 48),
                Gravity.END | Gravity.TOP));
        setVisibility(INVISIBLE);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setTimeout(long timeoutMillis) {
        timeout = timeoutMillis;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
        if (!inUse) {
            setVisibility(INVISIBLE);
        }
    }

    private void show() {
        if (!inUse) {
            return;
        }
        setVisibility(VISIBLE);
        // The pending hide is dropped first, so steady scrolling keeps delaying it instead of
        // queuing several runnables.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, timeout);
    }

    private void moveHandle(float fraction) {
        // The handle travels over the frame height minus its own height, with the fraction clamped
        // to 0..1. At 1, the handle's bottom meets the frame's bottom.
        handle.setTranslationY((getHeight() - handle.getHeight()) * Math.max(0, Math.min(1, fraction)));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inUse || recyclerView == null || getVisibility() != VISIBLE) {
            return false;
        }
        int action = event.getActionMasked();
        // Only a touch that starts at the handle's edge drags it; the rest goes to the list.
        if (action == MotionEvent.ACTION_DOWN && event.getX() < getWidth() - DimensionUtils.dpToPx(getContext(), 32)) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Touch height as a fraction of the frame. With 101 items and a touch at 0.5, the list
            // jumps to position round(0.5 * 100) = 50.
            float fraction = event.getY() / getHeight();
            moveHandle(fraction);
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (adapter != null && adapter.getItemCount() > 0) {
                recyclerView.scrollToPosition(Math.round(fraction * (adapter.getItemCount() - 1)));
            }
            show();
            return true;
        }
        // Up is claimed so the gesture ends here; any other action, such as cancel, is reported as
        // unhandled.
        return action == MotionEvent.ACTION_UP;
    }
}
