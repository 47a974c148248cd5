/*
 * Decides whether the app counts as genuine. The package name is hashed and compared with one
 * fixed hash, and if that fails a LicenseController licence check is consulted.
 */
package com.alsato.boost.common;

import android.content.Context;

import com.alsato.boost.applock.business.PackageHashHelper;
import com.welvelix.license.core.LicenseController;

public final class AppVerifier {

    public static boolean isOfficialPackage(Context context) {
        String packageHash = PackageHashHelper.computeHash(context.getPackageName());
        // equals is called on the constant, so a null hash yields false rather than throwing.
        return "DC0741EC2A3F1D22D28A610AE76CD19B04C72DD4251B3DDD1F8C6D0A2AE83891CF83FD62".equals(packageHash);
    }

    public static boolean isLicensedOrOfficial(Context context) {
        // || short-circuits, so LicenseController is only reached when the package hash does not
        // match.
        return AppVerifier.isOfficialPackage(context) || LicenseController.getInstance(context).isLicensed();
    }
}
