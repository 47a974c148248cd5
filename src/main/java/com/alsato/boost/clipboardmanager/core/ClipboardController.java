package com.alsato.boost.clipboardmanager.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.alsato.boost.clipboardmanager.ClipManager;
import com.alsato.boost.clipboardmanager.data.ClipboardSettings;
import com.alsato.boost.clipboardmanager.model.ClipContentChangedEvent;
import com.welvelix.common.Logger2;

import org.greenrobot.eventbus.EventBus;

/**
 * The clipboard monitor: while recording is on, stores each new primary clip and posts a
 * ClipContentChangedEvent.
 */
public class ClipboardController implements ClipboardManager.OnPrimaryClipChangedListener {
    private static final Logger2 LOG = Logger2.createLogger(ClipboardController.class);

    private final Context context;
    private boolean monitoring;

    public ClipboardController(Context context) {
        this.context = context;
    }

    public void startMonitoring() {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null && !monitoring) {
            clipboardManager.addPrimaryClipChangedListener(this);
            monitoring = true;
        }
    }

    @Override
    public void onPrimaryClipChanged() {
        if (!ClipboardSettings.isClipboardMonitorEnabled(context)) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboardManager == null ? null : clipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        // The system may report one copy more than once; the store keeps only the first.
        if (ClipManager.getInstance(context).addClip(text == null ? null : text.toString())) {
            LOG.debug("Clip recorded");
            EventBus.getDefault().post(new ClipContentChangedEvent());
        }
    }
}
