/*
 * Stand-in for Google Mobile Ads (play-services-ads 17.x) formats.UnifiedNativeAd: an ad service is
 * not rebuilt here. Every ad is the same plain placeholder: fixed texts, a grey square icon, a star
 * rating, and no price or store.
 */
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public UnifiedNativeAd() {
    }

    public String getHeadline() {
        return "Sample ad";
    }

    public String getBody() {
        return "This is a placeholder ad.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public NativeAd.Image getIcon() {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                GradientDrawable icon = new GradientDrawable();
                icon.setColor(Color.rgb(0x9E, 0x9E, 0x9E));
                icon.setSize(48, 48);
                return icon;
            }
        };
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return 4.0;
    }

    public String getAdvertiser() {
        return "Advertiser";
    }
}
