package com.alsato.boost.clipboardmanager.business.task;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.alsato.boost.clipboardmanager.ClipManager;
import com.alsato.boost.clipboardmanager.model.ClipContent;

/**
 * Removes clips: deletes their rows and, where the system clipboard still holds one of them,
 * clears it there too.
 */
public class RemoveClipTask extends AsyncTask<ClipContent, Void, Boolean> {
    public interface Callback {
        void onResult(boolean result);
    }

    public Callback callback;
    private final Context appContext;
    private ClipContent[] removed;

    public RemoveClipTask(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(ClipContent... clips) {
        removed = clips;
        boolean result = true;
        for (ClipContent clip : clips) {
            result &= ClipManager.getInstance(appContext).deleteClip(clip.id);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        ClipboardManager clipboardManager = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData primaryClip = clipboardManager == null ? null : clipboardManager.getPrimaryClip();
        if (primaryClip != null && primaryClip.getItemCount() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            CharSequence text = primaryClip.getItemAt(0).coerceToText(appContext);
            for (ClipContent clip : removed) {
                if (clip.content.contentEquals(text)) {
                    clipboardManager.clearPrimaryClip();
                    break;
                }
            }
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
