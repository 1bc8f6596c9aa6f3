package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licensing (LVL) library's LicenseChecker, which is not served by any
 * registry. It asks no server and ALWAYS refuses: every check answers dontAllow(NOT_LICENSED).
 */
public class LicenseChecker {

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        // Answers at once, unlike the library's usual asynchronous answer.
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
