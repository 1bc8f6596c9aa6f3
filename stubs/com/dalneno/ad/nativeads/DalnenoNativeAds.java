package com.dalneno.ad.nativeads;

import android.content.Context;

/**
 * A stand-in for the maker's native-ads SDK (not served by any registry; its ad network is not
 * known). It asks no ad network: every load answers at once with
 * {@link NativeErrorCode#NO_FILL}, so the app runs its no-ads path.
 */
public class DalnenoNativeAds {
    private String adPid;
    private int adCount;

    public DalnenoNativeAds(Context context) {
    }

    public void setAdPid(String adPid) {
        this.adPid = adPid;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void loadNativeAds(Context context, CustomEventNativeAdsListener listener) {
        if (listener != null) {
            listener.onNativeAdFailed(NativeErrorCode.NO_FILL);
        }
    }
}
