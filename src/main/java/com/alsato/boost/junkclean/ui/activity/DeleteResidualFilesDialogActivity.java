/*
 * Shows a non-cancelable dialog offering to remove an app's residual files. showDialogFragment
 * reads a ResidualFilesInfo parcel from the intent and finishes at once when it is absent.
 * newInstance stores the parcel in the fragment arguments. Confirming finishes the host and
 * forwards the same info to CleanCommonDialogActivity under action_clean_residual_files.
 * Cancelling, or any dismissal, only finishes the host.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alsato.boost.R;
import com.alsato.boost.junkclean.model.ResidualFilesInfo;
import com.welvelix.common.Logger2;
import com.welvelix.common.ui.activity.DialogFragmentActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public class DeleteResidualFilesDialogActivity extends DialogFragmentActivity {
    private static final Logger2 logger = Logger2.createLogger(DeleteResidualFilesDialogActivity.class);

    @Override
    public void showDialogFragment() {

        Intent intent = getIntent();
        ResidualFilesInfo residualFilesInfo = intent.getParcelableExtra("residual_files_info");
        // Without the info there is nothing to show, so the host finishes with no dialog.
        if (residualFilesInfo == null) {
            logger.error("residualFilesInfo is null");
            finish();
            return;
        }

        final ResidualFilesDeleteDialogFragment fragment = ResidualFilesDeleteDialogFragment.newInstance(residualFilesInfo);
        fragment.showSafely(this, "DeleteResidualFilesDialogFragment");
    }

    public static final class ResidualFilesDeleteDialogFragment extends BaseDialogFragment {

        /**
         * 初始化
         *
         * @param residualFilesInfo 残留文件信息
         * @return fragment
         */
        public static ResidualFilesDeleteDialogFragment newInstance(@NonNull ResidualFilesInfo residualFilesInfo) {
            ResidualFilesDeleteDialogFragment fragment = new ResidualFilesDeleteDialogFragment();
            fragment.setCancelable(false);
            Bundle args = new Bundle();
            // Stored in the arguments so the fragment can rebuild the dialog from them if it is
            // recreated.
            args.putParcelable("residual_files_info", residualFilesInfo);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Any dismissal also finishes the host, so the host never outlives its dialog.
            finishHostActivity();
        }

        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            assert arguments != null;
            ResidualFilesInfo residualFilesInfo = arguments.getParcelable("residual_files_info");

            @SuppressLint("InflateParams")
            View view = View.inflate(getContext(), R.layout.db, null);
            ImageView uiImageView = view.findViewById(R.id.jc);
            uiImageView.setImageResource(R.drawable.i6);
            // The layout R.layout.db is shared with the APK dialog, but this dialog has no app
            // icon, so that view is hidden.
            View uiAppIconImageView = view.findViewById(R.id.gw);
            uiAppIconImageView.setVisibility(View.GONE);

            TextView uiMessageContTextView = view.findViewById(R.id.uq);
            assert residualFilesInfo != null;
            // A null or empty app name falls back to R.string.zg. Otherwise the name is inserted
            // into an HTML template.
            if (TextUtils.isEmpty(residualFilesInfo.appName)) {
                uiMessageContTextView.setText(R.string.zg);
            } else {
                Spanned appNameSpanned = Html.fromHtml(getString(R.string.zl, residualFilesInfo.appName));
                uiMessageContTextView.setText(appNameSpanned);
            }

            Button negativeButton = view.findViewById(R.id.bj);
            negativeButton.setText(R.string.co);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishHostActivity();
                }
            });

            final Button positiveButton = view.findViewById(R.id.bn);
            positiveButton.setText(R.string.d_);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    // The fragment may already be detached. In that case the click does nothing
                    // and the dialog stays open.
                    if (context == null) {
                        return;
                    }

                    // The context is captured before the host finishes, so the launch below still
                    // has a context to start from.
                    finishHostActivity();

                    // No files are deleted here. The intent hands the info on to
                    // CleanCommonDialogActivity, which deletes them.
                    Intent intent = new Intent("action_clean_residual_files");
                    intent.putExtra("residual_files_info", residualFilesInfo);
                    intent.setClass(getContext(), CleanCommonDialogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getContext());
            builder.titleVisibility = View.GONE;
            builder.customView = view;
            return builder.create();
        }
    }
}
