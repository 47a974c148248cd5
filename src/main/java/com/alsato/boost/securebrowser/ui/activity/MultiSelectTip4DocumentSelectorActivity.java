/*
 * Shows a single tip dialog over an activity that sets no layout of its own. onCreate shows
 * MultiSelectTipDialog. Its negative button calls BrowserUtils.openDocumentSelector with the host
 * activity, and its positive button has no listener. However the dialog is closed, it ends in
 * finishHostActivity.
 */
package com.alsato.boost.securebrowser.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alsato.boost.R;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.securebrowser.business.BrowserUtils;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public class MultiSelectTip4DocumentSelectorActivity extends FinishOnStopActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The tag lets the fragment manager identify this dialog instance.
            new MultiSelectTipDialog().show(getSupportFragmentManager(), "multi_select_tip_4_document_selector");
        } catch (IllegalStateException e) {
            // 弹出窗口时，可能回收到该App所在进程的生命周期不合法的错误
        }

    }

    public static final class MultiSelectTipDialog extends BaseDialogFragment {

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Builder builder = new Builder(getActivity())
                    .setTitle(R.string.k8);
            builder.messageResId = R.string.qq;

            return builder
                    .setPositiveButton(R.string.rs, (DialogInterface.OnClickListener) null)
                    .setNegativeButton(R.string.qy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BrowserUtils.openDocumentSelector(getActivity());
                        }
                    })
                    .create();
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            // super.onDismiss runs first so the fragment's teardown happens before
            // finishHostActivity. onDismiss is reached for either button and for cancelling.
            super.onDismiss(dialog);

            finishHostActivity();
        }
    }
}
