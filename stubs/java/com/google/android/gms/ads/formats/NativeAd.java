/*
 * Stand-in for Google Mobile Ads (play-services-ads 17.x) formats.NativeAd: an ad service is not
 * rebuilt here; only its Image type (an ad's icon) is used.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
