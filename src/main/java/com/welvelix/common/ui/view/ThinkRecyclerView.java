/*
 * Keeps one data observer on a single watched adapter and shows or hides an empty view from that
 * adapter's item count. It can also swallow all touches. The watched adapter is usually the one
 * set on the view. setEmptyView with an adapter can watch one that is not set yet, and a later
 * setAdapter switches the watch to the new adapter.
 */
package com.welvelix.common.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows an empty view while its adapter has no items, and can be made to
 * ignore touches.
 */
public class ThinkRecyclerView extends RecyclerView {
    private View emptyView;
    private Adapter<?> watchedAdapter;
    private boolean interactive = true;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public ThinkRecyclerView(Context context) {
        super(context);
    }

    public ThinkRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThinkRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        watch(adapter);
        updateEmptyView();
    }

    /**
     * Follows the adapter set on this view; null removes the empty view's link.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /**
     * Follows the given adapter, which may be set on this view later.
     */
    public void setEmptyView(View emptyView, Adapter<?> adapter) {
        watch(adapter);
        setEmptyView(emptyView);
    }

    public void setIsInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    private void watch(Adapter<?> adapter) {
        // The same adapter is skipped, so the observer is never registered twice. Otherwise the
        // old adapter is released first, so it stops reporting here.
        if (watchedAdapter == adapter) {
            return;
        }
        if (watchedAdapter != null) {
            watchedAdapter.unregisterAdapterDataObserver(observer);
        }
        watchedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        // No adapter counts as empty, so the empty view shows until an adapter with items arrives.
        boolean empty = watchedAdapter == null || watchedAdapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // When not interactive, every touch is claimed here and then consumed by onTouchEvent, so
        // neither the list nor its children react.
        return !interactive || super.onInterceptTouchEvent(e);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return !interactive || super.onTouchEvent(e);
    }
}
