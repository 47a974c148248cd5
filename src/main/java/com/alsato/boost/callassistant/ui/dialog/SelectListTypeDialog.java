/*
 * Lets the user pick the blacklist or the whitelist; each row calls its subclass hook and then
 * dismisses the dialog. The title string depends on isBlacklistMode.
 */
package com.alsato.boost.callassistant.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alsato.boost.R;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public abstract class SelectListTypeDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = View.inflate(getContext(), R.layout.d8, null);
        LinearLayout blackListLayout = dialogView.findViewById(R.id.kx);
        LinearLayout whiteListLayout = dialogView.findViewById(R.id.kv);

        blackListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBlacklistSelected();
                dismissSafely(getActivity());
            }
        });
        whiteListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWhitelistSelected();
                dismissSafely(getActivity());
            }
        });

        // The title is chosen once, when the dialog is created; a later change in mode does not
        // update it.
        int title;
        if (isBlacklistMode()) {
            title = R.string.z0;
        } else {
            title = R.string.yz;
        }

        // Unlike the other dialogs here, the title stays visible above the custom view.
        Builder builder = new Builder(getActivity()).setTitle(title);
        builder.customView = dialogView;
        return builder.create();
    }

    protected abstract boolean isBlacklistMode();

    protected abstract void onBlacklistSelected();

    protected abstract void onWhitelistSelected();
}
