/*
 * Tracks whether one view is shown enough to count as visible and reports changes to a single
 * weakly held listener. The constructor registers a one-time global layout callback and a scroll
 * callback on the view, and re-registers the scroll callback each time the view is attached. Each
 * of these callbacks, and onVisibilityChanged, runs viewabilityRelatedAction, which recomputes the
 * state, stores it in an AtomicBoolean and notifies only when it differs from the stored value or
 * an update is forced.
 */
package com.garleno.sdk.nativeads;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseViewabilityMonitoringHelper {

    public interface ViewabilityListener {
        void onViewabilityChange(boolean isVisible);
    }

    private AtomicBoolean overMinimalPercentageValueVisible = new AtomicBoolean(false);
    private final int MINIMAL_PERCENTAGE_VIEW_VISIBILITY_FOR_IMPRESSION;
    private final View monitoredView;
    /**
     * Weak, so registering a listener does not keep it alive; once it is collected, updates are
     * dropped silently.
     */
    private WeakReference<ViewabilityListener> viewabilityListenerWeakReference;

    public BaseViewabilityMonitoringHelper(final View view, final int minimalVisiblePercentageForImpression) {
        this.MINIMAL_PERCENTAGE_VIEW_VISIBILITY_FOR_IMPRESSION = minimalVisiblePercentageForImpression;
        monitoredView = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // One-shot: removes itself after the first layout pass, while the scroll
                        // listener below stays registered as long as the view is attached.
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        viewabilityRelatedAction(false);
                    }
                });

        // scrollChangedListener is already set here even though it is declared below, because
        // field initializers run before the constructor body.
        view.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ViewTreeObserver observer = v.getViewTreeObserver();
                // Removing first keeps the listener from being added twice; reattaching may give
                // the view a different ViewTreeObserver, so it is added to the current one.
                observer.removeOnScrollChangedListener(scrollChangedListener);
                observer.addOnScrollChangedListener(scrollChangedListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                ViewTreeObserver observer = v.getViewTreeObserver();
                // Calling a ViewTreeObserver that is no longer alive throws IllegalStateException,
                // hence the check.
                if (observer.isAlive()) {
                    observer.removeOnScrollChangedListener(scrollChangedListener);
                }
            }
        });
    }

    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    viewabilityRelatedAction(false);
                }
            };

    private void updateViewabilityState(final boolean nowVisible) {
        if (viewabilityListenerWeakReference == null) {
            return;
        }

        ViewabilityListener viewabilityListener = viewabilityListenerWeakReference.get();

        if (viewabilityListener != null) {
            viewabilityListener.onViewabilityChange(nowVisible);
        }
    }

    public void onVisibilityChanged() {
        viewabilityRelatedAction(false);
    }

    /**
     * Passing null clears the old reference without setting a new one, so later changes reach no
     * listener; the forced call then reports the current state at once to a newly set listener.
     */
    public void setViewabilityListener(ViewabilityListener viewabilityListener) {
        if (viewabilityListenerWeakReference != null) {
            viewabilityListenerWeakReference.clear();
        }

        if (viewabilityListener != null) {
            viewabilityListenerWeakReference = new WeakReference<>(viewabilityListener);
        }

        viewabilityRelatedAction(true);
    }

    public void viewabilityRelatedAction(boolean forceViewabilityUpdate) {

        boolean currentlyVisible = overMinimalPercentageValueVisible.get();
        // Example: with a threshold of 50, a view whose window is VISIBLE and whose
        // ViewabilityUtils percentage is exactly 50 counts as visible, because the comparison is
        // >=.
        boolean isVisibleIsTrue = (monitoredView.getWindowVisibility() != View.GONE) &&
                (monitoredView.getWindowVisibility() != View.INVISIBLE);

        boolean isRequiredVisibilityPercentage = ViewabilityUtils.getVisiblePercentage(monitoredView) >=
                MINIMAL_PERCENTAGE_VIEW_VISIBILITY_FOR_IMPRESSION;

        boolean visibilityState = isVisibleIsTrue && isRequiredVisibilityPercentage;

        overMinimalPercentageValueVisible.set(visibilityState);

        // Starting from false with a threshold of 50, a scroll to 60% notifies true once; later
        // scrolls that stay at or above 50 notify nothing until the view drops below.
        if (currentlyVisible != visibilityState || forceViewabilityUpdate) {
            updateViewabilityState(visibilityState);
        }
    }
}
