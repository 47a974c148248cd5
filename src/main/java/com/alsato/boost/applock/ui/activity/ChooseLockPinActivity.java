/*
 * Takes a PIN in two presses of the next button: the first trimmed entry must be at least four
 * characters long and is kept in firstPin, the second must equal it, and then the PIN's hash is
 * saved and the screen closes.
 */
package com.alsato.boost.applock.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.applock.business.PackageHashHelper;
import com.welvelix.common.ui.activity.BaseActivity;

/**
 * The user enters a new PIN of at least 4 digits twice; its hash becomes the unlock PIN.
 */
public class ChooseLockPinActivity extends BaseActivity {
    private TextView hintTextView;
    private EditText pinInput;
    private String firstPin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_choose_pin);
        hintTextView = findViewById(R.id.applock_pin_hint);
        hintTextView.setText(R.string.applock_enter_pin);
        pinInput = findViewById(R.id.applock_pin_input);
        findViewById(R.id.applock_pin_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinInput.getText().toString().trim();
                // The field is emptied on every press, so each entry is typed fresh.
                pinInput.setText("");
                if (firstPin == null) {
                    // For example, "123" is refused and firstPin stays null, "1234" followed by
                    // "1234" saves, and "1234" followed by "1243" resets to the first step.
                    if (pin.length() < 4) {
                        hintTextView.setText(R.string.applock_pin_too_short);
                        return;
                    }
                    firstPin = pin;
                    hintTextView.setText(R.string.applock_enter_pin_again);
                } else if (firstPin.equals(pin)) {
                    PackageHashHelper.savePinHash(ChooseLockPinActivity.this, pin);
                    finish();
                } else {
                    firstPin = null;
                    hintTextView.setText(R.string.applock_pin_not_match);
                }
            }
        });
    }
}
