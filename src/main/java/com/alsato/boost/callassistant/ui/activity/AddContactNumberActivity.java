package com.alsato.boost.callassistant.ui.activity;

/**
 * Adds contacts or a typed number to the block list or the allow list.
 */
public class AddContactNumberActivity {

    public enum ListType {
        BLACKLIST(1), WHITELIST(2);

        public final int value;

        ListType(int value) {
            this.value = value;
        }
    }
}
