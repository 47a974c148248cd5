package com.alsato.boost.clipboardmanager;

import android.content.ClipboardManager;
import android.content.Context;

import com.alsato.boost.clipboardmanager.model.ClipContentChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Entry to the clipboard manager, one per process. Its monitor reports clipboard changes.
 */
public class ClipManager {
    private static ClipManager instance;

    public Context context;
    public final ClipMonitor monitor = new ClipMonitor();

    /**
     * Posts a ClipContentChangedEvent for each change of the system clipboard once started.
     */
    public class ClipMonitor implements ClipboardManager.OnPrimaryClipChangedListener {
        private boolean monitoring;

        public void startMonitoring() {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null && !monitoring) {
                clipboardManager.addPrimaryClipChangedListener(this);
                monitoring = true;
            }
        }

        @Override
        public void onPrimaryClipChanged() {
            EventBus.getDefault().post(new ClipContentChangedEvent());
        }
    }

    private ClipManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ClipManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClipManager(context);
        }
        return instance;
    }
}
