/*
 * Holds the scan stage rows and returns one by its position.
 */
package com.alsato.boost.antivirus.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The three scan stages, each a ScanItemView child, in layout order.
 */
public class ScanView extends LinearLayout {

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanItemView getScanItem(int index) {
        // Children other than ScanItemView are skipped, so index counts only stage rows; an index
        // past them throws IndexOutOfBoundsException.
        List<ScanItemView> items = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ScanItemView) {
                items.add((ScanItemView) child);
            }
        }
        return items.get(index);
    }
}
