package com.alsato.boost.common.taskresult;

import android.view.View;

import com.alsato.boost.common.taskresult.model.ResultItem;
import com.alsato.boost.toolbar.business.ToolbarController;

/**
 * Action of a task result card: Turns the notification toolbar on.
 */
public final class TaskResultParams$9 implements ResultItem.OnItemClickListener {
    final TaskResultParams params;

    public TaskResultParams$9(TaskResultParams params) {
        this.params = params;
    }

    @Override
    public final void onItemClick(View view) {
        ToolbarController.getInstance(params.context).start();
    }
}
