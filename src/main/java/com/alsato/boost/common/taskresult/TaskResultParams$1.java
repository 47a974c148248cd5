package com.alsato.boost.common.taskresult;

import android.view.View;

import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.alsato.boost.common.taskresult.model.ResultItem;

/**
 * Action of a task result card: Turns Auto Boost on.
 */
public final class TaskResultParams$1 implements ResultItem.OnItemClickListener {
    final TaskResultParams params;

    public TaskResultParams$1(TaskResultParams params) {
        this.params = params;
    }

    @Override
    public final void onItemClick(View view) {
        AutoBoostManager.getInstance(params.context).enableAutoBoost();
    }
}
