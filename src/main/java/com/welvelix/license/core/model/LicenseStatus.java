/*
 * License status codes; a missing stored status also reads as 0, OK.
 */
package com.welvelix.license.core.model;

public final class LicenseStatus {
    public static final int OK = 0;
}
