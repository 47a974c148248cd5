/*
 * Shows the update dialog in its own activity: onCreate reads the VersionInfo extra and shows an
 * UpdateDialogFragment, and dismissing the fragment finishes the host activity, so no empty
 * activity is left behind.
 */
package com.welvelix.common.appupdate;

import android.content.DialogInterface;
import android.os.Bundle;

import com.welvelix.common.ui.activity.BaseActivity;

public class UpdateDialogActivity extends BaseActivity {
    public static String versionInfoKey = "version_info";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The extra uses the same "version_info" key as the services; when it is missing, null is
        // passed to newInstance.
        UpdateDialogActivity.UpdateDialogFragment.newInstance((UpdateController.VersionInfo) getIntent().getParcelableExtra(versionInfoKey))
                .show(getSupportFragmentManager(), "UpdateDialogFragmentInDialogActivity");
    }

    public static final class UpdateDialogFragment extends BaseUpdateDialogFragment {
        public static UpdateDialogFragment newInstance(UpdateController.VersionInfo versionInfo) {
            UpdateDialogFragment fragment = new UpdateDialogFragment();
            fragment.setArguments(createArguments(versionInfo));
            return fragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
            finishHostActivity();
        }
    }
}
