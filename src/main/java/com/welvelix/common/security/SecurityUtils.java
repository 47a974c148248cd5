/*
 * Converts bytes to uppercase hexadecimal, two characters per byte in array order.
 */
package com.welvelix.common.security;

public final class SecurityUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private SecurityUtils() {
    }

    public static String toHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift removes sign extension: byte 0xAF (-81) shifted gives -6,
            // and & 0xF turns it into 10, the 'A' of "AF".
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            chars[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(chars);
    }
}
