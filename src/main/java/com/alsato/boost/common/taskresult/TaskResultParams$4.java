package com.alsato.boost.common.taskresult;

import android.content.Intent;
import android.view.View;

import com.alsato.boost.common.taskresult.model.ResultItem;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;

/**
 * Action of a task result card: Opens the junk scan.
 */
public final class TaskResultParams$4 implements ResultItem.OnItemClickListener {
    final TaskResultParams params;

    public TaskResultParams$4(TaskResultParams params) {
        this.params = params;
    }

    @Override
    public final void onItemClick(View view) {
        params.context.startActivity(new Intent(params.context, ScanJunkActivity.class));
    }
}
