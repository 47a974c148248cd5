/*
 * Tracks the result fragment's fly-in animation: it raises the fragment's animating flag at the
 * start and, at the end, hides the moving icon, shows the fixed icon in its place, removes the
 * faded content view and clears the flag.
 */
package com.alsato.boost.common.taskresult;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ResultAnimatorListener extends AnimatorListenerAdapter {
    final TaskResultFragment fragment;

    ResultAnimatorListener(TaskResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        fragment.animating = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        fragment.movingIcon.setVisibility(View.GONE);
        fragment.iconView.setVisibility(View.VISIBLE);
        fragment.contentView.setVisibility(View.GONE);
        fragment.animating = false;
    }
}
