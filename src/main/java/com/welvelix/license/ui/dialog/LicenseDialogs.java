/*
 * Builds the license screens' message dialogs as DialogFragments through createMessageDialog,
 * which gives each one a title, a message and a single OK button. The downgrade dialog takes its
 * reason from its arguments and clears the stored reason in LicenseController on OK, so it is not
 * shown again. The abstract bases leave the OK action to subclasses, and the Play and billing
 * unavailable dialogs only close on OK. dismissDialog closes a shown dialog found by its fragment
 * tag.
 */
package com.welvelix.license.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.license.R;
import com.welvelix.license.core.LicenseController;

/**
 * The license screens' dialogs.
 */
public final class LicenseDialogs {

    public static void dismissDialog(FragmentActivity activity, String tag) {
        // When no fragment has the tag, or the fragment is not a DialogFragment, nothing happens.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    private static Dialog createMessageDialog(Fragment fragment, int titleResId, int messageResId, DialogInterface.OnClickListener onOk) {
        // Called only from onCreateDialog, where the fragment is attached, so requireContext does
        // not throw; a null onOk leaves the OK button only closing the dialog.
        return new AlertDialog.Builder(fragment.requireContext())
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, onOk)
                .create();
    }

    /**
     * Tells the user that the pro license is gone; shown until confirmed.
     */
    public static class LicenseDowngradeDialog extends BaseDialogFragment {
        public static LicenseDowngradeDialog newInstance(int reason) {
            LicenseDowngradeDialog dialog = new LicenseDowngradeDialog();
            Bundle args = new Bundle();
            // Kept in the arguments so the reason survives the fragment being recreated.
            args.putInt("reason", reason);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Missing arguments read as 0, which shows the pro-removed message just as reason 1
            // does; only 2 picks the subscription text.
            int reason = getArguments() == null ? 0 : getArguments().getInt("reason");
            // Not cancelable, so OK is the only way out, and OK is what clears the reason.
            setCancelable(false);
            return createMessageDialog(this, R.string.dialog_title_license_downgraded,
                    reason == LicenseController.DOWNGRADE_REASON_SUBSCRIPTION_EXPIRED
                            ? R.string.dialog_message_subscription_expired : R.string.dialog_message_pro_license_removed,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After this, getDowngradeReason returns 0 until setLicenseInfo
                            // records a later downgrade.
                            LicenseController.getInstance(requireContext()).clearDowngradeReason();
                        }
                    });
        }
    }

    /**
     * Confirming runs onConfirm, which may close the host screen.
     */
    public abstract static class CloseActivityDialogBase extends BaseDialogFragment {
        public abstract void onConfirm();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Back presses and outside taps are ignored, so onConfirm runs before the dialog goes
            // away.
            setCancelable(false);
            return createMessageDialog(this, R.string.dialog_title_price_load_failed, R.string.dialog_message_price_load_failed,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onConfirm();
                        }
                    });
        }
    }

    public abstract static class AlreadyPurchasedDialogBase extends BaseDialogFragment {
        public abstract void onConfirm();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // This dialog stays cancelable, so onConfirm runs only when the user taps OK, not when
            // the dialog is dismissed another way.
            return createMessageDialog(this, R.string.dialog_title_already_purchased, R.string.dialog_message_already_purchased,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onConfirm();
                        }
                    });
        }
    }

    public static class GpUnavailableDialogBase extends BaseDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return createMessageDialog(this, R.string.dialog_title_gp_unavailable, R.string.dialog_message_gp_unavailable, null);
        }
    }

    public static class BillingUnavailableDialogBase extends BaseDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return createMessageDialog(this, R.string.dialog_title_billing_unavailable, R.string.dialog_message_billing_unavailable, null);
        }
    }
}
