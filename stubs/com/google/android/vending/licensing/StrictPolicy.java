package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing (LVL) library's StrictPolicy, which is not served by any
 * registry. It holds nothing: the stand-in LicenseChecker refuses whatever policy it is given.
 */
public class StrictPolicy implements Policy {

    public StrictPolicy() {
    }
}
