package com.garleno.sdk;

/**
 * Why a full-screen ad failed to load or show.
 */
public enum YAErrorCode {
    NO_FILL,
    NOT_LOADED
}
