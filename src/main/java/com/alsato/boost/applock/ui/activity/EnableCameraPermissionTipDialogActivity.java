/*
 * Host activity whose only content is a dialog asking the user to enable the camera permission.
 * The host finishes when the positive button is pressed and also on every dismissal, through
 * finishHostActivity.
 */
package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alsato.boost.R;
import com.welvelix.common.ui.activity.DialogFragmentActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

/**
 * 提示开启相机权限的对话框页面
 */
public class EnableCameraPermissionTipDialogActivity extends DialogFragmentActivity {


    @Override
    public final void showDialogFragment() {
        // The tag string identifies this fragment instance when shown through showSafely.
        CameraPermissionTipDialogFragment.newInstance()
                .showSafely(this, "EnableCameraPermissionTipDialogFragment");
    }

    public static final class CameraPermissionTipDialogFragment extends BaseDialogFragment {
        public static CameraPermissionTipDialogFragment newInstance() {
            return new CameraPermissionTipDialogFragment();
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Finishes the host on any dismissal so it does not stay open without its dialog.
            finishHostActivity();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Builder builder = new Builder(getContext())
                    .setTitle(R.string.k6);
            // The message is set through the builder's field rather than a chained setter.
            builder.messageResId = R.string.i6;
            return builder
                    .setPositiveButton(R.string.mz, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button only closes the flow; it takes no other action.
                            finishHostActivity();
                        }
                    })
                    .create();
        }
    }
}
