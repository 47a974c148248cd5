package com.alsato.boost.common.taskresult;

import android.content.Intent;
import android.view.View;

import com.alsato.boost.common.taskresult.model.ResultItem;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoMainActivity;

/**
 * Action of a task result card: Opens Similar Photos.
 */
public final class TaskResultParams$3 implements ResultItem.OnItemClickListener {
    final TaskResultParams params;

    public TaskResultParams$3(TaskResultParams params) {
        this.params = params;
    }

    @Override
    public final void onItemClick(View view) {
        params.context.startActivity(new Intent(params.context, SimilarPhotoMainActivity.class));
    }
}
