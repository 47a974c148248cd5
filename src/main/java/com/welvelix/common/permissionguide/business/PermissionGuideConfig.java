/*
 * Holds the app's guide info and hands out one PermissionGuide per permission type, created the
 * first time that type is asked for.
 */
package com.welvelix.common.permissionguide.business;

import android.util.SparseArray;

import com.welvelix.common.permissionguide.BasePermissionGuideInfo;
import com.welvelix.common.permissionguide.guide.PermissionGuide;

/**
 * The app's guide info and one guide per permission type.
 */
public final class PermissionGuideConfig {
    private static volatile PermissionGuideConfig instance;

    /**
     * Set by the app; nothing in this class fills it in.
     */
    public BasePermissionGuideInfo guideInfo;
    private final SparseArray<PermissionGuide> guides = new SparseArray<>();

    public static PermissionGuideConfig getInstance() {
        if (instance == null) {
            synchronized (PermissionGuideConfig.class) {
                if (instance == null) {
                    instance = new PermissionGuideConfig();
                }
            }
        }
        return instance;
    }

    private PermissionGuideConfig() {
    }

    /**
     * Synchronized so two threads asking for the same new type get one shared guide, and its
     * cached grant state lives in one place.
     */
    public synchronized PermissionGuide getGuide(int type) {
        PermissionGuide guide = guides.get(type);
        if (guide == null) {
            guide = new PermissionGuide(type);
            guides.put(type, guide);
        }
        return guide;
    }
}
