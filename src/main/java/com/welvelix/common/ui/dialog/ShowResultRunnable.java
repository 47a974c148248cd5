/*
 * Applies the fields to the fragment in a fixed order: the result flag, message and type are
 * stored first, then showResult draws them, and onShown runs last. Because the flag and values are
 * kept on the fragment and its parameter, they are saved with it, and a recreated view shows the
 * same result.
 */
package com.welvelix.common.ui.dialog;

import com.welvelix.common.ui.ResultType;

/**
 * Switches a {@link ProgressDialogFragment} to its result view with the given message and result type.
 */
public final class ShowResultRunnable implements Runnable {
    final ProgressDialogFragment fragment;
    final String message;
    final ResultType resultType;
    /**
     * The constructor sets this to null, so run skips the follow-up call.
     */
    final Runnable onShown;

    public ShowResultRunnable(ProgressDialogFragment fragment, String message, ResultType resultType) {
        this.fragment = fragment;
        this.message = message;
        this.resultType = resultType;
        this.onShown = null;
    }

    /**
     * Must run on the main thread after the fragment's view exists, because showResult updates
     * views.
     */
    @Override
    public final void run() {
        fragment.isResultView = true;
        fragment.parameter.message = message;
        fragment.resultType = resultType;
        fragment.showResult();
        Runnable runnable = onShown;
        if (runnable != null) {
            runnable.run();
        }
    }
}
