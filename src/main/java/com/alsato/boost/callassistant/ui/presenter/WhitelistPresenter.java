/*
 * Runs the shared list presenter with its block list mode turned off.
 */
package com.alsato.boost.callassistant.ui.presenter;

/**
 * The allow list page.
 */
public class WhitelistPresenter extends CallAssistantBlackOrWhitePresenter {
    @Override
    protected boolean isBlacklistMode() {
        return false;
    }
}
