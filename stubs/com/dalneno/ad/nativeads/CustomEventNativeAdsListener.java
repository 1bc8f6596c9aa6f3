package com.dalneno.ad.nativeads;

import java.util.List;

/**
 * A stand-in for the maker's native-ads SDK (not served by any registry): the answer to
 * {@link DalnenoNativeAds#loadNativeAds}.
 */
public interface CustomEventNativeAdsListener {

    void onNativeAdsLoaded(List<NativeAd> nativeAds);

    void onNativeAdFailed(NativeErrorCode errorCode);
}
