/*
 * Stand-in for Google Mobile Ads (play-services-ads 17.x) AdListener: an ad service is not rebuilt
 * here. The stand-in ads call these methods; each does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
