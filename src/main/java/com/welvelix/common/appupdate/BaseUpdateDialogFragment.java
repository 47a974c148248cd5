/*
 * Builds the dialog for a new version from the VersionInfo stored in the fragment arguments, and
 * acts on the chosen button. The positive button runs update, which picks one of three paths by
 * update mode: a foreground download through DownloadForegroundService4Update, installing an apk
 * already downloaded in the background, or opening the download URL. UpdateController's
 * isVersionSkippable decides whether the dialog offers later and skip buttons and whether it can
 * be cancelled. Skipping stores the version code in UpdateController's config.
 */
package com.welvelix.common.appupdate;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.alsato.boost.R;
import com.welvelix.common.Logger2;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.util.NetworkUtils;

import java.io.File;

/**
 * Offers a new version: open its URL, download it now, or install the apk already downloaded in the
 * background. A version that may be skipped can also be put off or skipped.
 */
public class BaseUpdateDialogFragment extends BaseDialogFragment {
    private static final Logger2 LOG = Logger2.createLogger("BaseUpdateDialogFragment");

    /**
     * Subclasses can reuse createArguments, so their instances carry the same "version_info" key
     * that onCreateDialog reads.
     */
    public static BaseUpdateDialogFragment newInstance(UpdateController.VersionInfo versionInfo) {
        BaseUpdateDialogFragment fragment = new BaseUpdateDialogFragment();
        fragment.setArguments(createArguments(versionInfo));
        return fragment;
    }

    protected static Bundle createArguments(UpdateController.VersionInfo versionInfo) {
        Bundle args = new Bundle();
        args.putParcelable("version_info", versionInfo);
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final UpdateController.VersionInfo versionInfo = getArguments() == null ? null
                : (UpdateController.VersionInfo) getArguments().getParcelable("version_info");
        // Missing arguments or version info yield an empty dialog with no title or buttons, since
        // onCreateDialog must return a Dialog.
        if (versionInfo == null) {
            return new AlertDialog.Builder(requireContext()).create();
        }
        // True only when a background download has left an apk path; the button then reads
        // install, and update opens that file instead of the URL.
        final boolean installDownloaded = versionInfo.updateMode == UpdateController.UpdateMode.DownloadBackground
                && versionInfo.apkFilePath != null;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.dialog_title_new_version, versionInfo.versionName))
                .setMessage(versionInfo.descriptions == null ? null : TextUtils.join("\n", versionInfo.descriptions))
                .setPositiveButton(installDownloaded ? R.string.update_btn_install : R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // update is given the application context, which is why it must add
                        // FLAG_ACTIVITY_NEW_TASK before startActivity.
                        update(requireContext().getApplicationContext(), versionInfo);
                    }
                });
        boolean skippable = UpdateController.getInstance().isVersionSkippable(versionInfo);
        if (skippable) {
            builder.setNegativeButton(R.string.update_btn_later, null)
                    .setNeutralButton(R.string.update_btn_skip, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Context context = requireContext().getApplicationContext();
                            // Only Skip stores anything; Later has no listener and just closes the
                            // dialog.
                            UpdateController.getInstance().configProxy.putLong(context, "SkippedLatestVersionCode", versionInfo.versionCode);
                        }
                    });
        }
        // A version that may not be skipped offers only the positive button and cannot be closed
        // with back or a touch outside.
        setCancelable(skippable);
        return builder.create();
    }

    private void update(Context context, UpdateController.VersionInfo versionInfo) {
        if (versionInfo.updateMode == UpdateController.UpdateMode.DownloadForeground) {
            // The path for this URL is set on versionInfo before the service starts, so the
            // service is handed it together with the rest of the version info.
            versionInfo.apkFilePath = UpdateController.getApkFilePath(context, versionInfo.downloadUrl);
            DownloadForegroundService4Update.startDownload(context, versionInfo);
            return;
        }
        Intent intent;
        if (versionInfo.updateMode == UpdateController.UpdateMode.DownloadBackground && versionInfo.apkFilePath != null) {
            intent = new Intent(Intent.ACTION_VIEW);
            // The apk is exposed through a content URI from NetworkUtils, and read permission on
            // it is granted to the activity that handles the intent.
            intent.setDataAndType(NetworkUtils.getUriForFile(context, new File(versionInfo.apkFilePath)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.downloadUrl));
        }
        // Required because the context is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no activity can handle the intent, the failure is only logged.
            LOG.error("No activity to update with, mode: " + versionInfo.updateMode, e);
        }
    }
}
