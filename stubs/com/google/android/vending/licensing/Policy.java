package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing (LVL) library's Policy, which is not served by any registry.
 * Only the answer codes. This stand-in never grants a licence.
 */
public interface Policy {

    int LICENSED = 0x0100;

    int NOT_LICENSED = 0x0231;
}
