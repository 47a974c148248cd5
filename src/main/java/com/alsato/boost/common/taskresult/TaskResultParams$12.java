package com.alsato.boost.common.taskresult;

import android.content.Intent;
import android.view.View;

import com.alsato.boost.applock.ui.activity.AppLockMainActivity;
import com.alsato.boost.common.taskresult.model.ResultItem;

/**
 * Action of a task result card: Opens App Lock, where the recommended apps are locked.
 */
public final class TaskResultParams$12 implements ResultItem.OnItemClickListener {
    final TaskResultParams params;

    public TaskResultParams$12(TaskResultParams params) {
        this.params = params;
    }

    @Override
    public final void onItemClick(View view) {
        params.context.startActivity(new Intent(params.context, AppLockMainActivity.class));
    }
}
