/*
 * Process-wide singleton that renders a square bitmap of game icons for the game-boost shortcut,
 * reading each icon from PackageManager.
 */
package com.alsato.boost.gameboost.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.alsato.boost.gameboost.model.GameApp;
import com.welvelix.common.Logger2;

import java.util.List;

/**
 * Draws the game shortcut's icon: the icons of up to four games in a 2x2 grid.
 */
public class GameBoostIconBuilder {
    private static final Logger2 LOG = Logger2.createLogger(GameBoostIconBuilder.class);
    private static GameBoostIconBuilder instance;

    public Context context;

    private GameBoostIconBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GameBoostIconBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new GameBoostIconBuilder(context);
        }
        return instance;
    }

    /**
     * Null when there is no game to draw.
     */
    public Bitmap createShortcutIcon(List<GameApp> gameApps) {
        if (gameApps == null || gameApps.isEmpty()) {
            return null;
        }
        // 48 dp in pixels: at density 3 the bitmap is 144 px and each cell 72 px.
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        int cell = size / 2;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        PackageManager packageManager = context.getPackageManager();
        // Only the first four games are drawn; further entries are ignored.
        for (int i = 0; i < gameApps.size() && i < 4; i++) {
            try {
                Drawable icon = packageManager.getApplicationIcon(gameApps.get(i).packageName);
                // Index 0 lands top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
                int left = (i % 2) * cell;
                int top = (i / 2) * cell;
                icon.setBounds(left, top, left + cell, top + cell);
                icon.draw(canvas);
            } catch (PackageManager.NameNotFoundException e) {
                LOG.error("No icon for " + gameApps.get(i).packageName, e);
            }
        }
        // A list with one game gives a bitmap with only the top-left quarter painted.
        return bitmap;
    }
}
