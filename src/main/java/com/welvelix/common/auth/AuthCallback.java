/*
 * Callbacks through which an auth attempt reports success, failure or an error code.
 */
package com.welvelix.common.auth;

public interface AuthCallback {
    void onAuthSuccess();

    void onAuthFailed();

    void onError(int errorCode);
}
