package com.alsato.boost.main.service;

import android.accessibilityservice.AccessibilityService;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.alsato.boost.R;
import com.alsato.boost.batterysaver.core.HibernateManager;
import com.welvelix.common.Logger2;

/**
 * Presses Force stop, then OK, on the App-info page that HibernateManager opened, and tells it
 * when the app is stopped. Pages of other apps and events while nothing is hibernated are ignored.
 */
public class FCAccessibilityService extends AccessibilityService {
    private static final Logger2 logger = Logger2.createLogger(FCAccessibilityService.class);
    private static final String SETTINGS_PACKAGE = "com.android.settings";
    private static final String FORCE_STOP_BUTTON_ID = SETTINGS_PACKAGE + ":id/force_stop_button";
    private static final String DIALOG_OK_BUTTON_ID = "android:id/button1";

    private String forceStopLabel;
    private String okLabel;

    @Override
    public void onCreate() {
        super.onCreate();
        forceStopLabel = getSettingsString("force_stop", getString(R.string.batterysaver_force_stop));
        okLabel = getSettingsString("dlg_ok", getString(android.R.string.ok));
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        HibernateManager manager = HibernateManager.getInstance(this);
        int step = manager.getStep();
        if (step == HibernateManager.STEP_NONE || event.getPackageName() == null
                || !SETTINGS_PACKAGE.equals(event.getPackageName().toString())) {
            return;
        }
        AccessibilityNodeInfo root = event.getSource();
        if (root == null) {
            root = getRootInActiveWindow();
        }
        if (root == null) {
            return;
        }
        if (step == HibernateManager.STEP_FORCE_STOP) {
            AccessibilityNodeInfo button = findNode(root, FORCE_STOP_BUTTON_ID, forceStopLabel);
            if (button == null) {
                return;
            }
            if (!button.isEnabled()) {
                // Already stopped: the page offers nothing to press.
                logger.debug("Force stop disabled, app already stopped: " + manager.getHibernatingPackage());
                manager.onAppStopped();
            } else if (click(button)) {
                manager.onForceStopClicked();
            }
        } else {
            AccessibilityNodeInfo button = findNode(root, DIALOG_OK_BUTTON_ID, okLabel);
            if (button != null && click(button)) {
                logger.debug("Force stop confirmed: " + manager.getHibernatingPackage());
                manager.onAppStopped();
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Finds the node with the given view id or, failing that, the given text, depth first.
     */
    private static AccessibilityNodeInfo findNode(AccessibilityNodeInfo node, String viewId, String text) {
        if (viewId.equals(node.getViewIdResourceName())
                || (node.getText() != null && text.equalsIgnoreCase(node.getText().toString().trim()))) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                AccessibilityNodeInfo found = findNode(child, viewId, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A label is often a child of the clickable button, so the nearest clickable ancestor is
     * pressed.
     */
    private static boolean click(AccessibilityNodeInfo node) {
        while (node != null && !node.isClickable()) {
            node = node.getParent();
        }
        return node != null && node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    /**
     * The label as the Settings app shows it in the current language, or the given fallback.
     */
    private String getSettingsString(String name, String fallback) {
        try {
            Resources resources = getPackageManager().getResourcesForApplication(SETTINGS_PACKAGE);
            int id = resources.getIdentifier(name, "string", SETTINGS_PACKAGE);
            if (id != 0) {
                return resources.getString(id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn("No Settings app to read labels from");
        }
        return fallback;
    }
}
