/*
 * Reads and writes one named SharedPreferences file, opened in mode 0 (Context.MODE_PRIVATE) on
 * every call, and commits each write synchronously. Every call first runs checkProcess, which only
 * logs an error when a target process is set and differs from the current one; the call then goes
 * ahead anyway.
 */
package com.welvelix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvelix.common.util.NetworkUtils;

public final class SharedPrefsProxy {
    public String prefsName;
    /**
     * While this is null, checkProcess skips the comparison.
     */
    private String targetProcess = null;

    public SharedPrefsProxy(String prefsName) {
        this.prefsName = prefsName;
    }

    private String currentProcess = null;

    public final void checkProcess(Context context) {
        if (targetProcess != null) {
            if (currentProcess == null) {
                // Looked up once per proxy and reused for every later check.
                currentProcess = NetworkUtils.getCurrentProcessName(context);
            }

            if (!targetProcess.equals(currentProcess)) {
                // Appends the stack trace of a new Exception so the log shows the calling path;
                // nothing is thrown.
                Log.e("ConfigProxy", "Not target process" + "! CurrentProcess: " + currentProcess + ", Target: " + targetProcess + Log.getStackTraceString(new Exception()));
            }
        }
    }

    public final String getString(Context context, String key, String defValue) {
        checkProcess(context);
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        // A null prefs object yields defValue; otherwise the result is the stored value, or
        // defValue when the key is absent.
        return prefs == null ? defValue : prefs.getString(key, defValue);
    }

    public final boolean putString(Context context, String key, String value) {
        checkProcess(context);
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putString(key, value);
        // commit() writes on the calling thread and returns whether it succeeded, which becomes
        // this method's result.
        return editor.commit();
    }

    public final boolean getBoolean(Context context, String key, boolean defValue) {
        checkProcess(context);
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs == null ? defValue : prefs.getBoolean(key, defValue);
    }

    public final boolean putBoolean(Context context, String key, boolean value) {
        checkProcess(context);
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public final long getLong(Context context, String key, long defValue) {
        checkProcess(context);
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs == null ? defValue : prefs.getLong(key, defValue);
    }

    public final boolean putLong(Context context, String key, long value) {
        checkProcess(context);
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putLong(key, value);
        return editor.commit();
    }

    public final int getInt(Context context, String key, int defValue) {
        checkProcess(context);
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs == null ? defValue : prefs.getInt(key, defValue);
    }

    public final boolean putInt(Context context, String key, int value) {
        checkProcess(context);
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * Changes made through the returned editor are saved only when the caller commits or applies
     * them.
     */
    public final SharedPreferences.Editor getEditor(Context context) {
        checkProcess(context);
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs == null ? null : prefs.edit();
    }
}
