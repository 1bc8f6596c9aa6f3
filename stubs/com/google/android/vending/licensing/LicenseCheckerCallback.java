package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing (LVL) library's callback interface, which is not served by any
 * registry. Same three answers as the library.
 */
public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
