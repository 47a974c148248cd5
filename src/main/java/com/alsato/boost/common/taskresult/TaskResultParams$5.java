package com.alsato.boost.common.taskresult;

import android.content.Intent;
import android.view.View;

import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.common.taskresult.model.ResultItem;

/**
 * Action of a task result card: Opens the App Manager.
 */
public final class TaskResultParams$5 implements ResultItem.OnItemClickListener {
    final TaskResultParams params;

    public TaskResultParams$5(TaskResultParams params) {
        this.params = params;
    }

    @Override
    public final void onItemClick(View view) {
        params.context.startActivity(new Intent(params.context, AppManagerActivity.class));
    }
}
