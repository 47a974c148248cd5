/*
 * Builds a keypad from plain TextViews placed in horizontal rows inside this vertical layout.
 * setup clears the view, optionally shuffles a copy of the keys, and fills rows of three. It then
 * puts the last key in a final row between the two side buttons. Each key's click handler reads
 * the listener and the tactile flag when it is clicked, so setOnDialPadListener and
 * setTactileFeedbackEnabled take effect whether they are called before or after setup.
 */
package com.welvelix.common.ui.view.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.R;
import com.welvelix.common.util.DimensionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Number pad: rows of three keys, the last row holding the left button, the last key and the
 * right button. A pressed key reports its code to the listener.
 */
public class DialPadView extends LinearLayout {

    public interface OnDialPadListener {
        void onKeyClicked(int keyCode);
    }

    /**
     * A key: the label shown and the code reported.
     */
    public static class Key {
        public final String label;
        public final int code;

        public Key(String label, int code) {
            this.label = label;
            this.code = code;
        }
    }

    /**
     * One of the two buttons beside the last key; an invisible one keeps its place empty.
     */
    public static class ButtonSpec {
        final boolean visible;
        final int keyCode;

        private ButtonSpec(boolean visible, int keyCode) {
            this.visible = visible;
            this.keyCode = keyCode;
        }

        public static ButtonSpec createDefault() {
            return new ButtonSpec(false, 0);
        }

        public static ButtonSpec create(boolean visible, int keyCode) {
            return new ButtonSpec(visible, keyCode);
        }
    }

    /**
     * Null until set; a click then only gives haptic feedback, if that is enabled.
     */
    private OnDialPadListener listener;
    private boolean tactileFeedbackEnabled;

    public DialPadView(Context context) {
        this(context, null);
    }

    public DialPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical so each added row stacks below the one before.
        setOrientation(VERTICAL);
    }

    public void setOnDialPadListener(OnDialPadListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    /**
     * Lays out the keys; with randomOrder they are shuffled first, as for a password.
     */
    public void setup(Key[] keys, ButtonSpec leftButton, ButtonSpec rightButton, boolean randomOrder) {
        removeAllViews();
        // Copies into a new list so shuffling and removing the last key leave the caller's array
        // untouched.
        List<Key> ordered = new ArrayList<>(Arrays.asList(keys));
        if (randomOrder) {
            Collections.shuffle(ordered);
        }
        // Throws IndexOutOfBoundsException on an empty key array. With the ten digit keys in
        // order, 1 to 9 fill three rows and 0 lands in the middle of the last row.
        Key last = ordered.remove(ordered.size() - 1);
        LinearLayout row = null;
        for (int i = 0; i < ordered.size(); i++) {
            // Starts a new row every third key. Other key counts leave the last full-key row
            // short: eight keys leave seven here, in rows of three, three and one, before the
            // button row.
            if (i % 3 == 0) {
                row = addRow();
            }
            addKey(row, ordered.get(i).label, ordered.get(i).code, true);
        }
        row = addRow();
        // The side buttons' labels come from fixed string resources whatever their codes. An
        // invisible button still takes a third of the row, which keeps the last key centred.
        addKey(row, getContext().getString(R.string.th_back), leftButton.keyCode, leftButton.visible);
        addKey(row, last.label, last.code, true);
        addKey(row, getContext().getString(R.string.ok), rightButton.keyCode, rightButton.visible);
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        // Each row is 64 dp high, converted to pixels for the current density.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(getContext(), 64)));
        return row;
    }

    private void addKey(LinearLayout row, String label, final int code, boolean visible) {
        TextView key = new TextView(getContext());
        key.setGravity(Gravity.CENTER);
        key.setText(label);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        key.setTextColor(ContextCompat.getColor(getContext(), R.color.th_text_primary));
        key.setBackgroundResource(R.drawable.th_list_item_bg_selector);
        // INVISIBLE rather than GONE keeps the key's share of the row; an invisible view receives
        // no touches, so its code is never reported.
        key.setVisibility(visible ? VISIBLE : INVISIBLE);
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tactileFeedbackEnabled) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                if (listener != null) {
                    listener.onKeyClicked(code);
                }
            }
        });
        // Zero width with weight 1 splits the row width equally among its keys.
        row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }
}
