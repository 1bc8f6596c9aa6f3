package com.dalneno.ad.nativeads;

import android.view.View;

/**
 * A stand-in for the maker's native-ads SDK (not served by any registry): one native ad. The
 * stand-in {@link DalnenoNativeAds} never delivers any, so these only carry what they are given.
 */
public class NativeAd {
    private String title;
    private String desc;
    private Icon icon;
    private NativeEventListener listener;

    public NativeAd(String title, String desc, Icon icon) {
        this.title = title;
        this.desc = desc;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public Icon getIcon() {
        return icon;
    }

    /** The SDK's "ad choices" badge; the stand-in has none. */
    public View getAdChoicesView() {
        return null;
    }

    /** Binds the ad to the view that shows it (the SDK would track its clicks and impressions). */
    public void prepare(View view) {
    }

    public void setListener(NativeEventListener listener) {
        this.listener = listener;
    }

    /** The ad's icon: its address and size in pixels as numeric strings. */
    public static class Icon {
        private String src;
        private String width;
        private String height;

        public Icon(String src, String width, String height) {
            this.src = src;
            this.width = width;
            this.height = height;
        }

        public String getSrc() {
            return src;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }
    }
}
