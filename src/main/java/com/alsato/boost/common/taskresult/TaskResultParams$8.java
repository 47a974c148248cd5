package com.alsato.boost.common.taskresult;

import android.content.Intent;
import android.view.View;

import com.alsato.boost.common.taskresult.model.ResultItem;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;

/**
 * Action of a task result card: Opens the Notification Cleaner.
 */
public final class TaskResultParams$8 implements ResultItem.OnItemClickListener {
    final TaskResultParams params;

    public TaskResultParams$8(TaskResultParams params) {
        this.params = params;
    }

    @Override
    public final void onItemClick(View view) {
        params.context.startActivity(new Intent(params.context, NotificationCleanMainActivity.class));
    }
}
