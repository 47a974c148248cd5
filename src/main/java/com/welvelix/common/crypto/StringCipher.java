package com.welvelix.common.crypto;

public final class StringCipher {
    private StringCipher() {
    }

    /**
     * Hidden strings stay as they are: the argument is handed back unchanged.
     */
    public static String decrypt(String str) {
        return str;
    }
}
