/*
 * Keeps the lock mode, the hashed unlock secret and the security question and answer in the
 * "app_lock_password" preference store, reached through one lazily made instance. getLockMode
 * falls back to 1 and getPassword to null until a value is written.
 */
package com.alsato.boost.applock.config;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * The unlock secret and its recovery settings.
 */
public final class AppLockPreferences {
    private static AppLockPreferences instance;
    private static final SharedPrefsProxy store = new SharedPrefsProxy("app_lock_password");

    private final Context context;

    private AppLockPreferences(Context context) {
        // The application context keeps the static instance from holding on to whichever activity
        // asked first.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads calling first at once still get one instance; contexts passed on
     * later calls are ignored.
     */
    public static synchronized AppLockPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockPreferences(context);
        }
        return instance;
    }

    public void setSecurityEnabled(boolean enabled) {
        store.putBoolean(context, "security_enabled", enabled);
    }

    /**
     * 1 for a pattern, 2 for a PIN, as LockingView.setLockType takes them.
     */
    public int getLockMode() {
        return store.getInt(context, "lock_mode", 1);
    }

    public void setLockMode(int lockMode) {
        store.putInt(context, "lock_mode", lockMode);
    }

    /**
     * The hash of the pattern or PIN, null before one is chosen.
     */
    public String getPassword() {
        return store.getString(context, "password", null);
    }

    public void setPassword(String password) {
        store.putString(context, "password", password);
    }

    public String getSecurityQuestion() {
        return store.getString(context, "security_question", null);
    }

    public void setSecurityQuestion(String question) {
        store.putString(context, "security_question", question);
    }

    public void setSecurityAnswer(String question, String answer) {
        // Stores the question again under its own key next to the answer, apart from the key that
        // setSecurityQuestion writes.
        store.putString(context, "security_answer_question", question);
        store.putString(context, "security_answer", answer);
    }
}
