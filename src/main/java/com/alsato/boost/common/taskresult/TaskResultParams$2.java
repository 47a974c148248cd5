package com.alsato.boost.common.taskresult;

import android.content.Intent;
import android.view.View;

import com.alsato.boost.common.taskresult.model.ResultItem;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;

/**
 * Action of a task result card: Opens the memory boost scan.
 */
public final class TaskResultParams$2 implements ResultItem.OnItemClickListener {
    final TaskResultParams params;

    public TaskResultParams$2(TaskResultParams params) {
        this.params = params;
    }

    @Override
    public final void onItemClick(View view) {
        params.context.startActivity(new Intent(params.context, ScanMemoryActivity.class));
    }
}
