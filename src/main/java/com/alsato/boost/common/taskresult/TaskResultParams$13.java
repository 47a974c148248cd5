package com.alsato.boost.common.taskresult;

import android.content.Intent;
import android.view.View;

import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.common.taskresult.model.ResultItem;

/**
 * Action of a task result card: Opens the Battery Saver.
 */
public final class TaskResultParams$13 implements ResultItem.OnItemClickListener {
    final TaskResultParams params;

    public TaskResultParams$13(TaskResultParams params) {
        this.params = params;
    }

    @Override
    public final void onItemClick(View view) {
        params.context.startActivity(new Intent(params.context, BatterySaverLandingActivity.class));
    }
}
