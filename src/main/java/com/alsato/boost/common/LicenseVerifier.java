package com.alsato.boost.common;

/**
 * Result types of the Play licensing check that LicenseCheckCallback reports to.
 */
public final class LicenseVerifier {

    public enum ResultCode {
        LICENSED, NOT_LICENSED, ERROR
    }

    public interface ResultListener {
        void onResult(ResultCode resultCode, int reasonOrError);
    }
}
