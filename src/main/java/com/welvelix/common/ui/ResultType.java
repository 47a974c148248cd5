package com.welvelix.common.ui;

/**
 * Outcome shown by a result view; value is what is saved in a Bundle.
 */
public enum ResultType {
    SUCCESS(0), FAILED(1), WARNING(2);

    public final int value;

    ResultType(int value) {
        this.value = value;
    }

    /**
     * An unknown value gives SUCCESS.
     */
    public static ResultType fromValue(int value) {
        for (ResultType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return SUCCESS;
    }
}
