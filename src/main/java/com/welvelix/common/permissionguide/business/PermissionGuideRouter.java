package com.welvelix.common.permissionguide.business;

/**
 * Routing part of the permission guide; only registered with Logger2 by the app.
 */
public final class PermissionGuideRouter {
    private PermissionGuideRouter() {
    }
}
