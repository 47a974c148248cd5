// Stand-in for the Play licensing library's LicenseCheckerCallback (the library is not served here):
// the answer of a licence check. Nothing in the app runs a check, so no checker stands in here; one
// that is added must always refuse (dontAllow).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
