package com.alsato.boost.applock.business;

import android.content.Context;

import com.alsato.boost.applock.config.AppLockPreferences;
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

    /**
     * Keeps the hash of a newly chosen pattern as the password and switches to pattern mode.
     */
    public static void savePatternHash(Context context, String pattern) {
        AppLockPreferences preferences = AppLockPreferences.getInstance(context);
        preferences.setPassword(computeHash(pattern));
        preferences.setLockMode(1);
    }

    public static void savePinHash(Context context, String pin) {
        AppLockPreferences preferences = AppLockPreferences.getInstance(context);
        preferences.setPassword(computeHash(pin));
        preferences.setLockMode(2);
    }

    /**
     * Whether the pattern or PIN entered matches the saved one.
     */
    public static boolean verifyPassword(Context context, String input) {
        String saved = AppLockPreferences.getInstance(context).getPassword();
        return saved != null && input != null && saved.equals(computeHash(input));
    }
}
