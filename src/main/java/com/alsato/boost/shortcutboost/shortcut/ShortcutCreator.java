/*
 * Adds home-screen shortcuts to the launcher for two targets: the one-tap boost screen, and the
 * game boost page opened through MainActivity. Each target has two paths. The legacy path
 * broadcasts the launcher's INSTALL_SHORTCUT intent. The compat path asks ShortcutManagerCompat to
 * pin a shortcut and hands it a ShortcutReceiver broadcast to fire when the pin succeeds. The
 * static adders use only the context passed to them. The instance and its stored context serve
 * needsShortcut, which reads the stored preferences.
 */
package com.alsato.boost.shortcutboost.shortcut;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.alsato.boost.R;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.gameboost.core.GameBoostIconBuilder;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.shortcutboost.receiver.ShortcutReceiver;
import com.alsato.boost.shortcutboost.ui.activity.ShortcutBoostActivity;
import com.welvelix.common.Logger2;

import java.util.List;

public class ShortcutCreator {
    private static final Logger2 log = Logger2.createLogger(ShortcutCreator.class);
    /**
     * Used only by needsShortcut; the static methods take their own context.
     */
    public Context context;

    public ShortcutCreator(Context context) {
        this.context = context;
    }

    public final boolean needsShortcut() {
        // True when no attempt has been recorded yet, or whenever the always-add preference is on;
        // once an attempt is recorded and that preference is off, it returns false.
        return !AppPrefs.hasTriedToAddShortcut(this.context) || AppPrefs.isAlwaysAddShortcutEnabled(this.context);
    }
    public static void addLegacyShortcut(Context context) {
        log.info("add by Legacy method");
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Setting duplicate to false asks the launcher not to add a second boost shortcut with the
        // same name and intent.
        intent.putExtra("duplicate", false);
        intent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.bm));
        // The icon is sent as a resource reference resolved against the application context, not
        // as a bitmap.
        intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.drawable.qo));
        Intent shortcutIntent = new Intent();
        shortcutIntent.setClass(context, ShortcutBoostActivity.class);
        intent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        // The broadcast returns nothing, so the caller cannot tell whether any launcher acted on
        // it.
        context.sendBroadcast(intent);
    }
    public static void addCompatShortcut(Context context) {
        // On launchers that cannot pin shortcuts, this method does nothing and logs nothing.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            log.info("add by ShortcutManagerCompat");
            Intent intent = new Intent(context, ShortcutBoostActivity.class);
            intent.setAction("android.intent.action.VIEW");
            // With FLAG_UPDATE_CURRENT an existing broadcast to
            // ShortcutReceiver is reused with its extras replaced. The launcher fires it once the
            // pin succeeds.
            ShortcutManagerCompat.requestPinShortcut(context, new ShortcutInfoCompat.Builder(context, "boost").setIcon(IconCompat.createWithResource(context, R.drawable.o6)).setShortLabel(context.getString(R.string.bm)).setIntent(intent).build(), PendingIntent.getBroadcast(context, 0, new Intent(context, ShortcutReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
        }
    }
    public static void addLegacyGameShortcut(Context context, List<GameApp> list) {
        log.info("add by Legacy method");
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Unlike the boost shortcut, duplicates are allowed here, so each call can add another
        // game shortcut.
        intent.putExtra("duplicate", true);
        intent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.a0k));
        // The icon is built from the given games; a null bitmap ends the call before anything is
        // broadcast.
        Bitmap bitmap = GameBoostIconBuilder.getInstance(context).createShortcutIcon(list);
        if (bitmap == null) {
            return;
        }
        intent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
        Intent shortcutIntent = new Intent(context, MainActivity.class);
        // This custom action is the only thing that separates this launch from a plain
        // MainActivity start.
        shortcutIntent.setAction("action_jump_feature_page_game_boost");
        intent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        context.sendBroadcast(intent);
    }
    public static void addCompatGameShortcut(Context context, List<GameApp> list) {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            log.info("add by ShortcutManagerCompat");
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction("action_jump_feature_page_game_boost");
            Bitmap bitmap = GameBoostIconBuilder.getInstance(context).createShortcutIcon(list);
            // A null icon returns before the pin request, so no shortcut is requested.
            if (bitmap == null) {
                return;
            }
            // The id "game" differs from "boost", so both shortcuts can be pinned. The success
            // callback uses the same request code 0 and the same ShortcutReceiver intent as the
            // boost request, so both requests share one PendingIntent.
            ShortcutManagerCompat.requestPinShortcut(context, new ShortcutInfoCompat.Builder(context, "game").setIcon(IconCompat.createWithBitmap(bitmap)).setShortLabel(context.getString(R.string.a0k)).setIntent(intent).build(), PendingIntent.getBroadcast(context, 0, new Intent(context, ShortcutReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
        }
    }
}
