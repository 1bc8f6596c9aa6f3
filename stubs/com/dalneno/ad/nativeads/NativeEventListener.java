package com.dalneno.ad.nativeads;

/**
 * A stand-in for the maker's native-ads SDK (not served by any registry): events of one shown ad.
 */
public interface NativeEventListener {

    void onAdClicked();

    void onAdImpressed();
}
