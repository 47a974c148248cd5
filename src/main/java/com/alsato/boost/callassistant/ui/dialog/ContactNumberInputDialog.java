/*
 * Asks for a phone number in a titleless dialog and hands the result to subclass hooks. Confirm
 * passes the typed text to onNumberConfirmed, and the clear button calls onClearClicked; these two
 * and the close button all dismiss the dialog afterwards. When the dialog shows, the soft keyboard
 * is requested for the number field.
 */
package com.alsato.boost.callassistant.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alsato.boost.R;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public abstract class ContactNumberInputDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = View.inflate(getContext(), R.layout.d4, null);

        final EditText numberEditText = dialogView.findViewById(R.id.w8);

        final Button confirmBtn = dialogView.findViewById(R.id.ar);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // phoneNumber stays null when getText returns null, so onNumberConfirmed may get
                // null or an empty string; nothing is validated here.
                String phoneNumber = null;
                Editable editable = numberEditText.getText();
                if (editable != null) {
                    phoneNumber = editable.toString();
                }
                // The hook runs before dismissal, while the fragment is still attached.
                onNumberConfirmed(phoneNumber);
                dismissSafely(getActivity());
            }
        });

        ImageView closeBtn = dialogView.findViewById(R.id.hb);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely(getActivity());
            }
        });

        ImageView clearBtn = dialogView.findViewById(R.id.h0);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is not emptied here; clearing is left to the subclass and the dialog
                // then closes.
                onClearClicked();
                dismissSafely(getActivity());
            }
        });

        Builder builder = new Builder(getActivity());
        builder.titleVisibility = View.GONE;
        builder.customView = dialogView;
        Dialog dialog = builder.create();
        // The keyboard is requested only once the dialog is showing, when the field is in a
        // window.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                final EditText editText = numberEditText;
                // Posting defers the request until the field is ready for input; SHOW_IMPLICIT is
                // a hint the system may decline.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        editText.requestFocus();
                    }
                });
            }
        });
        return dialog;
    }

    protected abstract void onClearClicked();

    /**
     * num may be null or empty, as described in the confirm handler.
     */
    protected abstract void onNumberConfirmed(String num);
}
