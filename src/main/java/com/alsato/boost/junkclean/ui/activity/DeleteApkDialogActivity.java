/*
 * Shows a non-cancelable dialog asking whether to delete one APK file. showDialogFragment copies
 * the app name, path, size and update flag from the launching intent into the fragment arguments,
 * and onCreateDialog builds the view from them. Confirming deletes the file if it exists, opens
 * CleanCommonDialogActivity with action_clean_apk, and finishes this host. Cancelling, or any
 * dismissal, only finishes the host.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alsato.boost.R;
import com.welvelix.common.Logger2;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.ui.activity.DialogFragmentActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

import java.io.File;

public class DeleteApkDialogActivity extends DialogFragmentActivity {
    private static final Logger2 logger = Logger2.createLogger(DeleteApkDialogActivity.class);

    @Override
    public void showDialogFragment() {

        Intent intent = getIntent();
        String appName = intent.getStringExtra("app_name");
        String apkPath = intent.getStringExtra("apk_path");
        // When extras are missing, the strings are null, the size is 0 and the update flag is
        // false.
        long apkSize = intent.getLongExtra("apk_size", 0L);
        boolean isUpdateApk = intent.getBooleanExtra("is_update", false);

        Bundle arguments = new Bundle();
        arguments.putString("app_name", appName);
        arguments.putString("apk_path", apkPath);
        arguments.putLong("apk_size", apkSize);
        arguments.putBoolean("is_update", isUpdateApk);

        // newInstance makes the dialog non-cancelable, so only the two buttons close it.
        final ApkDeleteDialogFragment fragment = ApkDeleteDialogFragment.newInstance();
        fragment.setArguments(arguments);
        fragment.showSafely(this, "DeleteResidualFilesDialogFragment");
    }

    public static final class ApkDeleteDialogFragment extends BaseDialogFragment {

        public static ApkDeleteDialogFragment newInstance() {
            ApkDeleteDialogFragment fragment = new ApkDeleteDialogFragment();
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            finishHostActivity();
        }

        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            // The arguments are set by showDialogFragment before the fragment is shown.
            assert arguments != null;
            String appName = arguments.getString("app_name");
            String apkPath = arguments.getString("apk_path");
            long apkSize = arguments.getLong("apk_size");
            boolean isUpdateApk = arguments.getBoolean("is_update");

            @SuppressLint("InflateParams")
            View view = View.inflate(getContext(), R.layout.db, null);
            ImageView uiImageView = view.findViewById(R.id.jc);
            uiImageView.setImageResource(R.drawable.hv);

            TextView uiMessageContTextView = view.findViewById(R.id.uq);
            // The update flag picks one of two message templates. Both get the app name and the
            // formatted size, and the result is parsed as HTML so the text can carry styling.
            Spanned apkSizeSpanned = Html.fromHtml(isUpdateApk
                    ? getString(R.string.zn, appName, SizeFormatter.formatSize(apkSize))
                    : getString(R.string.zk, appName, SizeFormatter.formatSize(apkSize)));
            uiMessageContTextView.setText(apkSizeSpanned);

            ImageView uiAppIconImageView = view.findViewById(R.id.gw);
            PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
            if (packageManager != null && apkPath != null) {
                // Reads the package info straight from the archive file, which does not need to be
                // installed.
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    // getApplicationIcon loads resources from these paths, so both are pointed at
                    // the archive file.
                    applicationInfo.sourceDir = apkPath;
                    applicationInfo.publicSourceDir = apkPath;
                    uiAppIconImageView.setImageDrawable(packageManager.getApplicationIcon(applicationInfo));
                } else {
                    // An archive that cannot be parsed gets a fallback drawable. If the path is
                    // null, the icon view keeps whatever the layout gives it.
                    uiAppIconImageView.setImageResource(R.drawable.dt);
                }
            }

            Button negativeButton = view.findViewById(R.id.bj);
            negativeButton.setText(R.string.co);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishHostActivity();
                }
            });

            Button positiveButton = view.findViewById(R.id.bn);
            positiveButton.setText(R.string.fx);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null path or a missing file skips the delete, and a failed delete is only
                    // logged. The follow-up screen opens in every case.
                    if (apkPath != null) {
                        File residualFile = new File(apkPath);
                        if (residualFile.exists()) {
                            boolean isSuccess = residualFile.delete();
                            if (!isSuccess) {
                                logger.error("Delete file failed, path: " + apkPath);
                            }
                        }
                    }

                    Intent intent = new Intent(getContext(), CleanCommonDialogActivity.class);
                    intent.setAction("action_clean_apk");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Finished after the start call, so the next dialog activity takes this one's
                    // place.
                    finishHostActivity();
                }
            });

            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getContext());
            builder.titleVisibility = View.GONE;
            builder.customView = view;
            return builder.create();
        }
    }
}
