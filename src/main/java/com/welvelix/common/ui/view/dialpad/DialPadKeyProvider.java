package com.welvelix.common.ui.view.dialpad;

import android.content.Context;

/**
 * The digit keys of a PIN pad, 1 to 9 and then 0; each key's code is its digit.
 */
public final class DialPadKeyProvider {

    private DialPadKeyProvider() {
    }

    public static DialPadView.Key[] getKeys(Context context) {
        DialPadView.Key[] keys = new DialPadView.Key[10];
        for (int i = 0; i < 10; i++) {
            int digit = (i + 1) % 10;
            keys[i] = new DialPadView.Key(String.valueOf(digit), digit);
        }
        return keys;
    }
}
