/*
 * Runs the shared list presenter with its block list mode turned on.
 */
package com.alsato.boost.callassistant.ui.presenter;

/**
 * The block list page.
 */
public class BlacklistPresenter extends CallAssistantBlackOrWhitePresenter {
    @Override
    protected boolean isBlacklistMode() {
        return true;
    }
}
