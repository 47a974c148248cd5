package com.alsato.boost.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver that do nothing.
 */
public final class EmptyReceiver extends BroadcastReceiver {
    /**
     * Every broadcast delivered here is dropped without effect.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Do nothing
    }
}
