/*
 * Shows the about screen with the app version and a hidden way into the developer screen. onCreate
 * sets up the title bar and builds the version text. It also attaches a long-press handler to one
 * text view. A long press opens DeveloperActivity directly once AppPrefs records the door as
 * opened; otherwise it shows DoorConfirmDialog. The dialog compares a hash of the typed text with
 * a fixed value, and only a match records the opened state, starts DeveloperActivity and finishes
 * this activity, so later long presses skip the dialog.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.applock.business.PackageHashHelper;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.common.config.AdConfigStrings;
import com.alsato.boost.main.ui.activity.developer.DeveloperActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.TitleBar;

public class AboutActivity extends FinishOnStopActivity {

    /**
     * Dialog that asks for a passphrase in a single-line field. It holds no state beyond the views
     * that onCreateDialog builds.
     */
    public static final class DoorConfirmDialog extends BaseDialogFragment {

        public static DoorConfirmDialog newInstance() {
            return new DoorConfirmDialog();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final MaterialEditText editText = new MaterialEditText(getActivity());
            editText.setMetTextColor(ContextCompat.getColor(getContext(), R.color.gl));
            editText.setFloatingLabel(2);
            editText.setHint("Hello?");
            editText.setFloatingLabelText(null);
            editText.setSingleLine(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            // One dimension sets the left and right margins and another sets the top and bottom,
            // so the field sits inset inside the dialog's custom view area.
            params.setMargins(getResources().getDimensionPixelSize(R.dimen.h8), getResources().getDimensionPixelSize(R.dimen.h9), getResources().getDimensionPixelSize(R.dimen.h8), getResources().getDimensionPixelSize(R.dimen.h9));
            editText.setLayoutParams(params);
            editText.setInputType(129);

            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getActivity());
            builder.message = "Should I open the door for you?";
            builder.customView = editText;
            // The positive button gets a null listener here because its real handler is set in
            // onShow. That handler replaces the stock click path, which would close the dialog on
            // any press, so a wrong entry keeps the dialog open.
            final AlertDialog dialog = builder.setPositiveButton(R.string.rs, (DialogInterface.OnClickListener) null).create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public final void onShow(DialogInterface dialogInterface) {
                    // The button can only be fetched after the dialog is shown, so the listener is
                    // attached inside onShow rather than right after create().
                    Button okButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            String text = editText.getText().toString();
                            // Empty input is rejected before hashing. Any text whose hash differs
                            // from the fixed value falls through to the else branch.
                            if (!TextUtils.isEmpty(text)
                                    && PackageHashHelper.computeHash(text).equals("D2145DBF69B4138D5909B1339BE6DEB3CB984DD881E5730A9597D6668436216208411595")) {
                                // The opened state is recorded first, so the about screen's next
                                // long press goes straight to DeveloperActivity without this
                                // dialog.
                                AppPrefs.setDeveloperDoorOpened(getActivity());
                                Intent intent = new Intent(getActivity(), DeveloperActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                                // getActivity() is the about screen that hosts this dialog, so
                                // finishing it leaves DeveloperActivity in its place.
                                getActivity().finish();
                            } else {
                                // A wrong or empty entry shakes the field and leaves the dialog
                                // open for another try.
                                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.a6);
                                editText.startAnimation(shake);
                            }
                        }
                    });
                }
            });

            return dialog;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a2);

        TitleBar titleBar = findViewById(R.id.sa);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.ac)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();

        TextView versionTextView = findViewById(R.id.y3);
        String version = AdConfigStrings.getVersionName();
        AdConfigStrings.getRelease();
        // The label keeps its layout text and adds the version name, plus the fixed suffix when
        // isAlwaysAddShortcutEnabled is true. For example, with layout text "Version" and version
        // "1.2", the result is "Version 1.2" or "Version 1.2-177".
        versionTextView.setText(String.format("%s %s%s", versionTextView.getText(), version,
                AppPrefs.isAlwaysAddShortcutEnabled(this) ? "-177" : ""));

        ImageView logoImageView = findViewById(R.id.i2);
        logoImageView.setClickable(true);

        TextView developerDoorView = findViewById(R.id.uf);
        developerDoorView.setClickable(true);
        developerDoorView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The opened state is read on every long press, so a door opened through the
                // dialog takes effect at once.
                if (AppPrefs.isDeveloperDoorOpened(getApplicationContext())) {
                    Intent intent = new Intent(AboutActivity.this, DeveloperActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    DoorConfirmDialog dialog = DoorConfirmDialog.newInstance();
                    // The tag names the fragment in the support fragment manager.
                    dialog.show(getSupportFragmentManager(), "developerPanelConfirmDialog");
                }
                // Returning true consumes the long press, so no normal click is delivered after
                // it.
                return true;
            }
        });
    }

}
