/*
 * Stand-in for Google Mobile Ads (play-services-ads 17.x) MobileAds: an ad service is not rebuilt
 * here. It hands out the stand-in rewarded video ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
