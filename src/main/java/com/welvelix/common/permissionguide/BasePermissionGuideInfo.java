package com.welvelix.common.permissionguide;

import android.graphics.drawable.Drawable;

/**
 * What the app tells the permission guides about itself.
 */
public abstract class BasePermissionGuideInfo {
    public abstract String getAppName();

    public abstract int getThemeColor();

    public abstract Drawable getAppIcon();

    public abstract Drawable getGuideIcon();
}
