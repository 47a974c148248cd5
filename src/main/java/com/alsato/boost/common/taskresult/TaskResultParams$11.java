package com.alsato.boost.common.taskresult;

import android.content.Intent;
import android.view.View;

import com.alsato.boost.common.taskresult.model.ResultItem;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;

/**
 * Action of a task result card: Opens the CPU Cooler.
 */
public final class TaskResultParams$11 implements ResultItem.OnItemClickListener {
    final TaskResultParams params;

    public TaskResultParams$11(TaskResultParams params) {
        this.params = params;
    }

    @Override
    public final void onItemClick(View view) {
        params.context.startActivity(new Intent(params.context, CpuCoolerActivity.class));
    }
}
