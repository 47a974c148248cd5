package com.alsato.boost.applock.business;

import com.welvelix.common.security.SecurityUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * One-way hashes of short texts such as package names, as upper-case hex.
 */
public final class PackageHashHelper {

    private PackageHashHelper() {
    }

    public static String computeHash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return SecurityUtils.toHexString(digest).toUpperCase(Locale.US);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
