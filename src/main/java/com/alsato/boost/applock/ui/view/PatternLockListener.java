package com.alsato.boost.applock.ui.view;

import java.util.List;

/**
 * Follows the drawing of a pattern on {@link PatternLockViewFixed}.
 */
public interface PatternLockListener {
    void onStarted();

    void onComplete(List<PatternLockViewFixed.Dot> pattern);

    void onCleared();
}
