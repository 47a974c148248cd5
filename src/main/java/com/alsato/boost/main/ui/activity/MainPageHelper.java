package com.alsato.boost.main.ui.activity;

/**
 * Process-wide state of the home screen: whether a jump to another page is under way, which keeps
 * MainActivity from opening a launch prompt on top of it, and whether game boost was seen enabled.
 */
public final class MainPageHelper {
    private static MainPageHelper instance;

    public boolean handlingJump;
    public boolean gameBoostEnabled;

    public static synchronized MainPageHelper getInstance() {
        if (instance == null) {
            instance = new MainPageHelper();
        }
        return instance;
    }

    public boolean isHandlingJump() {
        return handlingJump;
    }

    public void onGameBoostEnabled() {
        gameBoostEnabled = true;
    }
}
