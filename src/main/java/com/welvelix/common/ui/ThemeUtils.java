package com.welvelix.common.ui;

import android.content.Context;
import android.util.TypedValue;

/**
 * Theme look-ups shared by the library's views and dialogs.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * Returns the color resource the theme attribute points to, or fallbackColorRes when the theme
     * does not set the attribute to a resource.
     */
    public static int getColorResIdFromAttr(Context context, int attr, int fallbackColorRes) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, typedValue, true) && typedValue.resourceId != 0) {
            return typedValue.resourceId;
        }
        return fallbackColorRes;
    }
}
