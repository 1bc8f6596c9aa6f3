package com.dalneno.ad.nativeads;

/**
 * A stand-in for the maker's native-ads SDK (not served by any registry): why no ads came.
 */
public enum NativeErrorCode {
    NO_FILL
}
