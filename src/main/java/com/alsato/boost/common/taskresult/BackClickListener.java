/*
 * Handles the result screen's back button: on click it tells the fragment's current activity that
 * the result was closed, but only when that activity implements
 * TaskResultFragment.ResultActionListener.
 */
package com.alsato.boost.common.taskresult;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

final class BackClickListener implements View.OnClickListener {
    final TaskResultFragment fragment;

    BackClickListener(TaskResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof TaskResultFragment.ResultActionListener) {
            ((TaskResultFragment.ResultActionListener) activity).onResultClosed();
        }
    }
}
