package com.alsato.boost.common.taskresult;

import android.view.View;

import com.alsato.boost.chargemonitor.battery.ChargeMonitor;
import com.alsato.boost.common.taskresult.model.ResultItem;

/**
 * Action of a task result card: Turns the Charge Monitor on.
 */
public final class TaskResultParams$7 implements ResultItem.OnItemClickListener {
    final TaskResultParams params;

    public TaskResultParams$7(TaskResultParams params) {
        this.params = params;
    }

    @Override
    public final void onItemClick(View view) {
        ChargeMonitor.getInstance(params.context).enableChargeMonitor();
    }
}
