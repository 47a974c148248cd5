package com.alsato.boost.common.taskresult;

import android.content.Intent;
import android.view.View;

import com.alsato.boost.common.taskresult.model.ResultItem;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;

/**
 * Action of a task result card: Opens Network Analysis.
 */
public final class TaskResultParams$14 implements ResultItem.OnItemClickListener {
    final TaskResultParams params;

    public TaskResultParams$14(TaskResultParams params) {
        this.params = params;
    }

    @Override
    public final void onItemClick(View view) {
        params.context.startActivity(new Intent(params.context, NetworkAnalysisMainActivity.class));
    }
}
