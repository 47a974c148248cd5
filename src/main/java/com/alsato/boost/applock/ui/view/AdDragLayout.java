/*
 * Slides a full-size child container in from the left by a fraction, expandPercent, kept between 0
 * and 1, and driven either by touch or by fakeDragBy calls. The container is created on the first
 * attach and handed to the listener to fill. Every position change goes through moveTo, which
 * clamps the fraction, translates the container and reports the new value. On release or
 * endFakeDrag the card snaps to whichever end is nearer, and while isFakeDragging is true, touches
 * are not handled.
 */
package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the top ad card, which waits off the left edge and is dragged in, by the user or by a
 * fake drag, like a pager page.
 */
public class AdDragLayout extends FrameLayout {
    public boolean isBeingDragged;
    public boolean isFakeDragging;
    public float initialMotionX;
    public float lastMotionX;
    public VelocityTracker velocityTracker;
    public long fakeDragBeginTime;

    private AdDragLayoutListener listener;
    private FrameLayout adContainer;
    private int scrollState;
    /**
     * How far the card is in, 0 (out) to 1 (in).
     */
    private float expandPercent;

    public AdDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdDragLayoutListener(AdDragLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach can happen more than once; the null check keeps a single container and a single
        // ready callback.
        if (adContainer == null) {
            adContainer = new FrameLayout(getContext());
            addView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.onAdContainerReady(adContainer);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout can change the width, so the translation is recomputed from the stored fraction
        // rather than kept in pixels.
        moveTo(expandPercent);
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    public void fakeDragBy(float xOffset) {
        // Before the first layout the width is zero, and dividing by it would give an infinite or
        // NaN fraction.
        if (getWidth() > 0) {
            // The offset becomes a fraction of the width: on a 1080-pixel layout, a 270-pixel move
            // changes the fraction by 0.25.
            moveTo(expandPercent + xOffset / getWidth());
        }
    }

    public void endFakeDrag() {
        isFakeDragging = false;
        settle();
    }

    private void settle() {
        // Exactly half counts as in: 0.5 snaps to 1, while 0.49 snaps to 0.
        moveTo(expandPercent >= 0.5f ? 1f : 0f);
        setScrollState(0);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void moveTo(float percent) {
        expandPercent = Math.max(0f, Math.min(1f, percent));
        if (adContainer != null) {
            // At 0 the container sits one full width to the left; at 1 it is in its normal place.
            // For example, 0.25 on a 1080 width gives a translation of -810.
            adContainer.setTranslationX((expandPercent - 1f) * getWidth());
        }
        if (listener != null) {
            listener.onExpandPercentChanged(expandPercent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves these touches unconsumed, so they do not fight a scripted drag.
        if (isFakeDragging) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isBeingDragged = true;
                initialMotionX = lastMotionX = event.getX();
                setScrollState(1);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves by the change since the previous event, not since the down, so each step
                // adds only its own delta.
                fakeDragBy(event.getX() - lastMotionX);
                lastMotionX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                settle();
                return true;
            default:
                return false;
        }
    }

    public interface AdDragLayoutListener {
        void onAdContainerReady(ViewGroup adContainer);

        void onExpandPercentChanged(float expandPercent);
    }
}
