package com.alsato.boost.callassistant.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Call assistant's black and white lists, one per process.
 */
public class BlackWhiteListManager {
    private static BlackWhiteListManager instance;

    public Context context;

    private BlackWhiteListManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BlackWhiteListManager getInstance(Context context) {
        if (instance == null) {
            instance = new BlackWhiteListManager(context);
        }
        return instance;
    }

    /**
     * Call blocking needs a phone; callers take the instance first, so its context is set.
     */
    public static boolean isCallAssistantSupported() {
        return instance != null
                && instance.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.ANSWER_PHONE_CALLS};
        }
        return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG};
    }

    public boolean hasRequiredPermissions() {
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The lists start empty; setup is pending until call assistant has been enabled.
     */
    public boolean needsInitialSetup() {
        return !CallAssistantConfig.isEnabled(context);
    }
}
