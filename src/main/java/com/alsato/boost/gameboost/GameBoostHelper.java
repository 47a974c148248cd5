package com.alsato.boost.gameboost;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Game boost state, kept in shared preferences.
 */
public final class GameBoostHelper {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("game_boost");

    public static boolean isGameBoostEnabled(Context context) {
        return store.getBoolean(context, "enabled", false);
    }

    /**
     * Whether the user has opened game boost at least once.
     */
    public static boolean isFeatureOpened(Context context) {
        return store.getBoolean(context, "entered", false);
    }

    /**
     * Game boost lives in a home-screen shortcut, so it needs a launcher that takes pinned
     * shortcuts.
     */
    public static boolean isFeatureAvailable(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /**
     * Whether games were installed that the user has not seen in game boost yet.
     */
    public static boolean hasNewGames(Context context) {
        return store.getBoolean(context, "has_new_games", false);
    }

    public static boolean setHasNewGames(Context context, boolean hasNewGames) {
        return store.putBoolean(context, "has_new_games", hasNewGames);
    }

    public static boolean markEntered(Context context) {
        return store.putBoolean(context, "entered", true);
    }

    /**
     * Entering the game list with false clears the new-games flag.
     */
    public static boolean setEnterFlag(Context context, boolean hasNewGames) {
        return setHasNewGames(context, hasNewGames);
    }

    /**
     * The shortcut is suggested on leaving the game list until the user has confirmed it once.
     */
    public static boolean shouldSuggestCreateShortcut(Context context) {
        return !store.getBoolean(context, "shortcut_suggested", false);
    }

    public static boolean markShortcutSuggested(Context context) {
        return store.putBoolean(context, "shortcut_suggested", true);
    }
}
