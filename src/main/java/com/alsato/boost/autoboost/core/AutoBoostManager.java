package com.alsato.boost.autoboost.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.autoboost.business.AutoBoostController;

/**
 * Auto boost, one per process.
 */
public class AutoBoostManager {
    @SuppressLint("StaticFieldLeak")
    private static AutoBoostManager instance;

    public Context context;

    private AutoBoostManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AutoBoostManager getInstance(Context context) {
        if (instance == null) {
            instance = new AutoBoostManager(context);
        }
        return instance;
    }

    public void enableAutoBoost() {
        AutoBoostController.setAutoBoostEnabled(context, true);
    }
}
