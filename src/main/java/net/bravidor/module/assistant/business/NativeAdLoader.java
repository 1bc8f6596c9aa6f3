/*
 * Loads native ads for one advert configuration and passes them to a listener the caller supplies.
 * A single shared instance sits in a static field. getInstance creates it with the first context
 * it is given and ignores later contexts until clearInstance nulls the field. loadNativeAds picks
 * an ad source from advert.sdkType and asks the ad SDK for as many ads as the advert has index
 * slots. It then warms the Glide cache with each ad's icon at its declared size and hands the
 * whole list to the listener.
 */
package net.bravidor.module.assistant.business;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.dalneno.ad.nativeads.CustomEventNativeAdsListener;
import com.dalneno.ad.nativeads.DalnenoNativeAds;
import com.dalneno.ad.nativeads.NativeAd;
import com.dalneno.ad.nativeads.NativeErrorCode;

import java.util.List;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.module.assistant.advert.model.AdvertInfo;

public class NativeAdLoader {

    private static NativeAdLoader instance;

    private Context context;

    public NativeAdLoader(Context context) {
        this.context = context;

    }

    /**
     * Later calls reuse the existing instance, so the context argument only matters on the first
     * call or after clearInstance.
     */
    public static NativeAdLoader getInstance(Context context) {
        // synchronized so that concurrent callers share a single instance
        synchronized (NativeAdLoader.class) {
            if (instance == null) {
                instance = new NativeAdLoader(context);
            }
        }
        return instance;
    }

    public void clearInstance() {
        instance = null;
    }

    public interface AdsLoadedListener {
        public void onAdsLoaded(List<NativeAd> nativeAds);
    }

    /**
     * Only sdkType 1 loads anything; any other value returns without ever calling the listener.
     */
    public void loadNativeAds(AdvertInfo advert, final AdsLoadedListener listener) {

            switch (advert.sdkType) {
                case 1:
                    DalnenoNativeAds dalnenoNativeAdLoader = new DalnenoNativeAds(context);
                    dalnenoNativeAdLoader.setAdPid(advert.sdkId);
                    // One ad is requested per configured slot, so an advert with three sdkIndexes
                    // asks for three ads.
                    dalnenoNativeAdLoader.setAdCount(advert.sdkIndexes.length);

                    dalnenoNativeAdLoader.loadNativeAds(context,new CustomEventNativeAdsListener() {

                        @Override
                        public void onNativeAdsLoaded(List<NativeAd> nativeAds) {
                            if (nativeAds != null) {
                                for (NativeAd nativeAd : nativeAds) {
                                    if(nativeAd!=null) {
                                        // The icon width and height come as strings and are parsed
                                        // to ints for the preload size. The default card icon is
                                        // used while the icon loads and if it fails.
                                        Glide.with(XPhoneApp.getContext()).load(nativeAd.getIcon().getSrc()).placeholder(R.drawable.card_icon_default).error(R.drawable.card_icon_default).preload(Integer.parseInt(nativeAd.getIcon().getWidth()),Integer.parseInt(nativeAd.getIcon().getHeight()));
                                    }
                                }

                                // Runs only when the list itself is non-null, and passes the list
                                // as received, including any null entries that the preload loop
                                // skipped.
                                listener.onAdsLoaded(nativeAds);
                            }
                        }

                        @Override
                        public void onNativeAdFailed(
                                NativeErrorCode errorCode) {
                        }

                    });
                    break;

                default:
                    break;
            }
        }

}
