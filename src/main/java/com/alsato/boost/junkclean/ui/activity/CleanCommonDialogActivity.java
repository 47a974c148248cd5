/*
 * Chooses by Intent action. For action_clean_residual_files it turns the parcelled paths into
 * JunkFile entries, deletes them on a background CleanTask through JunkCleanController, and then
 * shows the freed size; any other action shows the APK-cleaned message at once. Both paths show a
 * CleanedDialogFragment that holds a message and an ad placement, loads a native ad into a hidden
 * container and reveals it on load. Dismissing that dialog releases the ad and finishes the host
 * activity.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.junkclean.core.JunkCleanController;
import com.alsato.boost.junkclean.model.JunkFile;
import com.alsato.boost.junkclean.model.ResidualFilesInfo;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;
import com.welvelix.common.task.ManagedAsyncTask;
import com.welvelix.common.ui.activity.DialogFragmentActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.util.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The "cleaned" dialog after the leftover files of an uninstalled app (action
 * action_clean_residual_files, which deletes the files of its ResidualFilesInfo first) or an APK
 * (action_clean_apk) were cleaned.
 */
public class CleanCommonDialogActivity extends DialogFragmentActivity {

    @Override
    protected void showDialogFragment() {
        if ("action_clean_residual_files".equals(getIntent().getAction())) {
            ResidualFilesInfo info = getIntent().getParcelableExtra("residual_files_info");
            // Without the parcelled info there is nothing to delete, so the activity closes
            // without showing a dialog.
            if (info == null) {
                finish();
                return;
            }
            List<JunkFile> junkFiles = new ArrayList<>();
            for (String path : info.paths) {
                // The recorded size stays 0 because clean measures each path on disk and does not
                // read JunkFile.size.
                junkFiles.add(new JunkFile(path, 0));
            }
            TaskExecutor.execute(new CleanTask(this, junkFiles));
        } else {
            // Any action other than action_clean_residual_files, including none, lands here.
            CleanedDialogFragment.newInstance(getString(R.string.junk_apk_cleaned), "ApkCleanDialog").showSafely(this, "CleanedDialogFragment");
        }
    }

    /**
     * Deletes off the main thread and hands the freed bytes to the dialog; JunkCleanController
     * also adds them to the cleaned total.
     */
    private static final class CleanTask extends ManagedAsyncTask<Void, Void, Long> {
        private final CleanCommonDialogActivity activity;
        private final List<JunkFile> junkFiles;

        CleanTask(CleanCommonDialogActivity activity, List<JunkFile> junkFiles) {
            this.activity = activity;
            this.junkFiles = junkFiles;
        }

        @Override
        protected Long runInBackground(Void... params) {
            return JunkCleanController.getInstance(activity).clean(junkFiles);
        }

        @Override
        protected void onPostRun(Long cleanedSize) {
            // The ad placement differs by path, ResidualJunkCleanDialog here and ApkCleanDialog
            // for APKs, so each message can carry its own ad.
            CleanedDialogFragment.newInstance(activity.getString(R.string.junk_residual_files_cleaned,
                    SizeFormatter.formatSize(cleanedSize)), "ResidualJunkCleanDialog").showSafely(activity, "CleanedDialogFragment");
        }
    }

    /**
     * The message, with the native ad of its placement below it once loaded.
     */
    public static final class CleanedDialogFragment extends BaseDialogFragment {
        /**
         * Set in onCreateDialog and released in onDismiss; it stays null when MvpAdManager returns
         * no ad for the placement.
         */
        private NativeAndBannerPresenter adPresenter;

        public static CleanedDialogFragment newInstance(String message, String adPlacement) {
            CleanedDialogFragment fragment = new CleanedDialogFragment();
            Bundle args = new Bundle();
            args.putString("message", message);
            args.putString("ad_placement", adPlacement);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (adPresenter != null) {
                adPresenter.destroy(getContext());
            }
            // However the dialog is dismissed, the hosting activity is finished with it.
            finishHostActivity();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getContext()).setTitle(R.string.junk_cleaned);
            builder.message = getArguments().getString("message");
            final LinearLayout adContainer = new LinearLayout(getContext());
            // The container stays hidden until an ad loads, so the dialog shows no blank space
            // when none arrives.
            adContainer.setVisibility(View.GONE);
            builder.customView = adContainer;
            adPresenter = MvpAdManager.getNativeAd(getContext(), getArguments().getString("ad_placement"));
            if (adPresenter != null) {
                adPresenter.callback = new AdPresenterListener() {
                    @Override
                    public void onAdLoaded(String adType) {
                        // The ad can finish loading after the activity is gone or closing; in that
                        // case it is not shown.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        adContainer.setVisibility(View.VISIBLE);
                        adPresenter.showAd(getActivity(), adContainer);
                    }

                    @Override
                    public void onAdError() {
                    }
                };
                adPresenter.loadAd(getContext());
            }
            return builder.setPositiveButton(R.string.rs, null).create();
        }
    }
}
