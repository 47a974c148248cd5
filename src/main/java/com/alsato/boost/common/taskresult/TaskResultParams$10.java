package com.alsato.boost.common.taskresult;

import android.app.Activity;
import android.view.View;

import com.alsato.boost.common.PermissionGuideHelper;
import com.alsato.boost.common.taskresult.model.ResultItem;

/**
 * Action of a task result card: Opens the permission guide; the card is offered only with an Activity context.
 */
public final class TaskResultParams$10 implements ResultItem.OnItemClickListener {
    final TaskResultParams params;

    public TaskResultParams$10(TaskResultParams params) {
        this.params = params;
    }

    @Override
    public final void onItemClick(View view) {
        PermissionGuideHelper.openGuideSettings((Activity) params.context);
    }
}
