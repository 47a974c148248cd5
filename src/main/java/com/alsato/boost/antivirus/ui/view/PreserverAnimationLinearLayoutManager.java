package com.alsato.boost.antivirus.ui.view;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical list that keeps its item animations when rows are removed.
 */
public class PreserverAnimationLinearLayoutManager extends LinearLayoutManager {

    public PreserverAnimationLinearLayoutManager() {
        // LinearLayoutManager never reads the context.
        super(null);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return true;
    }
}
