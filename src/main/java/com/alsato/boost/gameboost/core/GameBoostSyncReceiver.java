/*
 * Reads the package name from the broadcast's data URI and branches on the action; broadcasts
 * carrying EXTRA_REPLACING are ignored in both branches, and games are recognised by the
 * platform's game category or flag.
 */
package com.alsato.boost.gameboost.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.alsato.boost.gameboost.GameBoostHelper;
import com.alsato.boost.gameboost.business.GameAppDatabase;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.gameboost.model.NewGameInstallEvent;
import com.alsato.boost.gameboost.model.NewGameRemoveEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Package-sync receiver of game boost: an installed game joins the game list and is recorded as
 * new, a removed app leaves the list, and both are announced on the EventBus, so the home
 * screen can update the game-boost remark.
 */
public class GameBoostSyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            // Without a data URI there is no package to act on.
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            String packageName = data.getSchemeSpecificPart();
            // EXTRA_REPLACING marks an update of an installed app, which is not a new game.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) && isGame(context, packageName)) {
                Intent launcher = context.getPackageManager().getLaunchIntentForPackage(packageName);
                // A game with no launcher activity is not stored, but is still flagged as new and
                // announced.
                if (launcher != null && launcher.getComponent() != null) {
                    GameAppDatabase.getInstance(context).addGameApp(new GameApp(packageName, launcher.getComponent().getClassName()));
                }
                GameBoostHelper.setHasNewGames(context, true);
                EventBus.getDefault().post(new NewGameInstallEvent());
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // Runs for any removed app; if it was not a game no row matches and nothing changes,
            // yet the event is still posted.
            GameAppDatabase.getInstance(context).removePackage(data.getSchemeSpecificPart());
            EventBus.getDefault().post(new NewGameRemoveEvent());
        }
    }

    static boolean isGame(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // From API 26 the category field is used; older versions rely on FLAG_IS_GAME.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return info.category == ApplicationInfo.CATEGORY_GAME;
            }
            return (info.flags & ApplicationInfo.FLAG_IS_GAME) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that can't be found counts as not a game.
            return false;
        }
    }
}
